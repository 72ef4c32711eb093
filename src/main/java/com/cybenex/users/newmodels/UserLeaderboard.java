package com.cybenex.users.newmodels;

import com.cybenex.base.model.UserData;

import java.util.ArrayList;

/**
 * The ranked users of a leaderboard or of one of its periods.
 */
public class UserLeaderboard {

    private ArrayList<UserData> items = new ArrayList<>();

    public ArrayList<UserData> getItems() {
        return items;
    }
}
