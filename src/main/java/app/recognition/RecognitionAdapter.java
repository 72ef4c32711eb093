/*
 * Shows one row per filter kind: its name comes from names, and the summary of what is picked
 * comes from selectedNames at the same position. Both lists are kept as passed, not copied. The
 * caller changes them in place and then calls notifyDataChanged to redraw every row. A tap sends
 * the row's adapter position, read at tap time, to the listener, which opens that kind's picker.
 */
package app.recognition;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;

import java.util.ArrayList;

/** The filter sheet's filter kinds, each with a summary of what is picked; a tap opens that kind's picker. */
public class RecognitionAdapter extends RecyclerView.Adapter<RecognitionAdapter.ViewHolder> {

    public interface ItemClickListener {
        /** The position of the filter kind tapped. */
        void onFilterAction(int action);
    }

    private final ItemClickListener listener;
    private final ArrayList<String> names;
    private final ArrayList<String> selectedNames;

    public RecognitionAdapter(ItemClickListener listener, ArrayList<String> names, ArrayList<String> selectedNames) {
        this.listener = listener;
        this.names = names;
        this.selectedNames = selectedNames;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_type, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(names.get(position));
        // selectedNames may be shorter than names, and a kind with no entry at its position gets
        // an empty summary. For example, three kinds and one summary leave rows 1 and 2 blank.
        holder.selected.setText(position < selectedNames.size() ? selectedNames.get(position) : "");
        holder.itemView.setOnClickListener(v -> listener.onFilterAction(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView selected;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvName);
            selected = itemView.findViewById(R.id.tvSelected);
        }
    }
}
