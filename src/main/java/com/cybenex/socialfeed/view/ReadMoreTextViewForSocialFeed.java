package com.cybenex.socialfeed.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The read-more text of a social feed card (row_birthday's expandable_text); the milestone card
 * only shows or hides it.
 */
public class ReadMoreTextViewForSocialFeed extends AppCompatTextView {

    public ReadMoreTextViewForSocialFeed(Context context) {
        super(context);
    }

    public ReadMoreTextViewForSocialFeed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
