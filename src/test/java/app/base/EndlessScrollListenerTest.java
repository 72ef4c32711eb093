/*
 * Builds a 30-row list of 100-pixel rows in a 480 by 1000 view and drives an EndlessScrollListener
 * by hand. Each drag is signalled by calling onScrollStateChanged with DRAGGING, and scrollBy then
 * moves the list. The anonymous subclass counts onLoadMore calls and records the last top event,
 * so the tests can check when a page is requested and when the list is reported at or away from
 * the top. hasMore always returns true, so only the listener's own position and per-drag rules
 * decide whether a load happens.
 */
package app.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A list asks for its next page near the end, once per drag, and tells when it is back at the top. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EndlessScrollListenerTest {

    private RecyclerView list;
    private EndlessScrollListener listener;
    /**
     * loads counts onLoadMore calls; lastTopEvent holds "left" or "top", whichever callback ran
     * last, and stays null until one runs.
     */
    private int loads;
    private String lastTopEvent;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // A fixed 100 px height gives 30 rows 3000 px of content, and 10 rows fill the
                // 1000 px viewport, so the list scrolls at most 2000 px.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        listener = new EndlessScrollListener(layoutManager) {
            @Override
            public boolean hasMore() {
                return true;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }

            @Override
            public void onLeftTop() {
                lastTopEvent = "left";
            }

            @Override
            public void onReachedTop() {
                lastTopEvent = "top";
            }

            @Override
            public void onScrollDragging() {
            }

            @Override
            public void onScrollIdle() {
            }
        };
        list.addOnScrollListener(listener);
        activity.setContentView(list);
        // Measuring and laying out by hand gives the list a real size, so its rows exist before
        // scrollBy is called.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1000);
    }

    private void drag() {
        // Only the state change is sent, which lets the listener see a new drag start without a
        // real touch gesture.
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING);
    }

    @Test
    public void loadsMoreNearTheEndOncePerDrag() {
        drag();
        // 500 px down shows rows 5 to 14 of 30, still far from the end.
        list.scrollBy(0, 500);
        assertEquals("the middle of the list asks for nothing", 0, loads);

        // 1500 more px reaches the 2000 px limit with rows 20 to 29 in view. The further 100 px
        // cannot go past the end, and because it belongs to the same drag the count must stay at
        // 1.
        list.scrollBy(0, 1500);
        list.scrollBy(0, 100);
        assertEquals("the end asks once while the same drag goes on", 1, loads);

        // After a new drag the listener may ask again: 50 px up still leaves the last rows in
        // view, so the count reaches 2.
        drag();
        list.scrollBy(0, -50);
        assertEquals("a new drag at the end asks again", 2, loads);
    }

    @Test
    public void tellsWhetherTheListRestsAtTheTop() {
        drag();
        list.scrollBy(0, 300);
        // The top events are checked after IDLE, once the scroll has settled.
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("left", lastTopEvent);

        drag();
        // Scrolling back 300 px returns the list to offset 0, with the first row at the top.
        list.scrollBy(0, -300);
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("top", lastTopEvent);
    }
}
