package callbacks;

import com.cybenex.content.new_models.RecognitionTemplet;
import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;
import java.util.List;

/** Results of the filter and sort sheets to the list screens that opened them. */
public interface ApprovalListCallbacks {

    /** The sort picked in the sheet, before it is submitted (a preview). */
    void onFilterApplied(Sort filterSort, Sort sortSort);

    /** The sheet was submitted or reset: the sort and the filter picked, the sheet's switch and the sort type. */
    void onFilterSubmitted(Sort sortSort, Sort filterSort, boolean switchChecked, int sortType);

    /** The combined filter and sort sheet was applied, with the chosen ids and recognition types. */
    void onApply(Sort filterSort, Sort sortSort, ArrayList<Integer> selectedIds, List<RecognitionTemplet> recognitionTemplets);

    default void onSheetDismissed() {
    }
}
