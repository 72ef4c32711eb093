/*
 * Holds one leaderboard entry's id, name, rank, description and avatar as read-only values, plus a
 * settable isShowPrevious flag.
 */
package com.cybenex.base.model;

public class LeaderboardModel {
    private boolean isShowPrevious;

    public boolean isShowPrevious() {
        return isShowPrevious;
    }

    public void setShowPrevious(boolean isShowPrevious) {
        this.isShowPrevious = isShowPrevious;
    }

    private String name;
    /**
     * A primitive, so an entry without a rank reads 0.
     */
    private int rank;
    private String description;
    private String avatar;

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public String getDescription() {
        return description;
    }

    public String getAvatar() {
        return avatar;
    }

    private int id;

    public int getId() {
        return id;
    }
}
