package com.cybenex.dashboard.newmodels;

/**
 * The user's unread notifications and chat messages, for the dashboard's tab badges.
 */
public class NotificationChatCount {

    private int notificationCount;
    private int chatCount;

    public int getNotificationCount() {
        return notificationCount;
    }

    public int getChatCount() {
        return chatCount;
    }
}
