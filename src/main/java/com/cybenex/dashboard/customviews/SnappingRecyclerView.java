/*
 * Horizontal RecyclerView with an optional LinearSnapHelper. While snapping is on, every time
 * scrolling comes to rest the helper finds the view nearest the centre, and that view goes to the
 * listener with its adapter position. Every attached child gets a click listener that scrolls it
 * to the centre by the distance the helper computes. Once that scroll settles, the tapped item is
 * reported as selected.
 */
package com.cybenex.dashboard.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal strip that, with snapping on, settles an item in its centre and reports it as the
 * selected one. Tapping an item snaps to it.
 */
public class SnappingRecyclerView extends RecyclerView {

    public interface OnViewSelectedListener {
        void onViewSelected(View selected, int position);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private OnViewSelectedListener listener;
    private boolean snapping;

    public SnappingRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public SnappingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only the idle state counts, so the report comes once, after the fling and snap
                // end, not on every scroll frame.
                if (snapping && newState == SCROLL_STATE_IDLE && getLayoutManager() != null) {
                    View centred = snapHelper.findSnapView(getLayoutManager());
                    // A child being removed can have NO_POSITION; such a view is skipped, not
                    // reported.
                    if (centred != null && listener != null && getChildAdapterPosition(centred) != NO_POSITION) {
                        listener.onViewSelected(centred, getChildAdapterPosition(centred));
                    }
                }
            }
        });
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // Set on every attach, after the adapter has bound the child, so it replaces any
                // click listener the adapter gave that child.
                view.setOnClickListener(v -> snapToView(v));
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    public void setSnappingEnabled(boolean enabled) {
        snapping = enabled;
        // Passing null detaches the helper, so with snapping off a scroll stops wherever it ends
        // and no selection is reported.
        snapHelper.attachToRecyclerView(enabled ? this : null);
    }

    public void setOnViewSelectedListener(OnViewSelectedListener listener) {
        this.listener = listener;
    }

    /** Scrolls the given child to the centre; a null child (not laid out yet) changes nothing. */
    public void snapToView(View view) {
        if (view == null || getLayoutManager() == null) return;
        // The helper returns the x and y offsets that would centre the view, or null when it
        // cannot compute them.
        int[] distance = snapHelper.calculateDistanceToFinalSnap(getLayoutManager(), view);
        if (distance != null) smoothScrollBy(distance[0], distance[1]);
    }

    public void snapToPosition(int position) {
        // Scrolls only until the item is in view; with snapping on, the helper and the idle check
        // above then act as they do after any other scroll.
        smoothScrollToPosition(position);
    }
}
