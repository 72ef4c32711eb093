/*
 * Shows the user groups as a horizontally scrolling row of buttons in list order; tapping one
 * passes its index and the group to the callback's onAttributeRemoved. The row itself only changes
 * when setUserGroups runs again.
 */
package com.cybenex.settings.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.List;

import adapters.AttributeCallbacks;

/** The selected user groups in a row; tapping one removes it from the selection. */
public class HorizontalUserGroupListView extends HorizontalScrollView {
    private final LinearLayout row;

    public HorizontalUserGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setUserGroups(List<UserProfileAttribute> userGroups, AttributeCallbacks.Callback callback) {
        // Clearing first makes each call replace the row rather than append to it.
        row.removeAllViews();
        for (int i = 0; i < userGroups.size(); i++) {
            // The index is captured when the row is built and refers to the list passed in that
            // call.
            final int position = i;
            final UserProfileAttribute group = userGroups.get(i);
            Button chip = new Button(getContext());
            chip.setAllCaps(false);
            chip.setText(group.getName());
            chip.setOnClickListener(v -> callback.onAttributeRemoved(position, group));
            row.addView(chip);
        }
    }
}
