/*
 * Message exception with a flag saying whether the user may dismiss it. The no-argument
 * constructor leaves the flag false, the message null and the display type ERROR_NONE.
 */
package app.errors;

public class DismissibleException extends MessageException implements ErrorFlag {

    public boolean dismissible;

    public boolean isDismissible() {
        return dismissible;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public DismissibleException() {

    }

    public DismissibleException(boolean dismissible,String detailMessage, ErrorDisplayType errorDisplayType) {
        super(detailMessage, errorDisplayType);
        this.dismissible = dismissible;
    }

}
