/*
 * Message exception carrying a recoverable flag that callers read through isRecoverable. The
 * no-argument form leaves the flag false, the message null and the display type ERROR_NONE.
 */
package app.errors;

public class RecoverableException extends MessageException implements ErrorFlag {

    public boolean recoverable;

    public boolean isRecoverable() {
        return recoverable;
    }

    public RecoverableException() {
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public RecoverableException(boolean recoverable,String detailMessage, ErrorDisplayType errorDisplayType) {
        super(detailMessage, errorDisplayType);
        this.recoverable = recoverable;
    }
}
