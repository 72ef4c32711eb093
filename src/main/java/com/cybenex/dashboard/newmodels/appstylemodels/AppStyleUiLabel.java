package com.cybenex.dashboard.newmodels.appstylemodels;

/**
 * Labels of the app for one device type (none: the default).
 */
public class AppStyleUiLabel {

    private String deviceType;
    private AppStyleRewardLabel rewardLabel;

    public String getDeviceType() {
        return deviceType;
    }

    public AppStyleRewardLabel getRewardLabel() {
        return rewardLabel;
    }
}
