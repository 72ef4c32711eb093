/*
 * Defines a custom RelativeLayout that shows an anniversary card. It inflates its own layout, and
 * a MilestonePresenter created in loadData drives it through the MilestoneView callbacks setTitle
 * and bindUserList. Taps on the card container and user-change callbacks both call
 * presenter.openAnniversaries. loadData must therefore run first; before that the presenter is
 * null, and the resulting exception is caught and logged.
 */
package com.cybenex.dashboard.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callbacks.ContentListener;

import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.MilestoneData;
import com.cybenex.content.views.MilestoneUserView;
import com.cybenex.content.views.RecognizedUserView;
import com.cybenex.util.Utilities;

import contract.MilestoneView;

import presenter.MilestonePresenter;

import recognition.RecognitionDialog;

import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;

import ui.support.DebouncedClickListener;

public class AnniversaryView extends RelativeLayout implements MilestoneView, View.OnClickListener
        , RecognitionDialog.Listener {

    public View upperView;
    public View lowerView;

    public RelativeLayout anniversaryLayout;
    public TextView anniversaryText;
    public MilestoneUserView userList;
    public MilestonePresenter presenter;

    /**
     * Inflates view_anniversary with this view as the parent, so the children are attached here.
     * It then routes container taps through a DebouncedClickListener that wraps this view's
     * onClick.
     */
    private void initViews(Context context) throws Exception {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.view_anniversary, this);
        anniversaryLayout = view.findViewById(IdRes.rlAnniversary);
        anniversaryText = view.findViewById(IdRes.tvAnniversary);
        userList = view.findViewById(IdRes.rvVerticalUserList);
        upperView = view.findViewById(IdRes.upperView);
        lowerView = view.findViewById(IdRes.lowerView);
        anniversaryLayout.setOnClickListener(new DebouncedClickListener(this));
    }

    public AnniversaryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnniversaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor ends here. A failure during inflation is logged and swallowed, which
     * leaves the child view fields null.
     */
    public AnniversaryView(Context context, AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        try {
            initViews(context);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onUserChanged(int position, UserData userData) {
        try {
            presenter.openAnniversaries();
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void bindUserList(MilestoneData milestoneData) throws Exception {
        // Passes white as the color, the ANNIVERSARY type, this view as the listener, and both the
        // user list and the total user count from milestoneData.
        userList.setUsers(
                getContext().getResources().getColor(ColorRes.white),
                RecognizedUserView.Type.ANNIVERSARY, this,
                milestoneData.getUsers(), milestoneData.getUserCount()
        );

    }

    @Override
    public void setTitle(MilestoneData milestoneData) {
        // A null or empty title keeps whatever text the layout or an earlier call already set.
        if (!TextUtils.isEmpty(milestoneData.getTitle())) {
            anniversaryText.setText(milestoneData.getTitle());
        }
    }

    /**
     * Replaces any earlier presenter and then starts its load, so the click handlers always use
     * the latest content.
     */
    public void loadData(boolean allowSelection, Content milestoneData, ContentListener listener) throws Exception {
        presenter = new MilestonePresenter(allowSelection, this, listener, milestoneData);
        presenter.load();
    }

    @Override
    public void onClick(View view) {
        try {
            // Identity check: the card container is the only view that has this listener
            // registered.
            if (anniversaryLayout == view) {
                presenter.openAnniversaries();
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }
}
