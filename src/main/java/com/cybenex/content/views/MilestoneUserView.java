/*
 * Rebuilds a horizontal row of tappable avatars on each setUsers call. It shows at most
 * MAX_AVATARS users and then a "+N" label for the rest of count, where count is the total and may
 * exceed the list's size.
 */
package com.cybenex.content.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.base.model.UserData;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.util.Utilities;

import java.util.List;

import recognition.RecognitionDialog;

/**
 * The people of a birthday or anniversary card: their avatars in a row (at most five) and the
 * count of the others; tapping one tells the listener.
 */
public class MilestoneUserView extends LinearLayout {

    public static final int MAX_AVATARS = 5;

    public MilestoneUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setUsers(int textColor, RecognizedUserView.Type type, RecognitionDialog.Listener listener, List<UserData> users, int count) {
        // Clears the previous avatars so that repeated calls replace the row instead of adding to
        // it.
        removeAllViews();
        int size = (int) Utilities.dpToPx(36, getResources());
        // For a null list this gives 0, so only the "+count" label can appear.
        int shown = users == null ? 0 : Math.min(users.size(), MAX_AVATARS);
        for (int i = 0; i < shown; i++) {
            // The index is copied into a final local so that each avatar's click lambda reports
            // its own position.
            final int position = i;
            final UserData user = users.get(i);
            UserProfileImageView avatar = new UserProfileImageView(getContext(), null);
            avatar.setUserImage(Utilities.getName(user.getFirstName(), user.getLastName()), user.getProfileImage());
            avatar.setOnClickListener(v -> listener.onUserChanged(position, user));
            addView(avatar, new LayoutParams(size, size));
        }
        // For example, with 8 users and a count of 12, five avatars show and the label reads "+7";
        // when count is not above shown, no label is added.
        if (count > shown) {
            TextView more = new TextView(getContext());
            more.setText("+" + (count - shown));
            more.setTextColor(textColor);
            addView(more);
        }
    }
}
