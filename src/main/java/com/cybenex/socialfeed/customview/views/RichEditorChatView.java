package com.cybenex.socialfeed.customview.views;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

/**
 * The caption editor of the media and document caption screens: a {@link RichEditText} (id
 * etComment) under its mention suggestion list. The screen delivers the people found for the
 * query being typed; picking one puts the mention in and tells the MentionUserListener.
 */
public class RichEditorChatView extends MentionEditorLayout {

    /** Told when a mention was put into the caption. */
    public interface MentionUserListener {
        void onMentionChanged();
    }

    private MentionUserListener mentionUserListener;

    public RichEditorChatView(Context context) {
        this(context, null);
    }

    public RichEditorChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(etComment, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMentionInserted() {
        if (mentionUserListener != null) {
            mentionUserListener.onMentionChanged();
        }
    }

    /** The same padding on all four sides of the text. */
    public void setPadding(int padding) {
        etComment.setPadding(padding, padding, padding, padding);
    }

    public void setTextColor(int color) {
        etComment.setTextColor(color);
    }

    public void setTextHintColor(int color) {
        etComment.setHintTextColor(color);
    }

    public void setMaxLines(int maxLines) {
        etComment.setMaxLines(maxLines);
    }

    public void setMaxLength(int maxLength) {
        etComment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setImeOption(int imeOptions) {
        etComment.setImeOptions(imeOptions);
    }

    public void setHint(String hint) {
        etComment.setHint(hint);
    }

    public void setMentionUserListener(MentionUserListener listener) {
        mentionUserListener = listener;
    }
}
