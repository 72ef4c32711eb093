/*
 * Screen that shows the installed and latest versions and lets the user skip, open the store page,
 * or download a package and install it. Version details come from update data saved by the updater
 * service, and the screen finishes at once when none is saved. Static state in NewPreferenceHelper
 * ties the pieces together: isUpdateInProgress blocks prompts, skipping and a second download
 * while one runs, and the "is_app_update_in_foreground" preference tells the service whether to
 * close this screen. The update button either asks for storage permission, whose grant starts the
 * download on a network thread, or opens the store page.
 */
package com.cybenex.users.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;

import app.helpers.AppHelper;
import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import app.viewmodels.AppViewModel;

import com.cybenex.base.BaseActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.newmodels.AppUpdateData;
import com.cybenex.util.Utilities;

import androidx.core.content.ContextCompat;

import io.AppExecutors;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import permissions.PermissionHelper;

import theme.ThemeUtils;

import ui.support.DebouncedClickListener;

import locale.LocaleHelper;
import helpers.StorageHelper;

public class HEAppUpdateActivity extends BaseActivity<AppViewModel> implements View.OnClickListener {

    public Button updateButton;
    public TextView skipButton;
    public TextView updateLabel;
    public LinearLayout middleLayout;
    public ImageView gearImage;
    public RelativeLayout bottomLayout;
    public TextView latestVersionText;
    /**
     * Loaded in populateVersionInfo; onClick and the download thread read it, so they depend on
     * that load having found saved data.
     */
    public AppUpdateData updateData;

    public static void startUpdateScreen(Context context) throws Exception {
        // No screen is started while a download is flagged in progress.
        if (!NewPreferenceHelper.isUpdateInProgress) {
            Intent intent = new Intent(context, HEAppUpdateActivity.class);
            // NEW_TASK lets a non-activity context, such as the one the updater service passes,
            // start this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Unlike startUpdateScreen, this does not check isUpdateInProgress.
     */
    public static void startUpdateScreenAndKill(Context context) throws Exception {
        Intent intent = new Intent(context, HEAppUpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // onNewIntent finishes the screen when it sees "kill" equal to 1.
        bundle.putInt("kill", 1);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Reached only from the skip button when no download runs, and always ends by finishing the
     * screen.
     */
    private void exitUpdateScreen() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(10);
        for (ActivityManager.RunningTaskInfo rt : runningTaskInfoList) {
            int id = rt.id;
            int numActivities = rt.numActivities;
            String baseActivityClass = rt.baseActivity.getShortClassName();
            if (numActivities == 2 && baseActivityClass.equals(".activities.SplashScreen")) {
                if (NewPreferenceHelper.isSplashEnabled) {
                }
            }
        }
        finish();
    }

    private void init() throws Exception {
        updateButton = findViewById(IdRes.btnUpdate);
        skipButton = findViewById(IdRes.tvSkip);
        updateLabel = findViewById(IdRes.tvUpdateAvailableLabel);
        latestVersionText = findViewById(IdRes.tvLatestAvailableVersion);
        middleLayout = findViewById(IdRes.rlMiddle);
        gearImage = findViewById(IdRes.ivUpdateGear);
        bottomLayout = findViewById(IdRes.rlBottom);

        updateButton.setOnClickListener(new DebouncedClickListener(this));
        skipButton.setOnClickListener(new DebouncedClickListener(this));

        ThemeUtils.applyButtonColors(updateButton, ThemeUtils.getPrimaryColor(this), ThemeUtils.getSecondaryColor(this));
        // May call finish when no update data is saved; the rest of init still runs.
        populateVersionInfo();

        // Posted so it runs after layout, when bottomLayout and middleLayout report real heights
        // instead of zero.
        middleLayout.post(new Runnable() {
            @Override
            public void run() {
                int deviceWidth = Utilities.GetDeviceWidth(HEAppUpdateActivity.this);
                // The gear gets the height left after both layouts and a 10dp margin and is kept
                // square, capped at device width: screen 2000, layouts 600 and 400, margin 30
                // gives 970x970; a leftover of 1200 on a 1080-wide device gives 1080x1080.
                int height = Utilities.getHeight(HEAppUpdateActivity.this) -
                        (bottomLayout.getHeight() + middleLayout.getHeight() +
                                Utilities.dpToPx(10, getResources()));
                if (height <= deviceWidth) {
                    gearImage.getLayoutParams().height = height;
                    gearImage.getLayoutParams().width = height;
                } else {
                    gearImage.getLayoutParams().height = deviceWidth;
                    gearImage.getLayoutParams().width = deviceWidth;
                }
                gearImage.requestLayout();
            }
        });
    }

    private void populateVersionInfo() {
        try {
            // Installed build as bold "versionName-(versionCode)", rendered with Html.fromHtml as
            // the message's format argument.
            String version = "<b>" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "-(" +
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")</b>";
            updateLabel.setText(getString(StringIds.app_update_message, Html.fromHtml(version)));
            gearImage.setBackgroundColor(getToolbarBackgroundColor());
            updateData = NewPreferenceHelper.getSavedAppUpdateData();
            if (updateData != null) {
                // A forced update hides the skip button; otherwise it is shown again, since this
                // also runs from onNewIntent.
                if (updateData.getVersionInfo() != null && updateData.getVersionInfo().isForceUpdate()) {
                    skipButton.setVisibility(View.GONE);
                } else skipButton.setVisibility(View.VISIBLE);
                latestVersionText.setText(updateData.getVersionInfo().getVersionName() + "-(" + updateData.getVersionInfo().getLatestVersion() + ")");
            }else{
                // With nothing saved there is nothing to show, so the screen closes.
                finish();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info the message is shown without its version argument.
            updateLabel.setText(getString(StringIds.app_update_message));
            logException(e);
        } catch (Exception ex) {
            logException(ex);
        }
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_update_app;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void reconnectData() {

    }

    @Override
    public void setLoadingState(boolean loading) {

    }

    @Override
    public Class<AppViewModel> getViewModelClass() {
        return AppViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    private void setOnBackPressed() {
        // Back finishes the screen in every case, including forced updates and while a download
        // runs.
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    public final void startDownload(AppUpdateData updateData) {
        // Set before the background work is queued so skip taps, new prompts and repeated
        // permission grants are blocked at once.
        NewPreferenceHelper.isUpdateInProgress = true;
        // Grey text marks skip as unavailable; onClick ignores skip while the flag is set.
        skipButton.setTextColor(ContextCompat.getColor(this, ColorRes.gray_grid));
        AppExecutors.getInstance().getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                InputStream input = null;
                OutputStream output = null;
                try {
                    // Reads the field rather than the parameter; onPermissionGranted passes that
                    // same field.
                    URL url = new URL(HEAppUpdateActivity.this.updateData.getDownloadUrl());
                    URLConnection connection = url.openConnection();
                    // This connection supplies the content length; the bytes themselves are read
                    // through url.openStream below.
                    connection.connect();

                    String fileName = getBaseContext().getString(StringIds.app_name);
                    // this will be useful so that you can show a typical 0-100% progress bar
                    int fileLength = connection.getContentLength();

                    // download the file
                    input = new BufferedInputStream(url.openStream(), 8192);
                    output = new FileOutputStream(StorageHelper.createFile(StorageHelper.getBaseDir(HEAppUpdateActivity.this), true));
                    byte[] data = new byte[1024];
                    double total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                        total += count;
                        // Progress is capped at 99 inside the loop so the 100 state, which
                        // finishes the screen, comes only after all bytes are written: 512000 of
                        // 1024000 bytes gives 50.
                        updateDownloadText((int) Math.min(99, total / fileLength * 100.0), false, "");
                    }
                    output.flush();
                    output.close();
                    input.close();
                    // Success at 100 shows the completion text and finishes this screen; the
                    // install is posted separately to the main looper.
                    updateDownloadText(100, false, "");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before installing so the updater service can prompt again
                            // later.
                            NewPreferenceHelper.isUpdateInProgress = false;
                            AppHelper.installApk(HEAppUpdateActivity.this);
                        }
                    });
                } catch (Exception ex) {
                    Utilities.e("Error: ", ex.getMessage());
                    // Cleared on any failure so the user can start again; the button text and a
                    // toast appear only when the exception has a message.
                    NewPreferenceHelper.isUpdateInProgress = false;
                    if (!TextUtils.isEmpty(ex.getMessage())) {
                        updateDownloadText(100, true, getString(StringIds.update_capital));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(HEAppUpdateActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } finally {
                    try { if (output != null) output.close(); } catch (Exception ignored) { }
                    try { if (input != null) input.close(); } catch (Exception ignored) { }
                }
            }
        });

    }

    public final void updateDownloadText(int progress, boolean isFailed, String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Below 100 the button shows "downloading N %"; at 100 it shows the given text on
                // failure, or completes and closes on success.
                if (progress < 100) {
                    updateButton.setText(getString(StringIds.downloading) + " " + progress + " %");
                } else {
                    if (isFailed) {
                        updateButton.setText(text);
                    } else {
                        updateButton.setText(getString(StringIds.download_complete));
                        skipButton.setTextColor(ContextCompat.getColor(HEAppUpdateActivity.this, ColorRes.gray_common));
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            // Skip is ignored during a download; stamping lastPromptTime stops the service from
            // reopening the screen for promptIntervalMillis.
            if (v == skipButton) {
                if (!NewPreferenceHelper.isUpdateInProgress) {
                    AppUpdaterService.lastPromptTime = System.currentTimeMillis();
                    exitUpdateScreen();
                }
            } else if (v == updateButton) {
                // Stamped before the network check, so an offline tap still delays the next
                // prompt.
                AppUpdaterService.lastPromptTime = System.currentTimeMillis();
                if (LocaleHelper.isNetworkConnected(this)) {
                    // Packages that need storage go through the permission request, which ends in
                    // onPermissionGranted; others open the store page.
                    if (updateData.needsStoragePermission()) {
                        PermissionHelper.checkPermissions(this);
                    } else {
                        AppHelper.openAppStorePage(HEAppUpdateActivity.this);
                    }
                } else {
                    Toast.makeText(this, "" + getString(StringIds.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LocaleHelper.setLocale(this, NewPreferenceHelper.getSavedLanguage(this));
            setLayoutEnabled(false);
            init();
            setOnBackPressed();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The foreground flag is true after onStart and onNewIntent and false after onPause or
        // detach; the updater service reads it to decide whether to send the kill extra.
        NewPreferenceHelper.setBooleanPref(this, "is_app_update_in_foreground", false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            // getInt returns 0 when the key is absent, so only the value 1 from
            // startUpdateScreenAndKill closes the screen.
            int kill = intent.getExtras().getInt("kill");
            if (kill == 1) {
                finish();
                return;
            }
        }
        setIntent(intent);
        NewPreferenceHelper.setBooleanPref(this, "is_app_update_in_foreground", true);
        NewPreferenceHelper.appUpdateState = 1;
        // Labels are refreshed from saved data only when no download is running.
        if (!NewPreferenceHelper.isUpdateInProgress)
            populateVersionInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        NewPreferenceHelper.setBooleanPref(this, "is_app_update_in_foreground", false);
    }

    @Override
    public void onStart() {
        super.onStart();
        NewPreferenceHelper.setBooleanPref(this, "is_app_update_in_foreground", true);
        NewPreferenceHelper.appUpdateState = 1;
    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Only the storage grant starts a download, and only when none runs, so a repeated grant
        // does not start a second one.
        if (requestCode == PermissionHelper.REQUEST_STORAGE) {
            if (!NewPreferenceHelper.isUpdateInProgress) {
                Utilities.showDownloadToast(this);
                startDownload(updateData);
            }
        }
    }

    @Override
    public void onRetry() {

    }
}
