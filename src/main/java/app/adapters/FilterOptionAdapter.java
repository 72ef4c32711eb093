package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;

/** The filter choices of the filter sheet, one checked until the sheet is applied. */
public class FilterOptionAdapter extends RecyclerView.Adapter<FilterOptionAdapter.ViewHolder> {

    private final ArrayList<Sort> filters;

    public FilterOptionAdapter(ArrayList<Sort> filters) {
        this.filters = filters != null ? filters : new ArrayList<>();
    }

    /** The checked filter, or null. */
    public Sort getSelectedSort() {
        for (Sort filter : filters) {
            if (filter.isSelected()) return filter;
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_option, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Sort filter = filters.get(position);
        holder.name.setText(filter.getName());
        holder.name.setChecked(filter.isSelected());
        holder.name.setOnClickListener(v -> {
            for (Sort other : filters) other.setSelected(other == filter);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvName);
        }
    }
}
