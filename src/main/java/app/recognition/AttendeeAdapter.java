/*
 * Shows attendees, where a null entry becomes a loading row with a spinner and any other entry a
 * user row with name, profile image and optional title. getItemViewType maps each entry to -1 or
 * 2, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. A tap on a
 * user row passes its position and attendee to AttendeeClickListener through a debounced click.
 */
package app.recognition;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.new_models.Attendee;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.util.Utilities;

import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import ui.support.DebouncedClickListener;

import java.util.ArrayList;

import theme.ThemeUtils;

public class AttendeeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<Attendee> attendees;
    public AttendeeClickListener listener;
    /**
     * When false, binding never touches the title's visibility, so it stays as the layout sets it.
     */
    public boolean showSubtitle;

    public AttendeeAdapter(AttendeeClickListener listener, ArrayList<Attendee> attendees, boolean showSubtitle) {
        this.attendees = attendees;
        this.showSubtitle = showSubtitle;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Read before the holder check; for a loading row it is null, which the -1 case never
        // uses.
        final Attendee attendee = attendees.get(position);

        if (holder == null) {
            return;
        }

        try {
            switch (holder.getItemViewType()) {
                case 2:
                    UserViewHolder userViewHolder = (UserViewHolder) holder;

                    userViewHolder.mainLayout.setVisibility(View.VISIBLE);
                    userViewHolder.firstNameView.setText(Utilities.getUserName(attendee.getUser().getFirstName(), attendee.getUser().getLastName()));

                    // The same first and last names give the displayed name and the key passed
                    // with the profile image.
                    String profileImageId = Utilities.getName(attendee.getUser().getFirstName(), attendee.getUser().getLastName());

                    userViewHolder.profileImage.setUserImage(profileImageId, attendee.getUser().getProfileImage());

                    if (showSubtitle) {
                        if (!TextUtils.isEmpty(attendee.getUser().getTitle())) {
                            userViewHolder.titleView.setVisibility(View.VISIBLE);
                            userViewHolder.titleView.setText(attendee.getUser().getTitle());
                        } else {
                            userViewHolder.titleView.setVisibility(View.GONE);
                        }
                    }

                    // The position and attendee are captured at this bind.
                    userViewHolder.mainLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onAttendeeClicked(position, attendee);
                        }
                    }));

                    // The divider is hidden again here, as in the holder's constructor.
                    userViewHolder.dividerView.setVisibility(View.GONE);
                    break;

                case -1:
                    ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
                    progressViewHolder.progressBar.setVisibility(View.VISIBLE);

                    break;
            }
        } catch (Exception Ex) {
            // Any exception, such as an attendee whose getUser returns null, is logged and the row
            // keeps what was already set.
            Utilities.Log(Ex);
        }
    }

    /* A null entry is shown as a loading row (-1), any other as an attendee row (2). */
    @Override
    public int getItemViewType(int position) {
        if (attendees.get(position) == null) {
            return -1;
        }

        return 2;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return attendees != null ? attendees.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder stays null for a view type other than 2 or -1 or when inflation throws, and
        // null is then returned.
        RecyclerView.ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 2:
                try {
                    View userLayout = inflater.inflate(LayoutIds.user_developers_row, parent, false);
                    holder = new UserViewHolder(userLayout);
                } catch (Exception Ex) {
                    Utilities.Log(Ex);
                }

                break;

            case -1:
                try {
                    View progressLayout = inflater.inflate(LayoutIds.progress_item, parent, false);
                    holder = new ProgressViewHolder(progressLayout);
                } catch (Exception Ex) {
                    Utilities.Log(Ex);
                }

                break;
        }

        return holder;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mainLayout;
        public RelativeLayout selectedLayout;
        public UserProfileImageView profileImage;
        public TextView firstNameView;
        public TextView titleView;
        public ImageView statusView;
        public View dividerView;

        public UserViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(IdRes.tvTitle);
            firstNameView = itemView.findViewById(IdRes.firstName);
            profileImage = itemView.findViewById(IdRes.top_user_image);
            mainLayout = itemView.findViewById(IdRes.rlMain);
            selectedLayout = itemView.findViewById(IdRes.rlSelected);
            statusView = itemView.findViewById(IdRes.ivStatus);
            dividerView = itemView.findViewById(IdRes.dividerView);

            dividerView.setVisibility(View.GONE);
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);

            progressBar = view.findViewById(IdRes.progressBar);

            // A theme color of -1 counts as unset, and the spinner then takes the
            // social_feed_username_color resource.
            if (ThemeUtils.getThemeColor(view.getContext()) != -1) {
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeUtils.getThemeColor(view.getContext()), PorterDuff.Mode.SRC_IN);
            } else {
                progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(ColorRes.social_feed_username_color), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public interface AttendeeClickListener {
        void onAttendeeClicked(int position, Attendee attendee);
    }
}
