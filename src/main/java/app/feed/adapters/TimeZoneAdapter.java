/*
 * Backs a RecyclerView list of TimeZoneDisplay rows, drawing any null entry as a loading spinner
 * row and every other entry as a named row with a selection badge. getItemViewType assigns -1 to
 * null entries and 2 to time zones, onCreateViewHolder inflates progress_item or
 * search_setting_row to match, and onBindViewHolder fills the row and attaches a debounced tap
 * handler. Taps reach OnTimeZoneActionListener as onTimeZoneClicked when singleSelect is true and
 * as onTimeZoneToggled otherwise. The adapter reuses the setting row layout and its view ids, and
 * has no methods of its own for adding or removing the null footer.
 */
package app.feed.adapters;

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
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.display.model.TimeZoneDisplay;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import viewmodels.SurveyViewModel;
import ui.support.DebouncedClickListener;
import theme.ThemeUtils;

public class TimeZoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is held by reference; nulls in it become spinner rows, and any change made
     * elsewhere needs a matching notify call.
     */
    public ArrayList<TimeZoneDisplay> timeZones;
    public OnTimeZoneActionListener listener;
    /**
     * Decides which listener method a tap calls: true for onTimeZoneClicked, false for
     * onTimeZoneToggled.
     */
    public boolean singleSelect;
    public int layoutMode;
    public int columnCount;

    // The boolean argument is not used; single-select mode stays off.
    public TimeZoneAdapter(OnTimeZoneActionListener listener, ArrayList<TimeZoneDisplay> timeZones,
                           int layoutMode, int columnCount, boolean ignored) {
        this.timeZones = timeZones;
        this.listener = listener;
        this.layoutMode = layoutMode;
        this.columnCount = columnCount;
    }

    /**
     * This is the only constructor that sets singleSelect; its first boolean is still ignored.
     */
    public TimeZoneAdapter(OnTimeZoneActionListener listener, ArrayList<TimeZoneDisplay> timeZones,
                           int layoutMode, int columnCount, boolean ignored, boolean singleSelect) {
        this.singleSelect = singleSelect;
        this.timeZones = timeZones;
        this.listener = listener;
        this.layoutMode = layoutMode;
        this.columnCount = columnCount;
    }

    /**
     * Type -1 gets a spinner holder, type 2 a time zone holder, and any other type null; an
     * inflation error is logged with its message and also yields null.
     */
    @Nullable
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        try {

            if (viewType != -1) {
                if (viewType != 2) {
                    return null;
                }
                final View view = inflater
                        .inflate(LayoutIds.search_setting_row, parent, false);
                viewHolder = new TimeZoneViewHolder(view);
            } else {
                final View view = inflater.inflate(LayoutIds.progress_item, parent, false);
                viewHolder = new ProgressViewHolder(view);
            }

        } catch (Exception e) {
            Utilities.Log(String.format("Class name : %1$s, %2$s", SurveyViewModel.class.getName(), e.getMessage()));
            return null;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Fetched before the switch and null for a footer position, but read only in the time zone
        // branch, where it is the same entry as timezone.
        final TimeZoneDisplay clicked = timeZones.get(position);
        if (holder != null) {
            try {
                switch (holder.getItemViewType()) {
                    case -1: //loading footer
                        ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 2: //regular item
                        final TimeZoneDisplay timezone = this.timeZones.get(position);
                        TimeZoneViewHolder timeZoneHolder = (TimeZoneViewHolder) holder;
                        timeZoneHolder.timeZoneNameView.setText(timezone.getName());
                        // The badge is always shown or hidden because holders are recycled; its
                        // fill is the primary color and the check mark the secondary color, with
                        // no swap for light primary colors.
                        if (clicked.isSelected()) {
                            Drawable rlSelectedBg = timeZoneHolder.selectedBackground.getBackground();
                            GradientDrawable drawable = (GradientDrawable) rlSelectedBg;
                            drawable.setColor(ThemeUtils.getPrimaryColor(timeZoneHolder.checkIcon.getContext()));
                            timeZoneHolder.selectedBackground.setBackground(rlSelectedBg);
                            timeZoneHolder.checkIcon.setColorFilter(ThemeUtils.getSecondaryColor(timeZoneHolder.checkIcon.getContext()), PorterDuff.Mode.SRC_IN);
                            timeZoneHolder.selectedBackground.setVisibility(View.VISIBLE);
                        } else {
                            timeZoneHolder.selectedBackground.setVisibility(View.GONE);
                        }

                        // Position and time zone are fixed at bind time; with a null listener no
                        // click handler is attached during this bind.
                        if (listener != null) {
                            timeZoneHolder.itemView.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (singleSelect) {
                                        listener.onTimeZoneClicked(position, timezone);
                                    } else {
                                        listener.onTimeZoneToggled(position, timezone);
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

    @Override
    public int getItemViewType(int position) {
        // Example: for [x, null], position 0 returns 2 and position 1 returns -1.
        TimeZoneDisplay timeZone = timeZones.get(position);
        return timeZone == null ? -1 : //Its a progress type
                2; //regular item
    }


    /**
     * A null list yields zero rows.
     */
    @Override
    public int getItemCount() {
        return timeZones != null ? timeZones.size() : 0;
    }


    /**
     * Looks up its views with the same ids as the setting row; selectedBackground's background
     * must be a GradientDrawable for the cast in onBindViewHolder.
     */
    public class TimeZoneViewHolder extends RecyclerView.ViewHolder {
        public TextView timeZoneNameView;
        public RelativeLayout selectedBackground;
        public ImageView checkIcon;

        public TimeZoneViewHolder(@NonNull View itemView) {
            super(itemView);
            timeZoneNameView = itemView.findViewById(IdRes.settingName);
            selectedBackground = itemView.findViewById(IdRes.rlSelected);
            checkIcon = itemView.findViewById(IdRes.tvSelected);
        }

    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(IdRes.progressBar);
            // Uses the theme's primary color for the spinner unless getPrimaryColor returns -1, in
            // which case it uses the social_feed_username_color resource.
            if (ThemeUtils.getPrimaryColor(itemView.getContext()) != -1) {
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeUtils.getPrimaryColor(itemView.getContext()), PorterDuff.Mode.SRC_IN);
            } else {
                progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(ColorRes.social_feed_username_color), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * onTimeZoneToggled fires when singleSelect is false and onTimeZoneClicked when it is true,
     * each with the bind-time position and time zone.
     */
    public interface OnTimeZoneActionListener {
        void onTimeZoneToggled(final int position, TimeZoneDisplay timeZone);

        void onTimeZoneClicked(final int position, TimeZoneDisplay timeZone);
    }
}
