/*
 * Listener with eight callbacks for changes to sorts: a single Sort added, selected or removed,
 * whole lists replaced, filtered or updated, a position chosen, or cancellation. All may throw
 * Exception.
 */
package welvilin;

import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;

public interface SortItemCallback
{

    public void onSortsReplaced (ArrayList<Sort> sortsReplaced) throws Exception;

    public void onSortsFiltered (ArrayList<Sort> filteredSorts) throws Exception;

    public void onSortSelected (Sort sort) throws Exception;

    public void onPositionSelected (int position) throws Exception;

    public void onCancelled () throws Exception;

    public void onSortAdded (Sort sort) throws Exception;

    public void onSortsUpdated (ArrayList<Sort> sorts) throws Exception;

    public void onSortRemoved (Sort sort) throws Exception;

}
