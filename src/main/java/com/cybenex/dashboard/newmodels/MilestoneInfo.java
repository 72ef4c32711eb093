/*
 * Holds two lists of users. The two-argument constructor sets both, while the no-argument
 * constructor leaves both null, so readers must check for null.
 */
package com.cybenex.dashboard.newmodels;

import com.cybenex.base.model.UserData;

import java.util.ArrayList;

/** The milestones strip of the recognition feed: today's birthdays and work anniversaries. */
public class MilestoneInfo {

    private ArrayList<UserData> birthdays;
    private ArrayList<UserData> anniversaries;

    public MilestoneInfo() {
    }

    /**
     * Keeps the caller's lists themselves, so later changes to them show through the getters.
     */
    public MilestoneInfo(ArrayList<UserData> birthdays, ArrayList<UserData> anniversaries) {
        this.birthdays = birthdays;
        this.anniversaries = anniversaries;
    }

    public ArrayList<UserData> getBirthdays() {
        return birthdays;
    }

    public ArrayList<UserData> getAnniversaries() {
        return anniversaries;
    }
}
