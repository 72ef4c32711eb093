package app.questions;

/** Question kinds and the date-time pattern that answers and schedules are sent in. */
public class QuestionType {

    public static final String dateTimePattern = "yyyy-MM-dd HH:mm:ss";

    // Question types, as the form's questions carry them (getType).
    public static final int STATEMENT = 0, INFO = 0, TEXT = 1, SINGLE_LINE_TEXT = 1, LONG_TEXT = 2, DROPDOWN = 3,
            UPLOAD = 4, SLIDER = 5, SIGNATURE = 9,
            YES_NO = 10, DATE = 11, TIME = 12, DATE_TIME = 13, DATE_RANGE = 14, PICK_USER = 15,
            PICK_DEPARTMENT = 16, PICK_LOCATION = 17, PHOTO = UPLOAD, CHECKBOX = 19, RADIO = 20, RATING = 21,
            LINK = 22, ATTACHMENT = 23, MEDIA = 24, USER = PICK_USER, DEPARTMENT = PICK_DEPARTMENT,
            LOCATION = PICK_LOCATION;
    // The pager gives these three kinds the pick page, which picks people, departments or places:
    // they are the pick kinds under other names.
    public static final int SINGLE_CHOICE = PICK_USER, IMAGE_CHOICE = PICK_DEPARTMENT, MULTIPLE_CHOICE = PICK_LOCATION;
    // Sub types (getSubType) and media types (getMediaType).
    public static final int EMAIL = 101, PHONE = 102, LETTERS_ONLY = 103, STAR_RATING = 104, NUMBER_RATING = 105,
            EMOJI_RATING = 106, VIDEO = 107, AUDIO = 108, DOCUMENT = 109, IMAGE = 110, FILE = DOCUMENT;
    public static final String DATE_TIME_FORMAT = dateTimePattern;
    public static final String DATE_TIME_FORMAT_WITHOUT_SECONDS = "yyyy-MM-dd HH:mm";
    /** The date-only pattern a date answer or profile date is kept in. */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
}
