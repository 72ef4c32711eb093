package dashboard.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;

import callbacks.SortListener;

/** The options of SortOptionsSheet: title (or name) with its icon, the selected one checked; a tap reports it. */
public class SortOptionsAdapter extends RecyclerView.Adapter<SortOptionsAdapter.ViewHolder> {

    private final ArrayList<Sort> sorts;
    private SortListener sortListener;

    public SortOptionsAdapter(ArrayList<Sort> sorts, Activity activity) {
        this.sorts = sorts;
    }

    public void setSortListener(SortListener sortListener) {
        this.sortListener = sortListener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_option, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Sort sort = sorts.get(position);
        holder.name.setText(sort.getTitle() != null ? sort.getTitle() : sort.getName());
        holder.name.setCompoundDrawablesRelativeWithIntrinsicBounds(sort.getIcon(), 0, 0, 0);
        holder.name.setChecked(sort.isSelected());
        holder.name.setOnClickListener(v -> {
            if (sortListener != null) sortListener.onSortChanged(sort, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return sorts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvName);
        }
    }
}
