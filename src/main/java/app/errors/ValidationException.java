/*
 * Validation failure built either from a message alone, which leaves the type ERROR_NONE and the
 * detail null, or from a message, a display type and a detail.
 */
package app.errors;

public class ValidationException extends AppException {
    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public ValidationException(String msg) {
        super(msg);
    }

    public ValidationException(String msg, ErrorDisplayType errorDisplayType, String detailMessage) {
        super(msg,errorDisplayType,detailMessage);
    }
}
