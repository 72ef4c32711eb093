package com.cybenex.socialfeed.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.cybenex.socialfeed.models.Translation;

import app.listeners.ExpandCallback;
import app.readmore.ReadMoreListener;

/**
 * Comment text that shows collapsed (a few lines, ending in "…") or expanded (whole). A tap on an
 * expanded text that can be translated asks the translate listener to switch between original and
 * translation; any other tap goes to the expand callback with the collapsed state. The
 * callbacks get the position given to the view (the view id, or the reply's index).
 */
public class TranslatedReadMoreTextView extends AppCompatTextView {

    public static final int COLLAPSED_LINES = 4;

    private ExpandCallback expandCallback;
    private ReadMoreListener translateListener;
    private int expandPosition;
    private int translatePosition;
    private boolean isReply;
    private boolean collapsed;
    private boolean translatable;
    private int commentId;
    private int parentId;
    private Translation translation;

    public TranslatedReadMoreTextView(Context context) {
        this(context, null);
    }

    public TranslatedReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (!collapsed && translatable && translateListener != null) {
                translateListener.onReadMoreClick(translatePosition, isReply);
            } else if (expandCallback != null) {
                expandCallback.onExpand(expandPosition, collapsed);
            }
        });
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getCommentId() {
        return commentId;
    }

    /** The parent comment's id and the reply's position, for the callbacks of a reply's text. */
    public void setParentAndPosition(int parentId, int position, boolean isReply) {
        this.parentId = parentId;
        this.expandPosition = position;
        this.translatePosition = position;
        this.isReply = isReply;
    }

    public int getParentId() {
        return parentId;
    }

    public void setExpandCallback(ExpandCallback callback, int position, boolean isReply) {
        this.expandCallback = callback;
        this.expandPosition = position;
        this.isReply = isReply;
    }

    public void setOnTranslateListener(ReadMoreListener listener, int position, boolean isReply) {
        this.translateListener = listener;
        this.translatePosition = position;
        this.isReply = isReply;
    }

    public void setTranslatable(boolean translatable) {
        this.translatable = translatable;
    }

    /** The translation of the text, if one was loaded; it is shown in place of the text while set. */
    public void setTranslation(Translation translation) {
        this.translation = translation;
        if (translation != null && !TextUtils.isEmpty(translation.getTranslatedText())) {
            setText(translation.getTranslatedText());
        }
    }

    public Translation getTranslation() {
        return translation;
    }

    public void setCollapsed(boolean collapsed) {
        if (collapsed) {
            collapse();
        } else {
            expand();
        }
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void showCollapsed() {
        collapse();
    }

    public void showExpanded() {
        expand();
    }

    public void collapse() {
        collapsed = true;
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void expand() {
        collapsed = false;
        setMaxLines(Integer.MAX_VALUE);
        setEllipsize(null);
    }

    public void setExpanded(boolean expanded) {
        setCollapsed(!expanded);
    }

    /** Shows or hides the translate action: a tap asks to switch the text only while it shows. */
    public void setTranslateVisibility(int visibility) {
        setTranslatable(visibility == VISIBLE);
    }

    /** The text shown is the translation, shown whole (as the comment screens show it). */
    public void showTranslation() {
        expand();
    }

    /** The text shown is the original, shown collapsed. */
    public void showOriginal() {
        collapse();
    }
}
