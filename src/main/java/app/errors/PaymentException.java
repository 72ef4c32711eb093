/*
 * Payment failure that always takes a message, a display type and a detail, all handed to
 * AppException.
 */
package app.errors;

public class PaymentException extends AppException {

    public PaymentException(String msg, ErrorDisplayType errorDisplayType, String detailMessage) {
        super(msg,errorDisplayType,detailMessage);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
