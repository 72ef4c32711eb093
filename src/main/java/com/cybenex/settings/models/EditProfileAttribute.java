package com.cybenex.settings.models;

/** One attribute of a profile edit request (PUT user/edit): its id, key or cloud name, value and not-applicable flag. */
public class EditProfileAttribute {

    private int id;
    private String key;
    private String cloudName;
    private Object value;
    private Boolean notApplicable;

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setNotApplicable(Boolean notApplicable) {
        this.notApplicable = notApplicable;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /** True when the value was encrypted with the hub's key before sending. */
    private boolean encrypted;

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }
}
