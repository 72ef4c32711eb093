/*
 * Describes one menu entry and, through submenus, the tree below it: its display data, numeric
 * list and menu type codes, options and link. Fields read from JSON sit beside transient fields
 * that a screen fills in for its own list, such as item and view type, position, loader and expand
 * flags. Parcelling writes the whole object as one Gson JSON string and reads it back with a fresh
 * Gson. Submenus and options therefore travel nested inside that string, while every transient
 * field is dropped and comes back as null, 0 or false.
 */
package com.cybenex.dashboard.newmodels.menumodels;

import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.dashboard.newmodels.notificationmodels.Weblink;

import java.util.ArrayList;

public class AppMenu implements android.os.Parcelable {
    private int id;
    /**
     * Child entries of the same type, so the tree can have any depth; the list may be null or
     * empty.
     */
    private ArrayList<AppMenu> submenus;
    private String category;
    /**
     * Numeric codes are stored as given and are not interpreted here.
     */
    private int availability;
    private boolean isPostAllowed;
    private boolean isRecognitionEnabled;
    private String label;
    private int listMode;
    private int menuType;
    private AppMenuOptions options;
    private String title;
    private int type;

    public int getAvailability() {
        return availability;
    }

    public void setAvailability(int availability) {
        this.availability = availability;
    }

    public boolean isPostAllowed() {
        return isPostAllowed;
    }

    public void setPostAllowed(boolean isPostAllowed) {
        this.isPostAllowed = isPostAllowed;
    }

    public boolean isRecognitionEnabled() {
        return isRecognitionEnabled;
    }

    public void setRecognitionEnabled(boolean isRecognitionEnabled) {
        this.isRecognitionEnabled = isRecognitionEnabled;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getListMode() {
        return listMode;
    }

    public void setListMode(int listMode) {
        this.listMode = listMode;
    }

    public int getMenuType() {
        return menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public AppMenuOptions getOptions() {
        return options;
    }

    public void setOptions(AppMenuOptions options) {
        this.options = options;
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<AppMenu> getSubmenus() {
        return submenus;
    }

    public void setSubmenus(ArrayList<AppMenu> submenus) {
        this.submenus = submenus;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * True only when the list exists and holds at least one entry; a null list and an empty one
     * both count as having no submenus.
     */
    public boolean hasSubmenus() {
        return submenus != null && !submenus.isEmpty();
    }

    private String color;
    private int sectionType;
    private Weblink link;
    private String description;
    private String image;
    private String avatar;
    private int rank;
    private int badgeCount;
    /**
     * Transient, so Gson skips these both when reading JSON and when parcelling; they hold
     * per-screen state that must be set again after a menu is rebuilt from a parcel.
     */
    private transient SocialChannelModel socialChannel;
    private transient int itemType;
    private transient int viewType;
    private transient int position;
    private transient boolean subMenu;
    private transient boolean expandable;
    private transient boolean showLoader;
    private transient boolean ranked;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getSectionType() {
        return sectionType;
    }

    public Weblink getLink() {
        return link;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setSocialChannel(SocialChannelModel socialChannel) {
        this.socialChannel = socialChannel;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSubMenu(boolean subMenu) {
        this.subMenu = subMenu;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setShowLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }

    public void setRanked(boolean ranked) {
        this.ranked = ranked;
    }

    /* Parcelled as its JSON, so a menu can travel in a fragment's arguments. */
    @Override
    public int describeContents() {
        // Only a string is written, with no file descriptors, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // The whole tree, options and link included, becomes a single string, and a new Gson is
        // made on each call.
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    public static final Creator<AppMenu> CREATOR = new Creator<AppMenu>() {
        @Override
        public AppMenu createFromParcel(android.os.Parcel source) {
            // Reads that single string back into a new AppMenu whose transient fields start at
            // their defaults; a null string gives null.
            return new com.google.gson.Gson().fromJson(source.readString(), AppMenu.class);
        }

        @Override
        public AppMenu[] newArray(int size) {
            // Empty slots, as the Parcelable contract asks for typed arrays.
            return new AppMenu[size];
        }
    };
}
