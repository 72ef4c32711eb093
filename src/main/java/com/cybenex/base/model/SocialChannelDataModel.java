/*
 * A read-only pair of a channel id and its channel list; getChannels returns null when no list was
 * filled.
 */
package com.cybenex.base.model;

import java.util.ArrayList;

/**
 * The social channels of a menu.
 */
public class SocialChannelDataModel {

    private int channelId;
    private ArrayList<SocialChannelModel> channels;

    public int getChannelId() {
        return channelId;
    }

    public ArrayList<SocialChannelModel> getChannels() {
        return channels;
    }
}
