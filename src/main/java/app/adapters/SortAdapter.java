/*
 * Shows Sort options as checkable rows, with the selection flag kept on the Sort objects
 * themselves. A tap sets the flag on the tapped Sort and clears it on every other one. It then
 * redraws all rows and reports the tapped position to the listener. getSelectedSortOption scans
 * the same list, so it reflects the latest tap.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;

/** The sort choices of the filter sheet, one checked; a tap checks it and reports its position. */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onSortItemSelected(int position);
    }

    private final ArrayList<Sort> sorts;
    private final ItemClickListener listener;

    public SortAdapter(ArrayList<Sort> sorts, ItemClickListener listener) {
        // A null list becomes an empty one, so getItemCount returns 0 and getSelectedSortOption
        // returns null instead of failing.
        this.sorts = sorts != null ? sorts : new ArrayList<>();
        this.listener = listener;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /** The checked sort, or null. */
    public Sort getSelectedSortOption() {
        // Returns the first flagged Sort; if the list arrived with several flagged, the earliest
        // wins until a tap leaves exactly one.
        for (Sort sort : sorts) {
            if (sort.isSelected()) return sort;
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_option, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Sort sort = sorts.get(position);
        holder.name.setText(sort.getName());
        holder.name.setChecked(sort.isSelected());
        holder.name.setOnClickListener(v -> {
            // Compares by identity, so only the tapped object is selected even if another Sort is
            // equal to it.
            for (Sort other : sorts) other.setSelected(other == sort);
            notifyDataSetChanged();
            // The position is read at tap time rather than captured at bind time, so it follows
            // any move of the row since it was bound.
            listener.onSortItemSelected(holder.getAdapterPosition());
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
