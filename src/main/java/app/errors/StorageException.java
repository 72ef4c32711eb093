/*
 * Storage failure that requires a message, a display type and a detail, each forwarded unchanged
 * to AppException.
 */
package app.errors;

public class StorageException extends AppException {

    public StorageException(String msg, ErrorDisplayType errorDisplayType, String detailMessage) {
        super(msg,errorDisplayType,detailMessage);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
