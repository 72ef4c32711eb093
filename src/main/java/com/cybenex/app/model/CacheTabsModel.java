/*
 * Stores one row of cached tab content for Room. Each String column keeps one tab's reply as raw
 * JSON text, and roomId is a separate text key beside the generated integer id. Nothing here
 * parses or checks the JSON, so readers must handle a null column for a tab that has not been
 * cached yet. Room reaches the private fields through their getters and setters, so each column
 * needs both.
 */
package com.cybenex.app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The cached JSON of each dashboard tab, one column a tab, so the tabs can show their last
 * content before the server answers.
 */
@Entity
public class CacheTabsModel {

    /**
     * With autoGenerate, an id of 0 on insert tells Room to assign the next row id, so new rows
     * should be inserted with the default value.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String roomId;
    private String todayWishData;
    private String homeFeatureFeeds;
    private String homeUnifiedFeeds;
    /**
     * Column names come from field names, so renaming any field here, including the sociaFeed
     * spellings, changes the table schema and needs a Room migration.
     */
    private String sociaFeedChannelList;
    private String socialFeedEmptyChannelData;
    private String socialFeedPrivateChannelData;
    private String sociaFeedList;
    private String recognitionFeedList;
    /**
     * Each cached list is a whole JSON string, and its setter replaces it as a unit rather than
     * merging into what was stored.
     */
    private String notificationList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getTodayWishData() {
        return todayWishData;
    }

    public void setTodayWishData(String todayWishData) {
        this.todayWishData = todayWishData;
    }

    public String getHomeFeatureFeeds() {
        return homeFeatureFeeds;
    }

    public void setHomeFeatureFeeds(String homeFeatureFeeds) {
        this.homeFeatureFeeds = homeFeatureFeeds;
    }

    public String getHomeUnifiedFeeds() {
        return homeUnifiedFeeds;
    }

    public void setHomeUnifiedFeeds(String homeUnifiedFeeds) {
        this.homeUnifiedFeeds = homeUnifiedFeeds;
    }

    public String getSociaFeedChannelList() {
        return sociaFeedChannelList;
    }

    public void setSociaFeedChannelList(String sociaFeedChannelList) {
        this.sociaFeedChannelList = sociaFeedChannelList;
    }

    public String getSocialFeedEmptyChannelData() {
        return socialFeedEmptyChannelData;
    }

    public void setSocialFeedEmptyChannelData(String socialFeedEmptyChannelData) {
        this.socialFeedEmptyChannelData = socialFeedEmptyChannelData;
    }

    public String getSocialFeedPrivateChannelData() {
        return socialFeedPrivateChannelData;
    }

    public void setSocialFeedPrivateChannelData(String socialFeedPrivateChannelData) {
        this.socialFeedPrivateChannelData = socialFeedPrivateChannelData;
    }

    public String getSociaFeedList() {
        return sociaFeedList;
    }

    public void setSociaFeedList(String sociaFeedList) {
        this.sociaFeedList = sociaFeedList;
    }

    public String getRecognitionFeedList() {
        return recognitionFeedList;
    }

    public void setRecognitionFeedList(String recognitionFeedList) {
        this.recognitionFeedList = recognitionFeedList;
    }

    public String getNotificationList() {
        return notificationList;
    }

    public void setNotificationList(String notificationList) {
        this.notificationList = notificationList;
    }
}
