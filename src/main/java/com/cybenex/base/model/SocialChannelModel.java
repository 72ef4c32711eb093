package com.cybenex.base.model;

public class SocialChannelModel {
    private boolean global;
    private int id;
    private boolean isDefaultChannel;
    private String name;
    private boolean selected;
    private String url;

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isDefaultChannel() {
        return isDefaultChannel;
    }

    public void setDefaultChannel(boolean isDefaultChannel) {
        this.isDefaultChannel = isDefaultChannel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String image;
    private String description;

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    /** Private channels take members by approved request. */
    private boolean isPrivate;
    private Boolean isMember;
    private Boolean isApproved;
    private boolean isSubscriptionPending;

    public boolean isPrivate() {
        return isPrivate;
    }

    public Boolean getIsMember() {
        return isMember;
    }

    public Boolean getIsApproved() {
        return isApproved;
    }

    public boolean isSubscriptionPending() {
        return isSubscriptionPending;
    }

    /** What the user may do in the channel, as the server says. */
    private boolean canPost;
    private boolean canSubscribe;
    private boolean subscribed;

    public boolean canPost() {
        return canPost;
    }

    public boolean canSubscribe() {
        return canSubscribe;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
