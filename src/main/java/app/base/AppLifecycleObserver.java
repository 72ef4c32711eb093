/*
 * Tracks the application moving between foreground and background through lifecycle callbacks and
 * keeps session bookkeeping in preferences. ON_START publishes the application to AppContext, runs
 * the stored-version check and signals foregroundSubject. On the first start after an exit, it
 * also restarts connectivity monitoring, opens a session and reports an app-open activity. ON_STOP
 * clears AppContext, stops connectivity monitoring and, once per exit, records the exit and ends
 * the session. The persisted app-exited flag pairs each exit with one later open, and both paths
 * do their preference work only once NewPreferenceHelper reports it is initialized.
 */
package app.base;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.cybenex.appactivitytrackor.models.ActivityTracker;
import com.cybenex.appactivitytrackor.models.request.ActivityTrackerRequest;
import com.cybenex.base.BaseModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import common.AppContext;
import app.utils.ContentDateKeys;

import app.chat2.ChatRepository;
import app.chat2.ChatRepository2;

import app.helpers.AppHelper;

import app.upload.ApiService;

import connectivity.ConnectivityHelper;

public class AppLifecycleObserver implements LifecycleObserver {
    /**
     * Static, so every instance and subscriber shares one stream; as a PublishSubject it delivers
     * only emissions made after a subscriber attaches, so a subscriber added after the start was
     * signalled misses it.
     */
    public static PublishSubject<Boolean> foregroundSubject = PublishSubject.create();
    public Application application;

    /**
     * Turns an unsuccessful response into an exception carrying the server message, so the
     * app-open call routes it into onErrorReturn just like a network failure; a successful
     * response yields its data list.
     */
    public static List<ActivityTracker> extractList(BaseModel<List<ActivityTracker>> model) throws Exception {
        if (!model.isSuccess()) {
            throw new Exception(model.getMessage());
        }
        return model.getData();
    }

    /**
     * Fallback for the app-open report: logs the failure and substitutes an empty list so the
     * stream completes normally instead of erroring.
     */
    public static List<ActivityTracker> emptyListOnError(Throwable throwable) throws Exception {
        Utilities.Log(throwable);
        return new ArrayList<>();
    }

    public AppLifecycleObserver(Application application) {
        this.application = application;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void AppInBackGround() {
        try {
            // Clears the shared application reference while in background; AppInForeGround sets it
            // again on the next start.
            AppContext.setApplication(null);
            Utilities.i("SampleLifecycle", "AppInBackGround");
            ConnectivityHelper.getInstance(application).stop();
            // The exited flag makes this block run once per exit: it is set before the exit is
            // recorded, so a second stop without an open in between finds it set and skips; the
            // feed update time stored last is the exit moment.
            if (NewPreferenceHelper.isInitialized && !NewPreferenceHelper.isAppExited(application)) {
                NewPreferenceHelper.setAppExited(application, true);
                Utilities.i("SampleLifecycle", "AppExit");
                NewPreferenceHelper.recordAppExit(application);
                NewPreferenceHelper.endSession(application);
                NewPreferenceHelper.putLong(application, "feedupdatetimeinmilliseconds", System.currentTimeMillis());
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void AppInForeGround() {
        try {
            AppContext.setApplication(application);
            Utilities.i("SampleLifecycle", "AppInForeGround");
            // Runs before any initialization check, so the version comparison and any chat
            // clearing happen on every start.
            checkAppVersion();
            // Marked pending first and cleared only when the notification is actually emitted, so
            // a start that comes before preferences are initialized, or that AppHelper declines,
            // leaves the flag true for other code to act on.
            NewPreferenceHelper.foregroundPending = true;
            if (NewPreferenceHelper.isInitialized && AppHelper.shouldNotifyForeground(application)) {
                NewPreferenceHelper.foregroundPending = false;
                foregroundSubject.onNext(true);
            }
            // True only after an exit has been stored, so this opening work pairs with one exit;
            // setting the flag back to false below stops a repeated start from opening another
            // session.
            if (NewPreferenceHelper.isInitialized && NewPreferenceHelper.isAppExited(application)) {
                ConnectivityHelper.reset();
                ConnectivityHelper.getInstance(application).start();
                NewPreferenceHelper.setAppExited(application, false);
                NewPreferenceHelper.recordAppOpen(application);
                NewPreferenceHelper.startSession(application);
                // Read after recordAppOpen and startSession have run, so the cached open time sees
                // any value they stored.
                NewPreferenceHelper.appOpenTime = NewPreferenceHelper.getAppOpenTime(application);
                Utilities.i("SampleLifecycle", "AppOpen");
                // The app-open report is a single-element list, and the session id is read after
                // startSession so it belongs to the session just started.
                ActivityTrackerRequest request = new ActivityTrackerRequest();
                request.setUserId(NewPreferenceHelper.getUserId(application));
                request.setActivityType("app-open");
                request.setTimestamp(ContentDateKeys.currentTimestamp());
                request.setSessionId(NewPreferenceHelper.getSessionId());
                request.setDeviceId(NewPreferenceHelper.getDeviceId(application));
                ArrayList<ActivityTrackerRequest> array = new ArrayList<ActivityTrackerRequest>();
                array.add(request);
                // Subscribes on the io scheduler and delivers on the main thread; map and
                // onErrorReturn reduce any server or network failure to an empty list, and the
                // observer does nothing with the result.
                ApiService.getInstance().sendActivityTracker(array)
                        .map(
                                model -> extractList(model)
                        )
                        .onErrorReturn(
                                throwable -> emptyListOnError(throwable)
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<ActivityTracker>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(List<ActivityTracker> value) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Utilities.Log(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                // Runs right after the report is subscribed, without waiting for its response.
                AppHelper.onAppOpen(application);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public final void checkAppVersion() {
        try {
            // clear the chat data when the stored app version is older than 2.1.0
            String appversion = NewPreferenceHelper.getString(application, "current_app_version");
            // An empty stored value, as on a first install, also triggers the clear.
            if (TextUtils.isEmpty(appversion) || Utilities.compare(appversion, "2.1.0") == -1) {
                Utilities.e("versionBasedProvisions", "Database cleared");
                ChatRepository.getInstance().clearMessages(application);
                ChatRepository2.getInstance().clearAllChats(application);
            }
            // The installed versionName is stored afterwards so later starts compare against it;
            // if the package lookup throws, the write is skipped and the comparison repeats on the
            // next start.
            PackageManager manager = application.getPackageManager();
            PackageInfo info = manager.getPackageInfo(application.getPackageName(), 0);
            String version = info.versionName;
            NewPreferenceHelper.putString(application, "current_app_version", version);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

}
