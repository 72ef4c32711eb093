/*
 * Lays the given departments out as a horizontally scrolling row of buttons, rebuilt from scratch
 * on each setDepartments call. Tapping a button reports its department and index to the callback.
 */
package com.cybenex.interactions.NewInteraction.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cybenex.base.model.Department;

import java.util.List;

import submissions.DepartmentSelectionContract;

/** The selected departments in a row; tapping one removes it from the selection. */
public class HorizontalDepartmentListView extends HorizontalScrollView {
    private final LinearLayout row;

    public HorizontalDepartmentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setDepartments(List<Department> departments, DepartmentSelectionContract.DepartmentSelectionCallback callback) {
        // Old buttons are dropped first, so calling again with the same list does not duplicate
        // them.
        row.removeAllViews();
        for (int i = 0; i < departments.size(); i++) {
            // The index is fixed when the row is built, so after a removal the caller must pass
            // the new list again to keep the indices in step.
            final int position = i;
            final Department department = departments.get(i);
            Button chip = new Button(getContext());
            chip.setAllCaps(false);
            chip.setText(department.getName());
            chip.setOnClickListener(v -> callback.onDepartmentRemoved(position, department));
            row.addView(chip);
        }
    }
}
