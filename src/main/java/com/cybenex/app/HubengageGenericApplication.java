/*
 * Application subclass that sets up process-wide state at startup. It attaches ComponentHolder,
 * runs dependency injection, registers an activity lifecycle tracker and a process lifecycle
 * observer, clears preferences, and publishes the instance, context and resources in static
 * fields. It also installs a 10 MB HTTP response cache and initializes the image loader. At
 * runtime it keeps the stored language across configuration changes, marks the app as backgrounded
 * when its UI is hidden, and flushes the cache on termination. A separate start/stop pair drives a
 * one-shot flag that turns true after two seconds.
 */
package com.cybenex.app;

import app.base.AppLifecycleObserver;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.http.HttpResponseCache;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.cybenex.base.HENetworkApp;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import bootstrap.ComponentHolder;

import app.helpers.AppHelper;

import di.DependencyInjector;

import imaging.ImageLoader;
import imageloader.ImageLoaderConfig;

import app.mediapicker.ImageLoaderAdapter;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.lifecycle.ActivityLifecycleTracker;

public class HubengageGenericApplication extends HENetworkApp {

  /**
   * Delay in milliseconds before the scheduled task sets timerExpired.
   */
  public final long timerDelay = 2000; // 2 seconds
  public static HubengageGenericApplication instance;
  public ActivityLifecycleTracker lifecycleCallbacks;
  /**
   * Written by the timer task on the Timer's own thread and cleared by stopTimer on the caller's
   * thread.
   */
  public boolean timerExpired;
  public Timer timer;
  public TimerTask timerTask;
  public static Context appContext;

  public static Resources resources;

  public HubengageGenericApplication() {
  }

  @Override
  public void attachBaseContext(Context context) {
    super.attachBaseContext(context);
    // This runs before onCreate, so ComponentHolder is attached before any onCreate code runs.
    // onCreate attaches again.
    ComponentHolder.attach(this);
  }

  /**
   * Any earlier timer is cancelled first, so at most one task from this method is pending. A
   * cancelled Timer cannot take new tasks, which is why a fresh Timer is created on every call.
   */
  public void startTimer(Context context) {
    if(timer != null) {
      timer.cancel();
      timer.purge();
    }
    timer = new Timer();
     timerTask = new TimerTask() {
      @Override
      public void run() {
        if(!timerExpired) {
          timerExpired = true;
        }
      }
    };
    // schedule with only a delay runs the task once, here after 2000 ms.
    timer.schedule(timerTask, timerDelay);
  }

  public void stopTimer() {
    if(timerTask != null) {
      timerTask.cancel();
    }
    if(timer != null) {
      timer.cancel();
    }
    // Clearing the flag means the next startTimer begins from an unexpired state.
    timerExpired = false;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Whenever the new configuration carries a locale, it is replaced by the stored language code,
    // so a system locale change does not override the app's language.
    if(newConfig.locale != null) {
      final Locale locale = new Locale(NewPreferenceHelper.languageCode);
      Locale.setDefault(locale);
      Configuration configuration = new Configuration();
      configuration.locale = locale;
      getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
  }


  @Override public void onCreate() {
    super.onCreate();
    ComponentHolder.attach(this);

    new DependencyInjector().inject(this);

    appContext = getApplicationContext();
    lifecycleCallbacks = new ActivityLifecycleTracker();
    registerActivityLifecycleCallbacks(lifecycleCallbacks);

    ProcessLifecycleOwner.get()
        .getLifecycle()
        .addObserver(new AppLifecycleObserver(this));

    // Preferences are cleared on every process start, before instance and resources are published.
    AppHelper.clearPreferences(appContext);

    instance = this;
    resources = getResources();

    File httpCacheDir = new File(getCacheDir(), "http");
    try {

      // The install is looked up by reflection at runtime, with a size of 10 * 1024 * 1024 =
      // 10,485,760 bytes under cacheDir/http. Any failure only logs a warning and startup
      // continues.
      Class.forName("android.net.http.HttpResponseCache").getMethod("install", File.class, long.class)
          .invoke(null, httpCacheDir, 10 * 1024 * 1024l);
    } catch (Exception httpResponseCacheNotAvailable) {
      Utilities.logWarning("httpResponseCacheNotAvailable","android.net.http.HttpResponseCache not available, probably" + " because we're running on a pre-ICS version of Android. " + "Using com.integralblue.httpresponsecache.HttpHttpResponseCache.");
    }

    ImageLoaderConfig config = ImageLoaderConfig
        .builder(this)
        .imageDownloader(new ImageLoaderAdapter())
        .locale(Locale.getDefault())
        .build();
    ImageLoader.init(config);

  }

  @Override public void onTerminate() {
    super.onTerminate();
    NewPreferenceHelper.persist(getApplicationContext());

    // getInstalled returns null when no cache was installed, for example when the reflective
    // install failed. flush writes pending entries to disk.
    HttpResponseCache cache = HttpResponseCache.getInstalled();
    if (cache != null) {
      cache.flush();
    }
  }

  @Override public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI is hidden. The static flags and the
    // stored preference are then set to say the app is in the background.
    if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
      NewPreferenceHelper.isAppInBackground = true;
      NewPreferenceHelper.isAppInForeground = false;
      NewPreferenceHelper.putBoolean(this, "is_app_update_in_foreground", false);
      NewPreferenceHelper.putBoolean(this, "is_app_update_in_foreground",
          false);
    }
  }
}
