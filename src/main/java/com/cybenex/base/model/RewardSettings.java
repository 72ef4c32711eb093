/*
 * Six independent feature flags with getters only, so their values come from wherever the object
 * is deserialized, or else stay at their defaults.
 */
package com.cybenex.base.model;

/**
 * Which parts of the rewards programme the user's hub offers.
 */
public class RewardSettings {

    /**
     * Each flag defaults to false, so a feature the source data leaves out reads as switched off.
     */
    private boolean isPointsEnabled;
    private boolean isPointsValueEnabled;
    private boolean isClaimedRewardsEnabled;
    private boolean isHubRewardsEnabled;
    private boolean isTangoRewardsEnabled;
    private boolean isLeaderboardEnabled;

    public boolean isPointsEnabled() {
        return isPointsEnabled;
    }

    public boolean isPointsValueEnabled() {
        return isPointsValueEnabled;
    }

    public boolean isClaimedRewardsEnabled() {
        return isClaimedRewardsEnabled;
    }

    public boolean isHubRewardsEnabled() {
        return isHubRewardsEnabled;
    }

    public boolean isTangoRewardsEnabled() {
        return isTangoRewardsEnabled;
    }

    public boolean isLeaderboardEnabled() {
        return isLeaderboardEnabled;
    }
}
