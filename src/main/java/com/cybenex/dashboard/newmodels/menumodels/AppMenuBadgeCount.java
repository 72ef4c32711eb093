package com.cybenex.dashboard.newmodels.menumodels;

/**
 * The count of new items of a menu or social channel.
 */
public class AppMenuBadgeCount {

    private int channelId;
    private int count;

    public int getChannelId() {
        return channelId;
    }

    public int getCount() {
        return count;
    }
}
