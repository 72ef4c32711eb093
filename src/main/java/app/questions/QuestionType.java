package app.questions;

/** Question kinds and the date-time pattern that answers and schedules are sent in. */
public class QuestionType {

    public static final String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
}
