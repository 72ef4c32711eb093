/*
 * Shows a replaceable list of Sort entries as approval-menu rows, each with a title and an
 * optional second line taken from getSubTitle. setItems swaps in the caller's list object and
 * redraws every row; until it is called, the list is empty. A tap passes the row's current
 * position and its Sort to the listener given at construction. That listener is called without a
 * null check, so it must not be null.
 */
package dashboard.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;

/** The rows of the approvals menu: each approval list's title and, when some are pending, their count. */
public class YourApprovalMenuAdapter extends RecyclerView.Adapter<YourApprovalMenuAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, Sort sort);
    }

    private final OnItemClickListener listener;
    /**
     * Starts empty so getItemCount works before setItems. setItems stores the given list object
     * itself, so the caller's later changes to it show on the next redraw.
     */
    private ArrayList<Sort> items = new ArrayList<>();

    public YourApprovalMenuAdapter(OnItemClickListener listener, Activity activity) {
        this.listener = listener;
    }

    public void setItems(ArrayList<Sort> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_your_approval_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Sort item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.subTitle.setText(item.getSubTitle());
        // A null or empty subtitle hides the line with GONE, so it takes no space. Visibility is
        // set both ways on each bind so recycled rows stay correct.
        holder.subTitle.setVisibility(TextUtils.isEmpty(item.getSubTitle()) ? View.GONE : View.VISIBLE);
        // The position is read at tap time; item is the entry bound here.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition(), item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subTitle;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            subTitle = itemView.findViewById(R.id.tvSubTitle);
        }
    }
}
