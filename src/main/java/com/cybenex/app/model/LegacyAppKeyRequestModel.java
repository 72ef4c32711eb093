package com.cybenex.app.model;

/**
 * Body of update-legacy-appkey: the key an older app version stored.
 */
public class LegacyAppKeyRequestModel {

    private String appKey;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
