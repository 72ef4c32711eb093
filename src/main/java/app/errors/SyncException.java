/*
 * Sync failure that always takes a message, a display type and a detail, all passed to
 * AppException.
 */
package app.errors;

public class SyncException extends AppException {
    public SyncException(String msg, ErrorDisplayType errorDisplayType, String detailMessage) {
        super(msg,errorDisplayType,detailMessage);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
