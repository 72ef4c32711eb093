/*
 * Request values for a global search: the text, the page, the category ids, the channel, the tab
 * with its filter, and a type. Each value is stored and returned through a plain setter and
 * getter, with no checks.
 */
package com.cybenex.dashboard.newmodels;

import java.util.ArrayList;

public class GlobalSearchRequestModel {
    /**
     * Stored as given, so it is null unless set.
     */
    private ArrayList<Integer> categories;
    private int pageNumber;
    private String searchText;
    private int socialChannelId;
    /**
     * These two are boxed, so a search can leave the tab and its filter null; the int fields fall
     * back to 0 instead.
     */
    private Integer tabFilterId;
    private Integer tabId;
    private int type;

    public ArrayList<Integer> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Integer> categories) {
        this.categories = categories;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public int getSocialChannelId() {
        return socialChannelId;
    }

    public void setSocialChannelId(int socialChannelId) {
        this.socialChannelId = socialChannelId;
    }

    public Integer getTabFilterId() {
        return tabFilterId;
    }

    public void setTabFilterId(Integer tabFilterId) {
        this.tabFilterId = tabFilterId;
    }

    public Integer getTabId() {
        return tabId;
    }

    public void setTabId(Integer tabId) {
        this.tabId = tabId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
