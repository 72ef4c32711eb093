package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Re-formats server date strings (UTC) into the device's time zone. */
public final class DateFormatter {

    private static final String SERVER_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private DateFormatter() {
    }

    /**
     * Reads date (UTC) with inputPattern and writes it with outputPattern in the device's time
     * zone; a null or unreadable date gives "".
     */
    public static String convertDateString(String inputPattern, String outputPattern, String date) {
        if (date == null) {
            return "";
        }
        try {
            SimpleDateFormat in = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsed = in.parse(date);
            SimpleDateFormat out = new SimpleDateFormat(outputPattern, Locale.getDefault());
            out.setTimeZone(TimeZone.getDefault());
            return out.format(parsed);
        } catch (ParseException | IllegalArgumentException e) {
            return "";
        }
    }

    /** A server timestamp for the given date string, or the current time if it is null or unreadable. */
    public static String format(String date) {
        SimpleDateFormat server = new SimpleDateFormat(SERVER_PATTERN, Locale.ENGLISH);
        server.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (date != null) {
            try {
                return server.format(server.parse(date));
            } catch (ParseException e) {
                // falls through to now
            }
        }
        return server.format(new Date());
    }
}
