/*
 * A mutable search query whose getters and setters don't always share a name: the text goes in
 * through setSearchText and comes out of getQuery, and the sort goes in through setSortFilter and
 * comes out of getSort. The int fields default to 0.
 */
package com.cybenex.content.viewmodels;

/**
 * A product search: the text (the query), page and page size, type, sort and poster; category and
 * tags stay unset unless a caller sets them.
 */
public class ProductSearchRequestModel {

    private String searchText;
    private int pageNumber;
    private int pageSize;
    private int type;
    private int sortFilter;
    private int postedBy;
    /**
     * An Integer rather than an int so it can be null, which the int fields can't be; the class
     * has no setter for it.
     */
    private Integer categoryId;
    private String tagIds;

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Returns the text given to setSearchText, read under the query name.
     */
    public String getQuery() {
        return searchText;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setSortFilter(int sortFilter) {
        this.sortFilter = sortFilter;
    }

    /**
     * Returns the value given to setSortFilter.
     */
    public int getSort() {
        return sortFilter;
    }

    public void setPostedBy(int postedBy) {
        this.postedBy = postedBy;
    }

    public int getPostedBy() {
        return postedBy;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getTagIds() {
        return tagIds;
    }
}
