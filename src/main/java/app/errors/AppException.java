/*
 * Base checked exception that carries an ErrorDisplayType for how a failure should be shown, plus
 * an optional detail string next to the standard message. Any value a constructor leaves out stays
 * at its default: ERROR_NONE for the type, null for the detail.
 */
package app.errors;

public class AppException extends Exception {

    public ErrorDisplayType errorType = ErrorDisplayType.ERROR_NONE;
    public String detail;

    public AppException(){

    }

    public String getDetail() {
        return detail;
    }

    public ErrorDisplayType getErrorType() {
        return errorType;
    }

    public void setErrorType(ErrorDisplayType errorType) {
        this.errorType = errorType;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public AppException(String message, ErrorDisplayType errorType){
        super(message);
        this.errorType = errorType;
    }

    public AppException(String message, ErrorDisplayType errorType,String detailMessage){
        super(message);
        this.errorType = errorType;
        this.detail = detailMessage;
    }
    public AppException(String message){
        super(message);
    }

    /**
     * Leaves the message unset, so getMessage returns null for exceptions built this way.
     */
    public AppException(ErrorDisplayType errorType) {
        super();
        this.errorType = errorType;
    }


}
