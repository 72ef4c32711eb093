/*
 * Backs a RecyclerView list of HubDisplaySetting rows, where any null entry in the list is drawn
 * as a loading spinner row instead of a setting. getItemViewType maps each entry to -1 (null,
 * spinner) or 2 (setting), onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it with the setting's name, a themed selection badge when the setting reports itself
 * selected, and a debounced tap handler. Taps reach OnSettingActionListener as onSettingClicked
 * when singleSelect is true and as onSettingToggled otherwise. During paging, addLoadingFooter
 * appends the trailing null and removeLoadingFooter drops it again.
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

import com.cybenex.display.model.HubDisplaySetting;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import viewmodels.SurveyViewModel;
import ui.support.DebouncedClickListener;
import theme.ThemeUtils;

public class HubSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list itself is held, so changes made elsewhere show up on the next bind and
     * need a matching notify call; a null element marks a loading footer row.
     */
    public ArrayList<HubDisplaySetting> settings;
    public OnSettingActionListener listener;
    /**
     * Decides which listener method a tap calls: true routes taps to onSettingClicked, false to
     * onSettingToggled.
     */
    public boolean singleSelect;
    public int layoutMode;
    public int columnCount;

    // The boolean argument is not used; single-select mode stays off.
    public HubSettingAdapter(OnSettingActionListener listener, ArrayList<HubDisplaySetting> settings, int layoutMode, int columnCount, boolean ignored) {
        this.settings = settings;
        this.listener = listener;
        this.layoutMode = layoutMode;
        this.columnCount = columnCount;
    }

    /**
     * Only this constructor sets singleSelect; its first boolean is ignored here as well.
     */
    public HubSettingAdapter(OnSettingActionListener listener, ArrayList<HubDisplaySetting> settings, int layoutMode, int columnCount, boolean ignored, boolean singleSelect) {
        this.singleSelect = singleSelect;
        this.settings = settings;
        this.listener = listener;
        this.layoutMode = layoutMode;
        this.columnCount = columnCount;
    }

    /**
     * Returns a spinner holder for type -1, a setting holder for type 2, and null for any other
     * type or when inflation throws, after logging the exception message.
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
                viewHolder = new SettingViewHolder(view);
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
        // Read before the type switch; for a footer position this is null, but it is only
        // dereferenced in the setting branch, where it is the same entry as setting.
        final HubDisplaySetting clicked = settings.get(position);
        if (holder != null) {
            try {
                switch (holder.getItemViewType()) {
                    case -1: //loading footer
                        ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 2: //regular item
                        final HubDisplaySetting setting = this.settings.get(position);
                        SettingViewHolder settingHolder = (SettingViewHolder) holder;
                        settingHolder.settingNameView.setText(setting.getName());
                        // The badge is always either restyled or hidden here because holders are
                        // recycled; without the else branch a row bound after a selected one would
                        // keep a visible badge.
                        if (clicked.isSelected()) {
                            Drawable rlSelectedBg = settingHolder.selectedBackground.getBackground();
                            GradientDrawable drawable = (GradientDrawable) rlSelectedBg;
                            drawable.setColor(ThemeUtils.getPrimaryColor(settingHolder.checkIcon.getContext()));
                            settingHolder.selectedBackground.setBackground(rlSelectedBg);
                            settingHolder.checkIcon.setColorFilter(ThemeUtils.getSecondaryColor(settingHolder.checkIcon.getContext()), PorterDuff.Mode.SRC_IN);
                            settingHolder.selectedBackground.setVisibility(View.VISIBLE);

                            // When the primary color is judged too close to white, the two theme
                            // colors trade places: the badge fill becomes the secondary color and
                            // the check mark the primary color.
                            if (Utilities.isTooCloseToWhiteButtonBg(ThemeUtils.getPrimaryColor(settingHolder.checkIcon
                                    .getContext()))) {
                                ///button background color similar to bg, change it
                                ((GradientDrawable) rlSelectedBg).setColor(ThemeUtils
                                        .getSecondaryColor(settingHolder.checkIcon.getContext()));
                                settingHolder.checkIcon.setColorFilter(ThemeUtils
                                        .getPrimaryColor(settingHolder.checkIcon.getContext()), PorterDuff.Mode.SRC_IN);
                            }
                        } else {
                            settingHolder.selectedBackground.setVisibility(View.GONE);
                        }

                        if (listener != null) {
                            // The listener receives the position and setting captured at this
                            // bind, not values re-read at tap time; with a null listener no
                            // handler is attached during this bind.
                            settingHolder.itemView.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (singleSelect) {
                                        listener.onSettingClicked(position, setting);
                                    } else {
                                        listener.onSettingToggled(position, setting);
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

    /**
     * Example: for [a, b, null], positions 0 and 1 return 2 and position 2 returns -1, the spinner
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        HubDisplaySetting setting = settings.get(position);
        return setting == null ? -1 : //Its a progress type
                2; //regular item
    }

    /**
     * Does nothing on a null or empty list, or when the last entry is a real setting, so calling
     * it when no footer is present has no effect.
     */
    public void removeLoadingFooter() {
        if (settings != null && !settings.isEmpty()) {
            if (settings.get(settings.size() - 1) == null) {
                int lastPosition = settings.size() - 1;
                settings.remove(lastPosition);
                // After the removal, size() equals the old last index: with 5 entries and a null
                // at index 4, the null is removed, size becomes 4, and position 4 is reported as
                // removed.
                notifyItemRemoved(settings.size());
            }
        }
    }

    /**
     * Each call appends one more null, while removeLoadingFooter drops only one per call, so two
     * adds in a row leave two spinner rows; a null list makes the add throw NullPointerException.
     */
    public void addLoadingFooter() throws NullPointerException, ArrayIndexOutOfBoundsException {
        settings.add(null);
        // The new footer's index is size() - 1 after the add, for example 4 when the list grows
        // from 4 to 5 entries.
        notifyItemInserted(settings.size() - 1);
    }

    /**
     * A null list reports zero rows instead of throwing.
     */
    @Override
    public int getItemCount() {
        return settings != null ? settings.size() : 0;
    }


    /**
     * Holds the name text, the badge container, and the check icon; the container's background
     * must be a GradientDrawable for the cast in onBindViewHolder.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder {
        public TextView settingNameView;
        public RelativeLayout selectedBackground;
        public ImageView checkIcon;


        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            settingNameView = itemView.findViewById(IdRes.settingName);
            selectedBackground = itemView.findViewById(IdRes.rlSelected);
            checkIcon = itemView.findViewById(IdRes.tvSelected);
        }

    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(IdRes.progressBar);
            // Tints the spinner with the theme's primary color, falling back to the
            // social_feed_username_color resource when getPrimaryColor returns -1.
            if (ThemeUtils.getPrimaryColor(itemView.getContext()) != -1) {
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeUtils.getPrimaryColor(itemView.getContext()), PorterDuff.Mode.SRC_IN);
            } else {
                progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(ColorRes.social_feed_username_color), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * onSettingToggled receives taps when singleSelect is false and onSettingClicked when it is
     * true; both get the position and setting captured at bind time.
     */
    public interface OnSettingActionListener {
        void onSettingToggled(final int position, HubDisplaySetting setting);

        void onSettingClicked(final int position, HubDisplaySetting setting);

    }
}
