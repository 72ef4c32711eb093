package submissions;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** The items picked so far: one row each with the name and a remove button, which reports the item. */
abstract class PickedListAdapter<T> extends RecyclerView.Adapter<PickedListAdapter.Holder> {

    private final List<T> items;

    PickedListAdapter(List<T> items) {
        this.items = items;
    }

    abstract String nameOf(T item);

    /** The remove button of the row at position was tapped. */
    abstract void onRemoved(int position, T item);

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics()));
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(context);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageView remove = new ImageView(context);
        remove.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        remove.setContentDescription(context.getString(android.R.string.cancel));
        row.addView(remove);
        return new Holder(row, name, remove);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(nameOf(items.get(position)));
        holder.remove.setOnClickListener(v -> {
            int current = holder.getBindingAdapterPosition();
            if (current != RecyclerView.NO_POSITION) {
                onRemoved(current, items.get(current));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView remove;

        Holder(LinearLayout row, TextView name, ImageView remove) {
            super(row);
            this.name = name;
            this.remove = remove;
        }
    }
}
