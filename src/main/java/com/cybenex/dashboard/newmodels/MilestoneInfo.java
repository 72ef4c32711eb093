package com.cybenex.dashboard.newmodels;

import com.cybenex.base.model.UserData;

import java.util.ArrayList;

/** The milestones strip of the recognition feed: today's birthdays and work anniversaries. */
public class MilestoneInfo {

    private ArrayList<UserData> birthdays;
    private ArrayList<UserData> anniversaries;

    public ArrayList<UserData> getBirthdays() {
        return birthdays;
    }

    public ArrayList<UserData> getAnniversaries() {
        return anniversaries;
    }
}
