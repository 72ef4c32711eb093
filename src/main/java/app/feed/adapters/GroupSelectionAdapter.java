/*
 * Shows HubDisplayGroup names, one row per group, and reports a tapped row to the
 * GroupSelectionListener with its position and group. Each tap goes through a
 * DebouncedClickListener to notifyGroupSelected, which looks the group up again in groups at click
 * time.
 */
package app.feed.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import ui.support.DebouncedClickListener;

import com.cybenex.display.model.HubDisplayGroup;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

public class GroupSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public GroupSelectionListener listener;
    public ArrayList<HubDisplayGroup> groups = new ArrayList<>();

    public interface GroupSelectionListener {
        void onGroupSelected(int position, HubDisplayGroup displayGroup);
    }

    /**
     * Replaces the empty default list with the one passed in. getItemCount calls groups.size()
     * directly, so a null list here would make it throw.
     */
    public GroupSelectionAdapter(GroupSelectionListener listener, ArrayList<HubDisplayGroup> groups) {
        this.listener = listener;
        this.groups = groups;
    }

    /**
     * Does nothing when no listener is set. Otherwise it fetches the group at the captured
     * position, so the callback gets the element at that index when the tap happens.
     */
    private void notifyGroupSelected(int adapterPosition, View v) {
        if (listener != null) {
            HubDisplayGroup group = groups.get(adapterPosition);
            listener.onGroupSelected(adapterPosition, group);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        try {
            GroupViewHolder groupViewHolder = ((GroupViewHolder) viewHolder);
            HubDisplayGroup group = groups.get(position);

            groupViewHolder.nameText.setText(group.getName());

            // A new debounced listener replaces the previous one each time a recycled row is
            // rebound, so a tap always reports the latest bound position.
            viewHolder.itemView.setOnClickListener(new DebouncedClickListener(v -> notifyGroupSelected(position, v)));
        }
        catch (Exception e)
        {
            Utilities.Log(e);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        try {
            // There is a single view type, so every row inflates this one layout whatever viewType
            // says; a failure is printed and null is returned.
            view = inflater.inflate(LayoutIds.pick_string_item, parent, false);
            viewHolder = new GroupViewHolder(view);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return groups.size();

    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        public ImageView closeIcon;
        public TextView nameText;

        public GroupViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(IdRes.tvUserName);
            closeIcon = itemView.findViewById(IdRes.ivClose);
        }
    }
}
