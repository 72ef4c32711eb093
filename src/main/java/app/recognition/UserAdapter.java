/*
 * Lists the users picked for a recognition, each with name, image and a remove icon. The adapter
 * never edits users and never notifies itself. A remove tap only reports the row's position and
 * user to the listener, first as a removal and then as a change. The listener must change the list
 * and notify the adapter for the row to go away.
 */
package app.recognition;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

/**
 * The people picked for a recognition, each with a remove icon. A tap on it reports the user to
 * the listener (which drops it from its list), then reports the change so the points are checked
 * again.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {

    public interface UserSelectionListener {
        void onUserChanged(int position, UserData userData);

        void onUserRemoved(int position, UserData userData);
    }

    /**
     * Both fields are public and can be replaced after construction. getItemCount reads users on
     * every call, and a null list counts as zero rows.
     */
    public UserSelectionListener listener;
    public ArrayList<UserData> users;

    public UserAdapter(UserSelectionListener listener, ArrayList<UserData> users) {
        this.listener = listener;
        this.users = users;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picked_user, parent, false));
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        final UserData user = users.get(position);
        holder.userName.setText(Utilities.getUserName(user.getFirstName(), user.getLastName()));
        // The image call is given getName(), while the visible text is built from first and last
        // name, so the two can differ.
        holder.profileImage.setUserImage(user.getName(), user.getProfileImage());
        holder.removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind, so it stays right after
                // rows above this one were removed.
                int at = holder.getBindingAdapterPosition();
                // Removal is reported before the change, both with the same position and user, so
                // the change handler runs after the removal handler returns.
                listener.onUserRemoved(at, user);
                listener.onUserChanged(at, user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public final TextView userName;
        public final UserProfileImageView profileImage;
        public final View removeIcon;

        public UserViewHolder(View view) {
            super(view);
            userName = view.findViewById(R.id.tvUserName);
            profileImage = view.findViewById(R.id.ivUserProfile);
            removeIcon = view.findViewById(R.id.ivClose);
        }
    }
}
