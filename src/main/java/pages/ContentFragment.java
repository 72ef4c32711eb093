package pages;

import android.os.Bundle;

import app.comment.reply.ContentListFragment;

/**
 * The dashboard's content tab: the general content list (menu type 4's request in
 * ContentFeedViewModel) at a bottom tab position.
 */
public class ContentFragment extends ContentListFragment {

    public static ContentFragment newInstance(int position, boolean isTab) {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putInt("tab_position", position);
        args.putBoolean("extra_is_tab", isTab);
        fragment.setArguments(args);
        return fragment;
    }
}
