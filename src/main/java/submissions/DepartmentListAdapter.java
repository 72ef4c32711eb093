package submissions;

import com.cybenex.base.model.Department;

import java.util.List;

/** The departments picked so far: one row each with the name and a remove button. */
public class DepartmentListAdapter extends PickedListAdapter<Department> {

    public interface DepartmentItemListener {

        void onDepartmentRemoved(int position, Department department);
    }

    private final DepartmentItemListener listener;

    public DepartmentListAdapter(DepartmentItemListener listener, List<Department> items) {
        super(items);
        this.listener = listener;
    }

    @Override
    String nameOf(Department department) {
        return department.getName();
    }

    @Override
    void onRemoved(int position, Department department) {
        if (listener != null) listener.onDepartmentRemoved(position, department);
    }
}
