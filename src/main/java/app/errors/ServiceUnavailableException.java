/*
 * Signals an unavailable service with a display type and an optional message. When it is built
 * from the display type alone, getMessage returns null.
 */
package app.errors;

public class ServiceUnavailableException extends AppException {

    public ServiceUnavailableException(ErrorDisplayType errorDisplayType) {
        super(errorDisplayType);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public ServiceUnavailableException(String detailMessage, ErrorDisplayType errorDisplayType) {
        super(detailMessage, errorDisplayType);
    }

}
