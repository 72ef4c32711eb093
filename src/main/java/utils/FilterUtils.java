package utils;

import android.text.TextUtils;

import java.util.List;

/**
 * Builds the filter values the feed requests send.
 */
public final class FilterUtils {

    private FilterUtils() {
    }

    /**
     * [3, 7] gives "3,7"; null or empty gives "".
     */
    public static String toCommaSeparated(List<Integer> ids) {
        return ids == null ? "" : TextUtils.join(",", ids);
    }
}
