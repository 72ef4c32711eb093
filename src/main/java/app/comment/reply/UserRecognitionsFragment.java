/*
 * Shows one user's recognitions in two tabs, received first and posted second, each a
 * ContentListFragment whose arguments differ only in label and content filter. onViewCreated reads
 * the user id, name and title label from the fragment arguments, sets the toolbar title, and then
 * builds the pager. Any exception thrown along the way goes to handleException. A page-change
 * listener dims every tab label except the selected one.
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

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cybenex.util.Utilities;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import app.comments.ApplicationDataViewModel;

import dashboard.adapters.SearchPagerAdapter;

public class UserRecognitionsFragment extends BaseFragment2<ApplicationDataViewModel> {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public SearchPagerAdapter pagerAdapter;
    public View rootView;

    public int userId;
    public String userName, label;

    public UserRecognitionsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onSetupListeners() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        try {
            readArguments();
            setToolbarTitle(label);
            setupTabs();
        } catch (Exception e) {
            handleException(e);
        }
    }

    private void readArguments() throws Exception {
        if (getArguments() != null) {
            // A missing key gives -1, and setupTabs forwards that to the children because it skips
            // only 0; userId is 0 only when there is no arguments bundle at all, and then the
            // children get no user id key.
            userId = getArguments().getInt("extra_content_filter_userid", -1);
            userName = getArguments().getString("extra_user_name");
            label = getArguments().getString("extra_label");
            // A null or empty name becomes "" so each child receives a non-null string; with no
            // arguments bundle, userName and label stay null and the toolbar title is set to null.
            if (TextUtils.isEmpty(userName))
                userName = "";
        }
    }

    private void setupTabs() throws Exception {
        viewPager = rootView.findViewById(IdRes.viewPager);
        tabLayout = rootView.findViewById(IdRes.tabLayout);
        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager());

        Bundle argsPosted = new Bundle();
        argsPosted.putString("extra_label", getString(StringIds.posted));
        argsPosted.putString("extra_user_name", userName);
        // Both tabs share sort 1 and posted_by 0; "extra_content_filter" is 1 for the posted tab
        // and 2 for the received tab.
        argsPosted.putInt("extra_content_sort", 1);
        argsPosted.putInt("extra_posted_by", 0);
        argsPosted.putBoolean("extra_from_user_recognition", true);
        argsPosted.putInt("extra_content_filter", 1);
        if (userId != 0)
            argsPosted.putInt("extra_content_filter_userid", userId);
        ContentListFragment postedFragment = ContentListFragment.newInstance(argsPosted);

        Bundle argsReceived = new Bundle();
        argsReceived.putString("extra_label", getString(StringIds.received));
        argsReceived.putString("extra_user_name", userName);
        argsReceived.putInt("extra_content_sort", 1);
        argsReceived.putInt("extra_posted_by", 0);
        argsReceived.putBoolean("extra_from_user_recognition", true);
        argsReceived.putInt("extra_content_filter", 2);
        if (userId != 0)
            argsReceived.putInt("extra_content_filter_userid", userId);
        ContentListFragment receivedFragment = ContentListFragment.newInstance(argsReceived);

        // "Received" is added first, so it is index 0 and is the tab highlighted by
        // highlightTab(0).
        pagerAdapter.addFragment(receivedFragment, getString(StringIds.received));
        pagerAdapter.addFragment(postedFragment, getString(StringIds.posted));
        viewPager.setAdapter(pagerAdapter);
        // The tabs come from the adapter that is already attached, so setAdapter must come before
        // this call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(getThemeBackgroundColor());
        tabLayout.setTabTextColors(getThemeTextColor(), getThemeTextColor());
        tabLayout.setSelectedTabIndicatorColor(getThemeTextColor());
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

    public static UserRecognitionsFragment newInstance(Bundle arguments) {
        UserRecognitionsFragment fragment = new UserRecognitionsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    // Dims the label of every tab except the selected one.
    private void highlightTab(int pos) {
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // Depends on the TabLayout's inner layout: the tab strip is child 0, and each
                // tab's label is child 1. A mismatch throws, the throw is caught and logged, and
                // no alpha changes.
                LinearLayout tabView = (LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                TextView tv = (TextView) tabView.getChildAt(1);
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
        // Returns false, while SubmissionTabsFragment returns true.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public int getLayoutId() {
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
