package surveydetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.R;

import app.base.BaseFragment2;
import app.interaction.SurveyDetailsViewModel;
import app.interaction.SurveyDetailsViewModelFactory;
import app.upload.LoadingState2;

/**
 * The details page of a survey ("survey_details"): its summary url (GET forms/{id}/summary) shown
 * in a web view.
 */
public class SurveyDetailFragment extends BaseFragment2<SurveyDetailsViewModel> {

    public WebView webView;

    public static SurveyDetailFragment newInstance(Bundle bundle) {
        SurveyDetailFragment fragment = new SurveyDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_survey_detail;
    }

    @Override
    public Class<SurveyDetailsViewModel> getViewModelClass() {
        return SurveyDetailsViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new SurveyDetailsViewModelFactory(requireActivity().getApplication(), getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            if (!TextUtils.isEmpty(viewModel.getSurveyTitle())) {
                setToolbarTitle(viewModel.getSurveyTitle());
            }
            ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
            webView = rootView.findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            viewModel.getUrlLiveData().observe(getViewLifecycleOwner(), url -> webView.loadUrl(url));
            viewModel.getLoadingState().observe(getViewLifecycleOwner(), state ->
                    progressBar.setVisibility(state == LoadingState2.LOADING ? View.VISIBLE : View.GONE));
            viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), this::showError);
            if (!viewModel.isUrlReady()) {
                viewModel.fetchShareUrl();
            }
        } catch (Exception e) {
            handleException(e);
        }
        return rootView;
    }

    @Override
    public boolean hasContent() {
        return viewModel.isUrlReady();
    }

    @Override
    public void onRetry() {
        viewModel.fetchShareUrl();
    }
}
