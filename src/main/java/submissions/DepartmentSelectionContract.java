package submissions;

import com.cybenex.base.model.Department;

/** What the strip of selected departments tells its screen. */
public interface DepartmentSelectionContract {

    interface DepartmentSelectionCallback {
        void onDepartmentRemoved(int position, Department department);
    }
}
