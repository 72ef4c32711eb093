package formats;

/** The date-time pattern that reminder schedules are sent in (UTC). */
public class DateTimeFormat {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
}
