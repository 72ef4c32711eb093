/*
 * Download failure built from a message and a display type, with an optional detail string;
 * without one, the detail stays null.
 */
package app.errors;

public class DownloadException extends AppException {

    public DownloadException(String msg, ErrorDisplayType errorDisplayType) {
        super(msg,errorDisplayType);
    }

    public DownloadException(String msg, ErrorDisplayType errorDisplayType, String detailMessage) {
        super(msg,errorDisplayType,detailMessage);
    }

}
