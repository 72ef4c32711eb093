package com.cybenex.content.new_models;

public class RecognitionConfig {
    private boolean isEnabled;

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    private Integer maxUsers;
    private Integer availablePoints;
    private Integer minimumSubmission;

    /** How many people one recognition may name; null: no cap. */
    public Integer getMaxUsers() {
        return maxUsers;
    }

    /** The giver's points left to give; null: no budget. */
    public Integer getAvailablePoints() {
        return availablePoints;
    }

    public Integer getMinimumSubmission() {
        return minimumSubmission;
    }
}
