/*
 * Four values with setters only: the newest post's id and date, the shown ids as one string, and
 * the sort.
 */
package com.cybenex.dashboard.newmodels;

/**
 * The social feed part of a poll for new content.
 */
public class PollRequestSocialFeed {

    /**
     * Boxed, so it can stay null when no post is known.
     */
    private Integer latestFeedId;
    private String feedIds;
    private String latestFeedDate;
    private int sortType;

    public void setLatestFeedId(Integer latestFeedId) {
        this.latestFeedId = latestFeedId;
    }

    public void setFeedIds(String feedIds) {
        this.feedIds = feedIds;
    }

    public void setLatestFeedDate(String latestFeedDate) {
        this.latestFeedDate = latestFeedDate;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }
}
