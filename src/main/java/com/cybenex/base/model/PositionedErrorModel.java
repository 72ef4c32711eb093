package com.cybenex.base.model;

/**
 * A load failure that belongs to one item of a list (the card at position), so the screen can
 * mark that item alone.
 */
public class PositionedErrorModel {

    private int position;
    private Throwable error;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }
}
