/*
 * Draws one reusable header view over a RecyclerView in onDrawOver and records where it was drawn.
 * The header is chosen through the callback from the adapter position of the first child. An item
 * touch listener uses those recorded bounds to consume touches on the header and, on release,
 * clicks the innermost clickable view under the finger. Drawing and touch handling share
 * headerView, headerBounds and headerShown, so the header takes touches only after a draw has
 * shown it. The constructor registers the touch listener but does not add the decoration to the
 * list.
 */
package decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the section header of the topmost visible row drawn at the top of a RecyclerView. The
 * next header pushes it up as it scrolls in. Taps on the drawn header reach the header's own
 * clickable views. The touch handling is removed when owner is destroyed.
 */
public class StickyHeaders extends RecyclerView.ItemDecoration {

    /** Supplied by the adapter: which rows are headers and how a header looks. */
    public interface StickyHeaderCallback {

        boolean isStickyHeader(int position);

        /**
         * Maps any row to the position of the header row of its section.
         */
        int getHeaderPositionForItem(int itemPosition);

        /**
         * Gives the layout for that header. A layout different from the last one makes the
         * decoration inflate a new view.
         */
        int getHeaderLayoutResId(int itemPosition);

        /**
         * Called on every draw, before measuring, to fill the shared header view for this
         * position.
         */
        void setupStickyHeader(View headerView, int headerPosition);
    }

    private final StickyHeaderCallback callback;
    /**
     * A single header view reused across draws. It is never attached to the RecyclerView; it is
     * only measured, laid out and drawn by hand.
     */
    private View headerView;
    private int headerLayoutResId;
    /**
     * Where the header was last drawn, in RecyclerView coordinates. It is meaningful only while
     * headerShown is true.
     */
    private final Rect headerBounds = new Rect();
    private boolean headerShown;

    public StickyHeaders(RecyclerView recyclerView, StickyHeaderCallback callback, LifecycleOwner owner) {
        this.callback = callback;
        RecyclerView.OnItemTouchListener touchListener = new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Touches outside the drawn header reach the list as usual.
                if (!headerShown || !headerBounds.contains((int) e.getX(), (int) e.getY())) {
                    return false;
                }
                // Only the release triggers a click. Down and move events are still consumed, so
                // the row beneath neither scrolls nor gets clicked.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    // Converts the touch to header coordinates. For example, a tap at y 10 with
                    // the header shifted to top -20 becomes y 30 inside the header.
                    View target = findClickable(headerView, (int) e.getX() - headerBounds.left, (int) e.getY() - headerBounds.top);
                    if (target != null) {
                        target.performClick();
                    }
                }
                return true;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Once a down event on the header is intercepted, the rest of the gesture,
                // including ACTION_UP, arrives here. It then goes through the same bounds check
                // and click.
                onInterceptTouchEvent(rv, e);
            }
        };
        recyclerView.addOnItemTouchListener(touchListener);
        owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner source) {
                recyclerView.removeOnItemTouchListener(touchListener);
            }
        });
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        // Cleared first so that every early return leaves touches going to the list.
        headerShown = false;
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }
        int topPosition = parent.getChildAdapterPosition(topChild);
        if (topPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPosition = callback.getHeaderPositionForItem(topPosition);
        // Nothing is drawn when the mapped position is not a header row.
        if (!callback.isStickyHeader(headerPosition)) {
            return;
        }
        View header = headerFor(parent, headerPosition);
        int offset = 0;
        // Finds the row that spans the header's bottom edge; the header is laid out at y 0, so
        // that edge is at its height.
        View contact = childBelow(parent, header.getBottom());
        if (contact != null) {
            int contactPosition = parent.getChildAdapterPosition(contact);
            if (contactPosition != RecyclerView.NO_POSITION && contactPosition != headerPosition
                    && callback.isStickyHeader(contactPosition)) {
                // When that row is the next section's header, the sticky header moves up so its
                // bottom meets that row's top. For example, height 48 and a next-header top of 30
                // give an offset of -18.
                offset = contact.getTop() - header.getHeight();
            }
        }
        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
        // Recorded after drawing, so the touch listener tests exactly the shifted area.
        headerBounds.set(0, offset, header.getWidth(), offset + header.getHeight());
        headerShown = true;
    }

    private View headerFor(RecyclerView parent, int headerPosition) {
        int layoutResId = callback.getHeaderLayoutResId(headerPosition);
        // Inflates only on first use or when the layout changes; otherwise the same view is
        // rebound.
        if (headerView == null || layoutResId != headerLayoutResId) {
            headerView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            headerLayoutResId = layoutResId;
        }
        headerView.setVisibility(View.VISIBLE);
        callback.setupStickyHeader(headerView, headerPosition);
        // The width is the list's exact width and the height is unbounded. The list's padding is
        // passed in as used space, the way a ViewGroup measures a child.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), headerView.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), headerView.getLayoutParams().height);
        headerView.measure(childWidth, childHeight);
        // Laid out at the origin; the canvas translate in onDrawOver places it.
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        return headerView;
    }

    private static View childBelow(RecyclerView parent, int y) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A half-open test: a row whose top is exactly y matches, but one whose bottom is
            // exactly y does not.
            if (child.getBottom() > y && child.getTop() <= y) {
                return child;
            }
        }
        return null;
    }

    /** The innermost clickable view of root under (x, y), in root's coordinates. */
    private static View findClickable(View root, int x, int y) {
        if (root == null || root.getVisibility() != View.VISIBLE
                || x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
            return null;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Children are searched from last to first, which is the topmost drawn first, so among
            // overlapping views the one on top wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                View found = findClickable(child, x - child.getLeft(), y - child.getTop());
                if (found != null) {
                    return found;
                }
            }
        }
        // A view that is not clickable and has no clickable child gives null, and the tap is then
        // only consumed.
        return root.isClickable() ? root : null;
    }
}
