/*
 * Message exception carrying a retryable flag that callers read through isRetryable. The
 * no-argument form leaves the flag false, the message null and the display type ERROR_NONE.
 */
package app.errors;

public class RetryableException extends MessageException implements ErrorFlag {

    public boolean retryable;

    public boolean isRetryable() {
        return retryable;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public RetryableException() {
    }

    public RetryableException(boolean retryable, String detailMessage, ErrorDisplayType errorDisplayType) {
        super(detailMessage, errorDisplayType);
        this.retryable = retryable;
    }
}
