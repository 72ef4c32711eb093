/*
 * Listener for a list of Sort being loaded, reordered, refreshed or cleared, or its position
 * changing; all five methods may throw Exception.
 */
package welvilin;

import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;

public interface SortListCallback
{

    public void onSortsReordered (ArrayList<Sort> sorts,ArrayList<Sort> reordered) throws Exception;

    public void onSortsLoaded (ArrayList<Sort> sorts) throws Exception;

    public void onPositionChanged (int position) throws Exception;

    public void onRefresh () throws Exception;

    public void onCleared () throws Exception;


}
