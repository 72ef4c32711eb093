package app.recognition;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.new_models.RecognitionTemplet;

import java.util.ArrayList;
import java.util.List;

/**
 * Recognition types to filter by: name and check box. A tap toggles the type, and the listener
 * gets all types selected after it.
 */
public class RecognitionTypeAdapter extends RecyclerView.Adapter<RecognitionTypeAdapter.TypeHolder> {

    public interface RecognitionSelectionListener {

        void onSelectionChanged(List<RecognitionTemplet> selectedTypes);
    }

    private final RecognitionSelectionListener listener;
    private final List<RecognitionTemplet> types;

    public RecognitionTypeAdapter(RecognitionSelectionListener listener, List<RecognitionTemplet> types) {
        this.listener = listener;
        this.types = types;
    }

    @NonNull
    @Override
    public TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics()));
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        CheckBox check = new CheckBox(context);
        check.setClickable(false);
        check.setFocusable(false);
        row.addView(check);
        return new TypeHolder(row, name, check);
    }

    @Override
    public void onBindViewHolder(@NonNull TypeHolder holder, int position) {
        RecognitionTemplet type = types.get(position);
        holder.name.setText(type.getName());
        holder.check.setChecked(type.isSelected());
        holder.itemView.setOnClickListener(v -> {
            int current = holder.getBindingAdapterPosition();
            if (current == RecyclerView.NO_POSITION) {
                return;
            }
            RecognitionTemplet tapped = types.get(current);
            tapped.setSelected(!tapped.isSelected());
            notifyItemChanged(current);
            if (listener != null) {
                List<RecognitionTemplet> selected = new ArrayList<>();
                for (RecognitionTemplet each : types) {
                    if (each.isSelected()) {
                        selected.add(each);
                    }
                }
                listener.onSelectionChanged(selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return types != null ? types.size() : 0;
    }

    static class TypeHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final CheckBox check;

        TypeHolder(LinearLayout row, TextView name, CheckBox check) {
            super(row);
            this.name = name;
            this.check = check;
        }
    }
}
