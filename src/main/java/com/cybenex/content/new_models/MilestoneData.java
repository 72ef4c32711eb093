package com.cybenex.content.new_models;

public class MilestoneData implements android.os.Parcelable {
    private int filterId;
    private String name;
    private String title;
    private int type;
    private int visibilityId;
    private int yearId;

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    /** The campaign (anniversary year) the feed is narrowed to, 0 for all: the picked year, as the search sends it. */
    public int getMilestoneCampaignId() {
        return yearId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The visibility picked, sent as the sort filter, as the search sends it. */
    public int getSortFilter() {
        return visibilityId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVisibilityId() {
        return visibilityId;
    }

    public void setVisibilityId(int visibilityId) {
        this.visibilityId = visibilityId;
    }

    public int getYearId() {
        return yearId;
    }

    public void setYearId(int yearId) {
        this.yearId = yearId;
    }

    private java.util.ArrayList<com.cybenex.base.model.UserData> users;
    private int userCount;

    public java.util.ArrayList<com.cybenex.base.model.UserData> getUsers() {
        return users;
    }

    public int getUserCount() {
        return userCount;
    }

    /** The item a milestone entry stands for (an upcoming live event's id) and its day. */
    private int id;
    private String date;

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /* Parcelled as its JSON, for the milestone feed's arguments. */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    public static final Creator<MilestoneData> CREATOR = new Creator<MilestoneData>() {
        @Override
        public MilestoneData createFromParcel(android.os.Parcel source) {
            return new com.google.gson.Gson().fromJson(source.readString(), MilestoneData.class);
        }

        @Override
        public MilestoneData[] newArray(int size) {
            return new MilestoneData[size];
        }
    };
    /** The entries of the milestone (the users it celebrates); a milestone without any is not shown. */
    public java.util.ArrayList<com.cybenex.base.model.UserData> getItems() {
        return users;
    }

    /** The category of the feed the milestone is shown in (DeepLinkHelper.Category). */
    private int category;

    public void setCategory(int category) {
        this.category = category;
    }

    /** Where the milestone feed is opened from and the page it starts with. */
    private int source;
    private int offset;
    private int limit;

    public void setSource(int source) {
        this.source = source;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
