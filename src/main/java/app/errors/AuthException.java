/*
 * Authentication failure that always takes a message, a display type and a detail, all passed
 * straight to AppException.
 */
package app.errors;

public class AuthException extends AppException {
    public AuthException(String msg, ErrorDisplayType errorDisplayType, String detailMessage){
        super(msg,errorDisplayType,detailMessage);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
