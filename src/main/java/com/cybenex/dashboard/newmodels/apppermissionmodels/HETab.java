/*
 * Holds the permission objects of the dashboard's feed, chat, notification, recognition and home
 * tabs, and the feed tab's settings. Every field is private with a getter only, so the shown code
 * never sets one, and each stays null unless written from outside the class, for example by a
 * reflective JSON reader.
 */
package com.cybenex.dashboard.newmodels.apppermissionmodels;

/**
 * Which of the dashboard's tabs the user gets.
 */
public class HETab {

    private AppPermissions.Permission feedTab;
    private AppPermissions.Permission chatTab;
    private AppPermissions.Permission notificationTab;
    private AppPermissions.Permission recognitionTab;

    public AppPermissions.Permission getFeedTab() {
        return feedTab;
    }

    public AppPermissions.Permission getChatTab() {
        return chatTab;
    }

    public AppPermissions.Permission getNotificationTab() {
        return notificationTab;
    }

    public AppPermissions.Permission getRecognitionTab() {
        return recognitionTab;
    }

    private AppPermissions.Permission homeTab;

    public AppPermissions.Permission getHomeTab() {
        return homeTab;
    }

    private FeedSettings feedSettings;

    public FeedSettings getFeedSettings() {
        return feedSettings;
    }

    /**
     * The feed tab's settings: its sort options.
     */
    public static class FeedSettings {
        private HETabSort sort;

        public HETabSort getSort() {
            return sort;
        }

        /**
         * Besides the sort options, the feed settings carry two switches; each reads false when it
         * was never set.
         */
        private boolean channelFilter;
        private boolean globalChannelFilter;

        public boolean isChannelFilter() {
            return channelFilter;
        }

        public boolean isGlobalChannelFilter() {
            return globalChannelFilter;
        }
    }
}
