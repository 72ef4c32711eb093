/*
 * Shows a paged, sortable list of approval items loaded through a view model, with
 * pull-to-refresh, endless scrolling and per-type navigation on tap. onCreateView publishes the
 * view model in the companion, bindViews wires the views and observers, and only then is the first
 * page requested. Results come back through LiveData observers: pageIndex decides whether a batch
 * replaces or extends the list given to the adapter, and a failed later page rolls pageIndex back.
 * isResetPending mutes load-state updates from a refresh until its first result lands. Taps are
 * routed by item type to content details, a survey web view, or a details fetch whose result opens
 * the survey screen.
 */
package approval.ui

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
import com.cybenex.common.activities.SurveyWebViewActivity
import com.cybenex.content.new_models.Content
import com.cybenex.content.new_models.RecognitionTemplet
import com.cybenex.dashboard.activities.AppContentActivity
import com.cybenex.dashboard.fragments.YourApprovalFragment
import com.cybenex.dashboard.newmodels.Sort
import com.cybenex.deeplinking.DeepLinkHelper
import com.cybenex.interactions.approvalflow.model.ApprovalModel
import app.base.BaseFragment2
import app.base.EndlessScrollListener
import adapters.ApprovalAdapter
import app.helpers.LayoutIds
import app.helpers.IdRes
import app.listeners.IndexedCallback
import app.upload.LoadingState2
import dl.FragmentViewModelHolder
import dl.FragmentViewModelFactory
import callbacks.ApprovalListCallbacks
import java.util.ArrayList

class ApprovalListFragment : BaseFragment2<FragmentViewModelHolder>(), ApprovalListCallbacks, SwipeRefreshLayout.OnRefreshListener, IndexedCallback {

    companion object {
        /**
         * Reassigned by every onCreateView, so it holds the view model of the most recently
         * created view; reading it before any assignment throws, as with any lateinit.
         */
        lateinit var sharedViewModel: FragmentViewModelHolder
    }

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * While true, load-state updates are ignored. It is set by a refresh and cleared when a
     * non-empty list or a first-page result arrives.
     */
    private var isResetPending: Boolean = false
    /**
     * A fresh list is made in each bindViews; a page-0 result replaces its contents and later
     * pages append to it.
     */
    private lateinit var approvalItemList: MutableList<ApprovalModel>
    private lateinit var recyclerView: RecyclerView
    private lateinit var mProgressBar: ProgressBar
    private lateinit var sortLayout: RelativeLayout
    private lateinit var tvSort: TextView
    /**
     * Zero-based index of the page most recently requested; it is reset to 0 by refresh, reset and
     * sort selection.
     */
    private var pageIndex = 0
    /**
     * Starts from the arguments and is replaced by sort selection, where an id of -1 becomes null.
     */
    private var approvalType: Int? = null
    /**
     * Passed unchanged to every fetch; nothing in this class reassigns it.
     */
    private var sortOrder: String = "DESC"
    private lateinit var adapter: ApprovalAdapter
    /**
     * Compared by identity so a survey payload that LiveData delivers again, such as to a
     * re-registered observer, does not open the survey screen a second time.
     */
    private var shownSurveyDetails: Any? = null

    /**
     * Builds a separate fragment rather than configuring this one; the bundle must be present
     * because getViewModelFactory reads arguments with !!.
     */
    fun newInstance(bundle: Bundle): ApprovalListFragment {
        return ApprovalListFragment().apply { arguments = bundle }
    }

    override fun getLayoutId(): Int = LayoutIds.fragment_approval_layout
    override fun getViewModelClass(): Class<FragmentViewModelHolder> = FragmentViewModelHolder::class.java
    override fun getViewModelFactory(): ViewModelProvider.Factory =
        FragmentViewModelFactory(activity!!.application, arguments!!)

    /**
     * For example, pageIndex is 0 after the first load and gives false; one load-more makes it 1
     * and gives true, and a failed load-more rolls it back to 0.
     */
    override fun hasContent(): Boolean = pageIndex >= 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        try {
            // This must run before bindViews, and bindViews before fetchApprovals. The observers
            // and approvalType have to be in place before the first request goes out.
            sharedViewModel = viewModel
            bindViews()
            viewModel.fetchApprovals(pageIndex, sortOrder, approvalType)
        } catch (e: Exception) {
            // Any failure while binding or issuing the first request is shown through showError
            // instead of crashing view creation.
            showError(e)
        }

        return rootView
    }

    fun bindViews() {
        approvalItemList = arrayListOf()
        recyclerView = rootView.findViewById(IdRes.recycler_view)!!
        mProgressBar = rootView.findViewById(IdRes.pbLoader)!!
        sortLayout = rootView.findViewById(IdRes.rlSort)!!
        tvSort = rootView.findViewById(IdRes.tvSort)!!
        swipeRefreshLayout = rootView.findViewById(IdRes.swipe_layout)!!
        mProgressBar.indeterminateTintList =
            ColorStateList.valueOf(getThemeBackgroundColor())

        // Bundle.getInt returns 0 when the key is absent, so a missing argument yields type 0
        // rather than null.
        approvalType = requireArguments().getInt("approval_type")

        setupRecyclerView()
        observeApprovals()
        observeSurveyNavigation()
        observeReset()
        observeErrors()
        observeLoadState()

        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.setColorSchemeColors(getThemeTextColor())
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getThemeBackgroundColor())
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        // The cast holds because bindViews created the list with arrayListOf.
        adapter = ApprovalAdapter(context!!, this, approvalItemList as ArrayList<ApprovalModel>)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
            // Paging stops once the view model reports no more pages.
            override fun hasMore(): Boolean = viewModel.hasMorePages()
            override fun onLoadMore() {
                if (hasMore()) {
                    adapter.showLoadingFooter()
                    // The index is advanced before the request, so the load asks for the next
                    // page. It is rolled back if that load fails.
                    pageIndex++
                    viewModel.fetchApprovals(pageIndex, sortOrder, approvalType)
                }
            }
            override fun onScrollDragging() {}
            override fun onScrollIdle() {}
            override fun onReachedTop() {}
            override fun onLeftTop() {}
        })
    }

    fun observeApprovals() {
        viewModel.approvalItems.observe(viewLifecycleOwner) { approvalList ->
            if (!approvalList.isNullOrEmpty() || pageIndex == 0) {
                adapter.hideLoadingFooter()
                if (pageIndex == 0) approvalItemList.clear()
                approvalItemList.addAll(approvalList.orEmpty())
                // An empty first page keeps any error view on screen.
                if (approvalItemList.isNotEmpty()) clearError()
                // Clearing this re-enables observeLoadState, which was muted by a refresh or
                // reset.
                isResetPending = false
                swipeRefreshLayout.isRefreshing = false
                adapter.notifyDataSetChanged()
                mProgressBar.visibility = View.GONE // ensure it's hidden after load
            }
        }
    }

    fun observeErrors() {
        viewModel.error.observe(viewLifecycleOwner) { throwable ->
            if (pageIndex == 0) {
                mProgressBar.visibility = View.GONE
                showError(throwable)
            } else if (adapter.itemCount > approvalItemList.size) {
                // The footer shows, so the page it waits for failed.
                adapter.hideLoadingFooter()
                pageIndex--
            }
        }
    }

    private fun observeSurveyNavigation() {
        viewModel.interactionDetails.observe(viewLifecycleOwner) { surveyDetails ->
            if (surveyDetails != null && surveyDetails !== shownSurveyDetails) {
                shownSurveyDetails = surveyDetails
                val bundle = Bundle().apply {
                    putParcelable("survey_details", surveyDetails)
                    putParcelable("survey-submission", surveyDetails.getSubmission())
                    putBoolean("extra_is_from_notification", true)
                }
                AppContentActivity.launch(activity, AppContentActivity.ScreenType.SURVEY_SUBMISSION, bundle)
            }
            // The loader is hidden on every emission, including null, since onItemUpdated showed
            // it before fetching details.
            mProgressBar.visibility = View.GONE
        }
    }

    private fun observeReset() {
        viewModel.refreshEvent.observe(viewLifecycleOwner) {
            // The event is a nullable Boolean, so only an explicit true triggers the reset.
            if (it != null && it) {
                pageIndex = 0
                isResetPending = true
                approvalItemList.clear()
                mProgressBar.visibility = View.VISIBLE
                // postValue makes this safe to call off the main thread; it drives the loading
                // indicator on another screen's view model.
                YourApprovalFragment.viewModelStatic.loading.postValue(true)
                adapter.notifyDataSetChanged()
                viewModel.fetchApprovals(pageIndex, sortOrder, approvalType)
            }
        }
    }

    private fun observeLoadState() {
        viewModel.loadingState.observe(viewLifecycleOwner) { state ->
            try {
                if (!isResetPending) {
                    // A null state makes the !! throw, which the catch turns into an error
                    // display.
                    handleLoadState(state!!)
                }
            } catch (e: Exception) {
                showError(e)
            }
        }
    }

    private fun handleLoadState(state: LoadingState2) {
        // States other than these two leave the UI unchanged.
        when (state) {
            LoadingState2.LOADING -> showLoading()
            LoadingState2.LOADING_COMPLETED -> hideLoading()
            else -> Unit
        }
    }

    override fun onItemUpdated(position: Int, data: Any?) {
        // Taps are ignored while the loader is visible, for example during a reset or while survey
        // details are fetched.
        if (mProgressBar.visibility == View.GONE) {
            val item = data as ApprovalModel
            // Types 7 and 4 build the same Content and differ only in the source string; other
            // types do nothing.
            when (item.getType()) {
                7 -> {
                    val content = Content().apply {
                        setId(item.getId())
                        setType(item.getType())
                        setTitle(item.getTitle())
                        setLabel(item.getLabel())
                        setDescription(item.getDescription())
                        setSource("k-approval")
                        setImageUrl(item.getImageUrl())
                        setDeepLinkType(DeepLinkHelper.LinkType.NEEDSAPPROVAL.getValue())
                    }
                    val bundle = Bundle().apply { putParcelable("extra_content", content) }
                    AppContentActivity.launch(activity, AppContentActivity.ScreenType.CONTENT_DETAILS, bundle)
                }
                9 -> {
                    // Without a survey URL the details are fetched first, and
                    // observeSurveyNavigation opens the survey screen when they arrive.
                    if (!TextUtils.isEmpty(item.getSurveyUrl())) {
                        val intent = Intent(context, SurveyWebViewActivity::class.java).apply {
                            putExtra("SELECTED_INTERACTION_ID", item.getId())
                            putExtra("SELECTED_INTERACTION_WEBLINK", item.getWebLink())
                            putExtra("LABEL", item.getLabel())
                            putExtra("SURVEY_DATA_RESULT", item)
                        }
                        startActivity(intent)
                    } else {
                        mProgressBar.visibility = View.VISIBLE
                        viewModel.fetchInteractionDetails(item.getId(), item.getSubmissionId())
                    }
                }
                4 -> {
                    val content = Content().apply {
                        setId(item.getId())
                        setType(item.getType())
                        setTitle(item.getTitle())
                        setLabel(item.getLabel())
                        setDescription(item.getDescription())
                        setSource("p-approval")
                        setImageUrl(item.getImageUrl())
                        setDeepLinkType(DeepLinkHelper.LinkType.NEEDSAPPROVAL.getValue())
                    }
                    val bundle = Bundle().apply { putParcelable("extra_content", content) }
                    AppContentActivity.launch(activity, AppContentActivity.ScreenType.CONTENT_DETAILS, bundle)
                }
            }
        }
    }

    override fun onRefresh() {
        // Unlike the reset event, no progress bar is shown here because the swipe spinner is
        // visible; observeApprovals stops that spinner when the first page arrives.
        pageIndex = 0
        isResetPending = true
        approvalItemList.clear()
        adapter.notifyDataSetChanged()
        viewModel.fetchApprovals(pageIndex, sortOrder, approvalType)
    }

    override fun onLoadFinished() {}
    fun onPageLoaded(pageIndex: Int) {}
    override fun onFilterSubmitted(sortList: Sort?, selectedSort: Sort?, isSortBottomsheetOpened: Boolean, id: Int) {
        // A null selection is ignored. The list is not cleared here; pageIndex 0 makes the next
        // result replace it.
        selectedSort?.let {
            approvalType = if (it.getId() == -1) null else it.getId()
            pageIndex = 0
            tvSort.text = it.getName()
            mProgressBar.visibility = View.VISIBLE
            viewModel.fetchApprovals(pageIndex, sortOrder, approvalType)
        }
    }

    /**
     * This callback and the ones below have no behavior in this fragment; filter changes take
     * effect through onFilterSubmitted.
     */
    override fun onFilterApplied(filterSort: Sort?, sortSort: Sort?) {}
    override fun onApply(
        filterSort: Sort?,
        sortSort: Sort?,
        selectedTypes: ArrayList<Int>?,
        selectedCategory: MutableList<RecognitionTemplet>?
    ) {}

    override fun onRetry() {}
    fun onViewReady() {}
}
