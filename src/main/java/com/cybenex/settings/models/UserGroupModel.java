package com.cybenex.settings.models;

/**
 * A user group the profile can be put in.
 */
public class UserGroupModel {

    private int id;
    private String name;
    private String description;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
