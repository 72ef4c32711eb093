package com.cybenex.dashboard.newmodels;

/**
 * The recognition part of a poll for new content.
 */
public class PollRequestRecognition {

    /** The ids of the items the feed shows first, the chosen sort and the date of the newest item. */
    private java.util.ArrayList<Integer> filter;
    private int sortId;
    private String date;

    public void setFilter(java.util.ArrayList<Integer> filter) {
        this.filter = filter;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
