/*
 * Wraps another Throwable as its cause, together with a display type. It extends Throwable
 * directly, so it is not an AppException, and setErrorType returns the value it just stored.
 */
package app.errors;

public class WrappedException extends Throwable {

    public ErrorDisplayType errorType = ErrorDisplayType.ERROR_VIEW;

    public WrappedException(Throwable error, ErrorDisplayType errorType){
        super(error);
        this.errorType = errorType;
    }

    public ErrorDisplayType getErrorType() {
        return errorType;
    }

    public ErrorDisplayType setErrorType(ErrorDisplayType errorType) {
        this.errorType = errorType;
        return this.errorType;
    }
}
