package com.cybenex.interactions.NewInteraction.models;

/**
 * The user's own submission text of a survey, as a featured recognition item carries it.
 */
public class Submission {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
