package adapters;

import android.graphics.Color;

import com.cybenex.base.model.UserData;

import java.util.List;

/** The people who liked, applauded or celebrated an item; a tap opens the person's profile. */
public class LikedUsersAdapter extends UserListAdapter {

    public interface LikedUsersAdapterListener {

        void onLikeCountChanged(int updatedValue);

        void onLikeRefreshed();

        void openUserProfile(UserData user);
    }

    public LikedUsersAdapter(int contentType, int milestoneType, LikedUsersAdapterListener listener, List<UserData> users) {
        super((position, user) -> listener.openUserProfile(user), users, Color.DKGRAY, Color.DKGRAY, true);
    }

    public void notifyListChanged() {
        notifyDataSetChanged();
    }

    public void addLoadingFooter() {
        showLoadingFooter();
    }

    public void removeLoadingFooter() {
        hideLoadingFooter();
    }
}
