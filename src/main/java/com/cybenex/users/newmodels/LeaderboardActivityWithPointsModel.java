package com.cybenex.users.newmodels;

/**
 * One way to earn points on a leaderboard: the action and the points it gives.
 */
public class LeaderboardActivityWithPointsModel {

    private String name;
    private int points;

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }
}
