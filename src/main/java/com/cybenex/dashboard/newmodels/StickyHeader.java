/*
 * Holds the values a feed's header row is drawn from. Each value is read and written as is, with
 * no checks.
 */
package com.cybenex.dashboard.newmodels;

/**
 * The sort and filter header row of a feed: its visibility, sort icon and title, filter text,
 * background colour and top margin.
 */
public class StickyHeader {

    /**
     * Stored as a plain int and not checked against any range.
     */
    private int visibility;
    private int sortIcon;
    private String sortTitle;
    private String filterText;
    private int backgroundColor;
    private int topMargin;

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getSortIcon() {
        return sortIcon;
    }

    public void setSortIcon(int sortIcon) {
        this.sortIcon = sortIcon;
    }

    public String getSortTitle() {
        return sortTitle;
    }

    public void setSortTitle(String sortTitle) {
        this.sortTitle = sortTitle;
    }

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    /**
     * No setter exists here, so on an object built with new this stays 0.
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * 0 until set.
     */
    public int getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }
}
