/*
 * Holds a menu entry's options: an optional id, a URL, a share flag, a source id, and lists of
 * categories and of channel, group, submenu, tab, type, linked and category ids. It parcels itself
 * the same way AppMenu does, as one JSON string written and read with Gson, and since no field is
 * transient, every field survives the trip.
 */
package com.cybenex.dashboard.newmodels.menumodels;

import com.cybenex.content.new_models.Category;

import java.util.ArrayList;

public class AppMenuOptions implements android.os.Parcelable {
    /**
     * Boxed, so null means no id, unlike sourceId, which reads 0 when absent.
     */
    private Integer id;
    private String url;
    private boolean isShareable;
    private int sourceId;
    /**
     * Each list stays null rather than empty when absent, so readers must check for null before
     * looping.
     */
    private ArrayList<Category> categories;
    private ArrayList<Integer> channelIds;
    private ArrayList<Integer> groupIds;
    private ArrayList<Integer> submenuIds;
    private ArrayList<Integer> tabIds;
    private ArrayList<Integer> typeIds;
    private ArrayList<Integer> linkedIds;

    public ArrayList<Integer> getLinkedIds() {
        return linkedIds;
    }

    public void setLinkedIds(ArrayList<Integer> linkedIds) {
        this.linkedIds = linkedIds;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isShareable() {
        return isShareable;
    }

    public void setShareable(boolean isShareable) {
        this.isShareable = isShareable;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public ArrayList<Integer> getChannelIds() {
        return channelIds;
    }

    public void setChannelIds(ArrayList<Integer> channelIds) {
        this.channelIds = channelIds;
    }

    public ArrayList<Integer> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(ArrayList<Integer> groupIds) {
        this.groupIds = groupIds;
    }

    public ArrayList<Integer> getSubmenuIds() {
        return submenuIds;
    }

    public void setSubmenuIds(ArrayList<Integer> submenuIds) {
        this.submenuIds = submenuIds;
    }

    public ArrayList<Integer> getTabIds() {
        return tabIds;
    }

    public void setTabIds(ArrayList<Integer> tabIds) {
        this.tabIds = tabIds;
    }

    public ArrayList<Integer> getTypeIds() {
        return typeIds;
    }

    public void setTypeIds(ArrayList<Integer> typeIds) {
        this.typeIds = typeIds;
    }

    /**
     * Getter only; nothing here sets it, so it is null unless it is written during reading.
     */
    private ArrayList<Integer> categoryIds;

    public ArrayList<Integer> getCategoryIds() {
        return categoryIds;
    }

    /** Travels between screens in a Bundle, parcelled as its JSON. */
    public static final android.os.Parcelable.Creator<AppMenuOptions> CREATOR = new android.os.Parcelable.Creator<AppMenuOptions>() {
        @Override
        public AppMenuOptions createFromParcel(android.os.Parcel in) {
            // Reads back the string that writeToParcel wrote; the two sides must stay in step,
            // with one string per object.
            return new com.google.gson.Gson().fromJson(in.readString(), AppMenuOptions.class);
        }

        @Override
        public AppMenuOptions[] newArray(int size) {
            return new AppMenuOptions[size];
        }
    };

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Serializes every field, lists included, into one string.
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        // Only a string is written, with no file descriptors.
        return 0;
    }
}
