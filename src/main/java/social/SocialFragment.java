package social;

import android.os.Bundle;

import com.cybenex.dashboard.fragments.SocialFeedTabFragment;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;

/**
 * The social feed opened from a menu: the feed tab's screen under the menu's title.
 */
public class SocialFragment extends SocialFeedTabFragment {

    public static SocialFragment newInstance(AppMenu menu) {
        SocialFragment fragment = new SocialFragment();
        Bundle args = new Bundle();
        args.putString("extra_label", menu.getTitle());
        fragment.setArguments(args);
        return fragment;
    }
}
