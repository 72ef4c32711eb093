package constants;

/** The MIME types the attachment picker offers: documents for chat, documents and images elsewhere. */
public final class AttachmentMimeTypes {

    /** Chat sends picked files as document messages. */
    public static final String[] ARR_MIME_Type = {
            "application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain", "text/csv", "application/rtf"};

    /** Post and recognition attachments: the documents above, plus images (shown as thumbnails). */
    public static final String[] ATTACHMENT_MIME_Type = {
            "application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain", "text/csv", "application/rtf",
            "image/png", "image/jpeg", "image/gif"};

    private AttachmentMimeTypes() {
    }
}
