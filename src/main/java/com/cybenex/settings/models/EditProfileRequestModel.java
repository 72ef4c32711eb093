package com.cybenex.settings.models;

public class EditProfileRequestModel {
    private int userId;

    /** Whether others see the work anniversary: a setting, sent only once set. */
    public void setAnniversary(boolean anniversary) {
        settings().put("anniversary", anniversary);
    }

    /** Whether others see the birthday: a setting, sent only once set. */
    public void setBirthday(boolean birthday) {
        settings().put("birthday", birthday);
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
    private java.util.Map<String, Boolean> settings;

    public Object getDetails() {
        return details;
    }

    public Object getSettings() {
        return settings;
    }

    private java.util.Map<String, Boolean> settings() {
        if (settings == null) {
            settings = new java.util.HashMap<>();
        }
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
