package usergroups;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cybenex.dashboard.fragments.UserProfileFragment;

/**
 * The screen a profile attribute that names a user (by its id) opens: that user's profile.
 */
public final class ProfileScreens {

    private ProfileScreens() {
    }

    public static Fragment profileScreen(int userId, String label) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_user_id", userId);
        bundle.putString("extra_label", label);
        return UserProfileFragment.newInstanceFromBundle(bundle);
    }
}
