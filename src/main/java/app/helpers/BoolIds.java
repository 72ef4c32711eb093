package app.helpers;

import com.cybenex.R;

/**
 * The app's bool resource ids under the names the code uses; each field is the id aapt
 * generates in {@link R} for the resource of the same name.
 */
public final class BoolIds {

    private BoolIds() {
    }

    public static final int isBrandedApp = R.bool.isBrandedApp;
    public static final int showPublicContent = R.bool.showPublicContent;
}
