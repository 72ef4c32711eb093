package com.cybenex.base.model;

public class LeaderboardModel {
    private boolean isShowPrevious;

    public boolean isShowPrevious() {
        return isShowPrevious;
    }

    public void setShowPrevious(boolean isShowPrevious) {
        this.isShowPrevious = isShowPrevious;
    }
}
