package com.cybenex.dashboard.newmodels.notificationmodels;

/**
 * A web link of a campaign or a menu: its id, title, URL and whether it opens outside the app.
 */
public class Weblink {

    private int id;
    private String title;
    private String url;
    private boolean isExternal;

    public int getId() {
        return id;
    }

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
