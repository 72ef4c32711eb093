/*
 * Shows a web page inside a WebView, with a collapsible app bar above it. init() clears cookies,
 * sets up the toolbar and WebView settings, and attaches PageWebViewClient and the swipe listener.
 * It then calls loadStartUrl(), which either loads AppHelper's manage URL with a user-token header
 * or hands the URL to another app. During each load, PageWebViewClient hides the WebView and shows
 * the progress bar. Errors reported mid-load are held in the shared pageError flag and turned into
 * an error view when the page finishes. onRetry() reruns the same start-URL load.
 */
package com.cybenex.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.helpers.AppHelper;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import java.util.HashMap;
import java.util.Map;

import app.helpers.ColorRes;

import viewmodels.BlankViewModel;

import locale.LocaleHelper;

public class AdminManageActivity extends BaseActivity<BlankViewModel> {


    public WebView webView;
    public ProgressBar pageProgressBar;
    public AppBarLayout appBar;
    /**
     * Set in onReceivedError and read in onPageFinished, so an error raised during a load decides
     * what is shown once that load ends; only the error branch clears it.
     */
    public boolean pageError = false;

    public static void launch(Activity activity) {
        Intent mainIntent = new Intent(activity, AdminManageActivity.class);
        activity.startActivity(mainIntent);
    }

    /**
     * The views and the WebView client are set up before loadStartUrl(), which runs last, so the
     * first onPageStarted already finds the progress bar and client in place.
     */
    private void init() throws Exception {
        toolbar = findViewById(IdRes.app_bar);
        webView = findViewById(IdRes.webview);
        CookieManager cookieManager;
        cookieManager = CookieManager.getInstance();
        // Every session starts with no stored cookies, so the page relies on the user-token header
        // sent by loadStartUrl(); the null callback means nothing waits for the removal to finish.
        cookieManager.removeAllCookies(null);
        pageProgressBar = findViewById(IdRes.progressBar);
        appBar = findViewById(IdRes.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setToolbarTitle(getString(StringIds.title_admin_portal));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);

        // An initial scale of 1 together with the wide viewport makes the page open at its
        // smallest zoom, fitted to the screen width; built-in zoom still lets the user pinch in.
        webView.setInitialScale(1);
        webView.setWebViewClient(new PageWebViewClient());
        GestureDetector gestureDetector = new GestureDetector(this, new SwipeGestureListener() {
            @Override
            public void onSwipeDown() {
                appBar.setExpanded(true);
            }

            @Override
            public void onSwipeUp() {
                appBar.setExpanded(false);
            }
        });
        // Flings on the page collapse or expand the app bar: a swipe down expands it and a swipe
        // up collapses it, while left and right keep the empty defaults.
        webView.setOnTouchListener(new GestureTouchListener(gestureDetector));
        // Tints the indeterminate spinner with the nav bar colour by MULTIPLY blending, using the
        // context held by NewPreferenceHelper to look up the colour.
        pageProgressBar.getIndeterminateDrawable().setColorFilter(NewPreferenceHelper.context.getResources().getColor(ColorRes.blue_nav_bar_bg), android.graphics.PorterDuff.Mode.MULTIPLY);
        toolbar.setBackgroundColor(getToolbarBackgroundColor());
        loadStartUrl();
    }

    private void setOnBackPressed(){
        // The callback is enabled from the start, so Back always finishes the activity rather than
        // stepping back through the WebView's history.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    /**
     * This class handles touch gestures and forwards touch events to GestureDetector.
     */
    public static class GestureTouchListener implements View.OnTouchListener {
        public final GestureDetector gestureDetector;

        /**
         * Public constructor which must be initialized with GestureDetector instance.
         *
         * @param gestureDetector gestureDetector
         */
        public GestureTouchListener(GestureDetector gestureDetector) {
            super();
            this.gestureDetector = gestureDetector;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The detector's result is returned as the touch result; because onDown and onFling
            // return false, the WebView still gets the events and keeps its own scrolling and
            // zoom.
            return this.gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Implementation of GestureDetector.SimpleOnGestureListener which handles swipe gestures only.
     * These gestures are: Swipe down, swipe right, swipe up, swipe left.
     */
    public static class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning false for the down event keeps the gesture from being claimed as consumed, so
         * the WebView goes on handling the touch.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        /**
         * Swipe down gesture.
         */
        public void onSwipeDown() {
        }

        /**
         * Swipe right gesture.
         */
        public void onSwipeRight() {
        }

        /**
         * Swipe up gesture.
         */
        public void onSwipeUp() {
        }

        /**
         * Swipe left gesture
         */
        public void onSwipeLeft() {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Only the larger axis counts, and it needs more than 100 px of travel and more
                // than 100 px/s of speed. Example: a start y of 500, an end y of 300, diffX 30 and
                // velocityY -800 give diffY -200, which picks the vertical branch and calls
                // onSwipeUp(). A diagonal fling uses whichever axis moved further.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // result is never set, so every fling returns false; the callbacks run as side effects
            // and any exception is only printed.
            return result;
        }
    }

    public final void loadStartUrl() throws Exception {
        try {
            // A failure to clear the cache is logged and the load still goes ahead.
            webView.clearCache(true);
        } catch (Exception e) {
            Utilities.Log(e);
        }
        String url = AppHelper.getManageUrl(this);
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("user-token", NewPreferenceHelper.userToken);
        // A null or empty URL throws AppException to the caller; onCreate and onRetry both catch
        // and log it, leaving the WebView blank.
        if (url == null || TextUtils.isEmpty(url))
            throw new AppException("Url not initialise");
        else {
            // When Utilities.checkForExternalBrowser accepts the URL, an ACTION_VIEW intent opens
            // it in another app without the user-token header, and the WebView loads nothing.
            if (Utilities.checkForExternalBrowser(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                webView.loadUrl(url, extraHeaders);
            }
        }

    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_admin_manage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The locale is applied before init() so that strings fetched there, such as the
            // toolbar title, use the chosen language.
            LocaleHelper.setLocale(this, NewPreferenceHelper.getLanguage(this));
            init();
            setOnBackPressed();
        } catch (Exception exception) {
            // Any exception from init(), including a missing start URL, is logged and the activity
            // stays open.
            logException(exception);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button goes through the dispatcher, so it reaches the same callback as Back
            // and finishes the activity.
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void reconnectData() {

    }

    @Override
    public void onRetry() {
        try {
            // Retrying clears the cache and reloads the start URL from scratch, so the headers are
            // sent again.
            loadStartUrl();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public Class<BlankViewModel> getViewModelClass() {
        return BlankViewModel.class;
    }

    @Nullable
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    public class PageWebViewClient extends WebViewClient {
        public int errorCode = 0;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The cache is cleared on every page start, including redirects, and the WebView stays
            // hidden until onPageFinished decides between the page and an error view.
            webView.clearCache(true);
            webView.setVisibility(View.GONE);
            pageProgressBar.setVisibility(View.VISIBLE);
        }

        @Deprecated
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only this older callback is overridden, so errorCode holds the code of the most
            // recent error it reported and stays 0 until one arrives.
            this.errorCode = errorCode;
            Utilities.v("WEBVIEW ERROR", description);
            pageError = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                if (pageError) {
                    // Checking the network tells an unknown host apart from being offline.
                    if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                        //host name error
                        if (LocaleHelper.isNetworkAvailable(AdminManageActivity.this))
                            handleError(new MessageException(getString(StringIds.error_host_name), ErrorDisplayType.ERROR_VIEW));
                        else
                            handleError(new MessageException(getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), ErrorDisplayType.ERROR_VIEW));
                        webView.setVisibility(View.GONE);
                    } else {
                        handleError(new MessageException(ErrorDisplayType.ERROR_VIEW));
                        webView.setVisibility(View.GONE);

                    }
                    // Clearing the flag here lets the next load, for example one started by
                    // onRetry, begin without the old error.
                    pageError = false;
                } else {
                    // A load that reported no error is still hidden behind the connection error
                    // view if the device has no network by the time it finishes.
                    if (LocaleHelper.isNetworkAvailable(AdminManageActivity.this)) {
                        hideEmptyState();
                        webView.setVisibility(View.VISIBLE);
                    } else {
                        handleError(new MessageException(getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), ErrorDisplayType.ERROR_VIEW));
                        webView.setVisibility(View.GONE);
                    }
                }
                Utilities.v("REDIRECTED URL", url);
            } catch (Exception e) {
                logException(e);
            }
            // This sits outside the try, so the spinner is hidden even when the error handling
            // above throws.
            pageProgressBar.setVisibility(View.GONE);
        }
    }
}
