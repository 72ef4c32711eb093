/*
 * This entry activity shows the platform splash screen, records launch preferences and then
 * decides where to go next. onCreate sets the locale, applies the branded domain setup, updates
 * the app-open counter and the offlineMode flag, and then looks at the launching intent. Shared
 * streams, single or multiple, are filtered with isGifUri and isUnsupportedFileType and wrapped in
 * ShareIntentData. View links are wrapped together with their data URI. A plain launch waits two
 * seconds on a background thread. Every accepted path ends in navigateToNextScreen, which opens
 * migration, home, login or public content, or key entry, and finishes this activity.
 */
package com.cybenex.app.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.app.model.DomainModel;
import com.cybenex.base.ShareIntentData;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.publiccontent.activities.PublicContentActivity;
import com.cybenex.util.Utilities;

import app.helpers.AppHelper;
import app.helpers.BoolIds;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import locale.LocaleHelper;
import app.mediapicker.MediaPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplashScreen extends AppCompatActivity {


  /**
   * These are set in onCreate and read by navigateToNextScreen, which can run on the timer thread.
   */
  public boolean isBrandedApp = false;
  public String brandedLoginUrl;
  public ArrayList<Uri> sharedUris;
  public ShareIntentData shareIntentData;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // installSplashScreen has to be called before super.onCreate. The keep condition is polled,
    // and while it returns true the splash stays on screen.
    androidx.core.splashscreen.SplashScreen splashScreen = androidx.core.splashscreen.SplashScreen.installSplashScreen(this);
    splashScreen.setKeepOnScreenCondition(() -> shouldKeepSplashScreen());
    splashScreen.setOnExitAnimationListener(splashScreenView -> {
    });

    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.splash_screen);

    try {
      // A locale failure is only logged and does not stop startup.
      LocaleHelper.setLocale(this, Utilities.getLanguageCode(this));
    } catch (Exception e) {
      Utilities.Log(e);
    }
    try {
      // The branded flag comes from a boolean resource and is saved to preferences. For a branded
      // app, the environment is switched to LIVE and the login URL is formatted from auth_url with
      // the tenant string as its argument. Both the tenant and the URL are then applied through a
      // DomainModel. If the resource is missing, the stack trace is printed and the field keeps
      // its default of false.
      isBrandedApp = getResources().getBoolean(BoolIds.isBrandedApp);

      NewPreferenceHelper.putBoolean(SplashScreen.this, "is_branded_app", isBrandedApp);
      if (isBrandedApp) {
        AppHelper.switchEnvironment(AppHelper.Environment.LIVE, this);
        brandedLoginUrl = getString(StringIds.auth_url, getString(StringIds.tenant));
        DomainModel domainModel = new DomainModel();
        domainModel.setTenant(getString(StringIds.tenant));
        domainModel.setLoginUrl(brandedLoginUrl);
        AppHelper.applyDomainModel(this, domainModel);
      }
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }
    NewPreferenceHelper.putString(SplashScreen.this, "package_name", getPackageName());
    // When the user is logged in, the stored count goes up by one, for example from 3 to 4.
    // Otherwise it is reset to 1.
    if (NewPreferenceHelper.isLoggedIn) {
      NewPreferenceHelper.putInt(SplashScreen.this, "app_open_count_for_notifications_flow", NewPreferenceHelper.getInt(SplashScreen.this, "app_open_count_for_notifications_flow") + 1);
    } else {
      NewPreferenceHelper.putInt(SplashScreen.this, "app_open_count_for_notifications_flow", 1);
    }
    getSupportActionBar().hide();
    NewPreferenceHelper.isAudioRecording = false;
    // offlineMode is true only when the device reports neither a back key nor a home key.
    boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
    if (!hasBackKey && !hasHomeKey) {

      AppHelper.offlineMode = true;
    } else {
      AppHelper.offlineMode = false;
    }

    // handle image/video/text/doc share intent BEGIN
    Intent intent = getIntent();
    if (intent != null) {
      String action = intent.getAction();
      String type = intent.getType();
      // A fresh list is created for each launch.
      sharedUris = new ArrayList<Uri>();

      if (Intent.ACTION_SEND.equals(action) && type != null && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Read permission is granted before the type checks, so a URI that is then rejected has
        // still been granted.
        grantUriPermissionsToShareTargets(uri);
        // GIFs are accepted without the unsupported-type check. Any other unsupported file shows a
        // toast and finishes without navigating.
        if (isGifUri(this, uri)) {
          sharedUris.add(uri);
          shareIntentData = new ShareIntentData();
          shareIntentData.setAction(intent.getAction());
          shareIntentData.setType(intent.getType());
          shareIntentData.setUris(sharedUris);
          navigateToNextScreen();
        } else {
          if (isUnsupportedFileType(SplashScreen.this, uri)) {
            Toast.makeText(SplashScreen.this, getResources().getString(StringIds.cant_post_video), Toast.LENGTH_SHORT).show();
            finish();
          } else {
            sharedUris.add(uri);
            shareIntentData = new ShareIntentData();
            shareIntentData.setAction(intent.getAction());
            shareIntentData.setType(intent.getType());
            shareIntentData.setUris(sharedUris);
            navigateToNextScreen();
          }
        }
      } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null && intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM) != null) {
        sharedUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A share with more URIs than MediaPicker.maxImageCount is refused. For example, with a
        // limit of 10, sharing 11 items shows the limit toast and finishes.
        if (sharedUris.size() > MediaPicker.maxImageCount) {
          Toast.makeText(SplashScreen.this, getResources().getString(StringIds.media_item_limit, MediaPicker.maxImageCount), Toast.LENGTH_SHORT).show();
          finish();
        } else {
          for (int i = 0; i < sharedUris.size(); i++) {
            grantUriPermissionsToShareTargets(sharedUris.get(i));
            // GIFs are skipped. A single unsupported item rejects the whole share, and the return
            // ends onCreate before any navigation.
            if (isGifUri(this, sharedUris.get(i))) {
              continue;
            }
            if (isUnsupportedFileType(SplashScreen.this, sharedUris.get(i))) {
              Toast.makeText(SplashScreen.this, getResources().getString(StringIds.cant_post_video), Toast.LENGTH_SHORT).show();
              finish();
              return;
            }
          }
          shareIntentData = new ShareIntentData();
          shareIntentData.setAction(intent.getAction());
          shareIntentData.setType(intent.getType());
          shareIntentData.setUris(sharedUris);
          navigateToNextScreen();
        }
      } else if (Intent.ACTION_VIEW.equals(action)) {
        // handle link share intent
        shareIntentData = new ShareIntentData();
        shareIntentData.setAction(intent.getAction());
        shareIntentData.setType(intent.getType());
        shareIntentData.setData(intent.getData());
        navigateToNextScreen();
      } else {
        // A plain launch that is not the root of its task finishes at once without navigating.
        if (!isTaskRoot()) {
          finish();
          return;
        }
        // Sleeps 2000 ms and then calls navigateToNextScreen on this background thread. Any
        // exception thrown there is caught and dropped.
        Thread timerThread = new Thread() {
          public void run() {
            try {
              sleep(2000);
              // now jump to the next activity
              navigateToNextScreen();
            } catch (Exception e) {

            }
          }
        };
        timerThread.start();
      }
    }

    // handle image/video share intent END

    final Intent currentIntent = getIntent();
    final String currentAction = currentIntent.getAction();
    final Uri currentData = currentIntent.getData();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the intent makes later getIntent calls, such as the one in
    // grantUriPermissionsToShareTargets, see the new one. onCreate's routing does not run again.
    setIntent(intent);
  }


  /**
   * Returns true only for a non-null extension outside the set mov, qt, mp4, jpg, jpeg, png and
   * mpeg. For example, "pdf" gives true, while "mp4", "PNG" and null all give false. Content URIs
   * take their extension from the resolver's MIME type, and other URIs take it from their path.
   */
  public static boolean isUnsupportedFileType(Context context, Uri uri) {
    String extension;

    if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
      //If scheme is a content
      final MimeTypeMap mime = MimeTypeMap.getSingleton();
      extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
    } else {
      //If scheme is a File
      //This will replace white spaces with %20 and also other special characters. This will avoid returning null values on file name with spaces and special characters.
      extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());

    }

    if (extension != null && !extension.equalsIgnoreCase("mov") && !extension.equalsIgnoreCase("qt") && !extension.equalsIgnoreCase("mp4")) {

      if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("mpeg")) {
        return false;
      }

    } else {
      return false;
    }

    return true;
  }

  public static boolean shouldKeepSplashScreen() {
    return true;
  }

  /**
   * Navigate to the next screen, unless an app update is running in the foreground:
   * after an app update that needs migration, open the migration screen;
   * if logged in, continue into the app;
   * if a non-branded app has no valid key yet, ask for the key input;
   * otherwise present the login (or public content) page
   */


  public final void navigateToNextScreen() {
    try {
      // While this flag is set, the method returns without finishing, so the splash activity stays
      // open.
      if (NewPreferenceHelper.getBoolean(SplashScreen.this, "is_app_update_in_foreground")) {
        return;
      }

      // After an app update, if migration is required, the migration screen is opened with the
      // share data and the branded flag, and this activity finishes. Otherwise the current version
      // is saved and all preferences are cleared before the checks below read them.
      if (LocaleHelper.isAppUpdated(this)) {
        if (LocaleHelper.isMigrationRequired(this)) {
          AppMigrationActivity.launch(this, shareIntentData, isBrandedApp);
          finish();
          return;
        }
        LocaleHelper.saveCurrentVersion(this);
        NewPreferenceHelper.clearAll(this);
      }

      Intent intent;
      if (NewPreferenceHelper.isLoggedIn) {
        LocaleHelper.openHomeScreen(this, shareIntentData, false);
      } else if (isBrandedApp || NewPreferenceHelper.getBoolean(SplashScreen.this, "is_entered_app_key_is_valid_key")) {
        intent = new Intent(SplashScreen.this, LoginActivity.class);
        if (getResources().getBoolean(BoolIds.showPublicContent)) {
          intent = new Intent(this, PublicContentActivity.class);
        }

        intent.putExtra("is_branded_app", isBrandedApp);
        intent.putExtra("branded_login_url", brandedLoginUrl);

        if (shareIntentData != null) {
          intent.putExtra("extra_param_result_key", shareIntentData);
        }
        startActivity(intent);
      } else {
        // Without a login, a branded build or a validated key, the user is sent to key entry,
        // carrying any share data.
        intent = new Intent(SplashScreen.this, EnterKeyScreenActivity.class);
        if (shareIntentData != null) {
          intent.putExtra("extra_param_result_key", shareIntentData);
        }
        startActivity(intent);
      }
      // Each of the three branches finishes here. If an exception occurs, it is logged and the
      // activity stays open.
      finish();
    } catch (Exception e) {
      Utilities.Log(e);
    }
  }

  // grant read permission on a uri served by another app to this app's own activities that resolve the current intent
  public final void grantUriPermissionsToShareTargets(Uri uri) {
    // Only content URIs are handled. The method returns early when no provider resolves the URI's
    // authority, or when that provider belongs to this app.
    if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
      return;
    }
    PackageManager packageManager = getPackageManager();
    ProviderInfo providerInfo = packageManager.resolveContentProvider(uri.getAuthority(), 0);
    if (providerInfo == null || getPackageName().equals(providerInfo.packageName)) {
      return;
    }
    Intent intent = getIntent();
    // Lists every activity that resolves the current intent, but grants read access only to those
    // in this app's own package.
    List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    for (ResolveInfo resolveInfo : resInfoList) {
      String packageName = resolveInfo.activityInfo.packageName;
      if (!getPackageName().equals(packageName)) {
        continue;
      }
      grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
  }

  /**
   * Derives the extension the same way as isUnsupportedFileType and compares it to "gif" without
   * regard to case. A null extension gives false.
   */
  public static boolean isGifUri(Context context, Uri uri) {
    String extension;
    if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
      //If scheme is a content
      final MimeTypeMap mime = MimeTypeMap.getSingleton();
      extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
    } else {
      //If scheme is a File
      //This will replace white spaces with %20 and also other special characters. This will avoid returning null values on file name with spaces and special characters.
      extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());

    }
    return extension != null && extension.equalsIgnoreCase("gif");
  }

  /**
   * Can return null when the MIME type has no known extension or the path has none.
   */
  public static String getFileExtension(Context context, Uri uri) {
    String extension;
    if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
      final MimeTypeMap mime = MimeTypeMap.getSingleton();
      extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
    } else {
      extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
    }
    return extension;
  }
}
