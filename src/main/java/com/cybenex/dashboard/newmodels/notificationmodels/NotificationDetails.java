package com.cybenex.dashboard.newmodels.notificationmodels;

import java.util.ArrayList;

/**
 * What a notification or campaign opens: its actions, its items and the cursor of the next page.
 */
public class NotificationDetails {

    private ArrayList<NotificationCampaignAction> actions;
    private ArrayList<NotificationCampaignItem> items;
    private String cursor;

    public ArrayList<NotificationCampaignAction> getActions() {
        return actions;
    }

    public ArrayList<NotificationCampaignItem> getItems() {
        return items;
    }

    public String getCursor() {
        return cursor;
    }
}
