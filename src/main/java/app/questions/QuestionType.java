package app.questions;

/** Question kinds and the date-time pattern that answers and schedules are sent in. */
public class QuestionType {

    public static final String dateTimePattern = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_TIME_FORMAT = dateTimePattern;
    public static final String DATE_TIME_FORMAT_WITHOUT_SECONDS = "yyyy-MM-dd HH:mm";
}
