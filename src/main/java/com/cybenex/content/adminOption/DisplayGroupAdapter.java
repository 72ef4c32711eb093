/*
 * Binds a list of display groups to switch rows in a RecyclerView, showing each group's name and
 * mirroring its selected flag in a themed compound button. Tapping a row flips the model's
 * selected flag, updates the button and reports the new state to the listener given to the
 * constructor. setGroups has to be called before the RecyclerView asks for the item count, because
 * getItemCount reads the list directly. View type and item id both equal the position, so every
 * row is its own view type.
 */
package com.cybenex.content.adminOption;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.IdRes;
import app.helpers.LayoutIds;

import com.cybenex.display.model.DisplayGroupModel;
import com.cybenex.util.Utilities;

import java.util.List;

import theme.ThemeUtils;

import ui.support.DebouncedClickListener;
import androidx.core.widget.CompoundButtonCompat;

public class DisplayGroupAdapter extends RecyclerView.Adapter<DisplayGroupAdapter.SwitchViewHolder> {

    public int selectedPosition = -1;

    public List<DisplayGroupModel> groups;

    public OnGroupToggleListener listener;

    public DisplayGroupAdapter(OnGroupToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public SwitchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View row = inflater.inflate(LayoutIds.layout_switch_item, parent, false);
        return new SwitchViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final SwitchViewHolder holder, final int position) {

        try {
            holder.rowLayout.setVisibility(View.VISIBLE);
            holder.channelText.setVisibility(View.VISIBLE);

            holder.channelText.setText(groups.get(position).getName());

            // Both states are set explicitly so that a rebound holder never keeps the checked
            // state left over from an earlier bind.
            if (groups.get(position).isSelected()){
                holder.checkBox.setChecked(true);
            }else {
                holder.checkBox.setChecked(false);
            }
            // The click listener sits on the whole row, not on the button, and is wrapped in
            // DebouncedClickListener. When no listener was given, a tap changes neither the model
            // nor the button.
            holder.rowLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {

                        // Drops any click listener on the button itself before its checked state
                        // is changed from code below.
                        holder.checkBox.setOnClickListener(null);

                        // Re-syncs the button with the model before the toggle, so the flip below
                        // starts from the model's value and not from whatever the button showed.
                        if (groups.get(position).isSelected()){
                            holder.checkBox.setChecked(true);
                        }else {
                            holder.checkBox.setChecked(false);
                        }

                        // Flips the model and then notifies. For example, a selected group becomes
                        // unselected, its button is unchecked, and the listener gets (position,
                        // group, false).
                        if (groups.get(position).isSelected()) {
                            groups.get(position).setSelected(false);
                            holder.checkBox.setChecked(false);
                            listener.onGroupToggled(position, groups.get(position),false);

                        } else {
                            groups.get(position).setSelected(true);
                            holder.checkBox.setChecked(true);
                            listener.onGroupToggled(position, groups.get(position), true);
                        }
                    }
                }
            }));

        } catch (Exception e) {
            // Any exception while binding, such as an index outside the list, is only logged, and
            // the row stays as far as it got bound.
            Utilities.Log(e);
        }
    }

    public void setGroups(List<DisplayGroupModel> groups) {
        this.groups = groups;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public class SwitchViewHolder extends RecyclerView.ViewHolder {
        public TextView channelText;
        public RelativeLayout rowLayout;
        public CompoundButton checkBox;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            channelText = itemView.findViewById(IdRes.tvSocialChannel);
            rowLayout = itemView.findViewById(IdRes.rlParentSocialChannel);
            checkBox = itemView.findViewById(IdRes.rbAnswer);

            // A leading minus on a state attribute matches views without that state, so the first
            // entry covers unchecked and the second covers checked.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_checked}  // checked
            };

            // Both states get the same theme color, so the button tint does not change when it is
            // toggled.
            int[] colors = new int[]{
                    ThemeUtils.getThemeColor(itemView.getContext()),
                    ThemeUtils.getThemeColor(itemView.getContext())
            };

            ColorStateList myList = new ColorStateList(states, colors);
            CompoundButtonCompat.setButtonTintList(checkBox, myList);
        }
    }

    /**
     * Because the type equals the position, a holder is only ever reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * get row id
     *
     * @param position position
     * @return position
     */
    @Override
    public long getItemId(int position) {
        // The id is the position, so it names a slot rather than a group: after setGroups reorders
        // the list, the same id points at a different group.
        return position;
    }

    public interface OnGroupToggleListener {
        /**
         * Called after the model's flag has been flipped; checked is the new value.
         */
        void onGroupToggled(int position, DisplayGroupModel group, Boolean checked);
    }

}
