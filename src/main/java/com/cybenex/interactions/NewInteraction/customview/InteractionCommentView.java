/*
 * A vertical layout holding one full-width text field with a comment hint; getComment reads the
 * entered text back.
 */
package com.cybenex.interactions.NewInteraction.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.helpers.StringIds;

/** The optional comment box under a question's answer. */
public class InteractionCommentView extends LinearLayout {
    private final EditText commentText;

    public InteractionCommentView(Context context) {
        this(context, null);
    }

    public InteractionCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        commentText = new EditText(context);
        commentText.setHint(StringIds.enter_comment);
        addView(commentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Surrounding whitespace is trimmed, so a comment of only spaces comes back as an empty
     * string.
     */
    public String getComment() {
        return commentText.getText().toString().trim();
    }
}
