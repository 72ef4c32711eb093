package com.cybenex.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import java.io.UnsupportedEncodingException;

import app.base.BaseFragment2;

import callbacks.AlertCallback;

import app.helpers.AppHelper;
import app.helpers.ColorRes;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import app.filter.CommonAlertDialog;

import app.errors.ErrorDisplayType;
import app.errors.MessageException;

import imaging.ImageLoader;

import ui.support.DebouncedClickListener;

import theme.ThemeUtils;

import app.utils.ContentDateKeys;
import locale.LocaleHelper;

import app.viewmodel2.TermsOfServiceViewModel;
import app.viewmodel2.TermsOfServiceViewModelFactory;

public class TermsOfServiceFragment extends BaseFragment2<TermsOfServiceViewModel> {

    public View rootView;
    public WebView termsWebView;
    public AppTermsOfService termsOfService;
    public Toolbar toolbar;
    public ImageView appLogo;
    public TextView updatedOnText;
    public Button acceptButton, skipButton;
    public LinearLayout buttonContainer;
    public RelativeLayout termsInfoLayout;

    private void initViews() {
        toolbar = rootView.findViewById(IdRes.app_bar);
        ThemeUtils.setupToolbarWithTitle(Y2(), toolbar, F3(StringIds.terms_of_service));
        termsInfoLayout = rootView.findViewById(IdRes.rlTosInfo);
        appLogo = rootView.findViewById(IdRes.ivAppBarLogo);
        updatedOnText = rootView.findViewById(IdRes.tvAppUpdateOn);
        acceptButton = rootView.findViewById(IdRes.btnAcceptTos);
        skipButton = rootView.findViewById(IdRes.btnSkipTos);
        buttonContainer = rootView.findViewById(IdRes.llButtonContainer);
        buttonContainer.setVisibility(View.GONE);
        acceptButton.setOnClickListener(new DebouncedClickListener(this));
        skipButton.setOnClickListener(new DebouncedClickListener(this));

        //TERMS OF SERVICE WEBVIEW
        termsWebView = rootView.findViewById(IdRes.wvTermsOfServices);
        LocaleHelper.prepareWebView(termsWebView);
        termsWebView.getSettings().setJavaScriptEnabled(true);
        termsWebView.getSettings().setUseWideViewPort(false);
        termsWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        termsWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        termsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    if (url.equalsIgnoreCase("about:blank")) {
                        if (termsOfService != null && !TextUtils.isEmpty(termsOfService.getContent())) {
                            loadHtmlContent(termsOfService.getContent());
                        }
                    }
                } catch (Exception ex) {
                    handleException(ex);
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                final int errorCode = error.getPrimaryError();
                String message = "";
                switch (errorCode) {
                    case SslError.SSL_EXPIRED:
                        message = F3(StringIds.certificate_expired);
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = F3(StringIds.certificate_hostname_mismatch);
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = F3(StringIds.certificate_not_valid);
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = F3(StringIds.certificate_not_trusted);
                        break;
                    default:
                        message = "SSL Certificate error.";
                        break;
                }
                message = message + F3(StringIds.want_continue);

                Dialog dlg = new CommonAlertDialog(Y2(), new AlertCallback() {
                    @Override
                    public void onNegative() {
                        handler.cancel();
                    }

                    @Override
                    public void onPositive() {
                        handler.proceed();
                    }
                }, new CommonAlertModel(F3(StringIds.ssl_certificate_error), message, F3(StringIds.ok), F3(StringIds.cancel)));
                Drawable alertDialogBackground = z3().getDrawable(DrawableRes.rounded_corner_for_dialog);
                dlg.getWindow().setBackgroundDrawable(alertDialogBackground);
                dlg.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (result != null && (result.getType() == WebView.HitTestResult.ANCHOR_TYPE || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)) {
                        if (!TextUtils.isEmpty(url)) {
                            openTermsUrl(url);
                        }
                        return true;
                    } else if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                        openExternalUrlOrTel(url);
                        return true;
                    } else {
                        openContactLinkInternal(url);
                        return true;
                    }
                } catch (Exception ex) {
                    handleException(ex);
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (result != null && (result.getType() == WebView.HitTestResult.ANCHOR_TYPE || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)) {
                        if (request != null && request.getUrl() != null) {
                            openTermsUrl(request.getUrl().toString());
                        }
                        return true;
                    } else if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                        openExternalUrlOrTel(request.getUrl().toString());
                        return true;
                    } else {
                        openContactLinkInternal(request.getUrl().toString());
                        return true;
                    }
                } catch (Exception ex) {
                    handleException(ex);
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });

        termsWebView.setDrawingCacheEnabled(false);

        Utilities.enableWebViewDebugging(termsWebView);
    }

    public static TermsOfServiceFragment newInstance() {
        return new TermsOfServiceFragment();
    }

    private void observeAcceptResult() {
        surveySession.getSecondaryTerms().h(this, result -> {
            if (result != null) {
                try {
                    if (result.isAccepted()) {
                        Intent intent = new Intent();
                        Y2().setResult(Activity.RESULT_OK, intent);
                        Y2().finish();
                    } else {
                        Toast.makeText(Y2(), F3(StringIds.connection_issue), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    handleException(ex);
                }
            }
        });
    }

    private void observeTermsOfService() {
        surveySession.getTerms().h(this, result -> {
            if (result != null) {
                try {
                    termsOfService = result;
                    applyTermsOfService(termsOfService);
                } catch (Exception ex) {
                    handleException(ex);
                }
            }
        });
    }

    private void observeErrors() {
        surveySession.getError().h(this, throwable -> showError(throwable));
    }

    private void observeLoadingState() {
        surveySession.getLoadingState().h(this, loadingState -> {
            if (loadingState != null) {
                switch (loadingState) {
                    case LOADING:
                        showLoading();
                        break;
                    case LOADING_COMPLETED:
                        hideLoading();
                        break;
                }
            }
        });
    }

    @Override
    public void onRequestResult(int requestCode) {
    }

    @Override
    public void onSecondaryAction() throws Exception {
    }

    @Override
    public boolean y4(MenuItem item) {
        return super.y4(item);
    }

    @Override
    public Class<TermsOfServiceViewModel> getViewModelClass() {
        return TermsOfServiceViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new TermsOfServiceViewModelFactory(Y2().getApplication(), Y2(), c3());
    }

    @Override
    public void J4(View view, Bundle bundle) {
        LocaleHelper.applyLocale(Y2(), NewPreferenceHelper.getLanguage(Y2()));
        rootView = view;

        try {
            initViews();
            applyTheme();
            loadAppLogo();
            acceptButton.setText(F3(StringIds.agree));
            skipButton.setText(F3(StringIds.logout));
        } catch (Exception ex) {
            handleException(ex);
        }

        observeLoadingState();
        observeErrors();
        observeTermsOfService();
        observeAcceptResult();
    }

    @Override
    public void onRetry() {
        if (!isDataLoaded()) {
            clearError();
            surveySession.reloadData();
        }
    }

    @Override
    public boolean isDataLoaded() {
        return termsOfService != null && !TextUtils.isEmpty(termsOfService.getContent());
    }

    @Override
    public void onPrimaryAction() throws Exception {

    }

    @Override
    public void k4(Bundle bundle) {
        super.k4(bundle);
        x5(true);
    }

    @Override
    public void updateTheme() {

    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_terms_and_conditions;
    }

    @Override
    public void onClick(View v) {
        if (v == acceptButton) {
            try {
                surveySession.acceptTerms(termsOfService.getId());
            } catch (Exception e) {
                handleException(e);
            }
        } else if (v == skipButton) {
            Intent intent = new Intent();
            Y2().setResult(Activity.RESULT_CANCELED, intent);
            Y2().finish();
        }
    }

    private void openContactLinkInternal(String urlString) throws Exception {
        if (!TextUtils.isEmpty(urlString) && urlString.startsWith("mailto:")) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(urlString));
            G5(emailIntent);
        } else if (!TextUtils.isEmpty(urlString) && urlString.startsWith("tel:")) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(urlString));
            G5(callIntent);
        }
    }

    private void openTermsUrl(String urlString) throws Exception {
        if (!TextUtils.isEmpty(urlString)) {
            AppHelper.openDeepLink(Y2(), urlString, F3(StringIds.terms_of_service), false);
        } else {
            Toast.makeText(Y2(), F3(StringIds.url_not_found), Toast.LENGTH_LONG).show();
        }
    }

    private void openExternalUrlOrTel(String urlString) throws Exception {
        if (!TextUtils.isEmpty(urlString)) {
            AppHelper.openDeepLink(Y2(), urlString, F3(StringIds.terms_of_service), true);
        } else if (!TextUtils.isEmpty(urlString) && urlString.startsWith("tel:")) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse(urlString));
            G5(callIntent);
        }
    }

    private void applyTermsOfService(AppTermsOfService appTermsOfService) {
        try {
            if (TextUtils.isEmpty(appTermsOfService.getContent())) {
                showError(new MessageException(F3(StringIds.tos_not_available), ErrorDisplayType.ERROR_VIEW));
                return;
            }
            loadHtmlContent(appTermsOfService.getContent());

            if (toolbar != null) {
                if (!TextUtils.isEmpty(appTermsOfService.getUpdatedOn())) {
                    String date = F3(StringIds.terms_of_service_updated_on)
                            + " "
                            + ContentDateKeys.formatDate(appTermsOfService.getUpdatedOn(), "dd MMM, yyyy");
                    toolbar.setSubtitle(date.toLowerCase());
                    toolbar.setSubtitleTextColor(getThemeTextColor());
                } else {
                    toolbar.setSubtitle(null);
                }
            }

        } catch (UnsupportedEncodingException e) {
            handleException(e);
        }
    }

    private void loadHtmlContent(String htmlText) throws UnsupportedEncodingException {
        termsWebView.clearCache(true);
        String base64EncodedHTML = Base64.encodeToString(htmlText.getBytes("UTF-8"), Base64.DEFAULT);
        termsWebView.loadData(base64EncodedHTML, "text/html; charset=utf-8", "base64");
    }

    private void loadAppLogo() throws Exception {
        String appLogoUrl = NewPreferenceHelper.getAppLogoUrl(Y2());
        if (!TextUtils.isEmpty(appLogoUrl)) {
            ImageLoader.getInstance().loadImage(Y2(), appLogoUrl, appLogo);
        }
        updatedOnText.setText(F3(StringIds.terms_of_service_updated_on));
    }

    private void applyTheme() throws Exception {
        try {
            toolbar.setBackgroundColor(getThemeBackgroundColor());
            termsInfoLayout.setBackgroundColor(getThemeBackgroundColor());
            appLogo.setBackgroundColor(getThemeBackgroundColor());
            updatedOnText.setTextColor(getThemeTextColor());
            updatedOnText.setBackgroundColor(getThemeBackgroundColor());
            ThemeUtils.setButtonColor(acceptButton, ThemeUtils.getPrimaryColor(Y2()));
            ThemeUtils.setButtonColor(skipButton, ThemeUtils.getSecondaryColor(Y2()));
            acceptButton.setTextColor(getThemeTextColor());
            skipButton.setTextColor(getThemeBackgroundColor());
            buttonContainer.setBackgroundColor(z3().getColor(ColorRes.white));
        } catch (Resources.NotFoundException ex) {
            handleException(ex);
        }
    }
}
