/*
 * Describes one reward with its claim rules, points, dates, texts, media and claim status, and
 * moves between components as a Parcel. Parcelling writes the whole object as one Gson JSON string
 * and CREATOR parses it back, so a field added here travels with it without changes to
 * writeToParcel. id, imageUrl, rewardId and media have getters but no setters, so they are only
 * filled by code that writes fields directly, as Gson does when it parses the parcel.
 */
package com.cybenex.rewards.new_models;

public class Reward implements android.os.Parcelable {
    /**
     * Integer rather than int, so a missing quantity stays null instead of reading as 0; callers
     * must check for null before unboxing.
     */
    private Integer availableQuantity;
    private int claimType;
    /**
     * Dates are kept as the strings received; nothing in this class parses them.
     */
    private String claimedDate;
    private String description;
    private String expiryDate;
    /**
     * Gson keys fields by their names, so in the parcel's JSON this flag appears as
     * isMultipleClaimAllowed even though its accessors drop the is prefix.
     */
    private boolean isMultipleClaimAllowed;
    private boolean isQuantityEnabled;
    private boolean isQuantitySelectable;
    /**
     * Null when no maximum was given; like availableQuantity it must be checked before unboxing.
     */
    private Integer maxClaimQuantity;
    private int points;
    private String redeemedDate;
    private int rewardType;
    private String successMessage;
    private String title;

    public Integer getAvailableQuantity() {
        return availableQuantity;
    }

    public void setAvailableQuantity(Integer availableQuantity) {
        this.availableQuantity = availableQuantity;
    }

    public int getClaimType() {
        return claimType;
    }

    public void setClaimType(int claimType) {
        this.claimType = claimType;
    }

    public String getClaimedDate() {
        return claimedDate;
    }

    public void setClaimedDate(String claimedDate) {
        this.claimedDate = claimedDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public boolean isMultipleClaimAllowed() {
        return isMultipleClaimAllowed;
    }

    public void setMultipleClaimAllowed(boolean isMultipleClaimAllowed) {
        this.isMultipleClaimAllowed = isMultipleClaimAllowed;
    }

    public boolean isQuantityEnabled() {
        return isQuantityEnabled;
    }

    public void setQuantityEnabled(boolean isQuantityEnabled) {
        this.isQuantityEnabled = isQuantityEnabled;
    }

    public boolean isQuantitySelectable() {
        return isQuantitySelectable;
    }

    public void setQuantitySelectable(boolean isQuantitySelectable) {
        this.isQuantitySelectable = isQuantitySelectable;
    }

    public Integer getMaxClaimQuantity() {
        return maxClaimQuantity;
    }

    public void setMaxClaimQuantity(Integer maxClaimQuantity) {
        this.maxClaimQuantity = maxClaimQuantity;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getRedeemedDate() {
        return redeemedDate;
    }

    public void setRedeemedDate(String redeemedDate) {
        this.redeemedDate = redeemedDate;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private int id;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * A second id beside id; the two are separate fields and neither is derived from the other.
     */
    private int rewardId;
    private int claimStatus;

    /** The reward a claim result or a broadcast update refers to. */
    public int getRewardId() {
        return rewardId;
    }

    public int getClaimStatus() {
        return claimStatus;
    }

    public void setClaimStatus(int claimStatus) {
        this.claimStatus = claimStatus;
    }

    /* Parcelled as its JSON, for the claim dialog's arguments and the local update broadcast. */
    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors, only the JSON string.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // One string holds the whole object, media included; the flags argument is not used.
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    public static final Creator<Reward> CREATOR = new Creator<Reward>() {
        @Override
        public Reward createFromParcel(android.os.Parcel source) {
            // Reads back the single string written above and builds a new Reward from it.
            return new com.google.gson.Gson().fromJson(source.readString(), Reward.class);
        }

        @Override
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };

    /** The reward's picture or video (type 0 is a picture). */
    private com.cybenex.socialfeed.models.MediaData media;

    public com.cybenex.socialfeed.models.MediaData getMedia() {
        return media;
    }
}
