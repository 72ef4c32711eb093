/*
 * Shows HubDisplaySetting names as rows of a single type inflated from pick_string_item, and
 * reports a tapped row through OnStringPickListener. onBindViewHolder sets the name and attaches a
 * debounced click handler that calls onItemClicked, which looks the entry up by position and
 * forwards it. The constructor replaces the empty default list with the caller's own list
 * reference.
 */
package app.feed.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.display.model.HubDisplaySetting;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import ui.support.DebouncedClickListener;

public class PickStringAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<HubDisplaySetting> items = new ArrayList<>();
    public OnStringPickListener listener;

    public PickStringAdapter(OnStringPickListener listener, ArrayList<HubDisplaySetting> items) {
        this.listener = listener;
        this.items = items;
    }

    public interface OnStringPickListener {
        void onStringPicked(int position, HubDisplaySetting setting);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView closeIcon;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(IdRes.tvUserName);
            closeIcon = itemView.findViewById(IdRes.ivClose);
        }
    }

    /**
     * Re-reads the item at tap time using the position captured when the row was bound, and skips
     * both the lookup and the callback when no listener is set.
     */
    private void onItemClicked(int position, View view) {
        if (listener != null) {
            HubDisplaySetting displaySetting = items.get(position);
            listener.onStringPicked(position, displaySetting);
        }
    }

    /**
     * Any failure while binding, such as a null entry making getName throw, is logged and leaves
     * the row showing whatever it held before.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            HubDisplaySetting displaySetting = items.get(position);
            itemHolder.nameView.setText(displaySetting.getName());
            itemHolder.itemView.setOnClickListener(new DebouncedClickListener(view -> onItemClicked(position, view)));
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * With only one view type, viewType is not consulted; if inflation throws, the stack trace is
     * printed and null is returned.
     */
    @Nullable
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        try {

            final View view = inflater
                    .inflate(LayoutIds.pick_string_item, parent, false);
            return new ItemViewHolder(view);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every entry counts as a row, since this adapter has no footer entries.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

}
