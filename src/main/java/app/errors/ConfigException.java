/*
 * Configuration failure built from a message and a display type; its detail stays null.
 */
package app.errors;

public class ConfigException extends AppException {
    public ConfigException(String msg, ErrorDisplayType errorDisplayType) {
        super(msg,errorDisplayType);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
