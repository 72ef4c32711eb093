/*
 * Builds the comment and reply composer in code and stacks these children under the base layout's
 * own children, in this order: a hidden progress bar, the hidden admin switch row and its divider,
 * the hidden GIF preview, the hidden photo list, the input row with the text box and the camera,
 * GIF and send icons, a hidden character count and the hidden update/cancel row. No click handling
 * is set up here. The host screen gets the child views through the getters, then wires them and
 * shows them itself. A text watcher keeps the count current. The send icon starts disabled until
 * the host calls setSendActive(true).
 */
package com.cybenex.socialfeed.customview.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.socialfeed.view.GiphyMediaView;

import app.helpers.ColorRes;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.StringIds;

/**
 * The comment and reply composer: a {@link RichEditText} with its mention suggestion list, the
 * "comment as admin" switch, the selected GIF and photos, the camera, GIF and send buttons, a
 * character count and (for editing) update/cancel buttons. The screen hosting it wires the
 * buttons; the view shows the suggestions the screen delivers for the query being typed.
 */
public class RichEditorCommentReplyView extends MentionEditorLayout {

    /** Longest comment the count allows. */
    public static final int MAX_LENGTH = 1000;

    /**
     * Each child view is created once in the constructor and kept final, so every getter returns
     * the same instance that the layout holds.
     */
    private final ProgressBar progressBar;
    private final RelativeLayout relCommentAsAdmin;
    private final SwitchCompat switchAdmin;
    private final View viewDividerAdmin;
    private final RelativeLayout rlGphSelected;
    private final GiphyMediaView gphSelectedMediaView;
    private final ImageView ivDeleteGph;
    private final RecyclerView rvMorePhotos;
    private final ImageView ivCamera;
    private final ImageView ivGif;
    private final FrameLayout ivSendFrame;
    private final ImageView ivSend;
    private final TextView tvCount;
    private final LinearLayout llBottomButtons;
    private final TextView tvCancelComment;
    private final TextView tvUpdateComment;

    /**
     * Read by setSendActive, which forces the send icon visible only while this is true; when it
     * is false the whole frame is gone anyway.
     */
    private boolean mShowSendButton = true;

    public RichEditorCommentReplyView(Context context) {
        this(context, null);
    }

    public RichEditorCommentReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One padding value, reused for the side insets of the admin row, the input row and the
        // count.
        int padding = dp(8);

        progressBar = new ProgressBar(context);
        progressBar.setId(IdRes.commentPb);
        // Starts hidden, like the admin row, the divider, the GIF preview, the photo list, the
        // count and the edit buttons; only the input row is visible from the start.
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        relCommentAsAdmin = new RelativeLayout(context);
        relCommentAsAdmin.setPadding(padding, 0, padding, 0);
        TextView adminLabel = new TextView(context);
        adminLabel.setText(StringIds.admin);
        // The label is centred vertically and the switch is pinned to the end edge, so the two sit
        // on opposite sides of one row.
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relCommentAsAdmin.addView(adminLabel, labelParams);
        switchAdmin = new SwitchCompat(context);
        RelativeLayout.LayoutParams switchParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        relCommentAsAdmin.addView(switchAdmin, switchParams);
        relCommentAsAdmin.setVisibility(GONE);
        addView(relCommentAsAdmin, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewDividerAdmin = new View(context);
        viewDividerAdmin.setBackgroundColor(getResources().getColor(ColorRes.text_color_medium_dark_grey));
        viewDividerAdmin.setVisibility(GONE);
        // The divider height is given as a raw 1, not passed through the same helper as the other
        // sizes.
        addView(viewDividerAdmin, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        rlGphSelected = new RelativeLayout(context);
        gphSelectedMediaView = new GiphyMediaView(context);
        rlGphSelected.addView(gphSelectedMediaView, new RelativeLayout.LayoutParams(dp(120), dp(120)));
        ivDeleteGph = new ImageView(context);
        ivDeleteGph.setImageResource(DrawableRes.ic_close);
        ivDeleteGph.setContentDescription(context.getString(StringIds.cancel));
        // Added after the GIF view with no placement rules, so the close icon sits at the
        // preview's top-left corner and is drawn over it.
        rlGphSelected.addView(ivDeleteGph, new RelativeLayout.LayoutParams(dp(24), dp(24)));
        rlGphSelected.setVisibility(GONE);
        addView(rlGphSelected, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rvMorePhotos = new RecyclerView(context);
        rvMorePhotos.setVisibility(GONE);
        addView(rvMorePhotos, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setPadding(padding, 0, padding, 0);
        etComment.setHint(StringIds.enter_comment);
        etComment.setMaxLines(5);
        // A width of 0 with weight 1 lets the text box take all the width that the fixed-size
        // icons leave in the row.
        inputRow.addView(etComment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        ivCamera = icon(android.R.drawable.ic_menu_camera);
        inputRow.addView(ivCamera, new LayoutParams(dp(36), dp(36)));
        ivGif = icon(DrawableRes.ic_gif_icon);
        inputRow.addView(ivGif, new LayoutParams(dp(36), dp(36)));
        // The send icon sits inside a frame, so setmShowSendButton can hide the frame while
        // setSendActive changes the icon inside it.
        ivSendFrame = new FrameLayout(context);
        ivSend = icon(android.R.drawable.ic_menu_send);
        ivSend.setContentDescription(context.getString(StringIds.comment));
        ivSendFrame.addView(ivSend, new FrameLayout.LayoutParams(dp(36), dp(36)));
        inputRow.addView(ivSendFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Right-aligned under the input row; it stays hidden unless the host shows it.
        tvCount = new TextView(context);
        tvCount.setGravity(Gravity.END);
        tvCount.setPadding(padding, 0, padding, 0);
        tvCount.setVisibility(GONE);
        addView(tvCount, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        llBottomButtons = new LinearLayout(context);
        llBottomButtons.setOrientation(HORIZONTAL);
        llBottomButtons.setGravity(Gravity.END);
        tvCancelComment = button(StringIds.cancel);
        llBottomButtons.addView(tvCancelComment);
        tvUpdateComment = button(StringIds.update_capital);
        llBottomButtons.addView(tvUpdateComment);
        llBottomButtons.setVisibility(GONE);
        addView(llBottomButtons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Only afterTextChanged does any work; the other two callbacks are required by the
        // TextWatcher interface.
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rewrites the count after every edit, including text inserted by code. For
                // example, 12 characters give "12/1000".
                tvCount.setText(s.length() + "/" + MAX_LENGTH);
            }
        });
        // Runs last, after ivSend exists, so the composer opens with the send icon disabled and at
        // 40% opacity.
        setSendActive(false);
    }

    /**
     * Every toolbar icon is made here: the drawable is centred and shrunk to fit inside 6 units of
     * padding on each side of the square its caller gives it.
     */
    private ImageView icon(int drawable) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(drawable);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setPadding(dp(6), dp(6), dp(6), dp(6));
        return view;
    }

    /**
     * Makes the text buttons of the edit row: upper-cased, padded and blue. They are added with
     * the row's default layout parameters.
     */
    private TextView button(int text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setAllCaps(true);
        view.setPadding(dp(16), dp(12), dp(16), dp(12));
        view.setTextColor(getResources().getColor(ColorRes.blue));
        return view;
    }

    /** Whether the send button (rather than the bottom update/cancel buttons) is offered. */
    public void setmShowSendButton(boolean show) {
        // Only the frame's visibility changes; the icon's enabled state and alpha stay as they
        // were.
        mShowSendButton = show;
        ivSendFrame.setVisibility(show ? VISIBLE : GONE);
    }

    /** Enables the send button, full colour when it can send and dimmed when it can't. */
    public void setSendActive(boolean active) {
        // Enabled state and alpha are updated even while the frame is hidden, so they are already
        // right when the frame is shown again.
        ivSend.setEnabled(active);
        ivSend.setAlpha(active ? 1f : 0.4f);
        // The icon is only ever made visible here, never hidden; hiding goes through the frame.
        if (mShowSendButton) {
            ivSend.setVisibility(VISIBLE);
        }
    }

    /**
     * These getters hand the host the child views it wires. The view keeps no click listeners of
     * its own.
     */
    public ImageView getIvCamera() {
        return ivCamera;
    }

    public ImageView getIvGif() {
        return ivGif;
    }

    public ImageView getIvSend() {
        return ivSend;
    }

    public FrameLayout getIvSendFrame() {
        return ivSendFrame;
    }

    public ImageView getIvDeleteGph() {
        return ivDeleteGph;
    }

    public RelativeLayout getRlGphSelected() {
        return rlGphSelected;
    }

    public GiphyMediaView getGphSelectedMediaView() {
        return gphSelectedMediaView;
    }

    public RecyclerView getRvMorePhotos() {
        return rvMorePhotos;
    }

    public SwitchCompat getSwitch_admin() {
        return switchAdmin;
    }

    public RelativeLayout getRel_comment_as_admin() {
        return relCommentAsAdmin;
    }

    public View getView_divider_admin() {
        return viewDividerAdmin;
    }

    public TextView getTvCount() {
        return tvCount;
    }

    public LinearLayout getLlBottomButtons() {
        return llBottomButtons;
    }

    public TextView getTvCancelComment() {
        return tvCancelComment;
    }

    public TextView getTvUpdateComment() {
        return tvUpdateComment;
    }
}
