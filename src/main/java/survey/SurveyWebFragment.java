/*
 * Shows a survey page in a WebView and closes or navigates back when the page reports it is done.
 * onCreate reads the survey link, interaction id or parcelled survey data from the arguments.
 * onViewCreated sets up the WebView and back handling, registers observers on the view model and
 * calls loadSurveyUrl, which appends session and device query parameters before loading. Later
 * URLs from the view model reload the page the same way. The page posts JSON through a JavaScript
 * bridge, which sets shouldFinish and re-dispatches a back press into handleBackPress. File inputs
 * on the page go through the chrome client, which holds a pending callback until
 * fileChooserLauncher answers it.
 */
package survey;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import approval.ui.ApprovalFragment;
import approval.ui.ApprovalListFragment;
import approval.ui.ApprovalListFragment2;

import app.base.BaseFragment2;
import app.errors.AppException;
import app.errors.ErrorDisplayType;
import locale.LocaleHelper;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.interaction.SurveyDetailsViewModel;
import app.interaction.SurveyDetailsViewModelFactory;
import app.upload.DeviceInfo;
import app.upload.LoadingState2;

import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import viewmodels.ActivityViewModelHolder;
import viewmodels.ApprovalViewModel2;
import dl.FragmentViewModelHolder;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

public class SurveyWebFragment extends BaseFragment2<SurveyDetailsViewModel> {

    public WebView webView;
    public String surveyUrl;
    /**
     * Set by onReceivedError, then read and cleared in onPageFinished; onPageStarted also clears
     * it, so each load starts unfailed.
     */
    public boolean pageFailed = false;
    /**
     * When true, onPageStarted skips the loading indicator; the web client sets it false after
     * every finished page and on every reported error.
     */
    public boolean hasLoadError;
    /**
     * Captured in onCreate and handed to the view model factory.
     */
    public Bundle arguments;
    /**
     * Filled in onCreate from the interaction id argument, or from the parcelled survey data when
     * its id is positive; otherwise it stays 0.
     */
    public int interactionId;
    /**
     * Set by the JavaScript bridge; when true, the next back press closes the screen instead of
     * stepping back in WebView history. handleBackPress resets it after every press.
     */
    public boolean shouldFinish = false;
    public InteractionDetailsModel surveyData;
    public String origin;
    public String originTermId;
    /**
     * Unboxed in loadSurveyUrl; true adds tt=1 to the URL.
     */
    public Boolean isTestNoti = Boolean.FALSE;
    public OnBackPressedCallback backCallback;
    /**
     * Pending WebView file-chooser callback; every path answers it once, with the chosen Uris or
     * null, and then clears it so a later chooser starts fresh.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public Uri photoUri = null;

    /**
     * Registered as a field initializer, so registration happens while the fragment is
     * constructed, which the Activity Result API requires. The callback maps an OK result with
     * data to Uris through FileChooserParams.parseResult. A cancelled result, or one without data,
     * gets null, so the page sees an empty selection.
     */
    public ActivityResultLauncher<Intent> fileChooserLauncher = registerForActivityResult(
            new StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() != null && filePathCallback != null) {
                            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams
                                    .parseResult(result.getResultCode(), result.getData()));
                            filePathCallback = null;
                        } else {
                            if (filePathCallback != null) {
                                filePathCallback.onReceiveValue(null);
                                filePathCallback = null;
                            }
                        }
                    } else {
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                        }
                    }
                }
            }
    );


    public void onBeforeDestroy() {

    }

    /**
     * Order matters: the WebView must exist before the observers and loadSurveyUrl use it.
     * Exceptions anywhere here are printed and swallowed, so a failure leaves the screen partly
     * set up.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            if(loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            setupWebView(view);

            // Enabled from the start so every back press reaches handleBackPress. Adding it with
            // the view lifecycle owner removes it when the view is destroyed.
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {

                    handleBackPress();
                }
            };

            requireActivity().getOnBackPressedDispatcher()
                    .addCallback(getViewLifecycleOwner(), backCallback);
            observeState();
            observeErrors();
            observeSurveyUrl();
            // Runs with whatever surveyUrl onCreate read; an empty one finishes the host activity
            // at once.
            loadSurveyUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupWebView(View view) {
        try {
            webView = view.findViewById(IdRes.wvLogin);
            // The bridge is exposed to page scripts under the name postMessage, so the page calls
            // postMessage.postMessage(json) to reach SurveyJsBridge.
            webView.addJavascriptInterface(new SurveyJsBridge(), "postMessage");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new SurveyWebClient());
            webView.setWebChromeClient(new SurveyChromeClient());
            Utilities.enableWebViewDebugging(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    /**
     * Going back in WebView history is only allowed while the fragment is resumed, visible and
     * marked visible to the user.
     */
    private boolean isReadyToGoBack() {
        return isResumed() && isVisible() && getUserVisibleHint();
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_survey_webview;
    }

    @Override
    public void onLoadData() throws Exception {
    }

    public void onCleanup() throws Exception {
    }

    @Override
    public Class<SurveyDetailsViewModel> getViewModelClass() {
        return SurveyDetailsViewModel.class;
    }

    /**
     * arguments is assigned in onCreate before super.onCreate runs, so it is set if the view model
     * is created from there or later.
     */
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new SurveyDetailsViewModelFactory(
                getActivity().getApplication(),
                arguments
        );

    }

    @Override
    public boolean hasContent() {
        return viewModel.isUrlReady();
    }

    public void onSurveyProgress(int progress) {
    }

    @Override
    public void onRetry() {
    }

    /**
     * Each addQueryParameter call returns a new string that replaces surveyUrl. For example, a
     * link with empty origin and originTermId and isTestNoti false gains eight parameters: from,
     * t, deviceType, deviceId, appVersion, osVersion, sessionId and modelType. A failure reading
     * the app or OS version skips just those two and the rest are still added. The finished URL is
     * both loaded and logged.
     */
    private void loadSurveyUrl() {

        if (!TextUtils.isEmpty(surveyUrl)) {

            surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "from", "0");
            surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "t", NewPreferenceHelper.token);
            surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "deviceType", DeviceInfo.getDeviceType());
            surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "deviceId", DeviceInfo.getDeviceId());
            try {
                surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "appVersion", DeviceInfo.getAppVersion());
                surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "osVersion", Build.VERSION.RELEASE);
            } catch (Exception ignored) {
            }
            if (originTermId != null && !originTermId.equals("")) {
                surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "originTermId", originTermId);
            }
            if (origin != null && !origin.equals("")) {
                surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "origin", origin);
            }
            if (isTestNoti) {
                surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "tt", "1");
            }

            surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "sessionId", DeviceInfo.getSessionId());
            surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "modelType", DeviceInfo.getModelType());

            webView.loadUrl(surveyUrl);
            Utilities.logError("Survey Submission", surveyUrl);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Three argument shapes are checked in order (weblink, interaction id, parcelled survey data),
     * and the first key found decides which fields are read. For survey data, origin fields are
     * copied only when the parcel is non-null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            arguments = getArguments();
            if (arguments != null && arguments.containsKey("SELECTED_INTERACTION_WEBLINK")) {
                surveyUrl = arguments.getString("SELECTED_INTERACTION_WEBLINK");
                origin = arguments.getString("EXTRA_ACTIVITY_ORIGIN");
                originTermId = arguments.getString("EXTRA_ORIGIN_TERM_ID");
                isTestNoti = arguments.getBoolean("EXTRA_IS_TEST_NOTI", false);
            } else if (arguments != null && arguments.containsKey("extra_interaction_id")) {
                interactionId = arguments.getInt("extra_interaction_id");
                origin = arguments.getString("EXTRA_ACTIVITY_ORIGIN");
                originTermId = arguments.getString("EXTRA_ORIGIN_TERM_ID");
                isTestNoti = arguments.getBoolean("EXTRA_IS_TEST_NOTI", false);
            } else if (arguments != null && arguments.containsKey("SURVEY_DATA_RESULT") ) {
                surveyData = arguments.getParcelable("SURVEY_DATA_RESULT");
                if(surveyData != null){
                    origin = surveyData.getOrigin();
                    originTermId = surveyData.getOriginTermId();
                    isTestNoti = surveyData.isTestNotification();
                }
                if(surveyData != null && surveyData.getInteractionId() > 0){
                    interactionId = surveyData.getInteractionId();
                }
            }
        }
        setHasOptionsMenu(true);
        // Arguments are read before super.onCreate so base-class setup, such as the view model
        // factory, can already see them.
        super.onCreate(savedInstanceState);
    }

    /**
     * A 401 from the server is treated as an expired session; any other error is shown in the
     * error view. Exceptions while handling either case go to handleException.
     */
    private void observeErrors() {
        viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable error) {
                try {
                    hideLoading();
                    if (error instanceof HttpException && ((HttpException) error).code() == 401) {
                        onSessionExpired();
                    } else {
                        showError(error);
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    private void observeState() throws NullPointerException {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 state) {
                try {
                    handleState(state);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Only LOADING and LOADING_COMPLETED have an effect; completion also makes the WebView
     * visible, and other states are ignored.
     */
    private void handleState(LoadingState2 state) throws Exception {
        switch (state) {
            case LOADING:
                showLoading();
                break;
            case LOADING_COMPLETED:
                webView.setVisibility(View.VISIBLE);
                hideLoading();
                break;
        }
    }

    /**
     * Each factory stores exactly the keys that onCreate checks for its branch.
     */
    public static SurveyWebFragment newInstanceWithData(InteractionDetailsModel surveyData) {
        SurveyWebFragment fragment = new SurveyWebFragment();
        Bundle args = new Bundle();
        args.putParcelable("SURVEY_DATA_RESULT", surveyData);
        fragment.setArguments(args);
        return fragment;
    }

    public static SurveyWebFragment newInstanceForWeblink(String link, String origin, String originTermId, Boolean isTestNoti){
        SurveyWebFragment fragment = new SurveyWebFragment();
        Bundle args = new Bundle();
        args.putString("SELECTED_INTERACTION_WEBLINK", link);
        args.putString("EXTRA_ACTIVITY_ORIGIN", origin);
        args.putString("EXTRA_ORIGIN_TERM_ID", originTermId);
        args.putBoolean("EXTRA_IS_TEST_NOTI", isTestNoti);
        fragment.setArguments(args);
        return fragment;
    }

    public static SurveyWebFragment newInstanceForInteraction(int interactionId, String origin, String originTermId, Boolean isTestNoti){
        SurveyWebFragment fragment = new SurveyWebFragment();
        Bundle args = new Bundle();
        args.putInt("extra_interaction_id", interactionId);
        args.putString("EXTRA_ACTIVITY_ORIGIN", origin);
        args.putString("EXTRA_ORIGIN_TERM_ID", originTermId);
        args.putBoolean("EXTRA_IS_TEST_NOTI", isTestNoti);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * When closing, the callback is disabled before onBackPressed is re-dispatched, so the press
     * falls through to the activity's default handling instead of coming back here. With WebView
     * history, a press that arrives while isReadyToGoBack is false is consumed and does nothing.
     */
    public void handleBackPress() {
        if (shouldFinish) {
            backCallback.setEnabled(false);
            getActivity().onBackPressed();
        } else if (webView != null && webView.canGoBack()) {

            if (isReadyToGoBack()) {
                webView.goBack();
            }
        } else {
            backCallback.setEnabled(false);
            getActivity().onBackPressed();
        }

        shouldFinish = false;
    }
    /**
     * errorCode keeps the code from the last onReceivedError so onPageFinished can choose which
     * message to show.
     */
    public class SurveyWebClient extends WebViewClient {
        public int errorCode = 0;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every navigation itself instead of handing
            // links to other apps.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!hasLoadError)
                showLoading();
            pageFailed = false;

            webView.setVisibility(View.VISIBLE);
        }

        /**
         * If the page failed, a host-lookup error shows a host-name message when the network is up
         * and a connection message when it is down. Any other error shows the submissions title
         * joined with the retry-later text. In every failure case the WebView is hidden. A page
         * that loaded is still hidden behind the connection error when no network is available.
         */
        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);

            hideLoading();
            if (pageFailed) {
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
                pageFailed = false;
            } else {
                if (LocaleHelper.isNetworkAvailable(getActivity())) {
                    webView.setVisibility(View.VISIBLE);
                } else {
                    showError(new AppException(getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), ErrorDisplayType.ERROR_VIEW));
                    webView.setVisibility(View.GONE);
                }
            }
            hasLoadError = false;

        }

        /**
         * Only records the failure; the message and hiding happen later in onPageFinished.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            pageFailed = true;
            hasLoadError = false;
            this.errorCode = errorCode;
        }
    }

    public class SurveyChromeClient extends WebChromeClient {

        /**
         * Returning true tells the WebView the stored callback will be answered later, by
         * fileChooserLauncher. If no activity can handle the chooser intent, the callback is
         * dropped and false is returned, so the WebView treats the request as not handled.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {

            // Cancel any previous file chooser
            if (SurveyWebFragment.this.filePathCallback != null) {
                SurveyWebFragment.this.filePathCallback.onReceiveValue(null);
                SurveyWebFragment.this.filePathCallback = null;
            }

            SurveyWebFragment.this.filePathCallback = filePathCallback;

            // createIntent builds the picker intent from the accept types and options the page's
            // file input requested.
            Intent chooserIntent = fileChooserParams.createIntent();
            chooserIntent.putExtra("activity_result_request_code", 100);

            try {
                SurveyWebFragment.this.fileChooserLauncher.launch(chooserIntent);
                return true;
            } catch (ActivityNotFoundException e) {
                SurveyWebFragment.this.filePathCallback = null;
                return false;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loading about:blank before destroy stops the current page's scripts and loads. The WebView
     * is released here rather than when the view goes away.
     */
    @Override
    public void onDestroy() {
        Utilities.logError("Summary", "finish");
        try {
            if (webView != null) {
                webView.loadUrl("about:blank");
                webView.destroy();
                Utilities.logError("Summary", "finished");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Each non-empty URL from the view model replaces surveyUrl and is loaded with the same query
     * parameters; null or empty values are ignored.
     */
    public final void observeSurveyUrl() {
        viewModel.getUrlLiveData().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String module) {
                if (!TextUtils.isEmpty(module)) {
                    surveyUrl = module;
                    loadSurveyUrl();
                }
            }
        });
    }

    /**
     * Receives page messages. handleResult runs on the main thread, and postMessage is the only
     * entry point the page can call.
     */
    public class SurveyJsBridge {
        /**
         * "close" and approval statuses "1" and "2" mark the screen to close; any other value
         * clears the flag, so the back press steps back in WebView history when there is any.
         * Approval results also ask each non-null shared approval view model to refresh its
         * toolbar, using postValue. The callback is re-enabled because handleBackPress may have
         * disabled it, then the re-dispatched press lands in handleBackPress.
         */
        public final void handleResult(final String message) {
            if (message.equalsIgnoreCase("close")) {
                shouldFinish = true;
            } else if (message.equalsIgnoreCase("1") || message.equalsIgnoreCase("2")) {

                shouldFinish = true;

                ActivityViewModelHolder sharedViewModelForToolbar = ApprovalFragment.sharedViewModel;

                if (sharedViewModelForToolbar != null) {
                    sharedViewModelForToolbar.getUpdateToolbar().postValue(true);
                }

                FragmentViewModelHolder fragmentSharedToolbar = ApprovalListFragment.sharedViewModel;

                if (fragmentSharedToolbar != null) {
                    fragmentSharedToolbar.getUpdateToolbar().postValue(true);
                }

                ApprovalViewModel2 sharedViewModel2 = ApprovalListFragment2.sharedViewModel;

                if (sharedViewModel2 != null) {
                    sharedViewModel2.getUpdateToolbar().postValue(true);
                }
            } else {
                shouldFinish = false;
            }
            backCallback.setEnabled(true);
            getActivity().onBackPressed();
        }

        /**
         * Runs on the WebView's JavaScript thread, not the main thread. "action" takes precedence
         * over "approvalStatus" when both keys are present. Only close/back actions and statuses
         * 1/2 are forwarded; anything else is ignored. For example, {"approvalStatus":"2"}
         * refreshes the toolbars and closes the screen. Malformed JSON is logged, and the method
         * returns true either way.
         */
        @JavascriptInterface
        public boolean postMessage(String message) throws JSONException {
            try {
                if (!TextUtils.isEmpty(message)) {
                    JSONObject jsonObject = new JSONObject(message);
                    if (jsonObject.has("action")) {
                        if (jsonObject.getString("action").equalsIgnoreCase("close") ||
                                jsonObject.getString("action").equalsIgnoreCase("back")) {

                            // observeOn(mainThread) moves handleResult onto the UI thread, where
                            // fragment and activity calls belong.
                            Observable.just(jsonObject.getString("action"))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(result -> handleResult(result));
                        }
                    } else if (jsonObject.has("approvalStatus")) {
                        if (jsonObject.getString("approvalStatus").equalsIgnoreCase("1") ||
                                jsonObject.getString("approvalStatus").equalsIgnoreCase("2")) {

                            Observable.just(jsonObject.getString("approvalStatus"))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(result -> handleResult(result));

                        }
                    }
                }
            } catch (JSONException e) {
                Utilities.Log(e);
            }
            return true;
        }

    }

    /** A loading indicator of the hosting screen, when it has one. */
    public View loadingView;
}
