package com.cybenex.customview;

import android.content.Context;
import android.util.AttributeSet;

/** The picked user's picture (or initials) on the reportee screen of a survey. */
public class UserProfileImageViewOnSurvey extends UserProfileImageView {

    public UserProfileImageViewOnSurvey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
