/*
 * Binds a list of profile attributes to rows inflated from row_profile_attribute, each showing a
 * label and a display value. Each attribute is refreshed before its row is filled. The label falls
 * back to the title when it is empty. A tap hands the listener the bound attribute and the row's
 * current adapter position. refresh redraws every row after the caller changes the list.
 */
package adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.List;

/** A profile's attributes: each one's label and shown value; a tap reports the attribute and its position. */
public class AttributesAdapter extends RecyclerView.Adapter<AttributesAdapter.ViewHolder> {

    public interface Listener {
        void onAttributeClick(UserProfileAttribute attribute, int position);
    }

    private final List<UserProfileAttribute> attributes;
    private final Listener listener;

    public AttributesAdapter(List<UserProfileAttribute> attributes, Activity activity, Listener listener) {
        this.attributes = attributes;
        this.listener = listener;
    }

    /**
     * Rebinds every row, which also re-runs refresh on each shown attribute.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_profile_attribute, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserProfileAttribute attribute = attributes.get(position);
        // Runs on every bind, before the label and the value are read.
        attribute.refresh();
        // An attribute with an empty or null label shows its title instead.
        holder.label.setText(!TextUtils.isEmpty(attribute.getLabel()) ? attribute.getLabel() : attribute.getTitle());
        holder.value.setText(attribute.getDisplayValue());
        // The position is read when tapped, not captured at bind time, so it follows moves; the
        // attribute passed is the one bound here.
        holder.itemView.setOnClickListener(v -> listener.onAttributeClick(attribute, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return attributes == null ? 0 : attributes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView value;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tvLabel);
            value = itemView.findViewById(R.id.tvValue);
        }
    }
}
