/*
 * Background job that fetches update details for the tenant held in NewPreferenceHelper and
 * decides whether to open the update screen. Work queued through enqueue reaches onHandleWork,
 * which skips the request while a download is flagged in progress. requestUpdateInfo fetches on an
 * IO thread, extractUpdateData turns an unsuccessful response into an error, and updateObserver
 * handles the result on the main thread. The static lastPromptTime is also stamped by the update
 * screen, so prompts are throttled across job instances.
 */
package com.cybenex.users.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import app.upload.ApiService;

import com.cybenex.base.BaseModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.newmodels.AppUpdateData;
import com.cybenex.util.Utilities;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

public class AppUpdaterService extends JobIntentService {
    /**
     * Static, so it survives from one job instance to the next; zero means no prompt has been
     * recorded, so the first interval check passes.
     */
    public static long lastPromptTime = 0L;

    // Enqueue a new work item
    public static void enqueue(Context context, Intent intent) {
        enqueueWork(context, AppUpdaterService.class, 147, intent);
    }

    /**
     * Minimum gap of 10 * 1000 ms between prompts; a skip stamped at 100000 blocks prompts until
     * after 110000.
     */
    public long promptIntervalMillis = 10 * 1000;

    @Override
    public void onHandleWork(Intent intent) {
        try {
            if (!NewPreferenceHelper.isUpdateInProgress)
                requestUpdateInfo();
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    public final void requestUpdateInfo() throws Exception {

        if (TextUtils.isEmpty(NewPreferenceHelper.tenantSubdomain))
            return;
        // The mapping runs on the IO scheduler with the request; the observer runs on the main
        // thread so it can start activities.
        ApiService.getInstance().getAppUpdateDetails(NewPreferenceHelper.tenantSubdomain)
                .map(this::extractUpdateData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updateObserver);

    }

    public final AppUpdateData extractUpdateData(BaseModel<AppUpdateData> response) throws Exception {
        // Throwing here sends a failed response to onError instead of onNext.
        if (!response.isSuccess())
            throw new Exception();

        return response.getData();
    }

    public Observer<AppUpdateData> updateObserver = new Observer<AppUpdateData>() {
        @Override
        public void onSubscribe(Disposable d) {}

        @Override
        public void onNext(AppUpdateData data) {
            try {
                if (data.getVersionInfo() == null || data.getVersionInfo().getLatestVersion() == null)
                    return;
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int verCode = pInfo.versionCode;
                data.getVersionInfo().setCurrentVersionCode(verCode);
                NewPreferenceHelper.saveAppUpdateData(data);
                // The latest version string is parsed as a double and compared with the installed
                // code: "42" prompts when 41 is installed but not when 42 is; a non-numeric string
                // throws and is caught below.
                if (Double.valueOf(data.getVersionInfo().getLatestVersion()) > verCode) {
                    if (!NewPreferenceHelper.isUpdateInProgress &&
                            NewPreferenceHelper.isUpdatePromptEnabled &&
                            System.currentTimeMillis() - lastPromptTime > promptIntervalMillis) {
                        HEAppUpdateActivity.startUpdateScreen(NewPreferenceHelper.appContext);
                    }
                } else {
                    // Already current: if the update screen is marked as in the foreground, it is
                    // reopened with the kill extra so it closes.
                    if (NewPreferenceHelper.getBooleanPref(AppUpdaterService.this, "is_app_update_in_foreground")) {
                        HEAppUpdateActivity.startUpdateScreenAndKill(NewPreferenceHelper.appContext);
                    }
                }
            } catch (Exception ex) {
                Utilities.Log(ex);
            }
        }

        @Override
        public void onError(Throwable e) {
            try {
                // When the request fails, the last saved data is used, so a forced update still
                // shows the screen.
                if (NewPreferenceHelper.getSavedAppUpdateData() != null) {
                    AppUpdateData savedUpdate = NewPreferenceHelper.getSavedAppUpdateData();
                    if (savedUpdate.getVersionInfo() != null && savedUpdate.getVersionInfo().isForceUpdate()) {
                        HEAppUpdateActivity.startUpdateScreen(NewPreferenceHelper.appContext);
                    }
                }
            } catch (Exception ex) {
                Utilities.Log(ex);
            }
            Utilities.Log(e);
        }

        @Override
        public void onComplete() {}
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
