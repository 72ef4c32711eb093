package common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's date as stored in preferences (yyyy-MM-dd), e.g. when the milestones were last visited.
 */
public final class DateHelper {

    private DateHelper() {
    }

    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
