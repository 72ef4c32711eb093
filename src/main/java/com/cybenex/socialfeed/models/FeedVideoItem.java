package com.cybenex.socialfeed.models;

/**
 * A video of a post or a campaign.
 */
public class FeedVideoItem {

    private String videoUrl;

    public String getVideoUrl() {
        return videoUrl;
    }
}
