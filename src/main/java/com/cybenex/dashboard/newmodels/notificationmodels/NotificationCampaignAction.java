/*
 * Holds one campaign action as its type and untyped data, next to one typed slot for each action
 * kind. Only type and data come from JSON. The typed slots are transient, so a caller must read
 * data into the slot that matches type and set it there before that getter returns anything but
 * null.
 */
package com.cybenex.dashboard.newmodels.notificationmodels;

import com.cybenex.app.model.AppReferral;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.socialfeed.models.FeedVideoItem;

/**
 * One action of a campaign: its type ("scan", "web-link", "video", "app-referral", "app-menu") and
 * its raw data, read into the typed object of that type once received.
 */
public class NotificationCampaignAction {

    private String type;
    /**
     * Declared as a plain Object, so Gson reads it as maps, lists, strings, booleans and Double
     * numbers rather than as any model class.
     */
    private Object data;
    private transient ARScan arScan;
    private transient Weblink weblink;
    private transient FeedVideoItem video;
    private transient AppReferral appReferral;
    private transient AppMenu appMenu;

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public ARScan getArScan() {
        return arScan;
    }

    public void setArScan(ARScan arScan) {
        this.arScan = arScan;
    }

    public Weblink getWeblink() {
        return weblink;
    }

    public void setWeblink(Weblink weblink) {
        this.weblink = weblink;
    }

    public FeedVideoItem getVideo() {
        return video;
    }

    public void setVideo(FeedVideoItem video) {
        this.video = video;
    }

    public AppReferral getAppReferral() {
        return appReferral;
    }

    public void setAppReferral(AppReferral appReferral) {
        this.appReferral = appReferral;
    }

    public AppMenu getAppMenu() {
        return appMenu;
    }

    public void setAppMenu(AppMenu appMenu) {
        this.appMenu = appMenu;
    }
}
