/*
 * Shows a list of strings as platform single-choice rows, checking the row whose text matches
 * selectedName regardless of case. A tap on a row reports the row's current adapter position and
 * its text to the listener. The adapter itself never changes which row is checked.
 */
package options;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The choices of an options sheet, e.g. the stream qualities, with the current one checked. A tap
 * hands the choice to the listener.
 */
public class OptionListAdapter extends RecyclerView.Adapter<OptionListAdapter.OptionHolder> {

    public interface OptionListListener {
        void onOptionSelected(int position, String name);
    }

    private final OptionListListener listener;
    private final ArrayList<String> names;
    private final String selectedName;

    public OptionListAdapter(OptionListListener listener, ArrayList<String> names, String selectedName) {
        this.listener = listener;
        // A null list becomes an empty one, so getItemCount returns zero instead of failing.
        this.names = names != null ? names : new ArrayList<>();
        this.selectedName = selectedName;
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        return new OptionHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        String name = names.get(position);
        holder.text.setText(name);
        // Null names are never checked, and neither is any row when selectedName is null; for
        // example, selectedName "hd" checks the row "HD".
        holder.text.setChecked(name != null && name.equalsIgnoreCase(selectedName));
        // The position is read at click time, so it reflects moves made after binding; it is
        // RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onOptionSelected(holder.getAdapterPosition(), name));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        OptionHolder(View itemView) {
            super(itemView);
            // The single-choice layout's text1 view is a CheckedTextView, which this assignment
            // relies on.
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
