package com.cybenex.socialfeed.mentions;

import android.text.style.ForegroundColorSpan;

/** Marks an @mention in a text (the read-more trimming drops the mentions past its cut). */
public class MentionSpan extends ForegroundColorSpan {

    public MentionSpan(int color) {
        super(color);
    }
}
