package com.cybenex.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A user as the server describes them: id, names, contact, language, pictures and role. The
 * signed-in user is the one decoded from the login token and stored in the preferences. It is
 * parcelled as its JSON.
 */
public class UserData implements Parcelable {
    private String profileLink;
    private String bio;

    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), UserData.class);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private int id;
    private Integer userId;
    private String firstName;
    private String lastName;
    private String preferredName;
    private String displayFirstName;
    private String email;
    private String langCode;
    private String language;
    private String userName;
    private String designation;
    private String title;
    private String profileImage;
    private String profileImageUrl;
    private String imageUrl;
    private String thumbUrl;
    private boolean isAdmin;
    private RoleInfo roleInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPreferredName() {
        return preferredName;
    }

    public void setPreferredName(String preferredName) {
        this.preferredName = preferredName;
    }

    public String getDisplayFirstName() {
        return displayFirstName;
    }

    public void setDisplayFirstName(String displayFirstName) {
        this.displayFirstName = displayFirstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        this.isAdmin = admin;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    /**
     * Whether the user manages others, and whether that role is switched on.
     */
    public static class RoleInfo implements Serializable {

        private boolean isEnabled;
        private boolean isManager;

        public boolean isEnabled() {
            return isEnabled;
        }

        public boolean isManager() {
            return isManager;
        }
    }

    public String getProfileLink() {
        return profileLink;
    }

    public void setProfileLink(String profileLink) {
        this.profileLink = profileLink;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    /** The picture the chat shows for the user. */
    public String getImage() {
        return profileImage;
    }

    private RewardSettings rewardSettings;
    private int points;
    private String pointsValue;
    private String tangoRewardUrl;
    private int anniversaryYears;

    public RewardSettings getRewardSettings() {
        return rewardSettings;
    }

    public int getPoints() {
        return points;
    }

    /** The points' worth as the hub words it ("NA" when it has none). */
    public String getPointsValue() {
        return pointsValue;
    }

    public String getTangoRewardUrl() {
        return tangoRewardUrl;
    }

    public int getAnniversaryYears() {
        return anniversaryYears;
    }

    private String userType;

    /** The user's kind as the chat names it. */
    public String getUserType() {
        return userType;
    }

    /** The 1:1 room the chat list pairs the user with, and whether a picker marked the user. */
    private String roomId;
    private boolean selected;

    public String getRoomId() {
        return roomId;
    }

    /** Picked before the list opened. */
    private transient boolean preSelected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private java.util.ArrayList<com.cybenex.users.newmodels.UserProfileAttribute> profileAttributes;

    public java.util.ArrayList<com.cybenex.users.newmodels.UserProfileAttribute> getProfileAttributes() {
        return profileAttributes;
    }

    private String employeeId;
    private String birthDate;
    private String phone;

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /** The first and last name, as the user lists and chips show it. */
    public String getName() {
        return com.cybenex.util.Utilities.getUserName(firstName, lastName);
    }

    public void setPreSelected(boolean preSelected) {
        this.preSelected = preSelected;
    }

    /** Whether the birthday and the work anniversary are shown to others (null: not set). */
    private Boolean birthday;
    private Boolean anniversary;
    private boolean isFlagged;
    private ProfilePermissions permissions;

    public Boolean getBirthday() {
        return birthday;
    }

    public Boolean getAnniversary() {
        return anniversary;
    }

    public boolean isFlagged() {
        return isFlagged;
    }

    public void setFlagged(boolean flagged) {
        this.isFlagged = flagged;
    }

    public ProfilePermissions getPermissions() {
        return permissions;
    }

    /** Which of the user's posts, people and recognitions the profile may show. */
    public static class ProfilePermissions implements Serializable {
        private boolean isPostsVisible;
        private boolean isPeopleVisible;
        private boolean isRecognitionVisible;

        public boolean isPostsVisible() {
            return isPostsVisible;
        }

        public boolean isPeopleVisible() {
            return isPeopleVisible;
        }

        public boolean isRecognitionVisible() {
            return isRecognitionVisible;
        }
    }

    /** The picture shown when the user has no profile image of their own. */
    private String defaultImage;

    public String getDefaultImage() {
        return defaultImage;
    }

    /** Whether the user approves other users' posts before they are published. */
    private boolean isPostApprover;

    public boolean isPostApprover() {
        return isPostApprover;
    }

    /** 1 while the user is picked (tagged) in a list. */
    private int selectionStatus;

    public int getSelectionStatus() {
        return selectionStatus;
    }

    public void setUserSelectionStatus(int selectionStatus) {
        this.selectionStatus = selectionStatus;
    }

    /** Whether the user is connected to chat now (from the online-users answer). */
    private Boolean isOnline;

    public boolean isOnline() {
        return isOnline != null && isOnline;
    }

    public void setOnline(Boolean online) {
        this.isOnline = online;
    }

    private int vendorPartnerId;

    /** The user's vendor partner id, as the server sends it (0 when it sends none). */
    public Integer getVendorPartnerId() {
        return vendorPartnerId;
    }

    /** Set while the user's profile card failed to load (the recognized users' pager shows a retry). */
    private transient boolean hasError;

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public boolean hasError() {
        return hasError;
    }
}
