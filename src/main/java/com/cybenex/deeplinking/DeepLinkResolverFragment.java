/*
 * Resolves a deep link to its content, then hands off to the matching screen or closes. Its
 * retained DeepLinkViewModel is built from the fragment arguments. onViewCreated applies the saved
 * locale, binds views and subscribes to the view model's error, state and route LiveData, and only
 * then starts the load. A route to a survey-like kind loads the survey and finishes the activity
 * once that completes; any other kind opens a content fragment through the screen opener, and any
 * error also finishes the host activity.
 */
package com.cybenex.deeplinking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.base.BaseFragment2;
import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import locale.LocaleHelper;
import androidx.core.util.Pair;
import app.upload.LoadingState2;

import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class DeepLinkResolverFragment extends BaseFragment2<DeepLinkViewModel> {

  public Toolbar toolbar;
  public LinearLayout progressContainer;
  public View rootView;
  // set when a survey is opened, so the screen closes once it has loaded
  public boolean finishOnDone = false;

  @Override
  public Class<DeepLinkViewModel> getViewModelClass() {
    return DeepLinkViewModel.class;
  }

  @Override
  public ViewModelProvider.Factory getViewModelFactory() {
    // Passes the fragment arguments on so the view model can read the deep link id and type from
    // them.
    return new DeepLinkViewModelFactory(getActivity().getApplication(), getArguments());
  }

  @Override
  public boolean shouldRetainViewModel() {
    return true;
  }

  public static DeepLinkResolverFragment newInstance(Bundle mBundleArgs) {
    DeepLinkResolverFragment fragment = new DeepLinkResolverFragment();
    fragment.setArguments(mBundleArgs);
    return fragment;
  }

  private void bindViews(View view) throws Exception {
    toolbar = view.findViewById(IdRes.app_bar);
    progressContainer = view.findViewById(IdRes.llProgressBarContainer);
    progressContainer.setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.transparency_color));
    // The observers are attached before loadDeepLink runs, so the states and route it posts reach
    // this screen.
    observeStates();
    observeErrors();
    observeRoutes();
    loadDeepLink();
  }

  private void observeErrors() {
    // Each error is shown and then the host activity is finished. If that throws, for example when
    // getActivity returns null after detaching, the new exception is shown instead.
    viewModel.getErrors().observe(this, new Observer<Throwable>() {
      @Override
      public void onChanged(Throwable t) {
        try {
          showError(t);
          getActivity().finish();
        } catch (Exception e) {
          DeepLinkResolverFragment.this.showError(e);
        }
      }
    });

  }

  private void observeStates() throws NullPointerException {
    viewModel.getStates().observe(this, new Observer<LoadingState2>() {
      @Override
      public void onChanged(LoadingState2 state) {
        try {
          DeepLinkResolverFragment.this.applyState(state);
        } catch (Exception e) {
          DeepLinkResolverFragment.this.showError(e);
        }
      }
    });
  }

  private void observeRoutes() throws NullPointerException {
    viewModel.getRouteData().observe(this, new Observer<DeepLinkItem>() {
      @Override
      public void onChanged(DeepLinkItem item) {
        hideLoading();
        String typeName = item.getTypeName();
        // Survey-like kinds are recognised by comparing type names case-insensitively; setting
        // finishOnDone lets the later SURVEY_LOADING_COMPLETED state close the activity.
        if (typeName.equalsIgnoreCase(DeepLinkHelper.ContentTypeName.What_Am_I.getValue())
                || typeName.equalsIgnoreCase(DeepLinkHelper.ContentTypeName.Form.getValue())
                || typeName.equalsIgnoreCase(DeepLinkHelper.ContentTypeName.Feedback.getValue())
                || typeName.equalsIgnoreCase(DeepLinkHelper.ContentTypeName.Quiz.getValue())) {
          DeepLinkResolverFragment.this.finishOnDone = true;
          DeepLinkResolverFragment.this.viewModel.loadSurvey(item.getUuid(), new HashMap<String, String>(), "");
        } else {
          Fragment fragment = DeepLinkHelper.openContent(getActivity(), item.getUuid(), item.getTypeName(), null);
          // openContent may return null and the screen opener may be unset; in either case nothing
          // is opened and this screen stays as it is.
          if (DeepLinkResolverFragment.this.screenOpener != null && fragment != null) {
            // No shared-element transitions are passed.
            ArrayList<Pair<View, String>> viewStringList = new ArrayList<>();
            screenOpener.openScreen(fragment, viewStringList);
          }
        }
      }
    });
  }

  public final void loadDeepLink() {
    viewModel.loadDeepLink();
  }


  private void hideToolbar() {
    toolbar.setVisibility(View.GONE);
  }

  private void applyState(LoadingState2 state) throws Exception {
    // States not listed here are ignored; only SURVEY_LOADING_COMPLETED can close the activity,
    // and only after a survey route has set finishOnDone.
    switch (state) {
      case LOADING:
        showLoading();
        break;
      case SURVEY_LOADING_COMPLETED: {
        hideLoading();
        if (finishOnDone) {
          try {
            getActivity().finish();
          } catch (Exception e) {
            showError(e);
          }
        }
        break;
      }
      case LOADING_COMPLETED: {
        hideLoading();
        break;
      }
      case SURVEY_LOADING: {
        showLoading();
        break;
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onLoadData() throws Exception {

  }

  @Override
  public void onUpdateData() throws Exception {

  }

  @Override
  public int getLayoutId() {
    return LayoutIds.fragment_layout_deeplink_resolver;
  }

  @Override
  public void onSetupListeners() {

  }

  @Override
  public void onRetry() {

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // A locale failure is shown but does not stop the view binding below.
    try {
      Activity activity = getActivity();
      String language = NewPreferenceHelper.getLanguage(activity);
      LocaleHelper.setLocale(activity, language);
    } catch (Exception e) {
      showError(e);
    }
    try {
      this.rootView = view;
      bindViews(view);
      // Runs only if bindViews succeeded; a binding failure is logged and skips this step.
      hideToolbar();
    } catch (Exception e) {
      Utilities.Log(e);
    }
  }

  @Override
  public void onNetworkError(int statusCode) {

  }

  @Override
  public void onDetach() {
    super.onDetach();
  }


}
