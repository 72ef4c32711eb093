package com.cybenex.dashboard.newmodels.apppermissionmodels;

/**
 * The global search's tabs in the app permissions: posts, people and documents, each allowed or
 * not and with its place among the tabs.
 */
public class HESearch {

    private AppPermissions.Permission posts;
    private AppPermissions.Permission people;
    private AppPermissions.Permission documents;

    public AppPermissions.Permission getPosts() {
        return posts;
    }

    public AppPermissions.Permission getPeople() {
        return people;
    }

    public AppPermissions.Permission getDocuments() {
        return documents;
    }
}
