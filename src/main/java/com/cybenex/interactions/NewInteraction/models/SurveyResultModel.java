package com.cybenex.interactions.NewInteraction.models;

public class SurveyResultModel {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
