package com.cybenex.settings.models;

public class EditProfileRequestModel {
    private boolean anniversary;
    private boolean birthday;
    private int userId;

    public boolean isAnniversary() {
        return anniversary;
    }

    public void setAnniversary(boolean anniversary) {
        this.anniversary = anniversary;
    }

    public boolean isBirthday() {
        return birthday;
    }

    public void setBirthday(boolean birthday) {
        this.birthday = birthday;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    private java.util.List<EditProfileAttribute> attributes;

    public void setAttributes(java.util.List<EditProfileAttribute> attributes) {
        this.attributes = attributes;
    }

    public java.util.List<EditProfileAttribute> getAttributes() {
        return attributes;
    }

    /** The user's details and settings sent beside the attributes (none unless a screen sets them). */
    private Object details;
    private Object settings;

    public Object getDetails() {
        return details;
    }

    public Object getSettings() {
        return settings;
    }

    /** The ids of the media uploaded for the profile (its picture). */
    private java.util.List<String> mediaIds;

    public void addMediaId(String mediaId) {
        if (mediaIds == null) {
            mediaIds = new java.util.ArrayList<>();
        }
        mediaIds.add(mediaId);
    }
}
