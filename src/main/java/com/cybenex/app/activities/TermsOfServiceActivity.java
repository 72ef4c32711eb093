/*
 * Shows the terms of service as HTML in a WebView and lets the user agree to them or log out, then
 * returns a result to the calling activity. The base class owns the view model, which supplies
 * loading state, errors, the terms and an acceptance reply as observable streams. onCreate builds
 * the views first and then observes those four streams. When terms arrive they are stored in
 * termsOfService and rendered, and that field then decides retry, back-press and toast behaviour.
 * Taps on links inside the page are sent to an in-app browser, an external opener, or mail and
 * dial intents, depending on the hit-test type.
 */
package com.cybenex.app.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import callbacks.AlertCallback;
import com.cybenex.base.BaseActivity;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;
import app.helpers.AppHelper;
import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.filter.CommonAlertDialog;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import imaging.ImageLoader;
import ui.support.DebouncedClickListener;
import app.upload.LoadingState2;
import theme.ThemeUtils;
import app.utils.ContentDateKeys;
import locale.LocaleHelper;
import app.viewmodel2.TermsOfServiceViewModel;
import app.viewmodel2.TermsOfServiceViewModelFactory;

import java.io.UnsupportedEncodingException;

public class TermsOfServiceActivity extends BaseActivity<TermsOfServiceViewModel> {

    public Toolbar toolbar2;

    public RelativeLayout tosInfoLayout;

    public ImageView appBarLogo;

    public TextView updateOnText;

    /**
     * onClick tells these two buttons apart by reference, so they must be the instances assigned
     * in initViews.
     */
    public Button acceptButton, skipButton;

    /**
     * Shown only while the loaded terms are not yet accepted; hidden once they are.
     */
    public LinearLayout buttonContainer;

    public WebView webView;

    /**
     * Read from the launching intent's "activity_result_request_code" extra, defaulting to 0, and
     * copied into the result intent on accept and on back-press so the caller can match the reply
     * to its request.
     */
    public int requestCode = 0;

    /**
     * Stays null until the first non-null terms arrive from the view model, and retry, back-press,
     * accept and the toast check all test it.
     */
    public AppTermsOfService termsOfService;

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_terms_and_conditions;
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void reconnectData() {
    }

    @Override
    public void onClick(View view) {
        // Accepting sends the loaded terms' id to the view model, and the reply comes back through
        // observeAcceptResult. If no terms have loaded yet, getId throws and the exception is only
        // logged.
        if (view == acceptButton) {
            try {
                viewModel.loadTermsVersion(termsOfService.getId());
            } catch (Exception e) {
                logException(e);
            }
        } else if (view == skipButton) {
            // Logging out comes before RESULT_CANCELED, so the caller sees a cancel after the
            // session has already been cleared.
            AppHelper.logoutAndRestart(this);
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    @Override
    public void onRetry() {
        // Retry reloads only while nothing has loaded; once terms exist it does nothing.
        if (termsOfService == null) {
            viewModel.loadInitialTerms();
        }
    }

    @Override
    public void onPermissionGranted(int attachmentType) {
    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public Class<TermsOfServiceViewModel> getViewModelClass() {
        return TermsOfServiceViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new TermsOfServiceViewModelFactory(
                getApplication(),
                this,
                getIntent().getExtras());
    }

    @Override
    public boolean shouldShowToast() {
        // True only after terms with non-empty content have loaded, so toasts are not shown over a
        // blank or failed screen.
        return termsOfService != null && !TextUtils.isEmpty(termsOfService.getContent());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Setting up locale
        LocaleHelper.setLocale(this, NewPreferenceHelper.getLanguage(this));

        setLayoutEnabled(false);

        //Initializes the views required
        try {
            // All four setup steps share one try, so a failure in initViews skips theming, the
            // request code and the logo, leaving their fields at defaults.
            initViews();
            applyTheme();
            readRequestCode();
            loadHeaderLogo();
        } catch (Exception exception) {
            logException(exception);
        }

        // The observers are registered outside the try, so the data streams still connect even if
        // view setup failed. Their callbacks guard their own exceptions.
        setOnBackPressed();
        observeLoadingState();
        observeErrors();
        observeTermsOfService();
        observeAcceptResult();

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
                // Only LOADING and LOADING_COMPLETED change the loader; null and any other state
                // are ignored.
                if (loadingState != null) {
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

    public final void observeTermsOfService() {
        viewModel.getTerms().observe(this, new Observer<AppTermsOfService>() {
            @Override
            public void onChanged(AppTermsOfService appTermsOfService) {
                if (appTermsOfService != null) {
                    try {
                        // The field is assigned before binding, so it is already set when the
                        // WebView's about:blank reload and the back-press handler read it.
                        termsOfService = appTermsOfService;
                        bindTermsOfService(termsOfService);
                    } catch (Exception exception) {
                        logException(exception);
                    }
                }
            }
        });
    }

    public final void observeAcceptResult() {
        viewModel.getSecondaryTerms().observe(this, new Observer<AppTermsOfService>() {
            @Override
            public void onChanged(AppTermsOfService appTermsOfService) {
                if (appTermsOfService != null) {
                    try {
                        // The accepted flag of the reply decides the result: true finishes with
                        // RESULT_OK and the request code, and false keeps the screen open with a
                        // connection-issue toast so the user can tap agree again.
                        if (appTermsOfService.isAccepted()) {
                            Intent intent = new Intent();
                            intent.putExtra("activity_result_request_code", requestCode);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(TermsOfServiceActivity.this,
                                    getString(StringIds.connection_issue),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception exception) {
                        logException(exception);
                    }
                }
            }
        });
    }

    public final void bindTermsOfService(AppTermsOfService termsOfService) {
        try {
            // Empty content is reported through handleError as an error view, and the screen then
            // finishes with RESULT_OK instead of waiting for a choice. finish() does not return
            // early, so the visibility and toolbar steps below still run.
            if (!TextUtils.isEmpty(termsOfService.getContent())) {
                loadTermsHtml(termsOfService.getContent());
            } else {
                MessageException error = new MessageException(getString(StringIds.tos_not_available),
                        ErrorDisplayType.ERROR_VIEW);
                handleError(error);
                setResult(RESULT_OK, new Intent());
                finish();
            }
            if (!termsOfService.isAccepted()) {
                buttonContainer.setVisibility(View.VISIBLE);
            } else {
                buttonContainer.setVisibility(View.GONE);
            }

            // The date is formatted as "dd MMM, yyyy", for example a stored date of 5 March 2024
            // becomes "05 Mar, 2024". The whole subtitle is then lower-cased, giving "05 mar,
            // 2024" after the prefix.
            if (!TextUtils.isEmpty(termsOfService.getUpdatedOn())) {
                updateOnText.setVisibility(View.GONE);
                String updatedOnMessage = getString(StringIds.terms_of_service_updated_on) + " "
                        + ContentDateKeys.formatDate(termsOfService.getUpdatedOn(), "dd MMM, yyyy");
                toolbar2.setSubtitle(updatedOnMessage.toLowerCase());
            } else {
                updateOnText.setVisibility(View.GONE);
            }
            // Setting up the toolbar again resets its title, and the subtitle is written
            // afterwards and recoloured with the toolbar foreground colour. When no date exists
            // the subtitle is cleared, so no older date is left showing.
            if (toolbar2 != null) {
                ThemeUtils.setupToolbar(this, toolbar2, getString(StringIds.terms_of_service));
                if (!TextUtils.isEmpty(termsOfService.getUpdatedOn())) {
                    String updatedOnMessage = getString(StringIds.terms_of_service_updated_on) + " "
                            + ContentDateKeys.formatDate(termsOfService.getUpdatedOn(), "dd MMM, yyyy");
                    toolbar2.setSubtitle(updatedOnMessage.toLowerCase());
                    toolbar2.setSubtitleTextColor(getToolbarForegroundColor());
                } else {
                    toolbar2.setSubtitle(null);
                }
            }
        } catch (Exception exception) {
            logException(exception);
        }
    }

    private void setOnBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A cancel with the request code is set only when loaded terms are still
                // unaccepted. Otherwise finish() runs without its own setResult, so the caller
                // gets whatever result was set earlier, or the platform default of
                // RESULT_CANCELED.
                if (termsOfService != null && !termsOfService.isAccepted()) {
                    Intent intent = new Intent();
                    intent.putExtra("activity_result_request_code", requestCode);
                    setResult(RESULT_CANCELED, intent);
                }
                finish();
            }
        });
    }

    private void initViews() {
        try {
            toolbar2 = findViewById(IdRes.app_bar);
            setSupportActionBar(toolbar2);
            ThemeUtils.setupToolbar(this, toolbar2, getString(StringIds.terms_of_service));
            tosInfoLayout = findViewById(IdRes.rlTosInfo);
            appBarLogo = findViewById(IdRes.ivAppBarLogo);
            updateOnText = findViewById(IdRes.tvAppUpdateOn);
            acceptButton = findViewById(IdRes.btnAcceptTos);
            skipButton = findViewById(IdRes.btnSkipTos);
            // The skip button is relabelled as logout, matching onClick, which logs the user out.
            skipButton.setText(getResources().getString(StringIds.logout));
            acceptButton.setText(getResources().getString(StringIds.agree));
            buttonContainer = findViewById(IdRes.llButtonContainer);
            // Both buttons wrap the activity itself in a debounced listener, so rapid double taps
            // do not send two accept requests.
            acceptButton.setOnClickListener(new DebouncedClickListener(this));
            skipButton.setOnClickListener(new DebouncedClickListener(this));
            webView = findViewById(IdRes.wvTermsOfServices);
            // JavaScript is enabled for the terms HTML. Wide viewport off with single-column
            // layout makes the text reflow to the screen width.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // If the WebView lands on about:blank, the stored terms are loaded again
                        // so the page is not left empty.
                        if (url.equalsIgnoreCase("about:blank")) {
                            if (termsOfService != null && !TextUtils.isEmpty(termsOfService.getContent())) {
                                loadTermsHtml(termsOfService.getContent());
                            }
                        }
                    } catch (Exception exception) {
                        logException(exception);
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler sslErrorHandler, SslError error) {
                    // The generic message is used for any primary error not listed below. The
                    // continue prompt is appended in every case.
                    String message = "SSL Certificate error.";
                    int errorCode = error.getPrimaryError();
                    switch (errorCode) {
                        case SslError.SSL_UNTRUSTED:
                            message = getString(StringIds.certificate_not_trusted);
                            break;
                        case SslError.SSL_EXPIRED:
                            message = getString(StringIds.certificate_expired);
                            break;
                        case SslError.SSL_IDMISMATCH:
                            message = getString(StringIds.certificate_hostname_mismatch);
                            break;
                        case SslError.SSL_NOTYETVALID:
                            message = getString(StringIds.certificate_not_valid);
                            break;
                    }
                    message += getString(StringIds.want_continue);
                    CommonAlertModel alertModel = new CommonAlertModel(
                            getString(StringIds.ssl_certificate_error),
                            message,
                            getString(StringIds.ok),
                            getString(StringIds.cancel));
                    // Both dialog choices call cancel on the handler, so the page load stops
                    // whichever button is pressed.
                    new CommonAlertDialog(
                            TermsOfServiceActivity.this,
                            new AlertCallback() {

                                @Override
                                public void onNegativeClick() {
                                    sslErrorHandler.cancel();
                                }

                                @Override
                                public void onPositiveClick() {
                                    sslErrorHandler.cancel();
                                }
                            }, alertModel).show();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        // The hit test describes the element last touched, and the URL is routed
                        // by it. Anchors open in the in-app browser, images go to
                        // openExternalLink, and anything else, such as a plain redirect, is only
                        // acted on when it is mailto: or tel:.
                        WebView.HitTestResult result = view.getHitTestResult();
                        if (result != null &&
                                (result.getType() == WebView.HitTestResult.ANCHOR_TYPE
                                        || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)) {
                            if (!TextUtils.isEmpty(url)) {
                                openInAppBrowser(url);
                            }
                            // Every handled branch returns true, so the WebView itself never
                            // navigates away from the terms. Only an exception falls through to
                            // false and lets the WebView load the URL.
                            return true;
                        } else if (result != null &&
                                (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                            openExternalLink(url);
                            return true;
                        } else {
                            openMailOrPhoneLink(url);
                            return true;
                        }

                    } catch (Exception exception) {
                        logException(exception);
                    }
                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    try {
                        WebView.HitTestResult result = view.getHitTestResult();
                        if (result != null && (
                                result.getType() == WebView.HitTestResult.ANCHOR_TYPE
                                        || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)) {
                            if (request != null && request.getUrl() != null) {
                                openInAppBrowser(request.getUrl().toString());
                            }
                            return true;
                        } else if (result != null && (
                                result.getType() == WebView.HitTestResult.IMAGE_TYPE
                                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                            openExternalLink(request.getUrl().toString());
                            return true;
                        } else {
                            openMailOrPhoneLink(request.getUrl().toString());
                            return true;
                        }
                    } catch (Exception exception) {
                        logException(exception);
                    }
                    return false;
                }
            });
            webView.setDrawingCacheEnabled(false);
            Utilities.enableWebViewDebugging(webView);

            // The try-again view is optional in the layout, so it gets its listener only when
            // present.
            TextView tryAgain = findViewById(IdRes.tvTryAgain);
            if (tryAgain != null) {
                tryAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onRetry();
                    }
                });
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public final void loadTermsHtml(String termsText) throws UnsupportedEncodingException {
        // The cache is cleared before each load, so a reload always renders the current terms
        // text.
        webView.clearCache(true);
        // Base64 avoids the URL-encoding that loadData needs for raw data, where a '#' or '%' in
        // the HTML (for example "50%") would otherwise cut off or corrupt the page. UTF-8 bytes
        // and the charset in the MIME type keep non-ASCII text intact.
        String encodedData = Base64.encodeToString(termsText.getBytes("UTF-8"), Base64.DEFAULT);
        webView.loadData(encodedData, "text/html; charset=utf-8", "base64");
    }

    private void applyTheme() throws Exception {
        // Only missing-resource errors are caught here. Any other exception, such as a null view
        // after a failed initViews, propagates to onCreate's catch.
        try {
            toolbar2.setBackgroundColor(this.getToolbarBackgroundColor());
            tosInfoLayout.setBackgroundColor(this.getToolbarBackgroundColor());
            appBarLogo.setBackgroundColor(this.getToolbarBackgroundColor());
            updateOnText.setTextColor(this.getToolbarForegroundColor());
            updateOnText.setBackgroundColor(this.getToolbarBackgroundColor());
            ThemeUtils.styleSecondaryButton(skipButton, Color.GRAY);
            ThemeUtils.stylePrimaryButton(acceptButton, ThemeUtils.getPrimaryColor(TermsOfServiceActivity.this), ThemeUtils.getPrimaryTextColor(TermsOfServiceActivity.this));
            buttonContainer.setBackgroundColor(getResources().getColor(ColorRes.white));
        } catch (Resources.NotFoundException exception) {
            logException(exception);
        }
    }

    public final void loadHeaderLogo() throws Exception {
        final String tenantLogoUrl = NewPreferenceHelper.getLogoUrl(this);
        // The tenant logo is requested only when a URL is stored, so with no URL the logo view
        // just shows its themed background.
        if (!TextUtils.isEmpty(tenantLogoUrl)) {
            ImageLoader.getInstance().loadImage(this, tenantLogoUrl, appBarLogo);
        }
        updateOnText.setText(getString(StringIds.terms_of_service_updated_on));
    }

    private void readRequestCode() throws Exception {
        if (getIntent() != null) {
            // Defaults to 0 when the extra is absent.
            requestCode = getIntent().getIntExtra("activity_result_request_code", 0);
        }
    }

    public final void openInAppBrowser(String url) throws Exception {
        // An empty URL shows a toast instead of opening anything.
        if (!TextUtils.isEmpty(url)) {
            AppHelper.openDeepLink(this, url, getString(StringIds.terms_of_service), false);
        } else {
            Toast.makeText(this, getString(StringIds.url_not_found),
                    Toast.LENGTH_LONG).show();
        }
    }

    public final void openExternalLink(String url) throws Exception {
        // tel: links open the dialer instead of the deep-link helper. An empty URL does nothing
        // and shows no message.
        if (!TextUtils.isEmpty(url) && !url.startsWith("tel:")) {
            AppHelper.openDeepLink(this, url, getString(StringIds.terms_of_service), true);
        } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(dialIntent);
        }
    }

    private void openMailOrPhoneLink(String url) throws Exception {
        // Only mailto: and tel: are handled. Any other scheme is silently dropped, and since the
        // WebView handler still returns true, the page does not navigate.
        if (!TextUtils.isEmpty(url) && url.startsWith("mailto:")) {
            Intent sendMailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            startActivity(sendMailIntent);
        } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(dialIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow just finishes, without the request-code result that back-press
        // sets.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
