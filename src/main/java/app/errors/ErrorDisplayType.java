/*
 * Ways an error can be presented, from a full view down to none.
 */
package app.errors;

public enum ErrorDisplayType {
    ERROR_VIEW("view"),
    ERROR_ALERT("alert"),
    ERROR_TOAST("toast"),
    ERROR_LOG("log"),
    ERROR_NONE("none");

    private ErrorDisplayType(String val) {
    }
}
