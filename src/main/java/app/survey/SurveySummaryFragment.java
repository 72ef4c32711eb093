/*
 * Shows a survey's results summary page in a web view. The view model is built by
 * SurveyDetailsViewModelFactory from the fragment's arguments, so newInstance must be given them.
 * onViewCreated sets up the toolbar and the web view, then binds the view model's loading, error
 * and URL streams to the view's lifecycle. It asks for the URL only when the view model does not
 * already hold one, and the URL stream is the only way a page reaches the web view.
 */
package app.survey;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.R;

import app.base.BaseFragment2;
import app.interaction.SurveyDetailsViewModel;
import app.interaction.SurveyDetailsViewModelFactory;
import app.upload.LoadingState2;
import theme.ThemeUtils;

/**
 * The results summary of a survey ("survey_details" in the arguments): asks the server for the
 * summary page (GET forms/{id}/summary) and shows it in a web view.
 */
public class SurveySummaryFragment extends BaseFragment2<SurveyDetailsViewModel> {
    public WebView webView;

    public static SurveySummaryFragment newInstance(Bundle args) {
        SurveySummaryFragment fragment = new SurveySummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_survey_summary;
    }

    @Override
    public Class<SurveyDetailsViewModel> getViewModelClass() {
        return SurveyDetailsViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new SurveyDetailsViewModelFactory(requireActivity().getApplication(), getArguments());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.app_bar);
        ThemeUtils.setupToolbar(requireActivity(), toolbar, viewModel.getSurveyTitle(), true);
        webView = view.findViewById(R.id.wvSummary);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view rather than handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Only the plain LOADING pair is acted on; any other state posted by the view model is
        // ignored here.
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), state -> {
            if (state == LoadingState2.LOADING) {
                showLoading();
            } else if (state == LoadingState2.LOADING_COMPLETED) {
                hideLoading();
            }
        });
        viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), error -> {
            // An error ends the request, so the spinner is hidden here as well as on a completed
            // state.
            hideLoading();
            showError(error);
        });
        viewModel.getUrlLiveData().observe(getViewLifecycleOwner(), url -> webView.loadUrl(url));
        // LiveData hands a re-created view the last URL it held, so after a configuration change
        // the page reloads without a second request.
        if (!viewModel.isUrlReady()) {
            viewModel.fetchShareUrl();
        }
    }
}
