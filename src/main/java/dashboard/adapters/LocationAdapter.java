/*
 * Renders the caller's list of Location objects as closable Material chips for a
 * FlexboxLayoutManager. The adapter keeps a reference to that list rather than a copy, so changes
 * the owner makes to it show only after refresh. A close-icon tap only reports the entry to the
 * listener. The adapter never changes the list itself.
 */
package dashboard.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.location.new_models.Location;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.chip.Chip;

import java.util.List;

/** The chosen locations as chips; a chip's close icon removes it through the listener. */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ChipHolder> {

    public interface LocationListener {

        /**
         * Receives the chip's position at tap time and the entry at that position in the shared
         * list.
         */
        void onLocationRemoved(int position, Location location);
    }

    private final LocationListener listener;
    /**
     * The same list object the caller passed in. It may be null, and getItemCount then reports
     * zero.
     */
    private final List<Location> locations;

    public LocationAdapter(LocationListener listener, List<Location> locations) {
        this.listener = listener;
        this.locations = locations;
    }

    /** Shows the list's current content. */
    public void refresh() {
        // Rebinds every chip from the list's current contents, because the adapter sends no finer
        // change notifications.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        Chip chip = new Chip(context);
        chip.setCloseIconVisible(true);
        FlexboxLayoutManager.LayoutParams params = new FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 4 dp converted to pixels for this screen's density, and used on all four sides. For
        // example, 4 × 2.0 gives 8 px at density 2.0.
        int margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics()));
        params.setMargins(margin, margin, margin, margin);
        chip.setLayoutParams(params);
        return new ChipHolder(chip);
    }

    @Override
    public void onBindViewHolder(@NonNull ChipHolder holder, int position) {
        holder.chip.setText(locations.get(position).getName());
        holder.chip.setOnCloseIconClickListener(v -> {
            // The position is read when the icon is tapped, not captured at bind time, so it stays
            // correct after earlier removals. NO_POSITION means the holder is no longer bound, and
            // the tap is then ignored.
            int current = holder.getBindingAdapterPosition();
            if (current != RecyclerView.NO_POSITION && listener != null) {
                listener.onLocationRemoved(current, locations.get(current));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return locations != null ? locations.size() : 0;
    }

    static class ChipHolder extends RecyclerView.ViewHolder {

        final Chip chip;

        ChipHolder(Chip chip) {
            super(chip);
            this.chip = chip;
        }
    }
}
