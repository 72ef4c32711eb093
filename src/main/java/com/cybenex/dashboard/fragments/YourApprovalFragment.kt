/*
 * Shows the approval categories the current user can act on, each with its pending count, and
 * opens the approval flow for the one tapped. onCreateView publishes the view model through the
 * companion and asks it for counts. onViewCreated then sets up the views, back handling and
 * LiveData observers. Each counts update makes buildMenu rebuild the list from the user's
 * post-approver rights and the hub settings JSON kept in preferences. Swipe-to-refresh and the
 * view model's refresh flag both request the counts again.
 */
package com.cybenex.dashboard.fragments

import dashboard.adapters.YourApprovalMenuAdapter
import android.content.res.Resources
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseFragment2
import com.google.gson.Gson
import com.cybenex.dashboard.activities.AppContentActivity
import com.cybenex.dashboard.newmodels.Sort
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub
import com.cybenex.dashboard.viewmodels.NotificationsViewModel
import com.cybenex.dashboard.viewmodels.NotificationsViewModelFactory
import com.cybenex.interactions.approvalflow.model.ApprovalsCount
import com.cybenex.preferences.NewPreferenceHelper
import com.cybenex.util.Utilities
import app.helpers.AppHelper
import app.helpers.IdRes
import app.helpers.LayoutIds
import app.helpers.StringIds
import app.upload.LoadingState2
import locale.LocaleHelper

/**
 * The fragment is its own item-click listener for the menu adapter and its own refresh listener
 * for the swipe layout.
 */
class YourApprovalFragment : BaseFragment2<NotificationsViewModel?>(),
    YourApprovalMenuAdapter.OnItemClickListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Read from the "extra_label" argument; it is only used to set the toolbar title.
     */
    private var label = ""
    /**
     * Replaced with a new list on every buildMenu call, so it always holds the entries of the
     * latest counts.
     */
    private var menuItems = ArrayList<Sort>()
    lateinit var yourApprovalMenuAdapter: YourApprovalMenuAdapter
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    lateinit var rvMenu: RecyclerView
    /**
     * Kept in a field so goBack can disable it before passing the back press on.
     */
    private var backPressedCallback: OnBackPressedCallback? = null

    private fun goBack() {
        // Disabling first matters: while enabled, the activity's back press would be routed to
        // this callback again, and goBack would call itself without end. The callback stays
        // disabled afterwards.
        backPressedCallback?.isEnabled = false
        requireActivity().onBackPressed()
    }

    private fun initViews() {
        // Both lookups use !!, so a layout without these ids throws here.
        mSwipeRefreshLayout = rootView.findViewById<SwipeRefreshLayout>(IdRes.mSwipeRefreshLayout)!!
        rvMenu = (rootView.findViewById<View>(IdRes.rvMenu) as RecyclerView?)!!

        val pBar = rootView.findViewById<ProgressBar>(IdRes.progress_bar)
        // The progress bar is optional; it is stored in the base class field, hidden and tinted
        // with the theme background color.
        progressBar = pBar
        if (pBar != null) {
            pBar.visibility = View.GONE
            pBar.indeterminateDrawable.setColorFilter(getThemeBackgroundColor(), PorterDuff.Mode.SRC_IN)
        }

        mSwipeRefreshLayout.setColorSchemeColors(getAccentColor())
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(getThemeBackgroundColor())
        mSwipeRefreshLayout.setOnRefreshListener(this)
        rvMenu.visibility = View.VISIBLE
    }

    private fun observeErrors() {
        val liveData = viewModel?.getErrorLiveData()
        liveData?.observe(viewLifecycleOwner) { throwable: Throwable ->
            mSwipeRefreshLayout.setRefreshing(false)
            showError(
                throwable
            )
        }
    }

    private fun observeLoadingState() {
        val liveData = viewModel?.getLoadingState()
        liveData?.observe(viewLifecycleOwner) { loadingState: LoadingState2? ->
            if (loadingState != null) {
                // Any exception from updating the indicators is passed to handleException rather
                // than thrown from the observer.
                try {
                    handleLoadingState(
                        loadingState
                    )
                }catch (e: Exception){
                    handleException(e)
                }

            }
        }
    }

    private fun observeApprovalsCount() {
        val liveData = viewModel?.getApprovalsCount()
        liveData?.observe(viewLifecycleOwner) { approvalsCount: ApprovalsCount? ->
            if (approvalsCount != null) {
                // Only a non-null counts value stops the spinner and rebuilds the list; null
                // values are ignored.
                mSwipeRefreshLayout.setRefreshing(false)
                buildMenu(
                    approvalsCount
                )
            }
        }
    }

    private fun handleLoadingState(loadingState: LoadingState2) {
        when (loadingState) {
            // The full loading indicator is skipped while a pull-to-refresh is running, so only
            // one indicator shows. Because isLoadingMore always returns false, the swipe state
            // alone decides this.
            LoadingState2.LOADING -> if (!mSwipeRefreshLayout.isRefreshing && !isLoadingMore()) showLoading()
            LoadingState2.LOADING_COMPLETED -> hideLoading()
            LoadingState2.CIRCULAR_LOADING -> showCircularLoading()
            LoadingState2.CIRCULAR_LOADING_COMPLETED -> hideCircularLoading()
            else -> {}
        }
    }

    override fun onSetupListeners() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        // The locale is applied before any strings are resolved, so the title and menu text use
        // the saved language.
        try {
            LocaleHelper.setLocale(activity, NewPreferenceHelper.getLanguage(activity))
        }catch (e: Exception){
            handleException(e)
        }
        // requireArguments throws if no arguments bundle was set, so the fragment must be created
        // with one, for example through newInstance.
        label = requireArguments().getString("extra_label") ?: ""
        setHasOptionsMenu(true)
        backPressedCallback =   object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                goBack()
            }
        }

        // Registered with the view lifecycle owner, so the callback is removed when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback!!)
        if (label.length > 0) {
            // A leading slash is dropped: "/Approvals" becomes "Approvals".
            val title =
                if (label.startsWith("/")) label.substring(1) else label
            setToolbarTitle(title)
        }
        // initViews must run before the observers, because their callbacks use the lateinit swipe
        // layout and list.
        initViews()
        observeLoadingState()
        observeApprovalsCount()
        observeErrors()
        observeRefreshRequests()
    }

    override fun onRefresh() {
        // Only reloads; the spinner stops when new counts or an error arrive.
        viewModel?.loadApprovalsCount()
    }

    override fun getLayoutId(): Int {
        return LayoutIds.fragment_your_approval
    }

    override fun getViewModelClass(): Class<NotificationsViewModel?>? {
        // Unchecked cast that matches the nullable type parameter of the base class.
        return NotificationsViewModel::class.java as Class<NotificationsViewModel?>
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return NotificationsViewModelFactory(
            requireActivity().application, activity)
    }

    fun observeRefreshRequests() {
        // Throws if the view model or its refresh flag is null. Only a true value triggers a
        // reload.
        viewModel?.getRefreshFlag()!!.observe(viewLifecycleOwner) { refreshNextPage: Boolean? ->
            if (refreshNextPage != null && refreshNextPage) {
                viewModel?.loadApprovalsCount()
            }
        }
    }

    fun isLoadingMore(): Boolean {
        return false
    }

    /**
     * Builds at most three entries in a fixed order: posts, recognition, forms. The posts entry
     * needs a post-approver user and post approval enabled; the other two need non-empty hub JSON
     * whose module settings enable them. A count above zero adds a subtitle, e.g. a form count of
     * 3 gives "3 " followed by the pending string.
     */
    fun buildMenu(approvalsCount: ApprovalsCount) {
        menuItems = ArrayList<Sort>()
        val approvalSettings = NewPreferenceHelper.getString(context, "app_dynamic_hub")
        val currentUser = NewPreferenceHelper.getUserData(context)
        if (currentUser != null && currentUser.isPostApprover() && AppHelper.isPostApprovalEnabled(context)) {
            var postsTab: Sort? = Sort()
            postsTab!!.setTitle(getString(StringIds.post_text) + " " + getString(
                StringIds.approvals
            ))
            postsTab!!.setSelected(false)
            postsTab!!.setSortType(4)
            if (approvalsCount.getPostCount() > 0) {
                postsTab!!.setSubTitle(approvalsCount.getPostCount().toString() + " " + getString(StringIds.pending))
            }
            menuItems.add(postsTab!!)
        }
        if (!TextUtils.isEmpty(approvalSettings)) {
            // The stored hub JSON is parsed again with Gson on every rebuild.
            val hub = Gson().fromJson(approvalSettings, AppHub::class.java)
            if (hub.getModuleSettings() != null && hub.getModuleSettings().isRecognitionApprovalEnabled()) {
                val recognitionTab = Sort()
                recognitionTab.setTitle(getString(StringIds.recognition_without_s) + " " + getString(
                    StringIds.approvals
                ))
                recognitionTab.setSelected(false)
                recognitionTab.setSortType(7)
                if (approvalsCount.getRecognitionCount() > 0) {
                    recognitionTab.setSubTitle(approvalsCount.getRecognitionCount().toString() + " " + getString(StringIds.pending))
                }
                menuItems.add(recognitionTab)
            }
            if (hub.getModuleSettings() != null && hub.getModuleSettings().isFormApprovalEnabled()) {
                val formTab = Sort()
                formTab.setTitle(getString(StringIds.form) + " " + getString(
                    StringIds.approvals
                ))
                formTab.setSelected(false)
                formTab.setSortType(9)
                if (approvalsCount.getFormCount() > 0) {
                    formTab.setSubTitle(approvalsCount.getFormCount().toString() + " " + getString(StringIds.pending))
                }
                menuItems.add(formTab)
            }
        }
        rvMenu.setOnClickListener(View.OnClickListener { view: View ->
            onMenuClick(
                view
            )
        })
        // A new adapter and layout manager are installed on each rebuild. activity!! requires the
        // fragment to be attached.
        yourApprovalMenuAdapter = YourApprovalMenuAdapter(this, activity!!)
        yourApprovalMenuAdapter!!.setItems(menuItems)
        val linearLayoutManager = LinearLayoutManager(activity)
        rvMenu.setLayoutManager(linearLayoutManager)
        rvMenu.setAdapter(yourApprovalMenuAdapter)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val toolbar =
            this.toolbar
        // Clears the toolbar so this screen shows no menu items.
        if (toolbar != null && toolbar.menu != null) {
            toolbar.menu.clear()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
       super.onCreateView(inflater, container, savedInstanceState)
        try {
            // The view model is published for other screens before counts are requested. LiveData
            // gives an already-set value to an observer when it becomes active, so counts that
            // arrive before onViewCreated are still shown.
            viewModelStatic = viewModel!!
            viewModel?.loadApprovalsCount()
        }catch (e: Exception){
            handleException(e)
        }

        return rootView
    }


    override fun onClick(view: View?) {
        super.onClick(view)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPageSelected(tabPosition: Int) {}

    override fun onItemClick(position: Int, sort: Sort?) {
        try {
            val bundle = Bundle()
            // The entry's sort type and title are passed to the approval flow, where they select
            // and name the approval list.
            bundle.putInt("approval_type", sort!!.getSortType())
            bundle.putString("approval_title", sort.getTitle())
            AppContentActivity.launchApprovalFlow(activity,
                AppContentActivity.ScreenType.USER_APPROVALS, bundle)
        }catch (e: Resources.NotFoundException){
            Utilities.Log(e)
        }
    }

    override fun onRetry() {

    }

    private fun onMenuClick(view: View) {
        val intent = Bundle()
        val filters = menuItems
        intent.putParcelableArrayList("extra_milestone_filters", filters)

    }

    companion object {

        // View model shared with other screens; set when the view is created
        lateinit var viewModelStatic: NotificationsViewModel

        /** The shared view model, or null before the screen was created. */
        @JvmStatic
        fun getViewModel(): NotificationsViewModel? =
            if (this::viewModelStatic.isInitialized) viewModelStatic else null

        @JvmStatic
        fun newInstance(args: Bundle?): YourApprovalFragment {
            // The given bundle becomes the fragment's arguments, which onViewCreated requires and
            // reads "extra_label" from.
            val fragment = YourApprovalFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
