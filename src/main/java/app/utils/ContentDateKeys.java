package app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of content, events, comments and milestones: the server sends UTC times such as
 * "2024-05-01T10:15:30.000Z" (or plain days such as "2024-05-01"); the screens show them in the
 * device's zone and language.
 */
public final class ContentDateKeys {

    public static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /** UTC date-time formats the server uses, tried in order. */
    private static final String[] UTC_FORMATS = {
            SERVER_FORMAT,
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss"
    };
    private static final String DAY_FORMAT = "yyyy-MM-dd";

    private ContentDateKeys() {
    }

    /* ---------------------------------------------------------------- parsing */

    /** A server date-time (UTC), or null when the text is not one. */
    private static Date parseDateTime(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        for (String pattern : UTC_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                return format.parse(text.trim());
            } catch (ParseException ignored) {
                // try the next format
            }
        }
        return null;
    }

    /** A plain day such as "2024-05-01" (start of that day here), or null. */
    private static Date parseDay(String text) {
        if (TextUtils.isEmpty(text) || text.trim().length() != DAY_FORMAT.length()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT, Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** A date-time or a plain day. */
    private static Date parse(String text) {
        Date date = parseDateTime(text);
        return date != null ? date : parseDay(text);
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /* ---------------------------------------------------------------- formatting */

    /**
     * The server date in the pattern, in the device's zone, e.g. ("2024-05-01T10:15:00.000Z",
     * "dd MMM, yyyy") gives "01 May, 2024". Null gives null; text that is no date gives "".
     */
    public static String formatDate(String date, String pattern) {
        if (date == null) {
            return null;
        }
        Date parsed = parse(date);
        return parsed == null ? "" : format(parsed, pattern);
    }

    /** A day answer such as "2024-05-01" as "01 May, 2024"; "" when the answer is not a day. */
    public static String formatDate(String day) {
        Date parsed = parseDay(day);
        return parsed == null ? "" : format(parsed, "dd MMM, yyyy");
    }

    /**
     * A date-time answer as "01 May, 2024 10:15 am"; utc says the answer is in UTC rather than
     * in the device's zone. "" when the answer is not a date-time.
     */
    public static String formatDateTime(String dateTime, boolean utc) {
        if (TextUtils.isEmpty(dateTime)) {
            return "";
        }
        Date parsed = null;
        if (utc) {
            parsed = parseDateTime(dateTime);
        } else {
            for (String pattern : UTC_FORMATS) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                format.setLenient(false);
                try {
                    parsed = format.parse(dateTime.trim());
                    break;
                } catch (ParseException ignored) {
                    // try the next format
                }
            }
        }
        return parsed == null ? "" : format(parsed, "dd MMM, yyyy hh:mm aaa");
    }

    /** How long ago, e.g. "5 minutes ago" or "2 days ago"; "" for no date. */
    public static String getTimeElapsed(Context context, String date) {
        Date parsed = parse(date);
        if (parsed == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        long time = Math.min(parsed.getTime(), now);
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String getElapsedTime(Context context, String date) {
        return getTimeElapsed(context, date);
    }

    public static String formatTime(Context context, String date) {
        return getTimeElapsed(context, date);
    }

    public static String formatDate(Context context, String date) {
        return getTimeElapsed(context, date);
    }

    /** The day and month of a milestone, e.g. "May 1", in the device's language. */
    public static String formatMilestoneDate(Context context, String milestoneDate) {
        Date parsed = parse(milestoneDate);
        if (parsed == null) {
            return "";
        }
        return DateUtils.formatDateTime(context, parsed.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
    }

    /** The local day of a date as "yyyy-MM-dd", so that two dates can be compared by day. */
    public static String getDatePart(String date) {
        Date parsed = parse(date);
        return parsed == null ? "" : new SimpleDateFormat(DAY_FORMAT, Locale.ENGLISH).format(parsed);
    }

    /* ---------------------------------------------------------------- comparisons with now */

    public static boolean isToday(String date) {
        Date parsed = parse(date);
        return parsed != null && DateUtils.isToday(parsed.getTime());
    }

    /** The start is still to come. */
    public static boolean isUpcoming(String startDate) {
        Date start = parse(startDate);
        return start != null && start.getTime() > System.currentTimeMillis();
    }

    /** The end has passed. */
    public static boolean isPast(String endDate) {
        Date end = parse(endDate);
        return end != null && end.getTime() < System.currentTimeMillis();
    }

    public static boolean isEventEnded(String endDate) {
        return isPast(endDate);
    }

    /** Now lies between start and end; with no end, the event runs on once started. */
    public static boolean isOngoing(String startDate, String endDate) {
        Date start = parse(startDate);
        if (start == null || start.getTime() > System.currentTimeMillis()) {
            return false;
        }
        return TextUtils.isEmpty(endDate) || !isPast(endDate);
    }

    /**
     * A milestone can be celebrated from its day up to the end of its reference day; with no
     * reference day, on its own day only.
     */
    public static boolean isCelebrationActive(String referenceDate, String milestoneDate) {
        Date milestone = parse(milestoneDate);
        if (milestone == null) {
            return false;
        }
        Date reference = parse(referenceDate);
        Calendar end = Calendar.getInstance();
        end.setTime(reference != null && reference.after(milestone) ? reference : milestone);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        Calendar start = Calendar.getInstance();
        start.setTime(milestone);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        long now = System.currentTimeMillis();
        return now >= start.getTimeInMillis() && now <= end.getTimeInMillis();
    }

    /* ---------------------------------------------------------------- now and locales */

    /** Now in the server's UTC format. */
    public static String now() {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static String currentTimestamp() {
        return now();
    }

    /** The device's own language setting, whatever language the app shows. */
    public static Locale getDeviceLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    public static Locale getCurrentLocale() {
        return getDeviceLocale();
    }
}
