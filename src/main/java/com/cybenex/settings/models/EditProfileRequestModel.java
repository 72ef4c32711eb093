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
}
