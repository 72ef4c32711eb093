package adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.List;

/**
 * Attributes to pick from (e.g. user groups), one check box row each, with a loading row at the
 * end while more pages load. A tap turns the row's attribute on or off and tells the listener.
 */
public class SelectableAttributeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Listener {
        void onAttributeToggled(UserProfileAttribute item, int position);
    }

    private static final int ROW = 0, LOADING = 1;
    private final Context context;
    private final List<UserProfileAttribute> attributes;
    private final int primaryColor;
    private final Listener listener;
    private boolean loading;

    public SelectableAttributeAdapter(Context context, List<UserProfileAttribute> attributes, int primaryColor, int onPrimaryColor, Listener listener) {
        this.context = context;
        this.attributes = attributes;
        this.primaryColor = primaryColor;
        this.listener = listener;
    }

    public void addLoadingFooter() {
        if (!loading) {
            loading = true;
            notifyItemInserted(attributes.size());
        }
    }

    public void removeLoadingFooter() {
        if (loading) {
            loading = false;
            notifyItemRemoved(attributes.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < attributes.size() ? ROW : LOADING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LOADING) {
            ProgressBar bar = new ProgressBar(context);
            bar.setIndeterminateTintList(ColorStateList.valueOf(primaryColor));
            return new RecyclerView.ViewHolder(bar) { };
        }
        CheckBox row = new CheckBox(context);
        row.setPadding(16, 24, 16, 24);
        row.setButtonTintList(ColorStateList.valueOf(primaryColor));
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != ROW) return;
        UserProfileAttribute attribute = attributes.get(position);
        CheckBox row = (CheckBox) holder.itemView;
        row.setText(attribute.getName());
        row.setChecked(attribute.isSelected());
        row.setOnClickListener(v -> {
            int current = holder.getBindingAdapterPosition();
            if (current == RecyclerView.NO_POSITION) return;
            UserProfileAttribute item = attributes.get(current);
            item.setSelected(!item.isSelected());
            if (listener != null) listener.onAttributeToggled(item, current);
        });
    }

    @Override
    public int getItemCount() {
        return attributes.size() + (loading ? 1 : 0);
    }
}
