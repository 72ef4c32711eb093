package com.cybenex.dashboard.newmodels;

/**
 * Something a user does that earns points, and how many.
 */
public class ActivityModel {

    private String name;
    private int points;

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }
}
