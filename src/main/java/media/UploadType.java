package media;

import java.util.Locale;

/**
 * Module an upload belongs to (chat, user, survey, content, social feed, comment) and the kind of
 * media within it. getValue() is the lower-case name sent to the server.
 */
public enum UploadType {
    CHAT,
    CHAT_MESSAGE,
    USER,
    SURVEY,
    SURVEY_SIGNATURE_IMAGE,
    SURVEY_SUBMISSION_IMAGE,
    SURVEY_SUBMISSION_VIDEO,
    SURVEY_SUBMISSION_AUDIO,
    SURVEY_SUBMISSION_FILE,
    CONTENT,
    CONTENTCOMMENT,
    SOCIALFEED,
    ATTACHMENT,
    DESCRIPTION,
    IMAGE,
    VIDEO,
    MEDIA_GALLERY;

    public String getValue() {
        return name().toLowerCase(Locale.ROOT);
    }
}
