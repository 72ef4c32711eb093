/*
 * Lists HubDisplayGroup locations as rows, each with its name cut to 20 characters and a visible
 * delete icon, and reports a delete tap through the optional LocationDeleteListener. The listener
 * is set after construction with setListener and checked for null at tap time, so taps made before
 * it is set are ignored.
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

import com.cybenex.display.model.HubDisplayGroup;

import java.util.List;

public class LocationSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null, in which case getItemCount reports no rows.
     */
    public List<HubDisplayGroup> locations;
    public boolean isLocked;
    public boolean isSearchEnabled;

    /**
     * Read when the delete icon is tapped rather than at bind time, so a listener set later still
     * receives taps on rows already bound.
     */
    public LocationDeleteListener listener;

    public void setListener(LocationDeleteListener listener) {
        this.listener = listener;
    }

    public interface LocationDeleteListener {
        void onLocationDelete(int position, HubDisplayGroup location);
    }

    public LocationSearchAdapter(List<HubDisplayGroup> locations, boolean isSearchEnabled) {
        this.isSearchEnabled = isSearchEnabled;
        this.isLocked = isLocked;
        this.locations = locations;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        try {
            LocationViewHolder locationViewHolder = ((LocationViewHolder) viewHolder);

            // Captured here and later handed to the delete callback unchanged, even if the list
            // has shifted by the time the user taps.
            final HubDisplayGroup location = locations.get(position);
            String locationName = locations.get(position).getName();
            // Names are cut to 20 characters, and "..." is added once the name is longer than 20. A
            // 25-character name shows its first 20 plus "...". A 20-character name is shown whole
            // without "...". A 19-character name is shown whole. A null name throws,
            // and the catch below absorbs it.
            String shortName = locationName.substring(0, Math.min(locationName.length(), 20));
            if (locationName.length() > 20) {
                shortName += "...";
            }
            locationViewHolder.nameText.setText(shortName);
            locationViewHolder.deleteIcon.setVisibility(View.VISIBLE);
            // Raises the delete icon above its siblings in the parent layout, so it draws on top
            // of overlapping views and is hit-tested before them.
            locationViewHolder.deleteIcon.bringToFront();
            locationViewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLocationDelete(position, location);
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
            viewHolder = new LocationViewHolder(view);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return locations != null ? locations.size() : 0;
    }

    // Every position is reported as its own view type
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView deleteIcon;

        public LocationViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(IdRes.tvLocationName);
            deleteIcon = itemView.findViewById(IdRes.ivDelete);
        }
    }

}
