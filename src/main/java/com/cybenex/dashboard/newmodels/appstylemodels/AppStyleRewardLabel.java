package com.cybenex.dashboard.newmodels.appstylemodels;

/**
 * The hub's own names for its rewards and points.
 */
public class AppStyleRewardLabel {

    /** A label with its title. */
    public static class Label {
        private String title;

        public String getTitle() {
            return title;
        }
    }

    private String hubRewardsTitle;
    private String tangoRewardsTitle;
    private Label pointsLabel;

    public String getHubRewardsTitle() {
        return hubRewardsTitle;
    }

    public String getTangoRewardsTitle() {
        return tangoRewardsTitle;
    }

    public Label getPointsLabel() {
        return pointsLabel;
    }
}
