package com.cybenex.content.new_models;

/**
 * What an item's notification may open: its comments and likes, and for a milestone its wishes
 * and reactions.
 */
public class FeedSettings {
    private boolean commentsEnabled = true;
    private boolean likesEnabled = true;
    private boolean milestoneCommentsEnabled = true;
    private boolean milestoneLikesEnabled = true;

    public boolean isCommentsEnabled() {
        return commentsEnabled;
    }

    public boolean isLikesEnabled() {
        return likesEnabled;
    }

    public boolean isMilestoneCommentsEnabled() {
        return milestoneCommentsEnabled;
    }

    public boolean isMilestoneLikesEnabled() {
        return milestoneLikesEnabled;
    }
}
