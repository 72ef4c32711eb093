package com.cybenex.hechat.new_models;

import com.cybenex.base.BaseModel;

import java.util.List;

/**
 * The ack of a chat socket event: {success, message, errors, data}.
 */
public class SocketResult<T> extends BaseModel<T> {

    private List<String> errors;

    public List<String> getErrors() {
        return errors;
    }

    /** The server answered with success and data. */
    public boolean isSuccessful() {
        return isSuccess() && getData() != null;
    }

    public boolean hasErrors() {
        return errors != null && !errors.isEmpty();
    }

    /** The answer carries no errors. */
    public boolean isValid() {
        return !hasErrors();
    }
}
