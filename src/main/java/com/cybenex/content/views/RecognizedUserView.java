package com.cybenex.content.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.model.UserData;

import java.util.List;

import app.helpers.StyleableRes;
import recognition.RecognitionDialog;
import userlist.UserListAdapter2;

/**
 * A list of picked or recognized users, as a row or (scroll="vertical") a 4-column grid; each
 * can be removed where the view is deletable, which the listener hears of; a tap on one of a list that isn't deletable is a change.
 */
public class RecognizedUserView extends RecyclerView {

    /** The occasion a list of users is shown for. */
    public enum Type {
        BIRTHDAY, ANNIVERSARY
    }

    public int scrollMode;
    public boolean deletable;

    public RecognizedUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttr = context.obtainStyledAttributes(attrs, StyleableRes.RecognizedUserView);
        scrollMode = styledAttr.getInt(StyleableRes.RecognizedUserView_scroll, 2);
        deletable = styledAttr.getBoolean(StyleableRes.RecognizedUserView_isDeletable, false);
        styledAttr.recycle();
    }

    public void setUsers(List<UserData> users, RecognitionDialog.Listener listener) {
        setLayoutManager(scrollMode == OrientationHelper.VERTICAL ? new GridLayoutManager(getContext(), 4)
                : new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        UserListAdapter2 adapter = new UserListAdapter2(new UserListAdapter2.UserItemListener() {
            @Override
            public void onUserRemoved(int position, UserData user) {
                listener.onUserRemoved(position, user);
            }

            @Override
            public void onUserClicked(int position, UserData user) {
                if (!deletable) {
                    listener.onUserChanged(position, user);
                }
            }
        }, users);
        adapter.removable = deletable;
        setAdapter(adapter);
    }

    /** Shows users with no action on them (e.g. the members of a group being set up). */
    public void setRecognizedUserList(List<UserData> users) {
        setUsers(users, (position, userData) -> {
        });
    }
}
