package app.filter.presenter;

import android.os.Bundle;

import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;

import welvilin.SimpleCallback;
import welvilin.SortItemCallback;

/**
 * Fills the milestone filter dialog from its arguments: the visibility, year and filter choices
 * (extra_milestone_visibility, extra_milestone_year, extra_milestone_filters); the year list goes
 * to the row that onSortsFiltered reveals and whose pick the dialog hands on first, as the feed's
 * onApply(year, filter, visibility) takes it. A list that isn't passed leaves its row as it is.
 */
public class FilterPresenter implements SimpleCallback {

    private final SortItemCallback view;
    private final Bundle args;

    public FilterPresenter(SortItemCallback view, Bundle args) {
        this.view = view;
        this.args = args != null ? args : new Bundle();
    }

    @Override
    public void onComplete() throws Exception {
        view.onCancelled();
        ArrayList<Sort> sorts;
        if ((sorts = args.getParcelableArrayList("extra_milestone_visibility")) != null) view.onSortsUpdated(sorts);
        if ((sorts = args.getParcelableArrayList("extra_milestone_year")) != null) view.onSortsFiltered(sorts);
        if ((sorts = args.getParcelableArrayList("extra_milestone_filters")) != null) view.onSortsReplaced(sorts);
    }
}
