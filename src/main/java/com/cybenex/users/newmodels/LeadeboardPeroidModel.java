/*
 * Holds a leaderboard's periods as a list of LeaderboardModel, exposed only through a getter.
 */
package com.cybenex.users.newmodels;

import com.cybenex.base.model.LeaderboardModel;

import java.util.ArrayList;

/**
 * The periods (cycles) of a leaderboard.
 */
public class LeadeboardPeroidModel {

    private ArrayList<LeaderboardModel> periods;

    public ArrayList<LeaderboardModel> getPeriods() {
        return periods;
    }
}
