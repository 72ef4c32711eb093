/*
 * Shows featured items as horizontally snapping, full-width text pages and can move through them
 * on a timer. setData copies the items into the view's own list, refreshes the inline adapter and
 * restarts the timer; setAutoScrollEnabled changes the flag and restarts it as well. One Runnable
 * posted on the view drives auto scroll and posts itself again while the flag is on and there are
 * items. Detaching from the window removes it.
 */
package com.cybenex.dashboard.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.new_models.HEFeaturedItem;

import java.util.ArrayList;
import java.util.List;

import callbacks.FeaturedListener;

/**
 * The featured items as horizontal pages, one at a time; with auto scroll on it moves to the next
 * page every few seconds. Tapping a page reports it to the FeaturedListener.
 */
public class CustomViewPagerLayoutUsingRecyclerView extends RecyclerView {

    /**
     * Milliseconds between automatic page moves, and also the wait before the first move after
     * each restart.
     */
    private static final long AUTO_SCROLL_DELAY = 4000L;

    public final List<HEFeaturedItem> items = new ArrayList<>();
    public FeaturedListener listener;
    public boolean autoScrollEnabled;
    public final LinearLayoutManager pagerLayoutManager;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (autoScrollEnabled && !items.isEmpty()) {
                // Takes the page after the first visible one and wraps past the last: with 3
                // items, page 2 gives (2 + 1) % 3 = 0. If no page is laid out yet, the position is
                // -1, which gives page 0.
                int next = (pagerLayoutManager.findFirstVisibleItemPosition() + 1) % items.size();
                smoothScrollToPosition(next);
                // The Runnable posts itself again only inside the check, so the loop ends on its
                // own once the flag is off or the list is empty.
                postDelayed(this, AUTO_SCROLL_DELAY);
            }
        }
    };

    public CustomViewPagerLayoutUsingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagerLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(pagerLayoutManager);
        // Makes every scroll or fling come to rest with one page centred.
        new PagerSnapHelper().attachToRecyclerView(this);
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView page = new TextView(parent.getContext());
                page.setPadding(32, 48, 32, 48);
                page.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ViewHolder(page) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                HEFeaturedItem item = items.get(position);
                ((TextView) holder.itemView).setText(item.getTitle());
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        // The position is read when the page is tapped, not when it was bound, so
                        // it matches the page's current place in the list.
                        listener.onFeaturedClick(item, holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }

    public void setData(List<HEFeaturedItem> featuredItems) {
        items.clear();
        if (featuredItems != null) {
            items.addAll(featuredItems);
        }
        // The whole list was replaced, so the adapter refreshes everything.
        getAdapter().notifyDataSetChanged();
        restartAutoScroll();
    }

    public void setOnViewPagerItemClickListener(FeaturedListener listener) {
        this.listener = listener;
    }

    public void setAutoScrollEnabled(boolean enabled) {
        autoScrollEnabled = enabled;
        restartAutoScroll();
    }

    private void restartAutoScroll() {
        // Removing the pending Runnable first means repeated setData or enable calls never run two
        // scroll loops at once.
        removeCallbacks(autoScroll);
        if (autoScrollEnabled) {
            postDelayed(autoScroll, AUTO_SCROLL_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the pending scroll so the loop does not keep running for a view that is off
        // screen.
        removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }
}
