/*
 * Parameters for a milestone list: campaigns, offset and page size, search text and criteria,
 * sort, type, milestone type and date filter. The first six have getters and setters.
 * milestoneType, pageSize and dateFilter have only setters, so nothing in this class reads them
 * back.
 */
package com.cybenex.dashboard.newmodels;

public class MilestoneRequestModel {
    /**
     * Stored as given; null unless set.
     */
    private int[] campaignIds;
    /**
     * Starts at 0 until set, like the other int fields.
     */
    private int offset;
    private int searchCriteria;
    private String searchText;
    private int sortFilter;
    private int type;

    public int[] getCampaignIds() {
        return campaignIds;
    }

    public void setCampaignIds(int[] campaignIds) {
        this.campaignIds = campaignIds;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSearchCriteria() {
        return searchCriteria;
    }

    public void setSearchCriteria(int searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public int getSortFilter() {
        return sortFilter;
    }

    public void setSortFilter(int sortFilter) {
        this.sortFilter = sortFilter;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private int milestoneType;
    private int pageSize;
    /**
     * Null unless set, like searchText.
     */
    private String dateFilter;

    public void setMilestoneType(int milestoneType) {
        this.milestoneType = milestoneType;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setDateFilter(String dateFilter) {
        this.dateFilter = dateFilter;
    }
}
