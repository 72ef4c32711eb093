/*
 * Shows one image full screen from a URL passed by the caller, and closes when the user drags it
 * away. launch puts the URL in an extra, onCreate reads it before init builds the view, and init
 * loads the image through the shared ImageLoader. The image view is set up with the root layout,
 * and its drag listener ends the activity on dismiss.
 */
package com.cybenex.content.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProvider;

import app.comments.ApplicationStateViewModel;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import imaging.ImageLoader;
import com.cybenex.base.BaseActivity;
import com.cybenex.dragtodismiss.TouchImageViewWithDrag;

@SuppressWarnings("ALL")
public class SingleFullImageActivity extends BaseActivity<ApplicationStateViewModel> {
    public TouchImageViewWithDrag imageView;
    public String imageUrl;
    public RelativeLayout rootLayout;

    /**
     * Started with startActivity, so no result comes back to the caller.
     */
    public static void launch(Activity activity, String imageUrl) {
        Intent intent = new Intent(activity, SingleFullImageActivity.class);
        intent.putExtra("extra_image_url", imageUrl);
        activity.startActivity(intent);
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            imageUrl = getIntent().getStringExtra("extra_image_url");
        }
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_single_full_image;
    }

    private void init () throws Exception
    {
        imageView = findViewById(IdRes.ivImage);
        rootLayout = findViewById(IdRes.root);
        imageView.setupWithLayout(imageView, rootLayout);
        imageView.setDragListener(new TouchImageViewWithDrag.DragListener() {
            @Override
            public void onDragStart() {
            }

            // A completed drag-to-dismiss closes the viewer; the start of a drag needs no action.
            @Override
            public void onDismiss() {
                //finish the Activity
                finish();
            }
        });

        // With a null or empty URL nothing is loaded, and the view stays without an image.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().loadImage(imageView, imageUrl);
        }
    }


    @Override
    public void refreshData() {}

    @Override
    public void reconnectData() {
    }

    @Override
    public Class<ApplicationStateViewModel> getViewModelClass() {
        return ApplicationStateViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The URL must be read first because init loads it.
            readIntentExtras();
            init();
        } catch (Exception err) {
            logException(err);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void setLoadingState(boolean isLoading) {
    }
}
