/*
 * Holds the values of one campaign push as plain fields behind getters and setters, with no logic
 * of its own. Every field but sourceId has a setter; sourceId has only a getter, so it stays null
 * unless something writes the field directly.
 */
package com.cybenex.pushnotification.jsonmodels;

/**
 * What a campaign push delivered: its text, thread and collapse keys, the track id and the
 * source it was sent for.
 */
public class CampaignTrackingInfo {
    private String message;
    private String threadId;
    private String collapseId;
    /**
     * Starts at -1 rather than the int default of 0, so a group id that was never set reads as -1,
     * not as group 0.
     */
    private int collapseGroupId = -1;
    private int campaignTrackId;
    private boolean actionExists;
    private String sourceId;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getCollapseId() {
        return collapseId;
    }

    public void setCollapseId(String collapseId) {
        this.collapseId = collapseId;
    }

    public int getCollapseGroupId() {
        return collapseGroupId;
    }

    public void setCollapseGroupId(int collapseGroupId) {
        this.collapseGroupId = collapseGroupId;
    }

    public int getCampaignTrackId() {
        return campaignTrackId;
    }

    public void setCampaignTrackId(int campaignTrackId) {
        this.campaignTrackId = campaignTrackId;
    }

    public boolean isActionExists() {
        return actionExists;
    }

    public void setActionExists(boolean actionExists) {
        this.actionExists = actionExists;
    }

    public String getSourceId() {
        return sourceId;
    }
}
