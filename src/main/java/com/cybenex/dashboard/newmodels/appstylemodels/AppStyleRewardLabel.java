package com.cybenex.dashboard.newmodels.appstylemodels;

/**
 * The hub's own names for its rewards and points.
 */
public class AppStyleRewardLabel {

    private String hubRewardsTitle;
    private String tangoRewardsTitle;
    private String pointsLabel;

    public String getHubRewardsTitle() {
        return hubRewardsTitle;
    }

    public String getTangoRewardsTitle() {
        return tangoRewardsTitle;
    }

    public String getPointsLabel() {
        return pointsLabel;
    }
}
