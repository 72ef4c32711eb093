package com.cybenex.base.model;

public class SocialChannelModel implements android.os.Parcelable {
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

    /** The key a channel link names it by, used instead of the id where it is set. */
    private String channelKey;
    private boolean followed;
    private boolean autoFollow;

    public String getChannelKey() {
        return channelKey;
    }

    public void setJoined(boolean joined) {
        this.isMember = joined;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    /** Whether members follow the channel from joining. */
    public boolean getAutoFollow() {
        return autoFollow;
    }

    /**
     * Tells the screens the channel changed. No view watches the model itself: the screens read it
     * again when the view model publishes, so there is nothing to notify here.
     */
    public void notifyChange() {
    }

    /** Travels between screens in a Bundle, parcelled as its JSON. */
    public static final android.os.Parcelable.Creator<SocialChannelModel> CREATOR = new android.os.Parcelable.Creator<SocialChannelModel>() {
        @Override
        public SocialChannelModel createFromParcel(android.os.Parcel in) {
            return new com.google.gson.Gson().fromJson(in.readString(), SocialChannelModel.class);
        }

        @Override
        public SocialChannelModel[] newArray(int size) {
            return new SocialChannelModel[size];
        }
    };

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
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
