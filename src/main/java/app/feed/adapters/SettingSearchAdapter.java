/*
 * Lists HubDisplaySetting entries the same way as the location list: each name is cut to 20
 * characters, a delete icon is shown, and a delete tap goes to the optional SettingDeleteListener
 * with the position and setting captured at bind time. It shares the row_setting_search layout and
 * its tvLocationName and ivDelete ids with the location list.
 */
package app.feed.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.IdRes;
import app.helpers.LayoutIds;

import com.cybenex.display.model.HubDisplaySetting;

import java.util.List;

public class SettingSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null, in which case getItemCount reports no rows.
     */
    public List<HubDisplaySetting> settings;
    public boolean isLocked;
    public boolean isSearchEnabled;

    /**
     * Checked for null on each tap, so it can be set or cleared with setListener at any time.
     */
    public SettingSearchAdapter.SettingDeleteListener listener;

    public void setListener(SettingSearchAdapter.SettingDeleteListener listener) {
        this.listener = listener;
    }

    public interface SettingDeleteListener {
        void onSettingDelete(int position, HubDisplaySetting setting);
    }

    public SettingSearchAdapter(List<HubDisplaySetting> settings, boolean isSearchEnabled) {
        this.isSearchEnabled = isSearchEnabled;
        this.isLocked = isLocked;
        this.settings = settings;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        try {
            SettingViewHolder settingViewHolder = ((SettingViewHolder) viewHolder);

            // Captured for the click handler, so the delete callback receives the setting bound
            // here and not whatever sits at that index later.
            final HubDisplaySetting setting = settings.get(position);
            String settingName = settings.get(position).getName();
            // Same 20-character rule: 30 characters show the first 20 plus "...", and 20 or
            // fewer are shown whole. A null name throws, and the catch
            // below absorbs it.
            String shortName = settingName.substring(0, Math.min(settingName.length(), 20));
            if (settingName.length() > 20) {
                shortName += "...";
            }
            settingViewHolder.nameText.setText(shortName);
            settingViewHolder.deleteIcon.setVisibility(View.VISIBLE);
            // Keeps the delete icon drawn above any overlapping siblings, and touched before them.
            settingViewHolder.deleteIcon.bringToFront();
            settingViewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSettingDelete(position, setting);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        try {
            view = inflater.inflate(LayoutIds.row_setting_search, parent, false);
            viewHolder = new SettingSearchAdapter.SettingViewHolder(view);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return settings != null ? settings.size() : 0;
    }

    // Every position is reported as its own view type
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class SettingViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView deleteIcon;

        public SettingViewHolder(View itemView) {
            super(itemView);
            // Reuses the location row's view ids, which exist because the same layout is inflated
            // above.
            nameText = itemView.findViewById(IdRes.tvLocationName);
            deleteIcon = itemView.findViewById(IdRes.ivDelete);
        }
    }

}
