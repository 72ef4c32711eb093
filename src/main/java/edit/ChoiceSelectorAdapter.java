/*
 * Reuses DropDownSelectorAdapter's row holder and option text on the platform's multiple-choice
 * row layout. The selected flags live on the UserProfileAttribute objects of the caller's list.
 * The adapter holds that list rather than a copy, so each tap changes it directly and the caller
 * reads the choices from it.
 */
package edit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.ArrayList;

/**
 * The options of a multiple-choice profile field, one check box row each (checked in the primary
 * colour); tapping a row turns its option on or off and tells the listener.
 */
public class ChoiceSelectorAdapter extends RecyclerView.Adapter<DropDownSelectorAdapter.ViewHolder> {

    public interface OnItemSelectedListener {
        void onAttributeSelected(UserProfileAttribute item, int position);
    }

    private final Context context;
    private final ArrayList<UserProfileAttribute> attributes;
    private final ColorStateList checkColors;
    private final OnItemSelectedListener listener;

    public ChoiceSelectorAdapter(Context context, ArrayList<UserProfileAttribute> attributes, int primaryColor,
                                 int secondaryColor, OnItemSelectedListener listener) {
        this.context = context;
        this.attributes = attributes;
        // The first matching state wins: checked rows get the primary colour. The empty state set
        // matches every other row and gives the secondary colour.
        this.checkColors = new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{primaryColor, secondaryColor});
        this.listener = listener;
    }

    @NonNull
    @Override
    public DropDownSelectorAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DropDownSelectorAdapter.ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final DropDownSelectorAdapter.ViewHolder holder, int position) {
        UserProfileAttribute item = attributes.get(position);
        holder.text.setText(DropDownSelectorAdapter.optionText(item));
        holder.text.setChecked(item.isSelected());
        holder.text.setCheckMarkTintList(checkColors);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the one passed to onBindViewHolder goes
                // stale once rows move. NO_POSITION means the row is being removed or is not laid
                // out yet.
                int at = holder.getAdapterPosition();
                if (at == RecyclerView.NO_POSITION) {
                    return;
                }
                UserProfileAttribute tapped = attributes.get(at);
                tapped.setSelected(!tapped.isSelected());
                // Rebinding redraws the check mark from the flipped flag. The listener then gets
                // the item with its new state, and it must not be null.
                notifyItemChanged(at);
                listener.onAttributeSelected(tapped, at);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return attributes == null ? 0 : attributes.size();
    }
}
