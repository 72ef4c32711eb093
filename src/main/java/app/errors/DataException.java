/*
 * Data failure built from a message and a display type, leaving the detail null.
 */
package app.errors;

public class DataException extends AppException {

    public DataException(String msg, ErrorDisplayType errorDisplayType) {
        super(msg,errorDisplayType);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
