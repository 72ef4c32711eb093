/*
 * Holds one item of a campaign: its id, custom id, type, URL and raw data. Beside these are
 * transient slots for the typed model that matches its type, and for the cursor and list position
 * it was loaded with. Only the non-transient fields come from JSON. A caller reads data into the
 * slot that matches type and fills in cursor and position itself, after which the getters return
 * them.
 */
package com.cybenex.dashboard.newmodels.notificationmodels;

import android.content.Context;

import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.rewards.new_models.RewardClaim;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

/**
 * One item a campaign points at: its type ("social", "content", "survey", "survey-submission",
 * "hubUser", "reward", "social-channel") and raw data, read into the typed object once received,
 * with the page cursor it came with.
 */
public class NotificationCampaignItem {

    private int id;
    private String customId;
    private String type;
    /**
     * Untyped, so Gson fills it with maps, lists and primitives; the typed slots below are where
     * the read model goes.
     */
    private Object data;
    private String url;
    /**
     * Transient, so these are never read from JSON; the caller sets the page cursor and position,
     * and they are lost if the item is rebuilt from JSON.
     */
    private transient String cursor;
    private transient int position;
    private transient SocialFeedDataModel socialFeed;
    private transient Content content;
    private transient InteractionDetailsModel survey;
    private transient UserData user;
    private transient RewardClaim reward;
    private transient SocialChannelModel socialChannel;

    public int getId() {
        return id;
    }

    public String getCustomId() {
        return customId;
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The URL is the only JSON field with a setter, so it alone can be replaced after reading.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public SocialFeedDataModel getSocialFeed() {
        return socialFeed;
    }

    public void setSocialFeed(SocialFeedDataModel socialFeed) {
        this.socialFeed = socialFeed;
    }

    public Content getContent() {
        return content;
    }

    /** The content, ready to show in the given screen. */
    public void setContent(Content content, Context activity) {
        this.content = content;
    }

    public InteractionDetailsModel getSurvey() {
        return survey;
    }

    public void setSurvey(InteractionDetailsModel survey) {
        this.survey = survey;
    }

    public UserData getUser() {
        return user;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public RewardClaim getReward() {
        return reward;
    }

    public void setReward(RewardClaim reward) {
        this.reward = reward;
    }

    public SocialChannelModel getSocialChannel() {
        return socialChannel;
    }

    public void setSocialChannel(SocialChannelModel socialChannel) {
        this.socialChannel = socialChannel;
    }

    /**
     * Filled only from JSON, and 0 when the field is absent, since it is a plain int.
     */
    private int campaignId;

    /** The campaign the item belongs to. */
    public int getCampaignId() {
        return campaignId;
    }
}
