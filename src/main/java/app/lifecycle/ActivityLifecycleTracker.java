/*
 * Ties app-wide bookkeeping to activity lifecycle callbacks, and every callback records its
 * activity in currentActivity. Creation refreshes the timezone, locale, theme and stored app
 * version. Pause starts the application's timer and records the notification permission. The next
 * resume reads whether that timer expired, may show a time-of-day greeting and stops the timer. On
 * the first resume of a session it also syncs notification registration against the recorded
 * permission. Shared state lives mostly in NewPreferenceHelper's class fields and preferences,
 * plus the counters and timezone fields here.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cybenex.app.HubengageGenericApplication;
import com.cybenex.app.activities.GreetingActivity;
import com.cybenex.base.HENetworkApp;
import com.cybenex.content.adminOption.timeZone;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import app.account.NotificationRegistrar;
import app.account.TimezonUpdater;
import helpers.ActivityHelper;
import locale.LocaleHelper;
import app.helpers.AppHelper;
import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import theme.ThemeUtils;

/** Keeps the SDK registered for notifications and shows the app greeting when needed. */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Last activity to pass through any callback here, including one being stopped or destroyed,
     * so it is not necessarily the visible one.
     */
    public Activity currentActivity;
    public TimeZone timeZone;
    public String timeZoneId;
    /**
     * Both counters only ever grow, and startedCount > stoppedCount is read as the app being
     * visible.
     */
    public int stoppedCount;
    public int startedCount;

    /**
     * Stores the current app version in preferences.
     *
     * @param activity The activity.
     */
    public static void storeAppVersion(Activity activity) {

        // Fields are assigned one after another, so if a later lookup throws, the earlier ones
        // keep their new values and the rest keep their old ones; the failure is only printed.
        try {
            NewPreferenceHelper.appVersionCode = NewPreferenceHelper.getAppVersionCode(activity);
            NewPreferenceHelper.appVersionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;

            NewPreferenceHelper.appVersionCodeForUpdate = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Syncs notification registration when the user becomes available.
     */
    public final void syncNotificationRegistration(Activity activity) {
        // The branches below run only for a registered, logged-in user when isAppInForeground
        // returns false, and they compare the stored notification status with the permission read
        // now.
        if (NewPreferenceHelper.isUserRegistered && NewPreferenceHelper.isUserLoggedIn(activity) && !NewPreferenceHelper.isAppInForeground(activity)) {
            int currentPermission = LocaleHelper.isGrantedFCMNotificationPermission(activity) ? LocaleHelper.PERMIT_NOTIFICATION_GRANTED : LocaleHelper.PERMIT_NOTIFICATION_NOT_GRANTED;

            // Example: the stored status was not granted and permission is now granted, so the
            // token is registered; the reverse change unregisters.
            if (NewPreferenceHelper.getNotificationStatus(activity) != currentPermission && currentPermission == LocaleHelper.PERMIT_NOTIFICATION_GRANTED) {
                NotificationRegistrar.registerToken(activity);
            } else if (NewPreferenceHelper.getNotificationStatus(activity) != currentPermission && currentPermission == LocaleHelper.PERMIT_NOTIFICATION_NOT_GRANTED) {
                unregisterNotifications(activity);
            } else if (NewPreferenceHelper.getBoolean(activity, "app_notification_registration_failed")) {
                if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                    NotificationRegistrar.registerToken(activity);
                }
            } else if (NewPreferenceHelper.getBoolean(activity, "app_notification_unregistration_failed")) {
                if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                    unregisterNotifications(activity);
                }
            }
        }

        // Calls isAppInForeground again, ignoring its value, whenever the user is registered and
        // logged in, whatever happened above.
        if (NewPreferenceHelper.isUserRegistered && NewPreferenceHelper.isUserLoggedIn(activity))
            NewPreferenceHelper.isAppInForeground(activity);
    }

    /**
     * Registers for notifications.
     */
    public final void unregisterNotifications(Context context) {
        // Sends the unregistration model built by NotificationRegistrar with null as the last
        // argument; syncNotificationRegistration calls this when permission is revoked or an
        // earlier unregistration failed.
        NotificationRegistrar.sendUnregistration(context, NotificationRegistrar.buildUnregisterModel(), null);
    }

    /**
     * Shows a greeting to the user based on the time of the day.
     */
    public final void showGreeting(Activity activity) {

        ActivityHelper.prepare(activity);

        Calendar calendar = Calendar.getInstance();

        // Refreshes the timezone fields and the shared timezone id, as onActivityCreated does.
        timeZone = calendar.getTimeZone();
        timeZoneId = timeZone.getID();
        NewPreferenceHelper.timezone = timeZoneId;

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        // Hours fall into four slots: 5–11 morning, 12–16 afternoon, 17–18 evening, and 19–4 the
        // plain hello. Each slot's flag is set after its greeting starts and this class never
        // clears it, so each greeting starts at most once while its flag stays set. Example: at
        // 14:30 HOUR_OF_DAY is 14, so only the afternoon flag is checked and set.
        if (currentHour >= 5 && currentHour < 12) {
            if (!NewPreferenceHelper.getBoolean(activity, "greetings_good_morning")) {
                startGreetingActivity(activity, true);
                NewPreferenceHelper.putBoolean(activity, "greetings_good_morning", true);
            }
        } else if (currentHour >= 12 && currentHour < 17) {
            if (!NewPreferenceHelper.getBoolean(activity, "greetings_good_afternoon")) {
                startGreetingActivity(activity, true);
                NewPreferenceHelper.putBoolean(activity, "greetings_good_afternoon", true);
            }
        } else if (currentHour >= 17 && currentHour < 19) {
            if (!NewPreferenceHelper.getBoolean(activity, "greetings_good_evening")) {
                startGreetingActivity(activity, true);
                NewPreferenceHelper.putBoolean(activity, "greetings_good_evening", true);
            }
        } else if (!NewPreferenceHelper.getBoolean(activity, "greetings_hello")) {
            startGreetingActivity(activity, true);
            NewPreferenceHelper.putBoolean(activity, "greetings_hello", true);
        }
    }

    /**
     * The current time is divided down to seconds and compared with the stored last greeting time;
     * a gap above 120 makes a greeting due, and Math.abs counts a future stored time the same way.
     * Example: stored 1000, now 1100 gives 100, not due; now 1121 gives 121, due.
     */
    public final boolean isGreetingDue(Activity activity) {
        long currentTime = System.currentTimeMillis() / 1000;
        long lastGreetingTime = NewPreferenceHelper.getLastGreetingTime(activity);

        long difference = Math.abs(currentTime - lastGreetingTime);

        return difference > 120;
    }

    /**
     * Skipped while a permission request is marked in progress; the value recorded here is what
     * syncNotificationRegistration later compares against.
     */
    public final void updateNotificationState(Activity activity) {
        if (NewPreferenceHelper.isUserRegistered && !NewPreferenceHelper.permissionRequestInProgress) {
            int permission = LocaleHelper.isGrantedFCMNotificationPermission(activity) ? LocaleHelper.PERMIT_NOTIFICATION_GRANTED : LocaleHelper.PERMIT_NOTIFICATION_NOT_GRANTED;

            NewPreferenceHelper.setNotificationStatus(activity, permission);
        }
    }

    /**
     * Starts the greeting activity.
     *
     * @param activity The activity.
     */
    public final void startGreetingActivity(Activity activity, boolean showGreetingText) {
        // The flag reaches GreetingActivity under extra_show_greeting_text; showGreeting always
        // passes true.
        Intent greetingIntent = new Intent(activity, GreetingActivity.class);
        greetingIntent.putExtra("extra_show_greeting_text", showGreetingText);
        activity.startActivity(greetingIntent);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        currentActivity = activity;

        /* Count the created activity */
        HENetworkApp.activeCount = HENetworkApp.activeCount + 1;

        Calendar calendar = Calendar.getInstance();

        timeZone = calendar.getTimeZone();
        timeZoneId = timeZone.getID();
        NewPreferenceHelper.timezone = timeZoneId;

        /* TimeZone update */
        String preTimeZone = NewPreferenceHelper.getStoredSetting(activity);

        // The changed flag is reset when no timezone is stored or the stored one differs from the
        // device's id. Example: stored "Europe/Paris", device now "Asia/Tokyo", so the flag
        // becomes false.
        if (TextUtils.isEmpty(preTimeZone) || (!TextUtils.isEmpty(preTimeZone) && !preTimeZone.equals(timeZoneId)))
            NewPreferenceHelper.putBoolean(activity, "is_timezone_changed", false);

        // The update is sent whenever the flag is false and the user is registered; this class
        // only ever sets the flag to false.
        if (!NewPreferenceHelper.getBoolean(activity, "is_timezone_changed") && NewPreferenceHelper.isUserRegistered) {
            timeZone zone = new timeZone();
            zone.setTimeZone(NewPreferenceHelper.timezone);

            TimezonUpdater.updateTimezone(activity.getApplicationContext(), zone);
        }

        /* Resolve the app locale, falling back to the device default */
        Locale locale;
        try {
            String language = NewPreferenceHelper.getLanguage(activity);
            Locale defaultLocale = Locale.getDefault();

            // "zh-CN" or "zh" become zh_CN, "zh-TW" becomes zh_TW, any other tag such as "fr" a
            // language-only Locale, and an empty value the device default. If reading throws, the
            // error is logged and NewPreferenceHelper.locale keeps its old value.
            if (!TextUtils.isEmpty(language)) {
                if (language.equalsIgnoreCase("zh-CN") || language.equalsIgnoreCase("zh")) {
                    locale = new Locale("zh", "CN");
                } else if (language.equalsIgnoreCase("zh-TW")) {
                    locale = new Locale("zh", "TW");
                } else {
                    locale = new Locale(language);
                }
            } else {
                locale = defaultLocale;
            }

            NewPreferenceHelper.locale = locale;
        } catch (Exception e) {
            Utilities.Log(e);
        }

        ThemeUtils.applyTheme(activity);

        // At creation the new activity has not been started yet, so it is not counted in this
        // check.
        Utilities.w("test", "application is visible: " + (startedCount > stoppedCount));
        storeAppVersion(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = activity;

        // The guard keeps activeCount from going below zero if more activities are destroyed than
        // were counted.
        if (HENetworkApp.activeCount > 0) {
            HENetworkApp.activeCount--;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        currentActivity = activity;

        // The cast needs the Application to be a HubengageGenericApplication, or it throws
        // ClassCastException.
        HubengageGenericApplication application = (HubengageGenericApplication) activity.getApplication();
        application.startTimer(activity);
        updateNotificationState(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;

        HubengageGenericApplication application = (HubengageGenericApplication) activity.getApplication();

        // A greeting needs an expired timer, a registered user, the skip flag unset and
        // isGreetingDue. A set skip flag is always cleared by the else branch, so it suppresses
        // exactly one resume whatever the timer state.
        if (application.timerExpired && NewPreferenceHelper.isUserRegistered && !NewPreferenceHelper.skipNextGreeting) {

            if (isGreetingDue(activity)) {
                showGreeting(activity);
            }
        } else if (NewPreferenceHelper.skipNextGreeting) {
            NewPreferenceHelper.skipNextGreeting = false;
        }

        // The timer is stopped only after its expiry was read, so the expiry from the preceding
        // pause decides the greeting.
        application.stopTimer();

        // Runs only while sessionStarted is false, and this class only sets it true. The
        // permission-request flag is cleared before syncing, so updateNotificationState records
        // permission again on later pauses; an unregistered user gets an app update scheduled
        // instead.
        if (!NewPreferenceHelper.sessionStarted) {
            NewPreferenceHelper.sessionStarted = true;

            if (NewPreferenceHelper.isUserRegistered) {
                if (NewPreferenceHelper.permissionRequestInProgress) {
                    NewPreferenceHelper.permissionRequestInProgress = false;
                }

                syncNotificationRegistration(activity);
            } else {
                AppHelper.scheduleAppUpdate(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        currentActivity = activity;
        stoppedCount++;
    }
}
