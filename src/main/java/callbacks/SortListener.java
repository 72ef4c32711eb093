/*
 * Tells the host the sort changed, with a type code, or that a refresh is needed.
 */
package callbacks;

import com.cybenex.dashboard.newmodels.Sort;

public interface SortListener {
    void onSortChanged(Sort sort,int type);
    void onRefresh();
}
