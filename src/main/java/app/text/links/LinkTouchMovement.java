/*
 * Handles touches on link text, highlighting the ClickableLinkSpan under the finger while it is
 * pressed. ACTION_DOWN records that span and selects its text, and moving onto other text drops
 * it. Any other action, such as a release, first passes the event to LinkMovementMethod if a span
 * is still held, and then clears the state. Every event is reported as consumed.
 */
package app.text.links;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovement extends LinkMovementMethod {

    public ClickableLinkSpan currentSpan;

    public final ClickableLinkSpan findClickableSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts the touch point into layout coordinates by removing the padding and adding the
        // scroll, then returns the first ClickableLinkSpan at that character offset, or null.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        ClickableLinkSpan[] link = buffer.getSpans(off, off, ClickableLinkSpan.class);
        return link.length > 0 ? link[0] : null;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            currentSpan = findClickableSpan(widget, buffer, event);
            if (currentSpan != null) {
                currentSpan.setSelected(true);
                Selection.setSelection(buffer, buffer.getSpanStart(currentSpan), buffer.getSpanEnd(currentSpan));
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            ClickableLinkSpan newSpan = findClickableSpan(widget, buffer, event);
            // Moving off the span cancels the press, so a later release does not click it; moving
            // within the same span keeps it.
            if (currentSpan != null && newSpan != currentSpan) {
                currentSpan.setSelected(false);
                currentSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            // Any other action ends the press
            if (currentSpan != null) {
                currentSpan.setSelected(false);
                super.onTouchEvent(widget, buffer, event);
            }
            currentSpan = null;
            Selection.removeSelection(buffer);
        }
        return true;
    }
}
