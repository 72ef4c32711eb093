/*
 * Network failure holding a message and a display type; the detail is left null.
 */
package app.errors;

public class NetworkException extends AppException {
    public NetworkException(String msg, ErrorDisplayType errorType) {
        super(msg,errorType);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
