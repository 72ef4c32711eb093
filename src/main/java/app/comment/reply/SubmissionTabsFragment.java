/*
 * Shows a survey's submissions in two swipeable tabs, all submissions first and the user's own
 * second, each a SurveySubmissionFragment built from the survey model. onCreate reads that model
 * from the arguments, and onViewCreated then uses it for the toolbar title and both child
 * fragments, so the two must run in that order. A page-change listener keeps the tab label opacity
 * in step with the selected page. Back presses go to a dispatcher callback that disables itself
 * and hands the press back to the activity.
 */
package app.comment.reply;

import app.base.BaseFragment2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.util.Utilities;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import app.comments.ApplicationDataViewModel;

import dashboard.adapters.SearchPagerAdapter;

import departmentsearch.SurveySubmissionFragment;

public class SubmissionTabsFragment extends BaseFragment2<ApplicationDataViewModel> implements View.OnClickListener {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public SearchPagerAdapter pagerAdapter;
    public View rootView;
    public InteractionDetailsModel surveyDetails;
    public OnBackPressedCallback backCallback;


    public SubmissionTabsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBackCallback();
    }

    @Override
    public void onSetupListeners() {

    }

    private void finishOnBack() {
        Utilities.e("YourSubmissionFragment", "onBackPressedCallback");
        // The callback must be disabled before calling onBackPressed, because the activity routes
        // that call through the same dispatcher; while it is still enabled, the callback would
        // receive the press again and loop back into this method.
        backCallback.setEnabled(false);
        getActivity().onBackPressed();
    }

    public void registerBackCallback() {
        // Repeated calls from onResume and onViewCreated add the callback only once.
        if (backCallback == null) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    handleBack();
                }
            };
            // Bound to the view lifecycle owner, so the dispatcher drops the callback when the
            // view is destroyed; this needs the view to exist, which holds for both callers,
            // onViewCreated and onResume.
            requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
        }
    }

    private void handleBack() {
        // With no getActivity(), the back press is consumed and nothing else happens.
        if (getActivity() != null) {
            finishOnBack();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        try {
            registerBackCallback();
            // surveyDetails is read in onCreate. A null model or an empty title falls back to the
            // generic submissions title.
            if (surveyDetails != null && !TextUtils.isEmpty(surveyDetails.getTitle())) {
                setToolbarTitle(surveyDetails.getTitle());
            } else {
                // Reached when surveyDetails is null, which happens when there are no arguments or
                // no "survey_details" key.
                setToolbarTitle(getContext().getResources().getString(StringIds.title_submissions));
            }
            setupTabs();
        } catch (Exception e) {
            handleException(e);
        }
    }

    private void setupTabs() throws Exception {
        viewPager = rootView.findViewById(IdRes.viewPager);
        tabLayout = rootView.findViewById(IdRes.tabLayout);
        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager());

        // The "Your" tab gets a label and asks for the current user's submissions only; both tabs
        // receive the same surveyDetails, which may be null.
        Bundle argsYour = new Bundle();
        argsYour.putString("extra_label", getString(StringIds.posted));
        argsYour.putBoolean("extra_from_submission_tab", true);
        argsYour.putBoolean("extra_from_user_submission", true);
        argsYour.putParcelable("survey_details", surveyDetails);
        SurveySubmissionFragment yourSubmissionsFragment = SurveySubmissionFragment.newInstance(argsYour);

        // The "All" tab carries no "extra_label" and sets the user-submission flag to false, which
        // is the only way it differs from the "Your" tab.
        Bundle argsAll = new Bundle();
        argsAll.putBoolean("extra_from_submission_tab", true);
        argsAll.putBoolean("extra_from_user_submission", false);
        argsAll.putParcelable("survey_details", surveyDetails);
        SurveySubmissionFragment allSubmissionsFragment = SurveySubmissionFragment.newInstance(argsAll);

        // Insertion order sets the tab order: "All" is index 0 and "Your" is index 1, so
        // highlightTab(0) below marks "All".
        pagerAdapter.addFragment(allSubmissionsFragment, getString(StringIds.filter_all));
        pagerAdapter.addFragment(yourSubmissionsFragment, getString(StringIds.your));
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter already attached, so the adapter
        // must be set before this call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(getThemeBackgroundColor());
        tabLayout.setTabTextColors(getThemeTextColor(), getThemeTextColor());
        tabLayout.setSelectedTabIndicatorColor(getThemeTextColor());
        // onPageSelected does not fire for the page shown at start, so the first tab is
        // highlighted here by hand.
        highlightTab(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public static SubmissionTabsFragment newInstance(Bundle arguments) {
        SubmissionTabsFragment fragment = new SubmissionTabsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    // Dims the label of every tab except the selected one.
    private void highlightTab(int pos) {
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // Relies on the TabLayout's inner views: child 0 is the tab strip, and each tab is
                // a LinearLayout whose child 1 is the label TextView. If that layout differs, the
                // cast or index fails, the catch logs it, and the opacities stay as they were.
                LinearLayout tabView = (LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                TextView tv = (TextView) tabView.getChildAt(1);
                // With two tabs and pos 1, tab 0 is set to 0.6 opacity and tab 1 to 1.
                if (i == pos)
                    tv.setAlpha(1);
                else
                    tv.setAlpha(0.6f);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public boolean handlesBackNavigation() {
        // Returns true, unlike UserRecognitionsFragment, which returns false.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            // When the key is missing, surveyDetails stays null; onViewCreated and setupTabs
            // accept that.
            if (getArguments().containsKey("survey_details")) {
                surveyDetails = (InteractionDetailsModel) arguments.getParcelable("survey_details");
            }
        }
    }

    @Override
    public int getLayoutId() {
        // Borrows the user recognitions layout, so that layout must contain the IdRes.viewPager
        // and IdRes.tabLayout views that setupTabs looks up.
        return LayoutIds.fragment_user_recognitions;
    }

    @Override
    public void onRequestResult(int requestCode) {
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public Class<ApplicationDataViewModel> getViewModelClass() {
        return ApplicationDataViewModel.class;
    }

    @Override
    public void onReload() {
    }
}
