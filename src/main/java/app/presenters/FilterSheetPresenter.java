/*
 * Decides which of four lists the filter sheet shows and tells the view. onFinished first calls
 * onBegin. It then checks the argument keys in a fixed order and passes only the first list found
 * to that list's own view callback.
 */
package app.presenters;

import android.os.Bundle;

import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;

import welvilin.ActionCallback;
import welvilin.SortEventCallback;

/**
 * Fills the filter sheet from its arguments: the list under extra_sorts, extra_filters,
 * extra_document_sort or extra_document_filters, each shown its own way.
 */
public class FilterSheetPresenter implements ActionCallback {

    private final SortEventCallback view;
    private final Bundle args;

    public FilterSheetPresenter(SortEventCallback view, Bundle args) {
        this.view = view;
        // A null Bundle becomes an empty one, so onFinished still calls onBegin but then calls
        // none of the list callbacks.
        this.args = args != null ? args : new Bundle();
    }

    @Override
    public void onFinished() throws Exception {
        view.onBegin();
        ArrayList<Sort> sorts;
        // If several keys are present, the earliest one wins: with both extra_sorts and
        // extra_filters set, only the sorts reach the view.
        if ((sorts = args.getParcelableArrayList("extra_sorts")) != null) {
            view.onSortsViewed(sorts);
        } else if ((sorts = args.getParcelableArrayList("extra_filters")) != null) {
            view.onSortsInserted(sorts);
        } else if ((sorts = args.getParcelableArrayList("extra_document_sort")) != null) {
            view.onSortsCleared(sorts);
        } else if ((sorts = args.getParcelableArrayList("extra_document_filters")) != null) {
            view.onSortsMoved(sorts);
        }
    }
}
