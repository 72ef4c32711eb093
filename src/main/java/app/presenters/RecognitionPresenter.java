package app.presenters;

import android.os.Bundle;

import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;

import welvilin.SortListCallback;

/**
 * Fills the filter-and-sort sheet from its arguments: the sort list under extra_sorts, or the
 * filter list under extra_filters (with the sorts, if also passed).
 */
public class RecognitionPresenter {

    private final SortListCallback view;
    private final Bundle args;

    public RecognitionPresenter(SortListCallback view, Bundle args) {
        this.view = view;
        this.args = args != null ? args : new Bundle();
    }

    public void start() throws Exception {
        view.onRefresh();
        ArrayList<Sort> sorts = args.getParcelableArrayList("extra_sorts");
        ArrayList<Sort> filters = args.getParcelableArrayList("extra_filters");
        if (filters != null) {
            view.onSortsReordered(filters, sorts);
        } else if (sorts != null) {
            view.onSortsLoaded(sorts);
        }
    }
}
