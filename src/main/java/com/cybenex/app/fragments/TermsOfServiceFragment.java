/*
 * Shows terms-of-service HTML in a WebView and lets the user accept or decline them. On view
 * creation it wires up the views and theming, then observes the view model for loading state,
 * errors, the terms content and the acceptance result. The terms HTML is base64-encoded into the
 * WebView, and a page that finishes at about:blank gets the stored content loaded again. Accepting
 * sends the terms id to the view model and finishes the activity with RESULT_OK once the result
 * reports acceptance; declining finishes it with RESULT_CANCELED. Link taps inside the page are
 * intercepted and routed to in-app deep links, the dialer or an email app, depending on hit type
 * and URL scheme.
 */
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
    /**
     * Last terms received. onClick reads its id, and hasContent and onPageFinished read its
     * content.
     */
    public AppTermsOfService termsOfService;
    public Toolbar toolbar;
    public ImageView appLogo;
    public TextView updatedOnText;
    public Button acceptButton, skipButton;
    public LinearLayout buttonContainer;
    public RelativeLayout termsInfoLayout;

    private void initViews() {
        toolbar = rootView.findViewById(IdRes.app_bar);
        ThemeUtils.setupToolbarWithTitle(requireActivity(), toolbar, getString(StringIds.terms_of_service));
        termsInfoLayout = rootView.findViewById(IdRes.rlTosInfo);
        appLogo = rootView.findViewById(IdRes.ivAppBarLogo);
        updatedOnText = rootView.findViewById(IdRes.tvAppUpdateOn);
        acceptButton = rootView.findViewById(IdRes.btnAcceptTos);
        skipButton = rootView.findViewById(IdRes.btnSkipTos);
        buttonContainer = rootView.findViewById(IdRes.llButtonContainer);
        // The button row starts hidden.
        buttonContainer.setVisibility(View.GONE);
        acceptButton.setOnClickListener(new DebouncedClickListener(this));
        skipButton.setOnClickListener(new DebouncedClickListener(this));

        //TERMS OF SERVICE WEBVIEW
        termsWebView = rootView.findViewById(IdRes.wvTermsOfServices);
        LocaleHelper.prepareWebView(termsWebView);
        termsWebView.getSettings().setJavaScriptEnabled(true);
        // Turning off the wide viewport and using single-column layout makes the HTML fit the view
        // width instead of a desktop-width page.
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
                    // The content is reloaded only when the finished page is about:blank and terms
                    // with non-empty content are stored. A page loaded with loadData reports a
                    // data URL, so this reload does not trigger itself again.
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
                // Maps the primary error to a localized message. Unknown codes get a fixed English
                // text. want_continue is appended directly, with no separator added here.
                final int errorCode = error.getPrimaryError();
                String message = "";
                switch (errorCode) {
                    case SslError.SSL_EXPIRED:
                        message = getString(StringIds.certificate_expired);
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = getString(StringIds.certificate_hostname_mismatch);
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = getString(StringIds.certificate_not_valid);
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = getString(StringIds.certificate_not_trusted);
                        break;
                    default:
                        message = "SSL Certificate error.";
                        break;
                }
                message = message + getString(StringIds.want_continue);

                // Both dialog buttons call handler.cancel(), so the page load stops whichever
                // button is chosen.
                Dialog dlg = new CommonAlertDialog(requireActivity(), new AlertCallback() {
                    @Override
                    public void onNegativeClick() {
                        handler.cancel();
                    }

                    @Override
                    public void onPositiveClick() {
                        handler.cancel();
                    }
                }, new CommonAlertModel(getString(StringIds.ssl_certificate_error), message, getString(StringIds.ok), getString(StringIds.cancel)));
                Drawable alertDialogBackground = getResources().getDrawable(DrawableRes.rounded_corner_for_dialog);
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
        // Registered against the fragment rather than the view lifecycle. Acceptance closes the
        // activity with RESULT_OK; any other result leaves the screen open and shows a connection
        // toast.
        viewModel.getSecondaryTerms().observe(this, result -> {
            if (result != null) {
                try {
                    if (result.isAccepted()) {
                        Intent intent = new Intent();
                        requireActivity().setResult(Activity.RESULT_OK, intent);
                        requireActivity().finish();
                    } else {
                        Toast.makeText(requireActivity(), getString(StringIds.connection_issue), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    handleException(ex);
                }
            }
        });
    }

    private void observeTermsOfService() {
        // Each non-null result replaces the stored terms before it is applied, so the WebView
        // reload and hasContent see the new value.
        viewModel.getTerms().observe(this, result -> {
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
        viewModel.getError().observe(this, throwable -> showError(throwable));
    }

    private void observeLoadingState() {
        viewModel.getLoadingState().observe(this, loadingState -> {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Class<TermsOfServiceViewModel> getViewModelClass() {
        return TermsOfServiceViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new TermsOfServiceViewModelFactory(requireActivity().getApplication(), requireActivity(), getArguments());
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        LocaleHelper.applyLocale(requireActivity(), NewPreferenceHelper.getLanguage(requireActivity()));
        rootView = view;

        try {
            initViews();
            applyTheme();
            loadAppLogo();
            // The button labels are set in code after inflation. The second button, labelled
            // logout here, only finishes the activity with RESULT_CANCELED.
            acceptButton.setText(getString(StringIds.agree));
            skipButton.setText(getString(StringIds.logout));
        } catch (Exception ex) {
            handleException(ex);
        }

        // These observers are registered outside the try block, so they still attach if view setup
        // throws.
        observeLoadingState();
        observeErrors();
        observeTermsOfService();
        observeAcceptResult();
    }

    @Override
    public void onRetry() {
        // Reloads only when no usable content is held, and clears the shown error first.
        if (!hasContent()) {
            clearError();
            viewModel.loadInitialTerms();
        }
    }

    @Override
    public boolean hasContent() {
        // Terms whose content is empty count as no content, so onRetry fetches them again.
        return termsOfService != null && !TextUtils.isEmpty(termsOfService.getContent());
    }

    @Override
    public void onPrimaryAction() throws Exception {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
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
                // If no terms have arrived yet, termsOfService is null, and the resulting
                // exception is passed to handleException instead of escaping.
                viewModel.loadTermsVersion(termsOfService.getId());
            } catch (Exception e) {
                handleException(e);
            }
        } else if (v == skipButton) {
            // Declining returns an empty intent with RESULT_CANCELED, so the calling activity
            // decides what happens next.
            Intent intent = new Intent();
            requireActivity().setResult(Activity.RESULT_CANCELED, intent);
            requireActivity().finish();
        }
    }

    /**
     * Only mailto and tel URLs are acted on: mailto opens an email app with ACTION_SENDTO, and tel
     * opens the dialer with ACTION_DIAL without placing a call. Other URLs are dropped. If no app
     * can handle the intent, startActivity throws, and the exception reaches the caller's catch.
     */
    private void openContactLinkInternal(String urlString) throws Exception {
        if (!TextUtils.isEmpty(urlString) && urlString.startsWith("mailto:")) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(urlString));
            startActivity(emailIntent);
        } else if (!TextUtils.isEmpty(urlString) && urlString.startsWith("tel:")) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(urlString));
            startActivity(callIntent);
        }
    }

    /**
     * Non-empty URLs open as in-app deep links with the terms title and the flag set to false. An
     * empty URL only shows a toast.
     */
    private void openTermsUrl(String urlString) throws Exception {
        if (!TextUtils.isEmpty(urlString)) {
            AppHelper.openDeepLink(requireActivity(), urlString, getString(StringIds.terms_of_service), false);
        } else {
            Toast.makeText(requireActivity(), getString(StringIds.url_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Non-tel URLs go to openDeepLink with the flag set to true, which is the only difference from
     * openTermsUrl. tel URLs open the dialer, and empty URLs do nothing.
     */
    private void openExternalUrlOrTel(String urlString) throws Exception {
        if (!TextUtils.isEmpty(urlString) && !urlString.startsWith("tel:")) {
            AppHelper.openDeepLink(requireActivity(), urlString, getString(StringIds.terms_of_service), true);
        } else if (!TextUtils.isEmpty(urlString) && urlString.startsWith("tel:")) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse(urlString));
            startActivity(callIntent);
        }
    }

    private void applyTermsOfService(AppTermsOfService appTermsOfService) {
        try {
            // Empty content shows the not-available error view and returns before the WebView or
            // the toolbar is touched.
            if (TextUtils.isEmpty(appTermsOfService.getContent())) {
                showError(new MessageException(getString(StringIds.tos_not_available), ErrorDisplayType.ERROR_VIEW));
                return;
            }
            loadHtmlContent(appTermsOfService.getContent());

            if (toolbar != null) {
                if (!TextUtils.isEmpty(appTermsOfService.getUpdatedOn())) {
                    // The subtitle is the updated-on label, a space and the date formatted as dd
                    // MMM, yyyy. The whole string is then lowercased, so a month such as Mar shows
                    // as mar.
                    String date = getString(StringIds.terms_of_service_updated_on)
                            + " "
                            + ContentDateKeys.formatDate(appTermsOfService.getUpdatedOn(), "dd MMM, yyyy");
                    toolbar.setSubtitle(date.toLowerCase());
                    toolbar.setSubtitleTextColor(getThemeTextColor());
                } else {
                    // A missing date clears any subtitle left from earlier terms.
                    toolbar.setSubtitle(null);
                }
            }

        } catch (UnsupportedEncodingException e) {
            handleException(e);
        }
    }

    private void loadHtmlContent(String htmlText) throws UnsupportedEncodingException {
        // Clearing the cache, including files on disk, keeps resources from earlier content from
        // being reused.
        termsWebView.clearCache(true);
        // The HTML is encoded to UTF-8 bytes and then to base64, so characters such as # or % in
        // the markup are not misread by loadData. For example, é becomes two UTF-8 bytes before
        // encoding, and the charset in the MIME type tells the WebView to decode them as UTF-8.
        String base64EncodedHTML = Base64.encodeToString(htmlText.getBytes("UTF-8"), Base64.DEFAULT);
        termsWebView.loadData(base64EncodedHTML, "text/html; charset=utf-8", "base64");
    }

    private void loadAppLogo() throws Exception {
        String appLogoUrl = NewPreferenceHelper.getLogoUrl(requireActivity());
        // The logo loads only when a logo URL is stored. The label text below is set either way.
        if (!TextUtils.isEmpty(appLogoUrl)) {
            ImageLoader.getInstance().loadImage(requireActivity(), appLogoUrl, appLogo);
        }
        updatedOnText.setText(getString(StringIds.terms_of_service_updated_on));
    }

    private void applyTheme() throws Exception {
        // Only a missing resource is caught here. Any other exception, such as a view that was not
        // found, propagates to the catch in onViewCreated.
        try {
            toolbar.setBackgroundColor(getThemeBackgroundColor());
            termsInfoLayout.setBackgroundColor(getThemeBackgroundColor());
            appLogo.setBackgroundColor(getThemeBackgroundColor());
            updatedOnText.setTextColor(getThemeTextColor());
            updatedOnText.setBackgroundColor(getThemeBackgroundColor());
            ThemeUtils.setButtonColor(acceptButton, ThemeUtils.getPrimaryColor(requireActivity()));
            ThemeUtils.setButtonColor(skipButton, ThemeUtils.getSecondaryColor(requireActivity()));
            acceptButton.setTextColor(getThemeTextColor());
            // The second button's text uses the theme background colour, drawn on its
            // secondary-colour fill.
            skipButton.setTextColor(getThemeBackgroundColor());
            buttonContainer.setBackgroundColor(getResources().getColor(ColorRes.white));
        } catch (Resources.NotFoundException ex) {
            handleException(ex);
        }
    }
}
