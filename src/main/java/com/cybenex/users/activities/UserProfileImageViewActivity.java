/*
 * Shows one image, given by URL in the "extra_image_url" extra, in a zoomable view that can be
 * dragged away to close. onCreate applies the saved language, reads the URL, wires the views and
 * then loads the image, so both the URL and imageView exist before loadImage runs. A drag
 * dismissal ends with supportFinishAfterTransition, so the shared-element transition named by the
 * transition string can run back. The close button and the back press just finish.
 */
package com.cybenex.users.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.base.InteractionViewModel;
import app.helpers.DrawableRes;
import app.helpers.LayoutIds;
import app.helpers.IdRes;

import com.cybenex.base.BaseActivity;
import com.cybenex.dragtodismiss.TouchImageViewWithDrag;
import com.cybenex.preferences.NewPreferenceHelper;

import imaging.ImageLoader;

import locale.LocaleHelper;

import app.helpers.StringIds;

public class UserProfileImageViewActivity extends BaseActivity<InteractionViewModel> {

    public TouchImageViewWithDrag imageView;
    public Button closeButton;

    public String imageUrl;

    private void readImageUrl() {
        if (getIntent() != null) {
            imageUrl = getIntent().getStringExtra("extra_image_url");
        }
    }

    private void setupViews() {
        View root = findViewById(IdRes.root);

        imageView = findViewById(IdRes.imageView);
        imageView.setupWithLayout(imageView, root);
        imageView.setTransitionName(getResources().getString(StringIds.transition));

        imageView.setDragListener(new TouchImageViewWithDrag.DragListener() {
            @Override
            public void onDragStart() {
            }

            @Override
            public void onDismiss() {
                // Reached only through the drag listener; the close button and back press finish
                // without the transition.
                supportFinishAfterTransition();
            }
        });

        closeButton = findViewById(IdRes.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setOnBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event
                finish();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_user_profile_image_view;
    }

    @Override
    public Class getViewModelClass() {
        return InteractionViewModel.class;
    }


    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void refreshData() {
    }

    @Override
    public void reconnectData() {
    }

    @Override
    public boolean shouldShowToast() {
        return true;
    }

    public void loadImage() {
        // An empty or missing URL skips loading and leaves the view as laid out; otherwise the
        // loader gets the placeholder drawable along with the URL.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().loadImage(this, imageUrl, imageView, DrawableRes.ic_content_placeholder);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            LocaleHelper.setLanguageConfig(this, NewPreferenceHelper.getLanguage(this));
        } catch (Exception e) {
            logException(e);
        }
        setLayoutEnabled(false);
        // The URL is read and the views are set up before loadImage, since it uses both imageUrl
        // and imageView.
        readImageUrl();
        setupViews();
        loadImage();

        setOnBackPressed();
    }
}
