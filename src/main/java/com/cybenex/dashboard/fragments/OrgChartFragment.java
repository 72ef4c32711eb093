/*
 * Shows an org chart web page inside a WebView and turns taps in that page into profile openings.
 * onViewCreated wires the WebView, asks OrgChartViewModel to load, then observes its chart,
 * loading-state and error LiveData. A chart with a non-empty URL is loaded with the user token and
 * user id appended as query parameters. OrgChartWebViewClient tracks each page load through the
 * shared isLoadFailed and errorReceived flags, and onPageFinished reads them to choose between
 * showing the page and showing an error view. JsBridge receives JSON from page scripts and opens
 * the profile of the user id it names.
 */
package com.cybenex.dashboard.fragments;

import app.base.BaseFragment2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.lifecycle.ViewModelProvider;

import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.helpers.IdRes;
import app.helpers.StringIds;
import app.upload.LoadingState2;

import com.google.gson.Gson;
import com.cybenex.dashboard.newmodels.OrgCartUserId;
import com.cybenex.dashboard.viewmodels.OrgChartViewModel;
import com.cybenex.dashboard.viewmodels.OrgChartViewModelFactory;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import java.util.HashMap;
import java.util.Map;

import app.helpers.LayoutIds;

import app.helpers.AppHelper;
import locale.LocaleHelper;

import retrofit2.HttpException;

public class OrgChartFragment extends BaseFragment2<OrgChartViewModel> {
  View view;
  /**
   * Set when the WebView reports a load error and cleared by the next onPageStarted or
   * onPageFinished, so it only describes the current page load.
   */
  boolean isLoadFailed = false;
  /**
   * Read by onPageStarted to decide whether to show the loading indicators; onPageFinished and
   * onReceivedError both set it back to false.
   */
  private boolean errorReceived;
  ProgressBar progressBar;
  public WebView webView;

  int userId;

  String label = "";

  /**
   * Copies the optional user id and label from the fragment arguments; absent keys leave userId at
   * 0 and label empty, so the toolbar title is then blank.
   */
  private void readArguments() {

    if (getArguments() != null) {
      if (getArguments().containsKey("extra_user_id")) {
        userId = getArguments().getInt("extra_user_id");
      }
      if (getArguments().containsKey("extra_label")) {
        label = getArguments().getString("extra_label");
      }

    }
  }

  @Override
  public void updateTheme() {

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The locale is set in its own try, so a failure there still lets the rest of the page set up.
    try {
      LocaleHelper.setLocale(getActivity(), NewPreferenceHelper.getLanguage(getActivity()));
    } catch (Exception e) {
      handleException(e);
    }
    try {
      this.view = view;
      // The WebView is wired before the load request so the chart URL has a view to load into, and
      // arguments are read before the title is set because label comes from them.
      setupWebView(view);

      readArguments();
      setToolbarTitle(label);
      viewModel.loadOrgChart();

      updateTheme();
      // Observers attached after loadOrgChart still get the value the LiveData already holds,
      // since LiveData delivers its latest value to a newly active observer.
      observeOrgChart();
      observeState();
      observeErrors();
    } catch (Exception e) {
      handleException(e);
    }
  }

  @Override
  public void onPageSelected(int tabIndex) {

  }

  public void onEmptyState() {

  }

  @Override
  public int getLayoutId() {
    return LayoutIds.fragment_org_chart;
  }

  @Override
  public Class<OrgChartViewModel> getViewModelClass() {
    return OrgChartViewModel.class;
  }

  @Override
  public ViewModelProvider.Factory getViewModelFactory() {
    // The view model is built with the same arguments Bundle that readArguments reads.
    return new OrgChartViewModelFactory(getActivity().getApplication(), getActivity(), getArguments());
  }

  public void setupWebView(View view) {
    webView = view.findViewById(IdRes.webview);
    progressBar = view.findViewById(IdRes.progress_bar);
    // Exposes JsBridge to page scripts under the global name postMessage, so the page calls
    // postMessage.postMessage(json).
    webView.addJavascriptInterface(new JsBridge(), "postMessage");
    webView.getSettings().setJavaScriptEnabled(true);

    webView.setWebViewClient(new OrgChartWebViewClient());

    // Both JS dialog callbacks defer to the default WebChromeClient behaviour.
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

  }

  public void observeOrgChart() {
    viewModel.getOrgChart().observe(getViewLifecycleOwner(), (model) -> {
      // A null model or a null or empty URL is ignored, and the WebView keeps its current page.
      if (model != null && model.getUrl() != null && !TextUtils.isEmpty(model.getUrl())) {
        loadUrl(model.getUrl());

      }
    });
  }

  private void loadUrl(String url) {
    Utilities.v("URL", url);
    final Map<String, String> extraHeaders = new HashMap<>();
    extraHeaders.put("user-token", NewPreferenceHelper.userToken);
    Uri uri = null;
    // Adds user_token and userid query parameters after any query the URL already has; if parsing
    // or building throws, uri stays null and the unmodified URL is loaded instead.
    try {
      uri = Uri.parse(url).buildUpon()
              .appendQueryParameter("user_token", NewPreferenceHelper.userToken)
              .appendQueryParameter("userid", String.valueOf(viewModel.getUserId()))
              .build();
    } catch (Exception e) {
      e.printStackTrace();
    }
    webView.loadUrl(uri != null ? uri.toString() : url);

    // The built URI carries the user token, so only the plain URL is logged
    Utilities.e("OrgChart", "loading : " + url);


  }


  /**
   * LOADING shows both the base loading indicator and the progress bar; LOADING_COMPLETED only
   * reveals the WebView, leaving onPageFinished to hide the indicators; any other state is
   * ignored.
   */
  private void handleState(LoadingState2 state) throws Exception {

    switch (state) {
      case LOADING:
        showLoading();
        progressBar.setVisibility(View.VISIBLE);
        break;
      case LOADING_COMPLETED:
        webView.setVisibility(View.VISIBLE);
        break;
    }
  }


  private void observeState() throws NullPointerException {
    viewModel.getLoadingState().observe(getViewLifecycleOwner(), state -> {
      try {
        handleState(state);
      } catch (Exception e) {
        handleException(e);
      }
    });
  }

  private void observeErrors() {
    // Loading indicators are hidden first so an error never leaves a spinner showing; an HTTP 401
    // is treated as an expired session, and any other throwable goes to showError.
    viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), throwable -> {
      try {
        hideLoading();
        progressBar.setVisibility(View.GONE);
        if (throwable instanceof HttpException && ((HttpException) throwable).code() == 401) {
          onSessionExpired();
        } else {
          showError(throwable);
        }
      } catch (Exception e) {
        handleException(e);
      }
    });
  }

  public boolean onBackPressed() {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }


  @Override
  public void onDestroy() {
    Utilities.e("Summary", "finish");
    try {
      // webView is null if the view was never created; loading about:blank before destroy stops
      // the current page first.
      if (webView != null) {
        webView.loadUrl("about:blank");
        webView.destroy();
        Utilities.e("Summary", "finished");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();

  }

  public static OrgChartFragment newInstance(Bundle bundle) {
    OrgChartFragment fragment = new OrgChartFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Callbacks for a load arrive as onPageStarted, possibly onReceivedError, then onPageFinished,
   * which decides the outcome from the flags the earlier two set.
   */
  public class OrgChartWebViewClient extends WebViewClient {
    public int errorCode = 0;

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      hideLoading();
      progressBar.setVisibility(View.GONE);


      // A recorded error hides the WebView and shows an error view. A host lookup failure gives a
      // host-name message when the network is up and a connection message when it is down; any
      // other error code gives a combined try-later message.
      if (isLoadFailed) {
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
          if (LocaleHelper.isNetworkAvailable(getActivity())) {
            showError(new AppException(getActivity().getString(StringIds.error_host_name), ErrorDisplayType.ERROR_VIEW));

          } else {
            showError(new AppException(getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), ErrorDisplayType.ERROR_VIEW));
          }
        } else {
            showError(new AppException(getString(StringIds.title_submissions) + getString(StringIds.check_after_sometime), ErrorDisplayType.ERROR_VIEW));
        }

        webView.setVisibility(View.GONE);
        isLoadFailed = false;
      } else {
        // Even without a recorded error, a page that finishes while the device is offline is
        // replaced by the connection error view.
        if (!LocaleHelper.isNetworkAvailable(getActivity())) {
          showError(new AppException(getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), ErrorDisplayType.ERROR_VIEW));
          webView.setVisibility(View.GONE);
        } else {
          webView.setVisibility(View.VISIBLE);

        }
      }

      errorReceived = false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // The indicators are shown only while errorReceived is false; isLoadFailed is cleared so an
      // error from an earlier load does not mark this one as failed.
      if (!errorReceived) {
        showLoading();
        progressBar.setVisibility(View.VISIBLE);
      }
      isLoadFailed = false;
      webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      isLoadFailed = true;
      errorReceived = false;
      // Only the error code is kept for onPageFinished; description and failingUrl are not used.
      this.errorCode = errorCode;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      return false;
    }
  }

  public class JsBridge {
    @JavascriptInterface
    public boolean postMessage(String json) {
      // Empty input is skipped, and a parsed id of 0 counts as no selection, so only a non-zero id
      // opens the profile; the method always returns false.
      if (!TextUtils.isEmpty(json)) {
        OrgCartUserId focusedUserId = new Gson().fromJson(json, OrgCartUserId.class);
        if (focusedUserId != null && focusedUserId.getUserId() != 0) {
          Utilities.e("USER_ID", focusedUserId.getUserId() + json);
          AppHelper.openUserProfile(getContext(), focusedUserId.getUserId(), true);
        }
      }
      return false;
    }
  }

}
