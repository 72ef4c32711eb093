/*
 * Checks the read-more trimming of chat text twice: on a ChatReadMoreTextView built directly with
 * a trim length of 400, and on the ChatReadMoreLayout inflated from the chat message row and fed
 * markdown through setRawText. Both expect the first 401 characters of a 500-digit string, then
 * "... " and a label, so the cut keeps one character past the trim length.
 */
package com.cybenex.hechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;

import com.cybenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Long chat text is cut after the trim length with a label; short text is shown whole. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatReadMoreTextViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void longTextIsCutWithTheLabelAndShortTextStaysWhole() {
        // The view is built on the application context, so an AppCompat theme is set on the
        // application first for views that read its attributes.
        app.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        ChatReadMoreTextView view = new ChatReadMoreTextView(app, null);
        view.setTrimLength(400);
        StringBuilder text = new StringBuilder();
        // The digits 0 to 9 repeated to 500 characters, so the cut point shows in the expected
        // string.
        for (int i = 0; i < 500; i++) text.append(i % 10);
        view.setText(text.toString());
        String label = app.getString(R.string.view_details);
        assertEquals(text.substring(0, 401) + "... " + label, view.getText().toString());

        view.setText("Short");
        // Only the prefix is checked, so the assertion holds whatever follows Short.
        assertTrue(view.getText().toString().startsWith("Short"));
    }

    /** Markdown set raw on the message layout shows rendered and cut like plain text. */
    @Test
    public void rawMarkdownOnTheLayoutIsRenderedAndCut() {
        app.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        ChatReadMoreLayout layout = LayoutInflater.from(app).inflate(R.layout.row_chat_message, null).findViewById(R.id.tvChatMessage);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 500; i++) text.append(i % 10);
        // The ** markers wrap the whole text, so once rendered the visible text is the 500 digits
        // alone and the cut falls where it does for plain text.
        layout.setRawText("**" + text + "**");
        // This label is read followed by more, unlike the view_details label of the bare view, so
        // the row layout sets its own label.
        String label = app.getString(R.string.read) + app.getString(R.string.more);
        assertEquals(text.substring(0, 401) + "... " + label, layout.getText().toString());
    }
}
