package com.cybenex.dashboard.newmodels.notificationmodels;

/**
 * A campaign's web link: its title, URL and whether it opens outside the app.
 */
public class Weblink {

    private String title;
    private String url;
    private boolean isExternal;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isExternal() {
        return isExternal;
    }
}
