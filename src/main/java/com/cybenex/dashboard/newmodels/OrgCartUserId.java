package com.cybenex.dashboard.newmodels;

/** The message the org-chart page posts to the app's JS bridge: the id of the tapped user. */
public class OrgCartUserId {
    private int userId;

    public int getUserId() {
        return userId;
    }
}
