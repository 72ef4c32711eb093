/*
 * Builds the extras bundle for one content item and starts the activity's details screen with it,
 * so callers never handle the extra's key themselves.
 */
package helpers;

import android.content.Context;
import android.os.Bundle;

import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.activities.AppContentActivity;

/**
 * Opens a content's detail screen in AppContentActivity (CONTENT_DETAILS reads extra_content).
 */
public final class ContentNavigator {

    /**
     * Only static helpers; never instantiated.
     */
    private ContentNavigator() {
    }

    public static void openDetails(Context context, Content content) {
        Bundle extras = new Bundle();
        extras.putParcelable("extra_content", content);
        AppContentActivity.launchWithFlags(context, 0, AppContentActivity.ScreenType.CONTENT_DETAILS, extras);
    }
}
