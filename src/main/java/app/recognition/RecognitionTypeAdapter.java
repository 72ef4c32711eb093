/*
 * Lists recognition types as checkable rows, and each row's check state is the type's own selected
 * flag. A tap flips that flag on the model object itself and rebinds the row. It then rescans
 * every type and reports the whole current selection to the listener, not just the one that
 * changed.
 */
package app.recognition;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.content.new_models.RecognitionTemplet;

import java.util.ArrayList;
import java.util.List;

/** Recognition types to pick several of; each tap reports the picked ones. */
public class RecognitionTypeAdapter extends RecyclerView.Adapter<RecognitionTypeAdapter.ViewHolder> {

    public interface RecognitionSelectionListener {
        void onSelectionChanged(List<RecognitionTemplet> selectedTypes);
    }

    private final RecognitionSelectionListener listener;
    private final List<RecognitionTemplet> types;

    public RecognitionTypeAdapter(RecognitionSelectionListener listener, List<RecognitionTemplet> types) {
        this.listener = listener;
        this.types = types;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_check, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecognitionTemplet type = types.get(position);
        holder.name.setText(type.getName());
        // Binding reads the flag each time, so a recycled row always shows its current type's
        // state.
        holder.name.setChecked(type.isSelected());
        holder.name.setOnClickListener(v -> {
            // The flag lives on the objects in types, so anyone else holding those objects sees
            // the toggle too.
            type.setSelected(!type.isSelected());
            notifyItemChanged(holder.getAdapterPosition());
            // The selection is rebuilt from all types in list order. With A already selected,
            // tapping C reports [A, C]; tapping A afterwards reports [C].
            List<RecognitionTemplet> selected = new ArrayList<>();
            for (RecognitionTemplet t : types) {
                if (t.isSelected()) selected.add(t);
            }
            listener.onSelectionChanged(selected);
        });
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvName);
        }
    }
}
