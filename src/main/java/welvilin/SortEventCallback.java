/*
 * Listener with twelve callbacks: begin and end markers, events carrying an ArrayList of Sort, and
 * events carrying an int position. Every method declares throws Exception, so whoever fires these
 * must catch or propagate any failure from an implementation.
 */
package welvilin;

import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;

public interface SortEventCallback
{
    public void onEnd () throws Exception;

    public void onBegin () throws Exception;

    public void onSortsMoved (ArrayList<Sort> sorts) throws Exception;

    public void onSortsInserted (ArrayList<Sort> sorts) throws Exception;

    public void onSortsCleared (ArrayList<Sort> sorts) throws Exception;

    public void onItemMoved (int position) throws Exception;

    public void onItemInserted (int position) throws Exception;

    public void onItemFocused (int position) throws Exception;

    public void onSortsChanged (ArrayList<Sort> sorts) throws Exception;

    public void onSortsViewed (ArrayList<Sort> sorts) throws Exception;

    public void onSortsPicked (ArrayList<Sort> sorts) throws Exception;

    public void onPageSelected (int position) throws Exception;
}
