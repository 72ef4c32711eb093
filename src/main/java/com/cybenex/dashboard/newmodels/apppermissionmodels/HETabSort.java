package com.cybenex.dashboard.newmodels.apppermissionmodels;

/**
 * Which sort options the feed tab offers: type 1, 2 and 3 (see LocaleHelper.getSort).
 */
public class HETabSort {

    private boolean sortType1;
    private boolean sortType2;
    private boolean sortType3;

    public boolean hasSortType1() {
        return sortType1;
    }

    public boolean hasSortType2() {
        return sortType2;
    }

    public boolean hasSortType3() {
        return sortType3;
    }
}
