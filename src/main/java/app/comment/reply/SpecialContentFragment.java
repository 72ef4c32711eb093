package app.comment.reply;

import com.cybenex.content.new_models.Content;
import com.cybenex.deeplinking.DeepLinkData;

/**
 * The detail screen of content type 7, opened from a deep link or from the content itself. It
 * shows the content as ContentDetailFragment does, with that screen's arguments.
 */
public class SpecialContentFragment extends ContentDetailFragment {

    public static SpecialContentFragment newInstanceFromDeepLink(DeepLinkData deepLinkData) throws Exception {
        SpecialContentFragment fragment = new SpecialContentFragment();
        fragment.setArguments(ContentDetailFragment.newInstanceFromDeepLink(deepLinkData).getArguments());
        return fragment;
    }

    public static SpecialContentFragment newInstanceForContent(Content content) {
        SpecialContentFragment fragment = new SpecialContentFragment();
        fragment.setArguments(ContentDetailFragment.newInstance(content).getArguments());
        return fragment;
    }

    /** The screen of a featured item of type 7, by its id and type. */
    public static SpecialContentFragment createForItem(int id, int type, com.cybenex.content.new_models.HEFeaturedItem item) {
        SpecialContentFragment fragment = new SpecialContentFragment();
        fragment.setArguments(ContentDetailFragment.newInstance(id, type).getArguments());
        return fragment;
    }
}
