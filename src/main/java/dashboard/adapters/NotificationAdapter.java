/*
 * Binds a caller-shared list of Notification rows that may end in a null entry standing for a
 * progress footer while paging. The null entry alone decides the view type, so addLoadingFooter
 * and removeLoadingFooter bracket each page load. Row taps go to the two callbacks with the
 * position read at tap time. setSelectionMode changes how every row is bound. The caller owns the
 * selected list, and the adapter only reads it.
 */
package dashboard.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.dashboard.newmodels.notificationmodels.Notification;

import java.util.ArrayList;

import app.callback.IntCallback;
import app.listeners.IndexedCallback;
import app.utils.ContentDateKeys;

/**
 * The notifications list: title (bold until seen) and date per row, a delete button that reports
 * the row's position, and a null entry at the end for the loading footer. In selection mode the
 * rows show whether they are selected and taps are left to the list's touch listener.
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ROW = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * The list is public and shared with the caller. Any null entry is shown as the footer, but
     * the footer methods only look at the last entry.
     */
    public ArrayList<Notification> notifications;
    /**
     * Read only in selection mode to mark rows as activated. contains() relies on Notification's
     * equals.
     */
    public ArrayList<Notification> selectedNotifications;
    private final IntCallback deleteCallback;
    private final IndexedCallback clickCallback;
    private boolean selectionMode;

    public NotificationAdapter(Activity activity, ArrayList<Notification> notifications, ArrayList<Notification> selectedNotifications,
                               IntCallback deleteCallback, IndexedCallback clickCallback) {
        this.notifications = notifications;
        this.selectedNotifications = selectedNotifications;
        this.deleteCallback = deleteCallback;
        this.clickCallback = clickCallback;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public void addLoadingFooter() {
        // Appends a footer only when the last entry is not already null, so repeated calls leave a
        // single footer. An empty list also gets one.
        if (notifications.isEmpty() || notifications.get(notifications.size() - 1) != null) {
            notifications.add(null);
            notifyItemInserted(notifications.size() - 1);
        }
    }

    public void removeLoadingFooter() {
        // Removes only a trailing null entry. With an empty list, last is -1 and nothing happens.
        int last = notifications.size() - 1;
        if (last >= 0 && notifications.get(last) == null) {
            notifications.remove(last);
            notifyItemRemoved(last);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return notifications.get(position) == null ? TYPE_FOOTER : TYPE_ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.progress_item, parent, false)) {
            };
        }
        return new RowHolder(inflater.inflate(R.layout.row_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders have nothing to bind.
        if (!(holder instanceof RowHolder)) return;
        RowHolder row = (RowHolder) holder;
        Notification notification = notifications.get(position);
        row.title.setText(notification.getTitle());
        // Unread titles are bold and read ones are normal. The typeface is set on every bind, so
        // recycled rows never keep the wrong style.
        row.title.setTypeface(null, notification.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        row.date.setText(ContentDateKeys.formatTime(row.itemView.getContext(), notification.getCreatedOn()));
        // Outside selection mode every row is cleared, so a recycled view never keeps an earlier
        // selection.
        row.itemView.setActivated(selectionMode && selectedNotifications != null && selectedNotifications.contains(notification));
        row.delete.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        // The position is read at click time so it matches the list after inserts or removals. It
        // can be NO_POSITION if the row went away in between.
        row.delete.setOnClickListener(v -> deleteCallback.onIntChanged(row.getAdapterPosition()));
        // In selection mode the row gets no click listener at all, so clickCallback is never
        // called then.
        row.itemView.setOnClickListener(selectionMode ? null : v -> clickCallback.onItemUpdated(row.getAdapterPosition(), notification));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return notifications == null ? 0 : notifications.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;
        final View delete;

        RowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            date = itemView.findViewById(R.id.tvDate);
            delete = itemView.findViewById(R.id.btnDelete);
        }
    }
}
