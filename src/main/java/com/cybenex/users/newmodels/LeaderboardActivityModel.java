package com.cybenex.users.newmodels;

import java.util.ArrayList;

/**
 * The ways to earn points on one leaderboard; type 1 is a leaderboard that counts no points.
 */
public class LeaderboardActivityModel {

    private int type;
    private ArrayList<LeaderboardActivityWithPointsModel> activities;

    public int getType() {
        return type;
    }

    public ArrayList<LeaderboardActivityWithPointsModel> getActivities() {
        return activities;
    }
}
