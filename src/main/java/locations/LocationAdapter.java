/*
 * Supplies a RecyclerView with one plain text row per name, building each row in code rather than
 * inflating a layout. The countries list takes precedence: when it is non-null, every count and
 * bind reads it, and otherwise the states list is used. The lists are kept by reference, so
 * callers change their contents and then call refresh to redraw.
 */
package locations;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.settings.models.CountryCode;
import com.cybenex.settings.models.StateModel;

import java.util.List;

/**
 * The rows of the address country or state picker: one name per row. It lists countries when
 * they are given, else states; taps are handled by the picker's touch listener.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.NameHolder> {

    private final Context context;
    private final List<CountryCode> countries;
    private final List<StateModel> states;

    public LocationAdapter(Context context, List<CountryCode> countries, List<StateModel> states) {
        this.context = context;
        this.countries = countries;
        this.states = states;
    }

    /** Shows the lists' current content. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView name = new TextView(context);
        // Converts 12 dp to whole pixels for the current screen density; at a density of 2.0 this
        // gives 24 px of padding on every side.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics()));
        name.setPadding(padding, padding, padding, padding);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        name.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new NameHolder(name);
    }

    @Override
    public void onBindViewHolder(@NonNull NameHolder holder, int position) {
        // Makes the same countries-first choice as getItemCount, so position always indexes the
        // list that was counted.
        holder.name.setText(countries != null ? countries.get(position).getName() : states.get(position).getName());
    }

    @Override
    public int getItemCount() {
        if (countries != null) {
            return countries.size();
        }
        // With both lists null the picker shows no rows.
        return states != null ? states.size() : 0;
    }

    static class NameHolder extends RecyclerView.ViewHolder {

        final TextView name;

        NameHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
