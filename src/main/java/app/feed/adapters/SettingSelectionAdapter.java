/*
 * Shows HubDisplayGroup entries as selectable setting rows, with a null entry standing for a
 * loading spinner row. getItemViewType maps null to -1 and anything else to 2, and
 * onCreateViewHolder and onBindViewHolder branch on those same two values. A selected item gets a
 * theme-colored badge, and a tap reaches the SettingSelectionListener as onSettingToggled or
 * onSettingSelected depending on isMultiSelect. addLoadingItem and removeLoadingItem add and
 * remove a trailing null in the shared groups list.
 */
package app.feed.adapters;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import ui.support.DebouncedClickListener;

import com.cybenex.display.model.HubDisplayGroup;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import theme.ThemeUtils;

public class SettingSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public SettingSelectionAdapter.SettingSelectionListener listener;
    public ArrayList<HubDisplayGroup> groups;
    public int columnCount;
    public int spacing;
    /**
     * Decides which listener callback a tap raises. It is read when the tap happens, so changing
     * it also affects rows already bound.
     */
    public boolean isMultiSelect;

    public interface SettingSelectionListener {
        void onSettingSelected(int position, HubDisplayGroup displayGroup);
        void onSettingToggled(int position, HubDisplayGroup displayGroup);
    }

    // Leaves multi-select off regardless of the flag passed in
    public SettingSelectionAdapter(SettingSelectionAdapter.SettingSelectionListener listener, ArrayList<HubDisplayGroup> groups
            , int columnCount, int spacing, boolean isMultiSelect) {
        this.groups = groups;
        this.listener = listener;
        this.columnCount = columnCount;
        this.spacing = spacing;
    }

    /**
     * Unlike the five-argument constructor, this one stores isMultiSelect.
     */
    public SettingSelectionAdapter(SettingSelectionAdapter.SettingSelectionListener listener, ArrayList<HubDisplayGroup> groups
            , int columnCount, int spacing, boolean showThumbs, boolean isMultiSelect) {
        this.groups = groups;
        this.listener= listener;
        this.isMultiSelect = isMultiSelect;
        this.columnCount = columnCount;
        this.spacing = spacing;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        // Fetched before the type check, so for a loading row item is null. It is only
        // dereferenced in the type 2 branch, where it is the same element as setting.
        final HubDisplayGroup item = groups.get(position);
        if (viewHolder != null) {
            try {
                final int viewType = viewHolder.getItemViewType();
                switch (viewType) {
                    case -1:
                        ((ProgressItemViewHolder) viewHolder).progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        final HubDisplayGroup setting = groups.get(position);
                        ((SettingSelectionAdapter.SettingSelectViewHolder) viewHolder).settingName.setText(setting.getName());
                        // A selected row fills the badge background with the theme primary color
                        // and tints the check icon with the primary text color. The background is
                        // cast to GradientDrawable, so any other background type throws
                        // ClassCastException, which the catch below logs.
                        if(item.isSelected()){
                            Drawable bg = ((SettingSelectionAdapter.SettingSelectViewHolder) viewHolder).selectedContainer.getBackground();
                            GradientDrawable gd = (GradientDrawable) bg;
                            gd.setColor (ThemeUtils.getPrimaryColor(((SettingSelectionAdapter.SettingSelectViewHolder) viewHolder).selectedIcon.getContext()));
                            ((SettingSelectionAdapter.SettingSelectViewHolder) viewHolder).selectedContainer.setBackground(bg);
                            ((SettingSelectionAdapter.SettingSelectViewHolder) viewHolder).selectedIcon.setColorFilter(ThemeUtils.getPrimaryTextColor(((SettingSelectionAdapter.SettingSelectViewHolder) viewHolder).selectedIcon.getContext()), PorterDuff.Mode.SRC_IN);
                            ((SettingSelectionAdapter.SettingSelectViewHolder) viewHolder).selectedContainer.setVisibility(View.VISIBLE);

                            // When Utilities.isTooCloseToWhiteButtonBg judges the primary color
                            // too close to white, the two colors swap: the badge takes the primary
                            // text color and the icon takes the primary color.
                            if(Utilities.isTooCloseToWhiteButtonBg(ThemeUtils.getPrimaryColor(((SettingSelectionAdapter.SettingSelectViewHolder) viewHolder).selectedIcon.getContext()))){
                                gd.setColor (ThemeUtils.getPrimaryTextColor(((SettingSelectionAdapter.SettingSelectViewHolder) viewHolder).selectedIcon.getContext()));
                                ((SettingSelectionAdapter.SettingSelectViewHolder) viewHolder).selectedIcon.setColorFilter(ThemeUtils.getPrimaryColor(((SettingSelectionAdapter.SettingSelectViewHolder) viewHolder).selectedIcon.getContext()), PorterDuff.Mode.SRC_IN);
                            }
                        }else{
                            ((SettingSelectionAdapter.SettingSelectViewHolder) viewHolder).selectedContainer.setVisibility(View.GONE);

                        }

                        // No click handler is attached on this bind when listener is null.
                        if(listener != null) {
                            ((SettingSelectionAdapter.SettingSelectViewHolder) viewHolder).itemView.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Checked when tapped: true sends onSettingToggled and false
                                    // sends onSettingSelected, both with the position and item
                                    // captured at bind time.
                                    if(isMultiSelect) {
                                        listener.onSettingToggled(position, setting);
                                    }else{
                                        listener.onSettingSelected(position, setting);
                                    }
                                }
                            }));
                        }
                        break;
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Stays null for any type other than -1 or 2, or when inflation throws; in that case the
        // exception message is logged and null is returned.
        RecyclerView.ViewHolder viewHolder = null;
        try {
            switch (viewType) {
                case -1:
                    view = inflater.inflate(LayoutIds.progress_item, parent, false);
                    viewHolder = new SettingSelectionAdapter.ProgressItemViewHolder(view);
                    break;
                case 2:
                    view = inflater.inflate(LayoutIds.search_setting_row, parent, false);
                    viewHolder = new SettingSelectionAdapter.SettingSelectViewHolder(view);
                    break;
            }
        } catch (Exception e) {
            Utilities.Log(String.format("Class name : %1$s, %2$s",
                    submissions.SubmissionAdapter.class.getName(), e.getMessage()));
        }
        return viewHolder;

    }

    /**
     * Removes only a trailing null. With six groups whose last is null, index 5 is removed, size
     * becomes 5, and notifyItemRemoved(5) names the old index. A null or empty list, or one ending
     * in a real item, is left alone.
     */
    public void removeLoadingItem(){
        if (groups == null || groups.isEmpty())
            return;
        if (groups.get(groups.size()-1) == null) {
            groups.remove(groups.size() - 1);
            notifyItemRemoved(groups.size());
        }
    }

    /**
     * Appends a null spinner row and reports it at size-1. A null groups list throws
     * NullPointerException, and each call adds one more spinner row.
     */
    public void addLoadingItem() throws NullPointerException, ArrayIndexOutOfBoundsException {
        groups.add(null);
        notifyItemInserted(groups.size()-1);
    }

    @Override
    public int getItemCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null groups list never reaches here, because getItemCount reports 0 for it and
        // RecyclerView asks only for positions below that count.
        return groups.get(position) == null ? -1 : 2;
    }

    public class ProgressItemViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ProgressItemViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(IdRes.progressBar);
            // Uses the theme primary color for the spinner unless ThemeUtils returns -1; otherwise
            // the social_feed_username_color resource is used.
            if (ThemeUtils.getPrimaryColor(itemView.getContext()) != -1){
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeUtils.getPrimaryColor(itemView.getContext()), PorterDuff.Mode.SRC_IN);
            }else {
                progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(ColorRes.social_feed_username_color), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public class SettingSelectViewHolder extends RecyclerView.ViewHolder {
        public TextView settingName;
        public ImageView selectedIcon;
        public RelativeLayout selectedContainer;

        /**
         * selectedContainer comes from the rlSelected id and selectedIcon from tvSelected;
         * onBindViewHolder recolors both and toggles the container's visibility.
         */
        public SettingSelectViewHolder(View itemView) {
            super(itemView);
            settingName = itemView.findViewById(IdRes.settingName);
            selectedContainer = itemView.findViewById(IdRes.rlSelected);
            selectedIcon = itemView.findViewById(IdRes.tvSelected);
        }
    }
}
