package com.cybenex.dashboard.newmodels.appTermsOfServiceModels;

/**
 * A version of the terms of service: its HTML, when it changed and whether the user accepted it.
 */
public class AppTermsOfService {

    private int id;

    private String content;

    private String updatedOn;

    private boolean isAccepted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public boolean isAccepted() {
        return isAccepted;
    }

    public void setAccepted(boolean accepted) {
        this.isAccepted = accepted;
    }
}
