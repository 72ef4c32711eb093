/*
 * Checks LinkTouchMovement with a ClickableLinkSpan over the first word of a laid-out TextView. A
 * press on the link selects it and draws it in the pressed color, and a release on it clicks once.
 * A press that slides off the link, or starts beside it, never clicks. setUpText must run first in
 * each test, since touch and drawnColor read the view and span it builds.
 */
package app.text.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// A plain Application: these parts need no app start.
@Config(application = Application.class)
public class LinkTouchMovementTest {

    private int clicks;
    private TextView view;
    private ClickableLinkSpan span;

    private void setUpText() {
        view = new TextView(RuntimeEnvironment.getApplication());
        // The asserts expect blue when unselected and red while selected; the onClick override
        // only counts clicks.
        span = new ClickableLinkSpan(Color.BLUE, Color.RED, false) {
            @Override
            public void onClick(View widget) {
                clicks++;
            }
        };
        SpannableString text = new SpannableString("link rest");
        // The span covers indices 0 to 4, exactly the word link, leaving " rest" outside it.
        text.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);
        // Measuring and laying out at an exact 1000 by 200 gives the view a Layout, which touch
        // needs for getLineBaseline.
        view.setLayoutParams(new ViewGroup.LayoutParams(1000, 200));
        view.setMovementMethod(new LinkTouchMovement());
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 200);
    }

    // The link is the first word, so the line start is on it and the line end is past it.
    private boolean touch(int action, boolean onLink) {
        // Both x values stay within the 1000-pixel width, so the off-link touch still lands inside
        // the view, only past the text.
        float x = view.getTotalPaddingLeft() + (onLink ? 0 : 990);
        float y = view.getTotalPaddingTop() + view.getLayout().getLineBaseline(0) - 1;
        long now = SystemClock.uptimeMillis();
        // Every event gets the same down and event time; only the action and position matter to
        // these checks.
        return view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private int drawnColor() {
        TextPaint paint = new TextPaint();
        // A fresh paint each time means the returned color reflects only the span's current
        // selected state.
        span.updateDrawState(paint);
        return paint.getColor();
    }

    @Test
    public void tapOnLinkHighlightsWhilePressedThenClicks() {
        setUpText();
        assertTrue(touch(MotionEvent.ACTION_DOWN, true));
        assertTrue(span.selected);
        assertEquals(Color.RED, drawnColor());
        touch(MotionEvent.ACTION_UP, true);
        assertFalse(span.selected);
        assertEquals(Color.BLUE, drawnColor());
        assertEquals(1, clicks);
    }

    @Test
    public void pressThatLeavesTheLinkOrMissesItDoesNotClick() {
        setUpText();
        touch(MotionEvent.ACTION_DOWN, true);
        touch(MotionEvent.ACTION_MOVE, false);
        assertFalse(span.selected);
        // Coming back onto the link does not select it again, so the release clicks nothing.
        touch(MotionEvent.ACTION_MOVE, true);
        touch(MotionEvent.ACTION_UP, true);
        assertEquals(0, clicks);

        // A press beside the link is consumed without a click.
        assertTrue(touch(MotionEvent.ACTION_DOWN, false));
        touch(MotionEvent.ACTION_UP, false);
        assertEquals(0, clicks);
    }
}
