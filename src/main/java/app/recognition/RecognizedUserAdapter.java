/*
 * Lists recognized users, each row showing a display name and a profile image from the
 * recognized_users layout. The adapter makes one LayoutInflater from the given context and reuses
 * it for every row. Binding reads the user at the position and fills both views on every bind, so
 * a reused row never keeps the previous user's values.
 */
package app.recognition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.IdRes;
import app.helpers.LayoutIds;

import com.cybenex.base.model.UserData;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

public class RecognizedUserAdapter extends RecyclerView.Adapter<RecognizedUserAdapter.UserViewHolder> {
    public Context context;
    /**
     * The caller's list is used directly; getItemCount and binding read it live, so it must stay
     * non-null.
     */
    public ArrayList<UserData> users;
    public LayoutInflater inflater;

    public RecognizedUserAdapter(ArrayList<UserData> users, Context context) {
        this.context = context;
        // Created once here, so each onCreateViewHolder call reuses it instead of looking up an
        // inflater from the parent.
        this.inflater = LayoutInflater.from(context);
        this.users = users;
    }


    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutIds.recognized_users, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        // Both names are passed as returned, with no empty-name check before the call.
        holder.userName.setText(Utilities.getUserName(users.get(position).getFirstName(), users.get(position).getLastName()));
        // The URL is handed to setUserImage as returned, including null.
        String imageUrl = users.get(position).getProfileImage();
        holder.profileImage.setUserImage(Utilities.getName(users.get(position).getFirstName(), users.get(position).getLastName()),
                imageUrl);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView userName;
        public UserProfileImageView profileImage;

        public UserViewHolder(View view) {
            super(view);
            // Both views are looked up once per holder. If the layout lacks either ID, the field
            // stays null and onBindViewHolder throws a NullPointerException.
            userName = view.findViewById(IdRes.tvUserName);
            profileImage = view.findViewById(IdRes.ivUserProfile);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }
}
