/*
 * Builds a content row in code: author, title and description stacked vertically over a horizontal
 * strip of three action labels. updateContent rebinds text and visibility, so one instance can
 * show another content without new listeners. Every tap goes through report, which passes an
 * action code, an item and the last bound position to the ItemClickListener.
 */
package com.cybenex.content.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.R;
import com.cybenex.content.new_models.Content;

import callbacks.ItemClickListener;

/**
 * A content row of the feed: its author, title and description, and its actions. Tapping the row
 * reports action 0 (open), its author 16 (with the author's id), its comments 28 (shown when it
 * has comments), share 17 and share in chat 23, each with the content and its position.
 */
public class ContentView extends LinearLayout {

    public final TextView authorText;
    public final TextView titleText;
    public final TextView descriptionText;
    public final TextView commentsText;
    public final TextView shareText;
    public final TextView chatShareText;
    public ItemClickListener listener;
    public Content content;
    public int position;

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(32, 24, 32, 24);
        authorText = new TextView(context);
        // Reports the author's id rather than the content. The label is GONE whenever the content
        // has no author, so it can only be tapped when an author exists.
        authorText.setOnClickListener(v -> report(16, content.getAuthor().getId()));
        titleText = new TextView(context);
        titleText.setTypeface(null, Typeface.BOLD);
        descriptionText = new TextView(context);
        LinearLayout actions = new LinearLayout(context);
        commentsText = action(actions, R.string.comments, 28);
        shareText = action(actions, R.string.share_via, 17);
        chatShareText = action(actions, R.string.share_in_chat, 23);
        addView(authorText);
        addView(titleText);
        addView(descriptionText);
        addView(actions);
        // The whole row reports the content itself; taps on the child labels are handled by their
        // own listeners instead.
        setOnClickListener(v -> report(0, this.content));
    }

    private TextView action(LinearLayout actions, int text, int action) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(0, 16, 48, 0);
        // The lambda reads the content field at tap time, so after updateContent the same label
        // reports the newly bound content.
        view.setOnClickListener(v -> report(action, content));
        actions.addView(view);
        return view;
    }

    private void report(int action, Object item) {
        // Taps are dropped until setContent has supplied both a listener and a content, so a row
        // that was never bound reports nothing.
        if (listener != null && this.content != null) {
            listener.onItemClick(action, item, this.position);
        }
    }

    /**
     * setContent sets the listener and then binds; updateContent alone keeps whatever listener was
     * set before.
     */
    public void setContent(ItemClickListener listener, Content content, int position) {
        this.listener = listener;
        updateContent(content, position);
    }

    public void updateContent(Content content, int position) {
        this.content = content;
        this.position = position;
        authorText.setVisibility(content.getAuthor() == null ? View.GONE : View.VISIBLE);
        if (content.getAuthor() != null) {
            authorText.setText(content.getAuthor().getName());
        }
        titleText.setText(content.getTitle());
        descriptionText.setText(content.getDescription());
        // The description is hidden when it is null or empty, so an empty line takes no space.
        descriptionText.setVisibility(TextUtils.isEmpty(content.getDescription()) ? View.GONE : View.VISIBLE);
        // The comments action shows only for a non-null, non-empty comment list.
        commentsText.setVisibility(content.getComments() == null || content.getComments().isEmpty() ? View.GONE : View.VISIBLE);
    }
}
