package com.cybenex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cybenex.base.model.UserData;

/**
 * The chips of the users tagged in a post (each chip view tagged with its user). Chips can be
 * removed one by one or all at once, and switched off as a whole.
 */
public class ChipsViewNew extends LinearLayout {

    /** A chip was tapped: its user and position. */
    public interface OnTagSelectListener {
        void onChipClicked(UserData user, int position);
    }

    /** A chip's user is to be taken off: the user and its position in the tagged list. */
    public interface OnTagDeleteListener {
        void onUserInserted(UserData user, int position);
    }

    private OnTagSelectListener onTagSelectListener;
    private OnTagDeleteListener onTagDeleteListener;

    public ChipsViewNew(Context context) {
        super(context);
    }

    public ChipsViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        this.onTagSelectListener = listener;
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        this.onTagDeleteListener = listener;
    }

    public void setChipsEnabled(boolean enabled) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    /** Removes the chip of this user (matched by id). */
    public void removeChip(UserData user) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            Object tag = getChildAt(i).getTag();
            if (tag instanceof UserData && user != null && ((UserData) tag).getId() == user.getId()) {
                removeViewAt(i);
            }
        }
    }

    public void clear() {
        removeAllViews();
    }
}
