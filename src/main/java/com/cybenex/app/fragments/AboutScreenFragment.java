/*
 * Shows an About screen for the current tenant: it asks the AppHubViewModel for the hub of the
 * stored tenant subdomain, then fills a WebView with the hub's HTML description and shows logo,
 * website and support-email rows. onViewCreated drives everything in order: it sets the locale,
 * binds views in initViews, starts the load and registers the error, loading-state and hub
 * observers. Taps inside the WebView never navigate it; the WebViewClient sends them to the
 * browser, an image viewer, the dialer or a mail app. The hub field keeps the last delivered hub
 * and decides both retries and whether the screen has content.
 */
package com.cybenex.app.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.base.BaseFragment2;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.filter.CommonAlertDialog;
import app.helpers.AppHelper;
import app.helpers.ColorRes;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.upload.LoadingState2;
import app.viewmodel2.AppHubViewModel;
import app.viewmodel2.AppHubViewModelFactory;
import callbacks.AlertCallback;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.preferences.NewPreferenceHelper;
import imaging.ImageLoader;
import app.utils.LinkChecker;
import locale.LocaleHelper;
import theme.ThemeUtils;
import com.cybenex.util.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class AboutScreenFragment extends BaseFragment2<AppHubViewModel> implements View.OnClickListener {

    public Toolbar toolbar;
    public WebView webView;
    /**
     * Last hub delivered by the view-model observer; stays null until a non-null hub arrives,
     * which onRetry and hasContent rely on, and onPageFinished reads its description.
     */
    public AppHub hub;
    public View rootView;
    public ImageView logoView;
    public TextView poweredByView;
    public TextView supportEmailView;
    public TextView websiteView;

    public static AboutScreenFragment newInstance() {
        return new AboutScreenFragment();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onRequestResult(int resultCode) {

    }

    @Override
    public int getLayoutId() {
        return LayoutIds.about_screen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in options-menu handling, so onOptionsItemSelected is
        // called for toolbar items.
        setHasOptionsMenu(true);
    }

    @Override
    public void scrollToTop() {
    }

    private void initExtras() throws Exception {
    }

    @Override
    public void onPrimaryAction() throws Exception {
    }

    @Override
    public void onSecondaryAction() throws Exception {
    }


    /**
     * Initialize the pointers to the main UI elements
     *
     * @throws Exception
     */
    private void initViews() throws Exception {
        // Every view lookup depends on rootView, so onViewCreated must assign it before calling
        // this method.
        toolbar = rootView.findViewById(IdRes.app_bar);
        // This title is replaced right after, because onViewCreated calls setupToolbar again with
        // the "about" string.
        ThemeUtils.setupToolbar(requireActivity(), toolbar, requireActivity().getResources().getString(StringIds.about_us));
        webView = rootView.findViewById(IdRes.webview);
        logoView = rootView.findViewById(IdRes.ivLogo);
        poweredByView = rootView.findViewById(IdRes.tvPoweredBy);
        supportEmailView = rootView.findViewById(IdRes.tvAboutSupportEmail);
        websiteView = rootView.findViewById(IdRes.tvWebsite);
        // The link movement method makes URL spans in these text views respond to taps.
        poweredByView.setMovementMethod(LinkMovementMethod.getInstance());
        supportEmailView.setMovementMethod(LinkMovementMethod.getInstance());
        websiteView.setMovementMethod(LinkMovementMethod.getInstance());

        websiteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed text is used directly as the target; an empty row does nothing,
                // and a failed launch goes to handleException.
                if (!TextUtils.isEmpty(websiteView.getText().toString())){
                    try {
                        Uri uri = Uri.parse(websiteView.getText().toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            }
        });

        supportEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only text that LinkChecker accepts as an email address starts the send-email
                // flow.
                if (!TextUtils.isEmpty(supportEmailView.getText().toString()) && LinkChecker.isEmail(supportEmailView.getText().toString())){
                    try {
                        if (AboutScreenFragment.this.requireActivity() != null)
                            LocaleHelper.sendEmail(AboutScreenFragment.this.requireActivity(),
                                supportEmailView.getText().toString());
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            }
        });

        // The base size is derived from the fixed-width font size: if that is 13, the default
        // becomes 16.
        webView.getSettings().setDefaultFontSize(webView.getSettings().getDefaultFixedFontSize() + 3);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Consume move events so the content cannot be dragged
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only move events are consumed, which blocks dragging and scrolling; taps still
                // reach the WebView, so links keep working.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        webView.setDrawingCacheEnabled(false);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Reaching about:blank reloads the hub description; if hub is still null the
                    // resulting exception goes to handleException.
                    if (url.equalsIgnoreCase("about:blank")) {
                        loadHtml(hub.getDescription());
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // This English text is kept only for primary errors the switch does not match;
                // each matched case swaps in a localized message.
                String message = "SSL Certificate error.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = getString(StringIds
                                .certificate_not_trusted);
                        break;
                    case SslError.SSL_EXPIRED:
                        message = getString(StringIds
                                .certificate_expired);
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = getString(StringIds
                                .certificate_hostname_mismatch);
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = getString(StringIds
                                .certificate_not_valid);
                        break;
                }
                // The question is appended straight after the reason, so the dialog reads as the
                // reason plus the prompt.
                message += getString(StringIds.want_continue);

                // Inform the user of the certificate problem; the page load is cancelled
                Dialog dialog = new CommonAlertDialog(requireActivity(), new AlertCallback() {
                    @Override
                    public void onPositiveClick() {
                        handler.cancel();
                    }

                    @Override
                    public void onNegativeClick() {
                        handler.cancel();
                    }
                }, new CommonAlertModel(getString(StringIds
                        .ssl_certificate_error), message, getString(StringIds.ok), getString(StringIds.cancel)));

                // Gives the dialog window the rounded-corner background before it is shown.
                dialog.getWindow().setBackgroundDrawable(getResources()
                        .getDrawable(DrawableRes.rounded_corner_for_dialog));
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // The hit test describes what the user last touched, which chooses the
                    // handler: a link goes to the browser, an image to the media handler, anything
                    // else to mail or phone.
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (result != null && (result.getType() == WebView.HitTestResult.ANCHOR_TYPE
                            || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)) {
                        if (!TextUtils.isEmpty(url)) {
                            openLinkInBrowser(url);
                        }
                        // Returning true on every branch keeps the WebView itself from navigating;
                        // only an exception makes the method return false and let the WebView load
                        // the URL.
                        return true;
                    } else if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                            || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                        openMediaOrDial(url);
                        return true;
                    } else {
                        openMailOrPhone(url);
                        return true;
                    }
                } catch (Exception e) {
                    handleException(e);
                }
                return false;
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (result != null && (result.getType() == WebView.HitTestResult.ANCHOR_TYPE
                            || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)) {
                        if (request != null && request.getUrl() != null) {
                            openLinkInBrowser(request.getUrl().toString());
                        }
                        return true;
                    } else if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                            || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                        // Unlike the link branch there is no null check on the request, so a null
                        // URL throws and ends in handleException with a false result.
                        openMediaOrDial(request.getUrl().toString());
                        return true;
                    } else {
                        openMailOrPhone(request.getUrl().toString());
                        return true;
                    }
                } catch (Exception e) {
                    handleException(e);
                }
                return false;
            }
        });

        Utilities.enableWebViewDebugging(webView);

    }

    /**
     * Link span drawn without an underline while keeping the span's URL and its default click
     * behaviour.
     */
    public class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Clears the underline after the parent has set link colour and underline on the
            // paint.
            ds.setUnderlineText(false);
        }
    }


    /**
     * Copies the text into a SpannableString and swaps each URLSpan for a no-underline span over
     * the same range; with no URL spans the text is set back unchanged.
     */
    public final void makeLinksNoUnderline(TextView textView) {
        SpannableString span = new SpannableString(textView.getText());
        for (URLSpan u : span.getSpans(0, span.length(), URLSpan.class)) {
            int spanStart = span.getSpanStart(u);
            int spanEnd = span.getSpanEnd(u);
            span.removeSpan(u);
            span.setSpan(new URLSpanNoUnderline(u.getURL()), spanStart, spanEnd, 0);
        }
        textView.setText(span);
    }

    public final void loadDescriptionHtml(String html) throws Exception {
        if (!TextUtils.isEmpty(html)) {
            webView.setVisibility(View.VISIBLE);
            // Literal backslash-&quot; sequences are removed from the HTML before loading; empty
            // HTML hides the WebView instead.
            loadHtml(html.replace("\\&quot;", ""));
        } else {
            webView.setVisibility(View.GONE);
        }
    }

    private void openLinkInBrowser(String link) throws Exception {
        try {
            if (!TextUtils.isEmpty(link)) {
                // Non-empty links go through the app's deep-link helper; an empty link only shows
                // a "URL not found" toast, and errors are printed, not rethrown.
                AppHelper.openDeepLink(requireActivity(), link, "", false);
            } else {
                Toast.makeText(requireActivity(), getString(StringIds.url_not_found), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void openMediaOrDial(String mediaUrl) throws Exception {
        try {
            // tel: URLs skip the media check and go to the dialer branch below; empty URLs do
            // nothing.
            if (!TextUtils.isEmpty(mediaUrl) && !mediaUrl.startsWith("tel:")) {
                String ext = Utilities.getFileExtension(Utilities.getFileUrl(mediaUrl));
                // The extension comes from the Utilities helpers and is matched ignoring case, so
                // a URL ending in .JPG still opens the image viewer.
                if (ext.equalsIgnoreCase("png") ||
                        ext.equalsIgnoreCase("jpg") ||
                        ext.equalsIgnoreCase("jpeg") ||
                        ext.equalsIgnoreCase("gif")) {
                    try {
                        ArrayList<MediaData> mediaList = new ArrayList<>();
                        MediaData data = new MediaData();
                        // The viewer gets one item with id -1 and the WebView as source view; any
                        // failure there is only logged.
                        data.setId(-1);
                        data.setUrl(mediaUrl);
                        mediaList.add(data);
                        DragToDismissActivity.startWithDownload(requireActivity(), mediaList,
                                -1, -1,
                                webView, false);
                    } catch (Exception e) { Utilities.Log(e); }
                } else {
                    // URLs that are not one of the four image types open in the app's own web view
                    // screen.
                    AppHelper.openWebView(requireContext(), mediaUrl, "", false, false);
                }
            } else if (!TextUtils.isEmpty(mediaUrl) && mediaUrl.startsWith("tel:")) {
                // ACTION_DIAL fills in the dialer with the number without placing the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(mediaUrl)));
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    private void openMailOrPhone(String link) throws Exception {
        // Only mailto: and tel: links start an activity; any other scheme is dropped silently.
        if (!TextUtils.isEmpty(link) && link.startsWith("mailto:")) {
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(link)));
        } else if (!TextUtils.isEmpty(link) && link.startsWith("tel:")) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(link)));
        }
    }


    private void loadHtml(String html) throws UnsupportedEncodingException {
        // Clearing the cache with disk files stops a stale copy of earlier content from being
        // shown.
        webView.clearCache(true);
        // The HTML is sent as Base64 so characters such as '#' or '%' are not read as URL syntax
        // by loadData.
        String encodedHtml = Base64.encodeToString(html.getBytes("UTF-8"), Base64.DEFAULT);
        webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
    }

    public final void initPoweredBy() throws Exception {
        try {
            // Html.fromHtml turns the markup in the string resource into styled text and link
            // spans, which the link colour and movement method then apply to.
            poweredByView.setText(Html.fromHtml(getString(StringIds.poweredByHE)));
            poweredByView.setLinkTextColor(getResources().getColor(ColorRes.aboutDescriptionLinkColor));
            poweredByView.setMovementMethod(LinkMovementMethod.getInstance());
            poweredByView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tapping the row opens a fixed website in an external viewer; launch
                        // failures go to handleException.
                        Uri uri = Uri.parse("https://www.company.example");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            });
        } catch (Resources.NotFoundException e) {
            handleException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The locale is applied before any view is set up, so strings resolved afterwards come
        // from the stored language.
        LocaleHelper.setLocale(requireActivity(), NewPreferenceHelper.getLanguage(requireActivity()));
        rootView = view;
        try {
            initViews();
            ThemeUtils.setupToolbar(requireActivity(), toolbar, getString(StringIds.about));

            initExtras();
            // Loading starts only when a tenant subdomain is known; otherwise the screen stays
            // empty until onRetry finds one.
            if (!TextUtils.isEmpty(NewPreferenceHelper.tenantSubdomain))
                viewModel.loadAppHub(NewPreferenceHelper.tenantSubdomain);
            initPoweredBy();
        } catch (Exception e) {
            // An exception anywhere in this block skips the remaining setup steps but is only
            // printed, so the observers below are still registered.
            e.printStackTrace();
        }

        observeErrors();
        observeLoadState();
        // Registered after the load request; LiveData still hands the latest value to a new
        // observer, so an early result is not lost.
        observeHub();
    }

    @Override
    public Class<AppHubViewModel> getViewModelClass() {
        return AppHubViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The fragment arguments, including any public style from the second newInstance, are
        // passed on to the view-model factory.
        return new AppHubViewModelFactory(requireActivity().getApplication(), requireActivity(), getArguments());
    }

    private void observeErrors() {
        viewModel.getError().observe(getViewLifecycleOwner(), this::showError);
    }

    @Override
    public boolean hasContent() {
        // True once any hub has been delivered, even one whose description was empty.
        return hub != null;
    }


    private void observeHub() {
        viewModel.getAppHub().observe(getViewLifecycleOwner(), new Observer<AppHub>() {
            @Override
            public void onChanged(AppHub appHub) {
                // Null emissions are ignored, so an earlier hub and its bound views stay on
                // screen.
                if (appHub != null) {
                    try {
                        // The hub is stored before binding, so hasContent and onRetry see it even
                        // when binding throws.
                        hub = appHub;
                        bindHub(appHub);
                    } catch (Exception e) {
                        try {
                            handleException(e);
                        } catch (Exception ex) {
                            handleException(ex);
                        }
                    }
                }
            }
        });
    }

    public final void bindHub(AppHub appHub) throws Exception {
        // Everything else is bound only when a description exists; with an empty description an
        // error view is shown and the logo, website and email rows keep their previous state.
        if (!TextUtils.isEmpty(appHub.getDescription())) {
            loadDescriptionHtml(appHub.getDescription());
            // The logo comes from stored preferences rather than from the hub, so it can be shown
            // or hidden independently of the hub data.
            String headerImageUrl = NewPreferenceHelper.getLogoUrl(requireActivity());
            if (!TextUtils.isEmpty(headerImageUrl)) {
                logoView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(requireActivity(), headerImageUrl, logoView);
            } else {
                logoView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(appHub.getWebsite())) {
                websiteView.setVisibility(View.VISIBLE);
                websiteView.setText(appHub.getWebsite());
                makeLinksNoUnderline(websiteView);
            } else {
                websiteView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(appHub.getSupportEmail())) {
                supportEmailView.setVisibility(View.VISIBLE);
                supportEmailView.setText(appHub.getSupportEmail());
                makeLinksNoUnderline(supportEmailView);
            } else {
                supportEmailView.setVisibility(View.GONE);
            }
        } else {
            showError(new MessageException(getString(StringIds.no_data_found), ErrorDisplayType.ERROR_VIEW));
        }
    }

    @Override
    public void onRetry() {
        // Retrying does nothing once a hub has arrived; otherwise it repeats the subdomain load
        // from onViewCreated.
        if (hub == null) {
            try {
                if (!TextUtils.isEmpty(NewPreferenceHelper.tenantSubdomain))
                    viewModel.loadAppHub(NewPreferenceHelper.tenantSubdomain);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void observeLoadState() {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {
                if (loadingState != null) {
                    // Only LOADING and LOADING_COMPLETED change the indicator; any other state
                    // leaves it as it is.
                    switch (loadingState) {
                        case LOADING: {
                            showLoading();
                            break;
                        }
                        case LOADING_COMPLETED: {
                            hideLoading();
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /** The about screen of the public content (before sign-in), with the public style it was opened with. */
    public static AboutScreenFragment newInstance(com.cybenex.publiccontent.models.PublicAppStyle style) {
        // Stores the style in the arguments under a fixed key so it survives fragment re-creation
        // and reaches the view-model factory.
        AboutScreenFragment fragment = new AboutScreenFragment();
        Bundle args = new Bundle();
        args.putParcelable("PUBLIC_CONTENT_ABOUT_EXTRA", style);
        fragment.setArguments(args);
        return fragment;
    }
}
