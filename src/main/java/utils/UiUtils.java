package utils;

import android.content.Context;
import android.content.res.Resources;

/** Screen measures for views that place themselves against the visible area. */
public final class UiUtils {

    private UiUtils() {
    }

    /** Height in pixels of the system bars (status bar plus navigation bar), 0 for a bar the system doesn't report. */
    public static int getSystemBarsHeight(Context context) {
        Resources resources = context.getResources();
        return dimension(resources, "status_bar_height") + dimension(resources, "navigation_bar_height");
    }

    private static int dimension(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
