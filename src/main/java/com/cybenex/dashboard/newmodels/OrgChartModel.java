/*
 * Holds one url, set and read as is.
 */
package com.cybenex.dashboard.newmodels;

public class OrgChartModel {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
