package app.recognition;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import imaging.ImageLoader;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import com.cybenex.base.model.UserData;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

/**
 * Shows a row of profile images for recognized users, one item_recognized_user view per entry in
 * users. Binding reads the user at the position. A user with no first name gets an empty image and
 * no content description. Otherwise the content description is the image_for string followed by
 * the user's name, and setUserImage receives the user's name and image URL. Exceptions during
 * binding are logged and swallowed, so a failed row keeps whatever its holder showed before. When
 * a holder is recycled, ImageLoader is told to clear its image view before the view is reused.
 */
public class ProfileImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * The caller's list is used directly, so any change to it must be followed by a notify call
     * for the rows to update.
     */
    public ArrayList<UserData> users;

    public ProfileImageAdapter(Context context, ArrayList<UserData> users) {
        this.users = users;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // users must be non-null, or this throws a NullPointerException.
        return users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_recognized_user, parent, false);
        // This is the only place holders are made, so every holder passed to the bind and recycle
        // methods is a ProfileImageViewHolder.
        return new ProfileImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception in binding, such as a missing ivProfileImage view, is caught below and
        // logged instead of crashing the list.
        try {
            if (holder instanceof ProfileImageViewHolder) {
                ProfileImageViewHolder profileImageViewHolder = (ProfileImageViewHolder) holder;
                // Only users with a non-empty first name are bound. Otherwise the label and image
                // of this holder are cleared.
                if (!TextUtils.isEmpty(users.get(position).getFirstName())) {
                    if (!TextUtils.isEmpty(users.get(position).getLastName())) {
                        profileImageViewHolder.profileImage.setContentDescription(context.getResources().getString(StringIds.image_for) +
                                Utilities.getUserName(users.get(position).getFirstName(), users.get(position).getLastName()));
                        // A null or empty image URL is replaced by "" before it reaches setUserImage.
                        if (!TextUtils.isEmpty(users.get(position).getProfileImage())) {
                            profileImageViewHolder.profileImage.setUserImage(Utilities.getName(users.get(position).getFirstName(), users.get(position).getLastName()),
                                    users.get(position).getProfileImage());
                        } else {
                            profileImageViewHolder.profileImage.setUserImage(Utilities.getName(users.get(position).getFirstName(), users.get(position).getLastName()),
                                    "");
                        }

                    } else {
                        profileImageViewHolder.profileImage.setContentDescription(context.getResources().getString(StringIds.image_for) +
                                Utilities.getUserName(users.get(position).getFirstName(), ""));
                        if (!TextUtils.isEmpty(users.get(position).getProfileImage())) {
                            profileImageViewHolder.profileImage.setUserImage(Utilities.getName(users.get(position).getFirstName(), ""),
                                    users.get(position).getProfileImage());
                        } else {
                            profileImageViewHolder.profileImage.setUserImage(Utilities.getName(users.get(position).getFirstName(), ""),
                                    "");
                        }
                    }
                } else {
                    // Clearing both values stops a recycled holder from keeping the previous
                    // user's label and image.
                    profileImageViewHolder.profileImage.setContentDescription(null);
                    profileImageViewHolder.profileImage.setUserImage("", "");
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // A null profileImage is skipped, so recycling never fails when the layout lacks the image
        // view.
        if (holder instanceof ProfileImageViewHolder) {
            ProfileImageViewHolder profileImageViewHolder = (ProfileImageViewHolder) holder;
            if (profileImageViewHolder.profileImage != null) {
                ImageLoader.getInstance()
                        .clear(profileImageViewHolder.profileImage.imageView);
            }
        }
    }


    public class ProfileImageViewHolder extends RecyclerView.ViewHolder {
        public UserProfileImageView profileImage;
        /**
         * Refers to the same view as the inherited itemView.
         */
        public View itemView;

        public ProfileImageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Stays null if the inflated layout has no ivProfileImage view.
            profileImage = itemView.findViewById(IdRes.ivProfileImage);

        }

    }

}
