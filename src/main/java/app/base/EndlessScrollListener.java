/*
 * Scroll listener for a RecyclerView that reports reaching or leaving the top, idle and dragging
 * states and scroll direction, and asks subclasses to load more when the end of the list comes
 * into view. gridLayoutManager, when assigned from outside, takes precedence in both callbacks;
 * otherwise the linearLayoutManager from the constructor is used. The scrolling flag links the two
 * callbacks: onScrollStateChanged arms it when a drag starts and onScrolled disarms it after one
 * onLoadMore.
 */
package app.base;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.util.Utilities;

import java.util.HashSet;
import java.util.Set;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public LinearLayoutManager linearLayoutManager;
    /**
     * Not set by the constructor; when non-null both callbacks use it instead of
     * linearLayoutManager.
     */
    public GridLayoutManager gridLayoutManager;
    public ScrollDirectionListener scrollDirectionListener;
    /**
     * Collects the last visible position after each scroll in linear mode only; grid scrolls add
     * nothing.
     */
    public Set<Integer> loadedPositions = new HashSet<>();

    public boolean scrolling;

    public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    public abstract boolean hasMore();

    public abstract void onLoadMore();

    public abstract void onLeftTop();

    public abstract void onReachedTop();

    public abstract void onScrollDragging();

    public abstract void onScrollIdle();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            scrolling = true;
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (gridLayoutManager!=null){
                if (gridLayoutManager.findFirstCompletelyVisibleItemPosition()==0)onReachedTop();
                else onLeftTop();
            }else {
                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) onReachedTop();
                else onLeftTop();
            }
            onScrollIdle();
        } else {
            onScrollDragging();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount;
        int totalItemCount;
        int firstVisibleItemPosition;
        if (gridLayoutManager != null) {
            // In grid mode, every scroll event reports leaving the top; reaching the top is
            // detected only when scrolling goes idle.
            onLeftTop();
            visibleItemCount = gridLayoutManager.getChildCount();
            totalItemCount = gridLayoutManager.getItemCount();
            firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();

        } else {
            if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) onReachedTop();
            else onLeftTop();
            visibleItemCount = linearLayoutManager.getChildCount();
            totalItemCount = linearLayoutManager.getItemCount();
            firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

            //LOCAL HOLDER OF LOADED ITEM POSITION
            loadedPositions.add(linearLayoutManager.findLastVisibleItemPosition());

        }

        if (hasMore()) {
            if (scrolling) {
                // Loads when the visible window reaches the end, e.g. 10 visible items starting at
                // position 40 of 50 gives 50 >= 50; clearing scrolling allows at most one load per
                // drag until the next drag starts.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                    onLoadMore();
                    scrolling = false;
                }
            }
        }

        try {
            if (scrollDirectionListener != null) {
                if (dy > 0)
                    scrollDirectionListener.onScrolledDown();
                else if (dy < 0)
                    scrollDirectionListener.onScrolledUp();
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }


    }

    //RETURN ITEM POSITION THAT HAS BEEN ALREADY LOAD
    public Set<Integer> getLoadedPositions() {
        return loadedPositions;
    }

    public void setScrollDirectionListener(ScrollDirectionListener scrollDirectionListener) {
        this.scrollDirectionListener = scrollDirectionListener;
    }
}
