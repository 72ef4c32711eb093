/*
 * Message exception that always takes both a message text and a display type.
 */
package app.errors;

public class SimpleMessageException extends MessageException {
    public SimpleMessageException(String message, ErrorDisplayType errorDisplayType) {
        super(message, errorDisplayType);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
