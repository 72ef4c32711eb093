// Stand-in for OmegaRecyclerView's pager (com.omega-r.libs:omegarecyclerview), which no registry here
// serves: a horizontal RecyclerView that snaps one item per page, with only the members the app calls
// (page change and item state listeners, an item transformer, current item). Written from its callers.
package com.omega_r.libs.omegarecyclerview.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class OmegaPagerRecyclerView extends RecyclerView {

    /** Changes an item's look by its distance from the centre (0 centred, 1 a whole page away). */
    public interface ItemTransformer {
        void transformItem(View item, float position);
    }

    /** The centred item changed: the new one is shown, the old one hidden. */
    public interface OnPageItemListener<VH extends ViewHolder> {
        void onItemShown(VH holder, int position);

        void onItemHidden(VH holder, int position);

        void onItemTransform(float offset, int visibility, int position, VH holder, VH other);
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<ViewPager.OnPageChangeListener> pageListeners = new ArrayList<>();
    private final List<OnPageItemListener<ViewHolder>> itemListeners = new ArrayList<>();
    private ItemTransformer itemTransformer;
    private int currentItem = NO_POSITION;

    public OmegaPagerRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public OmegaPagerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                for (ViewPager.OnPageChangeListener l : pageListeners) l.onPageScrollStateChanged(newState);
                if (newState == SCROLL_STATE_IDLE) settle();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                transformItems();
            }
        });
    }

    public void setItemTransformer(ItemTransformer transformer) {
        this.itemTransformer = transformer;
        transformItems();
    }

    /** The stand-in never scrolls by itself. */
    public void setAutoScrollEnabled(boolean enabled) {
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    public <VH extends ViewHolder> void addItemStateListener(OnPageItemListener<VH> listener) {
        itemListeners.add((OnPageItemListener<ViewHolder>) listener);
    }

    /** A new adapter keeps the pager on its current page (callers reattach one to rebind every page). */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null && currentItem != NO_POSITION) scrollToPosition(currentItem);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int position) {
        scrollToPosition(position);
        post(this::settle);
    }

    public void setCurrentItemSmooth(int position, boolean smooth) {
        if (smooth) smoothScrollToPosition(position); else setCurrentItem(position);
    }

    /** Reports the page that is centred now, when it differs from the last one. */
    private void settle() {
        View centred = getLayoutManager() == null ? null : snapHelper.findSnapView(getLayoutManager());
        int position = centred == null ? NO_POSITION : getChildAdapterPosition(centred);
        if (position == NO_POSITION || position == currentItem) return;
        ViewHolder old = currentItem == NO_POSITION ? null : findViewHolderForAdapterPosition(currentItem);
        int oldItem = currentItem;
        currentItem = position;
        for (OnPageItemListener<ViewHolder> l : itemListeners) {
            if (old != null) l.onItemHidden(old, oldItem);
            l.onItemShown(getChildViewHolder(centred), position);
        }
        for (ViewPager.OnPageChangeListener l : pageListeners) l.onPageSelected(position);
        transformItems();
    }

    private void transformItems() {
        if (itemTransformer == null) return;
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float width = Math.max(1, child.getWidth());
            itemTransformer.transformItem(child, ((child.getLeft() + child.getRight()) / 2f - centre) / width);
        }
    }
}
