/*
 * Screen that asks for the notification permission. setupViews colours the buttons and image from
 * the theme and picks the title and subtitle based on whether the user skipped this screen before.
 * Allow requests the permission with request code 9, but only if it is not already held. A granted
 * result with notifications enabled opens the notification configuration screen, marked as part of
 * the flow, and closes this one. Skip saves the skipped flag and finishes, so the next visit shows
 * the "do not miss out" text.
 */
package com.cybenex.permission.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.cybenex.base.BaseActivity;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import locale.LocaleHelper;
import permissions.PermissionHelper;
import com.cybenex.R;
import ui.support.DebouncedClickListener;
import theme.ThemeUtils;
import app.base.InteractionViewModel;

public class NotificationPermissionActivityNew extends BaseActivity<InteractionViewModel> {
    public ImageView phoneImage;
    public TextView titleView, subtitleView, skipButton;
    public Button allowButton;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_notification_permission;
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
    public boolean shouldShowToast() {
        return false;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void reconnectData() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    /**
     * Receives clicks through the DebouncedClickListener wrappers set in setupViews. If the
     * permission is already held, Allow does nothing and the screen stays open.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnAllow) {
            if(!hasPermissions(this, PermissionHelper.NOTIFICATION_PERMISSIONS)) {
                requestPermissions2(PermissionHelper.NOTIFICATION_PERMISSIONS, 9);
            }
        } else if (view.getId() == R.id.tvSkip) {
            // The same preference key is read in setupViews, so skipping once changes the wording
            // shown on later visits.
            NewPreferenceHelper.putBoolean(this, "permission_flow_notification_skipped", true);
            finish();
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LocaleHelper.setLocale(this, NewPreferenceHelper.getSelectedLanguage(this));
        } catch (Exception e) {
            logException(e);
        }
        setupViews();
    }

    private void setupViews() {
        com.cybenex.util.Utilities.setUpStatusBarColor(this);
        phoneImage = findViewById(R.id.ivPhone);
        titleView = findViewById(R.id.tvTitle);
        subtitleView = findViewById(R.id.tvSubTitle);
        allowButton = findViewById(R.id.btnAllow);
        skipButton = findViewById(R.id.tvSkip);
        ThemeUtils.tintButton(allowButton, ThemeUtils.getPrimaryColor(this), ThemeUtils.getSecondaryColor(this));
        // When the theme's primary colour equals white, the skip text uses the secondary colour
        // instead of the primary.
        if (ThemeUtils.colorsMatch(ContextCompat.getColor(this, R.color.white), ThemeUtils.getPrimaryColor(this))){
            skipButton.setTextColor(ThemeUtils.getSecondaryColor(this));
        }else {
            skipButton.setTextColor(ThemeUtils.getPrimaryColor(this));
        }
        phoneImage.setColorFilter(ThemeUtils.getPrimaryColor(this));
        // Before the skip flag is set, the first-time "get notified" text is shown; after it is
        // set, the "do not miss out" text is shown.
        if (!NewPreferenceHelper.getBoolean(this, "permission_flow_notification_skipped")) {
            titleView.setText(getResources().getString(R.string.get_notified));
            subtitleView.setText(getResources().getString(R.string.get_notified_text));
        } else {
            titleView.setText(getResources().getString(R.string.do_not_miss_out));
            subtitleView.setText(getResources().getString(R.string.do_not_miss_out_text));
        }
        allowButton.setOnClickListener(new DebouncedClickListener(this));
        skipButton.setOnClickListener(new DebouncedClickListener(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code must match the 9 used in onClick. Notifications must also be enabled
        // for the app, since the runtime grant alone does not prove that. A denial or empty result
        // does nothing, so the screen stays open.
        if (requestCode == 9
                && grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            Bundle bundle = new Bundle();
            // The extra_is_from_flow flag tells the configuration screen it was opened from this
            // permission flow.
            bundle.putBoolean("extra_is_from_flow", true);
            AppContentActivity.launch(this, AppContentActivity.ScreenType.NOTIFICATION_CONFIGURATION, bundle);
            finish();
        }
    }
}
