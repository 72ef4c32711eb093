package submissions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.model.Department;

import java.util.List;

/**
 * Departments to pick from, one checkable row each, with a loading row at the end while more pages
 * load. A tap is reported as a list or a search-result click.
 */
public class DepartmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface AdapterListener {
        void onDepartmentClicked(int position, Department department);

        void onSearchItemClicked(int position, Department department);
    }

    private static final int ROW = 0, LOADING = 1;
    private final AdapterListener listener;
    private final List<Department> departments;
    private final int backgroundColor;
    private final int accentColor;
    private final boolean selectable;
    private final boolean searchResults;
    private boolean loading;

    public DepartmentAdapter(AdapterListener listener, List<Department> departments, int backgroundColor, int accentColor, boolean selectable) {
        this(listener, departments, backgroundColor, accentColor, selectable, false);
    }

    public DepartmentAdapter(AdapterListener listener, List<Department> departments, int backgroundColor, int accentColor, boolean selectable, boolean searchResults) {
        this.listener = listener;
        this.departments = departments;
        this.backgroundColor = backgroundColor;
        this.accentColor = accentColor;
        this.selectable = selectable;
        this.searchResults = searchResults;
    }

    public void addLoadingFooter() {
        if (!loading) {
            loading = true;
            notifyItemInserted(departments.size());
        }
    }

    public void removeLoadingFooter() {
        if (loading) {
            loading = false;
            notifyItemRemoved(departments.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < departments.size() ? ROW : LOADING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == LOADING) {
            ProgressBar bar = new ProgressBar(context);
            bar.setIndeterminateTintList(ColorStateList.valueOf(backgroundColor));
            return new RecyclerView.ViewHolder(bar) { };
        }
        CheckBox row = new CheckBox(context);
        row.setPadding(16, 24, 16, 24);
        row.setButtonTintList(ColorStateList.valueOf(backgroundColor));
        row.setTextColor(accentColor);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != ROW) return;
        Department department = departments.get(position);
        CheckBox row = (CheckBox) holder.itemView;
        row.setText(department.getName());
        row.setChecked(selectable && department.isSelected());
        row.setOnClickListener(v -> {
            int current = holder.getBindingAdapterPosition();
            if (current == RecyclerView.NO_POSITION || listener == null) return;
            if (searchResults) listener.onSearchItemClicked(current, departments.get(current));
            else listener.onDepartmentClicked(current, departments.get(current));
        });
    }

    @Override
    public int getItemCount() {
        return departments.size() + (loading ? 1 : 0);
    }
}
