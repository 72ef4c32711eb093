/*
 * Shows user segments as a checkable list and keeps each row's checked state on its UserSegment
 * object. setSegments must be called before the list is laid out. Tapping a row flips that
 * segment's selected flag, updates the checkbox and reports the position, segment and new state to
 * the SegmentCheckListener. The checkbox itself is made unclickable, so the row is the only way to
 * toggle it.
 */
package com.cybenex.content.adminOption;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import com.cybenex.util.Utilities;
import theme.ThemeUtils;
import ui.support.DebouncedClickListener;

import java.util.List;

public class SegmentCheckAdapter extends RecyclerView.Adapter<SegmentCheckAdapter.SegmentViewHolder> {

    public List<UserSegment> segments;
    public int selectedPosition = -1;
    public SegmentCheckListener listener;
    public interface SegmentCheckListener {
        void onSegmentChecked(int position, UserSegment segment, boolean isChecked );
    }

    public SegmentCheckAdapter(SegmentCheckListener listener) {
        this.listener =  listener;
    }

    public class SegmentViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public RelativeLayout parentLayout;
        public CheckBox checkBox;

        public SegmentViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView =  itemView.findViewById(IdRes.tvSocialChannel);
            parentLayout = itemView.findViewById(IdRes.rlParentSocialChannel);
            checkBox =  itemView.findViewById(IdRes.rbAnswer);

            // Both the unchecked and checked states get the same theme colour, so the tint stays
            // the same whatever the checkbox state.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][] {new int[] {-android.R.attr.state_checked}, // unchecked
                            new int[] {android.R.attr.state_checked},  // checked
                    },
                    new int[] {
                            ThemeUtils.getCheckBoxColor(itemView.getContext()),
                            ThemeUtils.getCheckBoxColor(itemView.getContext())
                    }
            );
            CompoundButtonCompat.setButtonTintList(checkBox,colorStateList);
        }
    }


    //create a holder for each item in the list
    @NonNull
    @Override
    public SegmentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        LayoutInflater layoutInflater = (LayoutInflater)viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(LayoutIds.layout_checkbox_item, viewGroup, false);

        SegmentViewHolder holder = new SegmentViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final SegmentViewHolder holder, final int position) {

        try {
            // Visibility is reset on every bind so a recycled holder never stays hidden.
            holder.parentLayout.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(segments.get(position).getName());
            // Dropping the checkbox listener and its clickability means a tap on the box cannot
            // toggle it apart from the model, so the row click stays the single source of change.
            holder.checkBox.setOnClickListener(null);
            holder.checkBox.setClickable(false);
            // The checked state is set from the model on each bind, so a reused holder does not
            // carry over another segment's state.
            if (segments.get(position).isSelected())
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);

            holder.itemView.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null ) {
                        // The toggle inverts isSelected, mirrors it on the checkbox and reports
                        // the new value. If no listener is set, taps change nothing.
                        if(segments.get(position).isSelected()) {
                            segments.get(position).setSelected(false);
                            holder.checkBox.setChecked(false);
                            UserSegment eventItem = segments.get(position);
                            listener.onSegmentChecked(position, eventItem, false);
                        }
                        else
                        {
                            segments.get(position).setSelected(true);
                            holder.checkBox.setChecked(true);
                            UserSegment eventItem = segments.get(position);
                            listener.onSegmentChecked(position, eventItem, true);
                        }
                    }
                }
            }));


        }catch (Exception e){
            Utilities.Log(e);
        }
    }
    public void setSegments(List<UserSegment> segments) {
        this.segments = segments;
    }

    //returns the number of items in the list
    @Override
    public int getItemCount() {
        // This dereferences segments, so setSegments must have supplied a list first.
        return segments.size();
    }

    @Override
    public long getItemId(int position) {
        // Each item's id is simply its position.
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position and creates one holder per distinct position shown.
        return position;
    }
}
