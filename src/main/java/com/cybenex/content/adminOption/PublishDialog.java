/*
 * Shows a modal dialog with two buttons that ask whether to publish now or later, and reports the
 * choice to the hosting activity. The activity must implement PublishListener. onCreate sets the
 * content view, styles and sizes the window, then binds the buttons, in that order. A click
 * dismisses the dialog and calls onPublish with sendFlag and true for "now" or false for "later".
 */
package com.cybenex.content.adminOption;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import theme.ThemeUtils;
import ui.support.DebouncedClickListener;

public class PublishDialog extends Dialog implements View.OnClickListener {

    public Button publishLaterButton, publishNowButton;
    public PublishListener listener;
    public AppCompatActivity activity;
    public LinearLayoutManager layoutManager;
    public Boolean sendFlag = false;

    public PublishDialog(AppCompatActivity activity) throws Exception {
        super(activity);
        this.activity = activity;
    }


    //Returns the screen width in pixels
    public final int getScreenWidth() throws Exception {
        Point size = new Point();
        // Display.getSize fills the point with the display size in pixels, and only its x
        // component is used.
        this.activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }


    public final void initViews() throws Exception {

        TextView title = findViewById(IdRes.tvTitle);
        publishLaterButton = findViewById(IdRes.publishLater);
        publishNowButton = findViewById(IdRes.publishNow);
        layoutManager = new LinearLayoutManager(activity);

        // If the activity does not implement PublishListener, this cast throws before the click
        // handlers are attached. onCreate then prints the exception, and the buttons do nothing.
        listener = ((PublishListener)activity);
        publishLaterButton.setOnClickListener(new DebouncedClickListener(this));
        publishNowButton.setOnClickListener(new DebouncedClickListener(this));

        //setting theme colors for the buttons
        ThemeUtils.applyButtonColors(publishLaterButton, ThemeUtils.getButtonBackgroundColor(activity), ThemeUtils.getButtonTextColor(activity));
        ThemeUtils.applyButtonColors(publishNowButton, ThemeUtils.getButtonBackgroundColor(activity), ThemeUtils.getButtonTextColor(activity));


    }

    //Handle layout dimension
    public final void setupWindow() throws Exception {
        getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
        // The window is 100 px narrower than the screen, for example 1080 px gives 980 px, and its
        // height wraps the content.
        getWindow().setLayout(getScreenWidth() - 100, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void onClick(View v) {

        if (v == publishLaterButton) {
            // The dialog is dismissed before the callback runs, so the listener never sees it
            // still on screen.
            dismiss();
            listener.onPublish(sendFlag,false);
        }

        if (v == publishNowButton) {
            dismiss();
            listener.onPublish(sendFlag,true);
        }
    }
    public interface PublishListener {
        void onPublish(Boolean segments, Boolean isPublishNow);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(LayoutIds.postcontentdialogue);
            // Back presses and outside taps do not close the dialog, so only the two buttons can.
            setCancelable(false);
            // setContentView must run first, because initViews looks up the buttons with
            // findViewById.
            setupWindow();
            initViews();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
