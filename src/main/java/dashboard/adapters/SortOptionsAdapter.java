/*
 * Binds a caller-owned list of Sort options to row_sort_option rows. The selected flag lives on
 * each Sort, so the caller updates those flags and calls refresh to move the bold style. The
 * listener is optional and set after construction, and taps before it is set do nothing.
 */
package dashboard.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.dashboard.newmodels.Sort;

import java.util.List;

import callbacks.SortListener;

/**
 * Rows of a sort menu: each option's title, the selected one in bold; a tap reports the option
 * and its position.
 */
public class SortOptionsAdapter extends RecyclerView.Adapter<SortOptionsAdapter.Holder> {

    private final List<Sort> options;
    private final Context context;
    private SortListener listener;

    public SortOptionsAdapter(List<Sort> options, Context context) {
        this.options = options;
        this.context = context;
    }

    public void setSortListener(SortListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_sort_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Sort sort = options.get(position);
        // Falls back to the option's name when it has no title.
        holder.title.setText(sort.getTitle() != null ? sort.getTitle() : sort.getName());
        holder.title.setTypeface(null, sort.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // Position is the index at bind time. Because refresh rebinds every row, it stays
                // current after refresh.
                listener.onSortChanged(sort, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tvSortOption);
        }
    }
}
