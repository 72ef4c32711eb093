package com.cybenex.socialfeed.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.customview.UserProfileImageView;

/**
 * The channel row of the post composer: the channel's image (or its initials), its name, and a
 * "next" arrow that shows the channel can be changed.
 */
public class CustomSocialChannelView extends LinearLayout {

    private final UserProfileImageView ivIcon;
    private final TextView tvTitle;
    private final TextView tvNext;

    public CustomSocialChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int iconSize = Math.round(36 * getResources().getDisplayMetrics().density);
        ivIcon = new UserProfileImageView(context, null);
        addView(ivIcon, new LayoutParams(iconSize, iconSize));
        tvTitle = new TextView(context);
        tvTitle.setPadding(iconSize / 3, 0, iconSize / 3, 0);
        addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        tvNext = new TextView(context);
        tvNext.setText("\u203A");
        addView(tvNext, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /** The channel's image, or the initials of name when imageUrl is empty. */
    public void setChannelImage(String name, String imageUrl) {
        ivIcon.setVisibility(VISIBLE);
        ivIcon.setUserImage(name, imageUrl);
    }

    public void setNextButtonVisibility(int visibility) {
        tvNext.setVisibility(visibility);
    }

    public void setIvIconVisibility(int visibility) {
        ivIcon.setVisibility(visibility);
    }
}
