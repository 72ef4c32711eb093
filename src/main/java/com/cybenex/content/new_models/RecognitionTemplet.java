/*
 * Describes one recognition template a user can pick: its caption, title, picture, points, reward
 * text and type, and whether it may only be given privately. Besides the server's fields it keeps
 * selected, a mark set by the app. It crosses between screens as a Parcelable whose whole parcel
 * is one Gson JSON string, so nested objects such as Reward and Content.Media go through Gson's
 * rules too.
 */
package com.cybenex.content.new_models;

public class RecognitionTemplet implements android.os.Parcelable {
    private String caption;
    private String imageUrl;
    /**
     * Only decides whether points are shown; the points value is kept either way.
     */
    private boolean isPointsVisible;
    private boolean isPrivateOnly;
    /**
     * maxPoints is an int and points is a long, and nothing here keeps points within maxPoints.
     */
    private int maxPoints;
    private String name;
    private long points;
    private String rewardDescription;
    private String rewardText;
    private int rewardType;
    private String title;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isPointsVisible() {
        return isPointsVisible;
    }

    public void setPointsVisible(boolean isPointsVisible) {
        this.isPointsVisible = isPointsVisible;
    }

    public boolean isPrivateOnly() {
        return isPrivateOnly;
    }

    public void setPrivateOnly(boolean isPrivateOnly) {
        this.isPrivateOnly = isPrivateOnly;
    }

    public int getMaxPoints() {
        return maxPoints;
    }

    public void setMaxPoints(int maxPoints) {
        this.maxPoints = maxPoints;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    public String getRewardDescription() {
        return rewardDescription;
    }

    public void setRewardDescription(String rewardDescription) {
        this.rewardDescription = rewardDescription;
    }

    public String getRewardText() {
        return rewardText;
    }

    public void setRewardText(String rewardText) {
        this.rewardText = rewardText;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private int id;
    /**
     * Defaults to false; as a plain non-transient field it is written into the parcel JSON as
     * well, so a mark set on one screen is still there on the next.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    /** Picked in a recognition type list (the app's own mark, not sent by the server). */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private com.cybenex.rewards.new_models.Reward reward;

    /** The reward that comes with this recognition, or null. */
    public com.cybenex.rewards.new_models.Reward getReward() {
        return reward;
    }

    /** Parcelled as its JSON, so every field the server sent crosses to the next screen. */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Gson writes every non-transient field into this one string, nested reward and image size
        // included.
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        // 0, since the parcel holds only a string and no file descriptors.
        return 0;
    }

    public static final Creator<RecognitionTemplet> CREATOR = new Creator<RecognitionTemplet>() {
        @Override
        public RecognitionTemplet createFromParcel(android.os.Parcel in) {
            // Reads back the single string written by writeToParcel; any other value written to
            // the parcel before it would shift this read and break the rebuild.
            return new com.google.gson.Gson().fromJson(in.readString(), RecognitionTemplet.class);
        }

        @Override
        public RecognitionTemplet[] newArray(int size) {
            return new RecognitionTemplet[size];
        }
    };

    /**
     * Borrows Content.Media for the picture's size; null unless the JSON carried it.
     */
    private Content.Media imageSize;

    /** The size of the template's picture: its width-to-height ratio, to lay the image out before it loads. */
    public Content.Media getImageSize() {
        return imageSize;
    }
}
