package edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.ArrayList;

/**
 * The options of a single-choice profile field, one checkable row each; tapping a row selects
 * that option and hands it to the listener.
 */
public class DropDownSelectorAdapter extends RecyclerView.Adapter<DropDownSelectorAdapter.ViewHolder> {

    public interface OnItemSelectedListener {
        void onAttributeSelected(UserProfileAttribute item, int position);
    }

    private final Context context;
    private final ArrayList<UserProfileAttribute> attributes;
    private final OnItemSelectedListener listener;

    public DropDownSelectorAdapter(Context context, ArrayList<UserProfileAttribute> attributes, OnItemSelectedListener listener) {
        this.context = context;
        this.attributes = attributes;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        UserProfileAttribute item = attributes.get(position);
        holder.text.setText(optionText(item));
        holder.text.setChecked(item.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int at = holder.getAdapterPosition();
                if (at == RecyclerView.NO_POSITION) {
                    return;
                }
                UserProfileAttribute tapped = attributes.get(at);
                tapped.setSelected(true);
                listener.onAttributeSelected(tapped, at);
                notifyDataSetChanged();
            }
        });
    }

    /** An option shows its label, else its name. */
    static String optionText(UserProfileAttribute item) {
        return !TextUtils.isEmpty(item.getLabel()) ? item.getLabel() : item.getName();
    }

    @Override
    public int getItemCount() {
        return attributes == null ? 0 : attributes.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final CheckedTextView text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
