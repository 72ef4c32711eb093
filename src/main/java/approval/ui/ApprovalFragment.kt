/*
 * Shows approval items in a paged RecyclerView, fetching pages through the view model and adding
 * each delivered page to a list that the adapter shares. Tapping an item routes on its numeric
 * type: types 7 and 4 open a content details screen, and type 9 either opens a survey web view or
 * fetches interaction details, whose arrival launches a survey submission screen. Pull-to-refresh,
 * the view model's refresh event and a submitted filter reset pageIndex to 0 and refetch, while
 * endless scrolling moves it forward. The observers share pageIndex, isLoading and the progress
 * bar: page 0 replaces the list, and a failed page is rolled back.
 */
package approval.ui

import adapters.ApprovalAdapter
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseFragment2
import app.base.EndlessScrollListener
import callbacks.ApprovalListCallbacks
import com.cybenex.common.activities.SurveyWebViewActivity
import com.cybenex.content.new_models.Content
import com.cybenex.content.new_models.RecognitionTemplet
import com.cybenex.dashboard.activities.AppContentActivity
import com.cybenex.dashboard.newmodels.Sort
import com.cybenex.deeplinking.DeepLinkHelper
import com.cybenex.interactions.approvalflow.model.ApprovalModel
import app.listeners.IndexedCallback
import app.helpers.IdRes
import app.helpers.LayoutIds
import app.upload.LoadingState2
import viewmodels.ActivityViewModelFactory
import viewmodels.ActivityViewModelHolder

/**
 * Serves as its own item callback, swipe-refresh listener and filter callback, so all user input
 * arrives through the overrides below.
 */
class ApprovalFragment : BaseFragment2<ActivityViewModelHolder>(), ApprovalListCallbacks,
    SwipeRefreshLayout.OnRefreshListener, IndexedCallback {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ApprovalAdapter
    /**
     * Same list object that setupRecyclerView hands to ApprovalAdapter, so clearing or adding here
     * changes the rows once notifyDataSetChanged runs.
     */
    private lateinit var approvalItemList: MutableList<ApprovalModel>
    private lateinit var progressBar: ProgressBar
    /**
     * Zero-based page last requested; while it is 0, the next item delivery replaces the list
     * instead of appending.
     */
    private var pageIndex = 0
    /**
     * Null sends no type filter; onFilterSubmitted maps a sort id of -1 to null.
     */
    private var approvalType:Int? = null
    private var sortOrder = "DESC"
    private lateinit var sortLayout: RelativeLayout
    private lateinit var sortTextView: TextView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Set while a refresh waits for items or an error; while it is true, observeLoadState skips
     * showLoading and hideLoading.
     */
    private var isLoading = false
    /**
     * Last interaction details that launched a screen, compared by identity so that the same value
     * delivered again does not launch it twice.
     */
    private var shownSurveyDetails: Any? = null

    override fun onItemUpdated(position: Int, item: Any?) {
        // Taps are ignored while the progress bar is visible, so an item cannot be opened during a
        // load.
        if (progressBar.visibility == View.GONE) {
            // Throws ClassCastException if the adapter passes null or another type.
            val approvalItem = item as ApprovalModel
            if (approvalItem.type == 7) {
                val content = Content()
                content.id = approvalItem.id
                content.type = approvalItem.type
                content.description = approvalItem.description
                content.title = approvalItem.label
                content.createdDate = approvalItem.createdDate
                // Differs from the type 4 branch, which uses "p-approval" and also sets
                // deepLinkType.
                content.renderContext = "k-approval"
                content.imageUrl = approvalItem.imageUrl
                val bundle = Bundle()
                bundle.putParcelable("extra_content", content)
                AppContentActivity.launch(
                    activity,
                    AppContentActivity.ScreenType.CONTENT_DETAILS, bundle
                )
            } else if (approvalItem.type == 9) {
                // survey Type content
                if (!TextUtils.isEmpty(approvalItem.surveyUrl)) {
                    // With a survey URL, the web view opens at once and receives the whole model
                    // as SURVEY_DATA_RESULT.
                    val intent = Intent(context, SurveyWebViewActivity::class.java)
                    intent.putExtra(
                        "SELECTED_INTERACTION_ID",
                        approvalItem.id
                    )
                    intent.putExtra(
                        "SELECTED_INTERACTION_WEBLINK",
                        approvalItem.webLink
                    )
                    intent.putExtra("LABEL", approvalItem.label)
                    intent.putExtra("SURVEY_DATA_RESULT", approvalItem)
                    startActivity(intent)
                }else{
                    // Without a URL, the visible bar blocks further taps until
                    // observeSurveySubmission hides it when the details arrive.
                    progressBar.visibility = View.VISIBLE
                    viewModel.fetchInteractionDetails(approvalItem.id,approvalItem.submissionId)
                }
            } else if (approvalItem.type == 4) {
                val content = Content()
                content.id = approvalItem.id
                content.type = approvalItem.type
                content.description = approvalItem.description
                content.title = approvalItem.label
                content.createdDate = approvalItem.createdDate
                content.renderContext = "p-approval"
                content.imageUrl = approvalItem.imageUrl
                content.deepLinkType = DeepLinkHelper.DeepLinkType.APPROVED.value
                val bundle = Bundle()
                bundle.putParcelable("extra_content", content)
                AppContentActivity.launch(
                    activity,
                    AppContentActivity.ScreenType.CONTENT_DETAILS, bundle
                )
            }

        } else return
    }

    override fun onFilterApplied(currentSort: Sort?, previewSort: Sort?) {

    }

    override fun onFilterSubmitted(
        typeSort: Sort?,
        addedSort: Sort?,
        preSelection: Boolean,
        preSortSelectionIndex: Int
    ) {
        // Only addedSort is used; null does nothing. For example, id -1 fetches page 0 without a
        // filter, and id 3 fetches page 0 of type 3. The list is not cleared here, and
        // observeItems replaces it because pageIndex is 0.
        addedSort?.let { addedTypeSort ->
            approvalType = if(addedTypeSort.id == -1) null else addedTypeSort.id
            pageIndex = 0
            sortTextView.text = addedTypeSort.title
            progressBar.visibility = View.VISIBLE
            viewModel.fetchApprovals(pageIndex, sortOrder,approvalType)
        }
    }

    override fun onApply(
        typeSort: Sort?,
        addedSort: Sort?,
        formatFilterTypes: ArrayList<Int>?,
        selectedContentList: List<RecognitionTemplet>?
    ) {

    }

    override fun onRetry() {

    }

    override fun onRefresh() {
        // Clears rows at once so stale items vanish, and the swipe spinner stops in observeItems
        // or observeErrors.
        pageIndex = 0
        isLoading = true
        approvalItemList.clear()
        adapter.notifyDataSetChanged()
        viewModel.fetchApprovals(pageIndex, sortOrder,approvalType)
    }

    override fun onLoadFinished() {

    }

    override fun getLayoutId(): Int {
        return LayoutIds.fragment_approval_layout
    }

    override fun getViewModelClass(): Class<ActivityViewModelHolder> {
        return ActivityViewModelHolder::class.java
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        super.onCreateView(inflater, group, bundle)
        // initViews binds views and registers observers before the first fetch, so results always
        // find a bound adapter. Any exception goes to handleException, and rootView is still
        // returned.
        try {
            // Reassigned each time a view is created, so the companion holds the view model of the
            // most recently created fragment view.
            sharedViewModel = viewModel
            initViews()
            viewModel.fetchApprovals(pageIndex, sortOrder,approvalType)
        } catch (e: Exception) {
            handleException(e)
        }
        return rootView
    }

    companion object {
        /**
         * Reading this before any ApprovalFragment has created its view throws
         * UninitializedPropertyAccessException.
         */
        lateinit var sharedViewModel: ActivityViewModelHolder
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        // Both assertions throw if the fragment is detached or was created without arguments.
        return ActivityViewModelFactory(activity!!.application, arguments!!)

    }

    private fun initViews() {
        approvalItemList = ArrayList()
        recyclerView = rootView.findViewById(IdRes.recycler_view)!!
        progressBar = rootView.findViewById(IdRes.pbLoader)!!
        sortLayout = rootView.findViewById(IdRes.rlSort)!!
        sortTextView = rootView.findViewById(IdRes.tvSort)!!
        swipeRefreshLayout = rootView.findViewById(IdRes.swipe_layout)!!

        progressBar.setIndeterminateTintList(ColorStateList.valueOf(getThemeBackgroundColor()))
        // Bundle.getInt returns 0 for a missing key, so the type becomes 0, not null, until a
        // filter is submitted.
        approvalType = requireArguments().getInt("approval_type")
        setupRecyclerView()
        observeItems()
        observeRefresh()
        observeSurveySubmission()
        observeErrors()
        observeLoadState()
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.setColorSchemeColors(getThemeTextColor())
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getThemeBackgroundColor())
    }


    private fun setupRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager
        // The cast holds because initViews creates an ArrayList, and the adapter keeps this same
        // list.
        adapter = ApprovalAdapter(context!!, this, approvalItemList as ArrayList<ApprovalModel>)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object :
            EndlessScrollListener(linearLayoutManager) {
            override fun hasMore(): Boolean {
                return viewModel.hasMorePages()
            }

            override fun onScrollDragging() {}
            override fun onScrollIdle() {}
            override fun onReachedTop() {}
            override fun onLeftTop() {}

            // For example, at page 2 the footer shows and page 3 is requested; if that fails,
            // observeErrors sees the extra footer row and sets pageIndex back to 2.
            override fun onLoadMore() {
                if (hasMore()) {
                    adapter.showLoadingFooter()
                    pageIndex++
                    viewModel.fetchApprovals(pageIndex, sortOrder,approvalType)
                }
            }
        })
    }

    /**
     * False until a scroll has requested a page after the first.
     */
    override fun hasContent(): Boolean {
        return pageIndex >= 1
    }


    fun onViewReady() {
    }

    fun onPageLoaded(pageIndex: Int) {
    }

    /**
     * Declared as an instance member, so it needs an existing fragment and returns a new one
     * carrying the bundle as arguments.
     */
    fun newInstance(bundle: Bundle): ApprovalFragment {
        val fragment = ApprovalFragment()
        fragment.arguments = bundle
        return fragment
    }

    private fun observeRefresh() {
        // Does the same reset as onRefresh, but also shows the full-screen progress bar; null or
        // false values are ignored.
        viewModel.refreshEvent.observe(viewLifecycleOwner, { refresh ->
            if (refresh == true) {
                pageIndex = 0
                isLoading = true
                approvalItemList.clear()
                progressBar.visibility = View.VISIBLE
                adapter.notifyDataSetChanged()
                viewModel.fetchApprovals(pageIndex, sortOrder,approvalType)
            }
        })
    }

    private fun observeItems() {
        viewModel.approvalItems.observe(viewLifecycleOwner, { models ->
            if (models != null && (models.isNotEmpty() || pageIndex == 0)) {
                adapter.hideLoadingFooter() // Hide Footer
                if (pageIndex == 0) {
                    approvalItemList.clear()
                }
                models.forEach { model ->
                    approvalItemList.add(model)
                }
                // An empty first page leaves any current error on screen.
                if (approvalItemList.isNotEmpty()) {
                    clearError()
                }
                isLoading = false
                swipeRefreshLayout.isRefreshing = false
                adapter.notifyDataSetChanged()
                progressBar.visibility = View.GONE
            }
        })
    }

    private fun observeSurveySubmission(){
        viewModel.interactionDetails.observe(viewLifecycleOwner) { interactionData ->
            interactionData?.takeIf { it !== shownSurveyDetails }?.let {
                shownSurveyDetails = it
                val bundle = Bundle()
                bundle.putParcelable("survey_details", interactionData)
                bundle.putParcelable("survey-submission",interactionData.surveySubmission)
                bundle.putBoolean("extra_is_from_notification",true)
                AppContentActivity.launch(
                    activity,
                    AppContentActivity.ScreenType.SURVEY_SUBMISSION,
                    bundle
                )
            }
            // Runs for every delivery, including null or repeated values, so the bar opened by a
            // type 9 tap is hidden either way.
            progressBar.visibility =View.GONE
        }
    }

    private fun observeErrors() {
        // Ends any refresh and undoes the page increment made by onLoadMore before the error is
        // shown.
        viewModel.error.observe(viewLifecycleOwner, { error ->
                isLoading = false
                swipeRefreshLayout.isRefreshing = false
                // The footer shows, so the page it waits for failed.
                if (adapter.itemCount > approvalItemList.size) pageIndex--
                adapter.hideLoadingFooter()
                // For example, a failed refresh stays at page 0, so the bar opened by
                // observeRefresh or a filter is hidden; later-page failures rely on the footer
                // alone.
                if (pageIndex == 0) {
                    progressBar.visibility = View.GONE
                }
                showError(error)
        })
    }

    private fun observeLoadState() {
        viewModel.loadingState.observe(viewLifecycleOwner, { loadingState ->
            try {
                // A null state throws NullPointerException here, which goes to handleException.
                if (!isLoading) handleLoadState(loadingState!!)
            } catch (e: Exception) {
                handleException(e)
            }
        })
    }

    private fun handleLoadState(loadingState: LoadingState2) {
        // States other than LOADING and LOADING_COMPLETED are ignored.
        when (loadingState) {
            LoadingState2.LOADING -> showLoading()
            LoadingState2.LOADING_COMPLETED -> hideLoading()
            else -> {

            }
        }
    }

}
