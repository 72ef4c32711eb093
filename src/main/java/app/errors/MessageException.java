/*
 * Thin AppException subtype whose constructors pass through a message, a display type, both, or
 * neither. It is the parent of DismissibleException, RecoverableException, RetryableException and
 * SimpleMessageException.
 */
package app.errors;

public class MessageException extends AppException {
    public MessageException() {
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public MessageException(String detailMessage) {
        super(detailMessage);
    }

    public MessageException(String detailMessage, ErrorDisplayType errorDisplayType) {
        super(detailMessage, errorDisplayType);
    }

    public MessageException(ErrorDisplayType errorDisplayType) {
        super(errorDisplayType);
    }
}
