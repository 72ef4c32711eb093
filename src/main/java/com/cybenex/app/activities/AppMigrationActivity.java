/*
 * Turns a stored key into a logged-in session, then sends the user to the home screen or back to
 * an entry screen. onCreate reads the share data and branded flag from the intent, starts the
 * migration, and registers observers on the view model's LiveData streams. Branded apps with a
 * valid key go straight to a token update. Other apps send the legacy key and continue through the
 * result or domain observers, which both end in updateAccessToken. A token response is decoded as
 * a JWT whose claims fill static preferences and a UserData. Migration errors lead to the
 * key-entry screen, while token and key failures lead to public content.
 */
package com.cybenex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.auth0.android.jwt.JWT;
import com.auth0.android.jwt.Claim;
import com.cybenex.app.model.DomainModel;
import com.cybenex.app.model.LegacyAppKeyRequestModel;
import com.cybenex.app.model.TokenModel;
import com.cybenex.app.model.UpdateAccessTokenRequestModel;
import com.cybenex.app.model.UpdateAccessTokenResponseModel;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseModel;
import com.cybenex.base.ShareIntentData;
import com.cybenex.base.model.UserData;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.publiccontent.activities.PublicContentActivity;
import com.cybenex.util.Utilities;

import app.chat2.ChatRepository2;
import app.chat2.ChatRepository;

import app.helpers.AppHelper;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import app.errors.AppException;
import app.errors.ErrorDisplayType;

import java.util.Map;

import locale.LocaleHelper;

import utils.AppLocale;

import app.account.NotificationRegistrar;

import app.socket.SocketManager;

import app.upload.LoadingState2;

import theme.ThemeUtils;

import app.viewmodel2.AccessTokenViewModel;

public class AppMigrationActivity extends BaseActivity<AccessTokenViewModel>{

  /**
   * Read from the "is_branded_app" extra in onCreate, defaulting to false.
   */
  public boolean isBrandedApp = false;

  public ShareIntentData shareIntentData = null;

  @Override public int getLayoutResId() {
    return LayoutIds.activity_app_migration;
  }

  /**
   * Both branded branches end at the return, so branded apps never send the legacy-key request.
   */
  private void migrateLegacyAppKey() throws Exception {
    ProgressBar progressBar = findViewById(IdRes.progress_bar);
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
    }
    ThemeUtils.applyTheme(this);
    if(isBrandedApp) {
      if(!NewPreferenceHelper.isKeyValid(this)) {
        LocaleHelper.resetLocale(this);
        NewPreferenceHelper.clearSession(this);
        openPublicContent();
      }
      else {
        updateAccessToken(NewPreferenceHelper.appKey);
      }
      return;
    }
    // Non-branded path: it switches to the LIVE environment and then sends the stored legacy key.
    // The outcome reaches the observers registered in onCreate.
    AppHelper.switchEnvironment(AppHelper.Environment.LIVE, this);
    LegacyAppKeyRequestModel legacyAppKeyRequestModel = new LegacyAppKeyRequestModel();
    legacyAppKeyRequestModel.setAppKey(NewPreferenceHelper.getLegacyKey(this));
    viewModel.requestLegacyAppKey(legacyAppKeyRequestModel);
  }

  /**
   * Errors from the main error stream reset the session and locale, then open
   * EnterKeyScreenActivity. finish removes this screen from the back stack.
   */
  private void observeMigrationError() {
    viewModel.getError().observe(this, new Observer<Throwable>() {
      @Override public void onChanged(@Nullable Throwable throwable) {
        try {
          handleError(throwable);
          NewPreferenceHelper
              .clearSession(AppMigrationActivity.this);
          LocaleHelper.resetLocale(AppMigrationActivity.this);
          Intent intent = new Intent(AppMigrationActivity.this, EnterKeyScreenActivity.class);
          startActivity(intent);
          finish();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  private void observeLoadingState() {
    viewModel.getLoadingState().observe(this, new Observer<LoadingState2>() {
      @Override public void onChanged(@Nullable LoadingState2 loadingState) {
        if(loadingState != null) {
          switch (loadingState) {
            case LOADING_COMPLETED:
              break;
            case LOADING:
              break;
          }
        }
      }
    });
  }

  @Override public void refreshData() {
  }

  @Override public void reconnectData() {
  }

  @Override public void setLoadingState(boolean loadingState) {
  }

  @Override public void onPermissionGranted(int permissionCode) {
  }

  @Override public Class<AccessTokenViewModel> getViewModelClass() {
    return AccessTokenViewModel.class;
  }

  @Override public @Nullable ViewModelProvider.Factory getViewModelFactory() {
    return null;
  }

  /**
   * The request carries the stored access and refresh tokens. The key and the device id are passed
   * alongside it. The answer arrives through getAccessToken or getTokenError.
   */
  public final void updateAccessToken(String key) {
    UpdateAccessTokenRequestModel updateAccessTokenRequestModel = new UpdateAccessTokenRequestModel();
    updateAccessTokenRequestModel.setAccessToken(NewPreferenceHelper.getAccessToken(this));
    updateAccessTokenRequestModel.setRefreshToken(NewPreferenceHelper.getRefreshToken(this));
    viewModel.updateAccessToken(updateAccessTokenRequestModel, NewPreferenceHelper.deviceId,
        key);
  }

  @Override public void onRetry() {
  }

  @Override public boolean shouldShowToast() {
    return true;
  }

  /**
   * Share data is forwarded only when present. Exceptions are printed, not rethrown, so a failure
   * here leaves this screen open.
   */
  public final void openPublicContent() {
    try {
      Intent intent = new Intent(this, PublicContentActivity.class);
      intent.putExtra("is_branded_app", isBrandedApp);
      if (shareIntentData != null) {
        intent.putExtra("extra_param_result_key", shareIntentData);
      }
      startActivity(intent);
      this.finish();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Token-update failures go to public content rather than to key entry as migration errors do.
   */
  public final void observeUpdateFailure() {
    viewModel.getTokenError().observe(this, new Observer<Throwable>() {
      @Override public void onChanged(@Nullable Throwable throwable) {
        try {
          handleError(throwable);
          NewPreferenceHelper
              .clearSession(AppMigrationActivity.this);
          LocaleHelper.resetLocale(AppMigrationActivity.this);
          openPublicContent();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Any non-null result triggers the update with the stored appKey, not a key taken from the
   * result.
   */
  public final void observeLegacyUpdate() {
    viewModel.getResult().observe(this, new Observer<BaseModel>() {
      @Override public void onChanged(@Nullable BaseModel baseModel) {
        if(baseModel != null) {
          updateAccessToken(NewPreferenceHelper.appKey);
        }
      }
    });
  }

  /**
   * Applies the domain and records the valid-key flag. If isKeyValid then passes, the token is
   * updated with the domain's own key; otherwise the locale and session are reset and public
   * content opens.
   */
  public final void observeDomain() {
    viewModel.getDomain().observe(this, new Observer<DomainModel>() {
      @Override public void onChanged(@Nullable DomainModel domainModel) {
        AppHelper.applyDomainModel(AppMigrationActivity.this, domainModel);
        NewPreferenceHelper.putBoolean(AppMigrationActivity.this, "is_entered_app_key_is_valid_key", true);
        if(NewPreferenceHelper.isKeyValid(AppMigrationActivity.this)) {
          updateAccessToken(domainModel.getKey());
        }
        else {
          LocaleHelper.resetLocale(AppMigrationActivity.this);
          NewPreferenceHelper
              .clearSession(AppMigrationActivity.this);
          openPublicContent();
        }
      }
    });
  }

  /**
   * The old session and locale are cleared before handleLoginToken writes the new state. Both chat
   * repositories are emptied afterwards.
   */
  public final void observeTokenResponse() {
    viewModel.getAccessToken().observe(this, new Observer<UpdateAccessTokenResponseModel>() {
      @Override
      public void onChanged(@Nullable UpdateAccessTokenResponseModel result) {
        if (result != null) {
          try {
            NewPreferenceHelper
                .clearSession(AppMigrationActivity.this);
            LocaleHelper.resetLocale(AppMigrationActivity.this);
            handleLoginToken(result.getTokenModel());
            ChatRepository.getInstance().clearMessages(AppMigrationActivity.this);
            ChatRepository2.getInstance().clearAllChats(AppMigrationActivity.this);
          } catch (Exception e) {
            logException(e);
          }
        }
      }
    });
  }

  /**
   * A null token or an empty access token returns silently, with no navigation and no error shown.
   */
  public final void handleLoginToken(TokenModel token) {
    try {
      if (token == null || TextUtils.isEmpty(token.getAccessToken())) {
        return;
      }

      JWT jwt = new JWT(token.getAccessToken());
      Map<String, Claim> claims = jwt.getClaims();
      // Each claim is read only if present. An absent exp or isAdmin leaves the static value as it
      // was, and that value is still persisted below.
      if (claims.containsKey("exp")) {
        NewPreferenceHelper.accessTokenExpiry = claims.get("exp").asLong();
      }
      if (claims.containsKey("isAdmin")) {
        NewPreferenceHelper.isAdmin = claims.get("isAdmin").asBoolean();
      }
      if (claims.containsKey("sub")) {
        NewPreferenceHelper.userSub = claims.get("sub").asString();
        Utilities.logDebug("sub", NewPreferenceHelper.userSub);
        NewPreferenceHelper
            .putString(NewPreferenceHelper.appContext, "app_user_access_sub", NewPreferenceHelper.userSub);
      }
      // Defaults to false when the claim is absent; it is passed on to openHomeScreen.
      boolean isFirstLogin = claims.containsKey("isFirstLogin") ? claims.get("isFirstLogin").asBoolean() : false;
      if(claims.containsKey("langCode")) {
        // The language is reset to "en" first, then the claim's code is stored and mirrored in
        // NewPreferenceHelper.languageCode and AppLocale.
        NewPreferenceHelper.resetLanguage(this, "en");
        NewPreferenceHelper.putLanguage(this, claims.get("langCode").asString());
        NewPreferenceHelper.languageCode = claims.get("langCode").asString();
        AppLocale.currentLanguage = NewPreferenceHelper.languageCode;
      }

      // Tokens are stored through putSecureString and also kept in static fields for use within
      // the process.
      NewPreferenceHelper
          .putSecureString(this, "app_user_access_token", token.getAccessToken());
      NewPreferenceHelper
          .putSecureString(this, "app_user_refresh_token", token.getRefreshToken());
      NewPreferenceHelper
          .putLong(this, "app_user_access_token_expiry",
              NewPreferenceHelper.accessTokenExpiry);
      NewPreferenceHelper.putBoolean(this, "is_admin",
          NewPreferenceHelper.isAdmin);

      NewPreferenceHelper.accessToken = token.getAccessToken();
      NewPreferenceHelper.refreshToken = token.getRefreshToken();
      NewPreferenceHelper.isLoggedIn = true;

      // A failing claim conversion stops the remaining fields from being set, but userData stays
      // non-null.
      UserData userData = null;
      try {
        userData = new UserData();
        if (claims.containsKey("id")) {
          userData.setId(claims.get("id").asInt());
        }
        if (claims.containsKey("email")) {
          userData.setEmail(claims.get("email").asString());
        }
        if (claims.containsKey("firstName")) {
          userData.setFirstName(claims.get("firstName").asString());
        }
        if (claims.containsKey("preferredName")) {
          userData.setPreferredName(claims.get("preferredName").asString());
        }
        if (claims.containsKey("lastName")) {
          userData.setLastName(claims.get("lastName").asString());
        }
        if (claims.containsKey("langCode")) {
          userData.setLangCode(claims.get("langCode").asString());
        }
      } catch (Exception e) {
        logException(e);
      }

      try {
        // Login completes only with a positive id. Otherwise an error alert is shown and the
        // activity stays open. On success the user is saved before the theme refresh, token
        // registration, socket connection and navigation, and the activity finishes last.
        if (userData != null && userData.getId() > 0) {
          NewPreferenceHelper.putBoolean(this, "is_user_logged_in_key", true);
          NewPreferenceHelper.isLoggedIn = true;
          NewPreferenceHelper.saveUser(this, userData);
          ThemeUtils.refreshTheme(this);
          NotificationRegistrar.registerToken(this);
          SocketManager.connect();
          LocaleHelper.openHomeScreen(this, shareIntentData, isFirstLogin);
          this.finish();
        } else {
          handleError(
              new AppException(getString(StringIds.something_went_wrong),
                  ErrorDisplayType.ERROR_ALERT));
        }
      } catch (Exception e) {
        logException(e);
      }

    } catch (Exception e) {
      logException(e);
    }

  }

  /**
   * The extra keys here must match those read in onCreate.
   */
  public static void launch(final Activity callingActivity, ShareIntentData shareIntentData, boolean isBrandedApp) {
    final Intent intent = new Intent(callingActivity, AppMigrationActivity.class);
    intent.putExtra("extra_param_result_key", shareIntentData);
    intent.putExtra("is_branded_app", isBrandedApp);
    callingActivity.startActivity(intent);
  }

  /**
   * LiveData gives an observer its latest value once the owner is active, so results posted before
   * these registrations are still delivered.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      // getParcelableExtra returns null when the extra is absent, leaving shareIntentData null.
      shareIntentData = getIntent().getParcelableExtra("extra_param_result_key");
      isBrandedApp = getIntent().getBooleanExtra("is_branded_app", false);
      migrateLegacyAppKey();
      observeLoadingState();
      observeMigrationError();
      observeUpdateFailure();
      observeDomain();
      observeLegacyUpdate();
      observeTokenResponse();
    } catch (Exception e) {
      logException(e);
    }


  }

}
