/*
 * Runs sign-in through a web page in a WebView and turns the token JSON the page posts back into a
 * stored session, then opens the home screen. onCreate chooses the showClose value and a
 * super-user token, taken from an extra or a deep link. initWebView then loads the matching URL.
 * LoginBridge reads the JWT claims into NewPreferenceHelper statics and a UserData. When the id is
 * positive, it saves tokens and asks the view model for permissions, and observePermissions stores
 * them and opens home.
 */
package com.cybenex.app.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.account.NotificationRegistrar;
import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.helpers.BoolIds;
import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.upload.DeviceInfo;
import app.upload.LoadingState2;
import app.viewmodel2.UserPermissionsViewModel;

import com.auth0.android.jwt.Claim;
import com.auth0.android.jwt.JWT;
import com.google.gson.Gson;
import com.cybenex.app.model.TokenModel;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.ShareIntentData;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.publiccontent.activities.PublicContentActivity;
import com.cybenex.util.Utilities;

import setup.ActivitySetup;

import app.socket.SocketManager;

import java.util.Map;

import theme.ThemeUtils;

import locale.LocaleHelper;

import utils.AppLocale;

public class LoginActivity extends BaseActivity<UserPermissionsViewModel> {

    public WebView webView;
    /**
     * Parcelable taken from the launching intent and passed on to the home screen. It is set to
     * null when its data yields a deep-link token, so home does not receive it.
     */
    public ShareIntentData shareIntentData = null;
    public boolean isFirstLogin;
    public boolean isBrandedApp;
    /**
     * Sent as the showClose query value, either the string true or false.
     */
    public String showCloseParam;
    public String superUserToken;
    /**
     * True when the intent carries the super-user extra key, even if its value is null, or when a
     * deep link supplies a token.
     */
    public boolean hasSuperUserToken;

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_login;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void reconnectData() {

    }

    @Override
    public Class<UserPermissionsViewModel> getViewModelClass() {
        return UserPermissionsViewModel.class;
    }

    @Nullable
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public boolean shouldShowToast() {
        return true;
    }

    @Override
    public void setLoadingState(boolean bShowLoader) {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivitySetup activitySetup = new ActivitySetup();
            activitySetup.apply(this);
        } catch (Exception e) {
            logException(e);
        }
        String language = Utilities.getLanguageCode(this);
        LocaleHelper.setLocale(this, language);
        setOnBackPressed();
        getResources().getBoolean(BoolIds.isBrandedApp);
        ThemeUtils.applyTheme(this);
        getWindow().setStatusBarColor(getResources().getColor(ColorRes.white));
        // The branded flag used here and in back handling comes from the stored preference, not
        // from a resource.
        isBrandedApp =
                NewPreferenceHelper.getBoolean(this, "is_branded_app");

        // showClose is false only for a branded app with public content turned off. Any other
        // combination sends true.
        if(isBrandedApp && !getResources().getBoolean(BoolIds.showPublicContent)){
            showCloseParam= "false";
        } else {
            showCloseParam = "true";
        }

        shareIntentData = getIntent().getParcelableExtra("extra_param_result_key");
        hasSuperUserToken = getIntent().hasExtra("extra_su_token");
        superUserToken = getIntent().getStringExtra("extra_su_token");

        // A non-empty token from the deep link overrides any extra token and switches on the
        // super-user URL.
        if(shareIntentData!= null && shareIntentData.getData() != null) {
            String linkToken =  DeepLinkHelper.extractToken(shareIntentData.getData());
            if(!TextUtils.isEmpty(linkToken)){
                superUserToken = linkToken;
                hasSuperUserToken = true;
                shareIntentData = null;
            }
        }

        // The WebView is created and starts loading before the view model observers are attached.
        initWebView();
        observeErrors();
        observeLoadingState();
        observeUserData();
        observePermissions();
        setupLoaderHelper();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initWebView() {

        // Removing all cookies first means the login page starts without an earlier web session.
        // The null callback means the removal is not waited on.
        webView = findViewById(IdRes.wvLogin);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);

        // Exposes LoginBridge to page script under the name postMessage. The page calls its
        // postMessage method with the token JSON.
        webView.addJavascriptInterface(new LoginBridge(), "postMessage");
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // A finished page load hides the loader, including loads of later pages inside
                    // the login flow.
                    hideLoader();
                    // The query may carry the login token, so it is left out of the log
                    Utilities.e("LoginUrl", url != null ? Uri.parse(url).buildUpon().clearQuery().build().toString() : null);
                } catch (Exception e) {
                    logException(e);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Clears the memory and disk cache at the start of every page load, not only the
                // first one.
                webView.clearCache(true);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            // This String overload and the WebResourceRequest overload below apply the same order
            // of checks. First, URLs for the external browser open in another app. Next, mailto
            // and tel links open the mail or dial app. Only after these does the hit-test result
            // decide. Returning true stops the WebView from loading the URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {

                try {
                    // Hands the URL to whatever app handles ACTION_VIEW and keeps the WebView on
                    // its current page.
                    if (Utilities.checkForExternalBrowser(url)) {
                        Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        webview.getContext().startActivity(httpIntent);
                        return true;
                    }
                    Utilities.e("Login callbacks", "" + url);
                    if (isContactLink(url)) {
                        openContactLink(url);
                        return true;
                    }
                    WebView.HitTestResult result = webview.getHitTestResult();
                    // mailto and tel are handled whatever the hit type. Other link and image
                    // taps, and a null hit result, return false, so the
                    // WebView loads the URL itself.
                    if (result != null && (result.getType() != WebView.HitTestResult.ANCHOR_TYPE && result.getType() != WebView.HitTestResult.SRC_ANCHOR_TYPE
                            && result.getType() != WebView.HitTestResult.IMAGE_TYPE && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {

                        if (isContactLink(url)) {
                            openContactLink(url);
                            return true;
                        }

                        return false;
                    }

                } catch (Exception e) {
                    logException(e);
                }

                // Reached for link and image hit types and after any caught exception. In both
                // cases the WebView loads the URL itself.
                return false;
            }

            // Same handling as the String overload, for callers that pass a WebResourceRequest.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {

                try {
                    if (Utilities.checkForExternalBrowser(request.getUrl().toString())) {
                        Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                        webview.getContext().startActivity(httpIntent);
                        return true;
                    }
                    String url = request.getUrl().toString();
                    Utilities.e("Login callbacks", "" + url);
                    if (isContactLink(url)) {
                        openContactLink(url);
                        return true;
                    }
                    WebView.HitTestResult result = webview.getHitTestResult();
                    if (result != null && (result.getType() != WebView.HitTestResult.ANCHOR_TYPE && result.getType() != WebView.HitTestResult.SRC_ANCHOR_TYPE
                            && result.getType() != WebView.HitTestResult.IMAGE_TYPE && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {

                        if (isContactLink(url)) {
                            openContactLink(url);
                            return true;
                        }

                        return false;
                    }
                } catch (Exception e) {
                    logException(e);
                }

                return false;
            }
        });

        ThemeUtils.refreshTheme(this);

        // With no login URL stored, the WebView stays blank.
        if (!TextUtils.isEmpty(NewPreferenceHelper.loginUrl)) {
            // The super-user URL is used when a token came from the intent or a deep link.
            // Otherwise the normal login URL is used.
            if (hasSuperUserToken) {
                webView.clearCache(true);
                webView.loadUrl(buildSuperUserUrl());
            } else {
                webView.clearCache(true);
                webView.loadUrl(buildLoginUrl());
            }
        }
    }

    /**
     * mailto opens a mail composer through ACTION_SENDTO. tel opens the dialer through
     * ACTION_DIAL, which does not place the call. Other schemes do nothing. A failure to start an
     * activity is thrown to the caller, where the WebView client catches and logs it.
     */
    public final void openContactLink(String url) throws Exception {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("mailto:")) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(emailIntent);
            } else if (url.startsWith("tel:")) {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(dialIntent);
            }
        }
    }

    /**
     * Shares its prefix test with openContactLink, so a URL it accepts always matches one of that
     * method's branches.
     */
    public final boolean isContactLink(String url) {

        return !TextUtils.isEmpty(url) && (url.startsWith("mailto:") || url.startsWith("tel:"));

    }

    /**
     * Refreshes the language code statics before building, so the lang parameter follows the
     * current language. Uri.Builder encodes each value. For example, a login URL ending in /login
     * gains deviceId, deviceType=android, lang, osVersion, modelType, appVersion and showClose as
     * query parameters.
     */
    public final String buildLoginUrl() {

        NewPreferenceHelper.languageCode =
                Utilities.getLanguageCode(this);
        AppLocale.languageCode = NewPreferenceHelper.languageCode;

        return Uri.parse(NewPreferenceHelper.loginUrl)
                .buildUpon()
                .appendQueryParameter("deviceId", NewPreferenceHelper.deviceId)
                .appendQueryParameter("deviceType", "android")
                .appendQueryParameter("lang", NewPreferenceHelper.languageCode)
                .appendQueryParameter("osVersion", Build.VERSION.RELEASE)
                .appendQueryParameter("modelType", DeviceInfo.getModelType())
                .appendQueryParameter("appVersion", DeviceInfo.getAppVersion())
                .appendQueryParameter("showClose", showCloseParam)
                .build().toString();
    }

    /**
     * String.replace changes every occurrence of login anywhere in the URL, not only the last path
     * segment. For example, a URL ending in /account/login ends in /account/supass. Unlike
     * buildLoginUrl, lang uses whatever languageCode already holds.
     */
    public final String buildSuperUserUrl() {

        return Uri.parse(NewPreferenceHelper.loginUrl.replace("login", "supass"))
                .buildUpon()
                .appendQueryParameter("token", superUserToken)
                .appendQueryParameter("osVersion", Build.VERSION.RELEASE)
                .appendQueryParameter("modelType", DeviceInfo.getModelType())
                .appendQueryParameter("appVersion", DeviceInfo.getAppVersion())
                .appendQueryParameter("deviceType", "android")
                .appendQueryParameter("showClose", showCloseParam)
                .appendQueryParameter("deviceId", NewPreferenceHelper.deviceId)
                .appendQueryParameter("lang", NewPreferenceHelper.languageCode)
                .build().toString();
    }

    /**
     * The callback is registered for the activity's lifecycle and is also used by the toolbar home
     * button. Back goes to public content when that resource is on. Otherwise, a branded app just
     * closes, and any other app goes to the key entry screen.
     */
    public final void setOnBackPressed() {

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (getResources().getBoolean(BoolIds.showPublicContent)) {
                    Intent intent = new Intent(LoginActivity.this, PublicContentActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    if (isBrandedApp) {
                        finish();
                    } else {
                        Intent intent = new Intent(LoginActivity.this, EnterKeyScreenActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Its methods are invoked from page script through the WebView, on a thread that is not the UI
     * thread.
     */
    public class LoginBridge {

        @JavascriptInterface
        public boolean postMessage(String result) {

            // Empty or null messages are ignored.
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                TokenModel tokenModel = gson.fromJson(result, TokenModel.class);
                // A message without an access token is treated as a close request only when its
                // close flag is true.
                if (tokenModel != null && !TextUtils.isEmpty(tokenModel.getAccessToken())) {

                    JWT jwt = new JWT(tokenModel.getAccessToken());
                    Map<String, Claim> claims = jwt.getClaims();

                    // Each claim is optional. A missing claim leaves the static from any earlier
                    // login unchanged.
                    if (claims.containsKey("exp")) {
                        NewPreferenceHelper.accessTokenExpiry = claims.get("exp").asLong();
                    }

                    if (claims.containsKey("isAdmin")) {
                        NewPreferenceHelper.isAdmin = claims.get("isAdmin").asBoolean();
                    }

                    if (claims.containsKey("sub")) {
                        NewPreferenceHelper.userSub =
                                claims.get("sub").asString();
                        Utilities.e("sub", NewPreferenceHelper.userSub);
                    }

                    if (claims.containsKey("isFirstLogin")) {
                        isFirstLogin = claims.get("isFirstLogin").asBoolean();
                        NewPreferenceHelper.isFirstLogin = isFirstLogin;
                    }

                    // The default language is set to en, then the claim value is stored. A value
                    // of no in any letter case is stored as nn, so NO becomes nn. UserData below
                    // keeps the raw claim value.
                    if (claims.containsKey("langCode")) {
                        NewPreferenceHelper.setDefaultLanguage(LoginActivity.this, "en");
                        String lang = claims.get("langCode").asString();
                        if (!TextUtils.isEmpty(lang) && lang.equalsIgnoreCase("no")) {
                            lang = "nn";
                        }
                        NewPreferenceHelper.setLanguage(LoginActivity.this, lang);
                        NewPreferenceHelper.languageCode = lang;
                    }

                    UserData userData = null;

                    // A claim that fails to convert is logged and stops filling the remaining
                    // fields. userData keeps the fields set so far and is still checked below.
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
                        // An id that is not positive shows a generic error alert and stores
                        // nothing.
                        if (userData != null && userData.getId() > 0) {
                            // Tokens and the logged-in flag are stored only once the user id is accepted.
                            NewPreferenceHelper.putSecureString(LoginActivity.this, "app_user_access_token", tokenModel.getAccessToken());
                            NewPreferenceHelper.putSecureString(LoginActivity.this, "app_user_refresh_token", tokenModel.getRefreshToken());
                            NewPreferenceHelper.putExpiry(LoginActivity.this, "app_user_access_token_expiry", NewPreferenceHelper.accessTokenExpiry);
                            NewPreferenceHelper.putString(LoginActivity.this, "app_user_access_sub", NewPreferenceHelper.userSub);
                            NewPreferenceHelper.putBoolean(LoginActivity.this, "is_admin", NewPreferenceHelper.isAdmin);
                            NewPreferenceHelper.accessToken = tokenModel.getAccessToken();
                            NewPreferenceHelper.refreshToken = tokenModel.getRefreshToken();
                            NewPreferenceHelper.putBoolean(LoginActivity.this, "is_user_logged_in_key", true);
                            NewPreferenceHelper.isLoggedIn = true;
                            NewPreferenceHelper.saveUserData(LoginActivity.this, userData);
                            ThemeUtils.refreshTheme(LoginActivity.this);
                            NotificationRegistrar.registerToken(LoginActivity.this);
                            SocketManager.connect();
                            // The permissions that arrive through getPermissions are handled by
                            // observePermissions, which completes the login.
                            viewModel.loadPermissions();
                        } else {
                            handleError(new AppException(getString(
                                    StringIds.something_went_wrong), ErrorDisplayType.ERROR_ALERT));
                        }
                    } catch (Exception e) {
                        logException(e);
                    }
                } else if (tokenModel != null && tokenModel.getClose() != null && tokenModel.getClose()) {
                    // The page's close request goes through the same back handling as the back
                    // button.
                    onBackPressed();
                }
            }

            // The page always receives false, whatever the outcome.
            return false;
        }
    }

    private void observeErrors() {
        viewModel.getError().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    private void observeLoadingState() {
        viewModel.getLoadingState().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {
                if (loadingState != null) {
                    // Only LOADING and LOADING_COMPLETED act. Any other state leaves the loader as
                    // it is.
                    switch (loadingState) {
                        case LOADING:
                            setupLoaderHelper();
                            break;
                        case LOADING_COMPLETED:
                            hideLoader();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Used when the view model supplies the user instead of the page. It marks the session logged
     * in and saves the user, but writes no tokens, then requests permissions the same way
     * LoginBridge does.
     */
    public final void observeUserData() {
        viewModel.getUserData().observe(this, new Observer<UserData>() {
            @Override
            public void onChanged(UserData userData) {
                if (userData != null) {
                    try {
                        NewPreferenceHelper.putBoolean(LoginActivity.this, "is_user_logged_in_key", true);
                        NewPreferenceHelper.isLoggedIn = true;
                        NewPreferenceHelper.saveUserData(LoginActivity.this, userData);
                        ThemeUtils.refreshTheme(LoginActivity.this);
                        NotificationRegistrar.registerToken(LoginActivity.this);
                        viewModel.loadPermissions();
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        });
    }

    public final void observePermissions() {
        viewModel.getPermissions().observe(this, new Observer<AppPermissions>() {
            @Override
            public void onChanged(AppPermissions appPermissions) {
                if (appPermissions != null) {
                    try {
                        // Replaces any previously stored permissions JSON with the new one.
                        NewPreferenceHelper.remove(LoginActivity.this, "app_dynamic_options");
                        Gson gson = new Gson();
                        String appDynamicOptions = gson.toJson(appPermissions);
                        NewPreferenceHelper.putString(LoginActivity.this,
                                "app_dynamic_options", appDynamicOptions);
                        // Passes shareIntentData, which is null if a deep link supplied the token.
                        // finish removes the login screen so back does not return to it.
                        LocaleHelper.openHomeScreen(LoginActivity.this, shareIntentData, isFirstLogin);
                        finish();
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

}
