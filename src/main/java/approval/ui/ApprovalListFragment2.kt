/*
 * Shows a paged list of approval items and opens the matching screen when an item is tapped.
 * onCreateView runs initViews, which creates the list, the adapter and all observers, and then
 * requests page 0. The scroll listener, pull-to-refresh, the view model's refresh event and a
 * submitted filter all call fetchApprovals with pageIndex, sortOrder and approvalType. Results
 * come back through observeApprovals, which replaces the rows when pageIndex is 0 and appends them
 * otherwise. pageIndex, isLoading and approvalItemList are shared by these paths, so each reset
 * sets all three before fetching.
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
import app.base.BaseFragment2
import app.base.EndlessScrollListener
import app.helpers.IdRes
import app.helpers.LayoutIds
import app.listeners.IndexedCallback
import app.upload.LoadingState2
import adapters.ApprovalAdapter
import callbacks.ApprovalListCallbacks
import com.cybenex.common.activities.SurveyWebViewActivity
import com.cybenex.content.new_models.Content
import com.cybenex.content.new_models.RecognitionTemplet
import com.cybenex.dashboard.activities.AppContentActivity
import com.cybenex.dashboard.newmodels.Sort
import com.cybenex.deeplinking.DeepLinkHelper
import com.cybenex.interactions.approvalflow.model.ApprovalModel
import java.io.Serializable
import viewmodels.ApprovalViewModel2
import viewmodels.ApprovalViewModelFactory

/**
 * Acts as the adapter's callback, the swipe listener and the filter listener, and exposes its view
 * model through the companion's sharedViewModel.
 */
class ApprovalListFragment2 : BaseFragment2<ApprovalViewModel2>(), ApprovalListCallbacks, SwipeRefreshLayout.OnRefreshListener, IndexedCallback {
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: ApprovalAdapter
    lateinit var approvalItemList: MutableList<ApprovalModel>
    lateinit var mProgressBar: ProgressBar
    /**
     * Index of the last page requested. 0 means the next result replaces the list, and any higher
     * value means it is appended.
     */
    private var pageIndex = 0
    /**
     * A null value requests every type. It is set from the "approval_type" argument and from the
     * filter, where id -1 maps to null.
     */
    private var approvalType: Int? = null
    /**
     * Only assigned here, so every fetch passes the same order.
     */
    private var sortOrder = "DESC"
    lateinit var sortLayout : RelativeLayout
    lateinit var tvSort : TextView
    private lateinit var swipeRefreshLayout : SwipeRefreshLayout
    /**
     * Set while a refresh is pending so loading-state changes don't toggle the loader. A
     * non-empty page of approvals, or an empty first page, clears it.
     */
    private var isLoading = false
    /**
     * Holds the details object that was last launched, compared by identity, so a value delivered
     * again to the observer does not open the survey a second time.
     */
    private var shownSurveyDetails: Any? = null

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        // The cast succeeds because initViews fills the field with arrayListOf. context!! throws
        // if the fragment is not attached.
        adapter = ApprovalAdapter(context!!,this, approvalItemList as ArrayList<ApprovalModel>)
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
            override fun hasMore(): Boolean {
                return viewModel.hasMorePages()
            }
            override fun onReachedTop() {

            }
            override fun onLeftTop() {

            }
            override fun onScrollDragging() {
            }

            override fun onScrollIdle() {
            }
            override fun onLoadMore() {
                if(hasMore()){
                    // The footer stays until a non-empty page or an error arrives, because
                    // observeApprovals ignores null results and empty later pages.
                    adapter.showLoadingFooter()
                    // Incremented before the fetch, so observeApprovals appends the result. For
                    // example, after page 0 the next scroll asks for page 1.
                    pageIndex++
                    viewModel.fetchApprovals(pageIndex, sortOrder,approvalType)
                }
            }
        })
    }

    private fun observeSurveySubmission() {
        viewModel.getInteractionDetails().observe(viewLifecycleOwner) { surveyDetailsModel ->
            surveyDetailsModel?.takeIf { it !== shownSurveyDetails }?.let {
                shownSurveyDetails = it
                val bundle = Bundle()
                bundle.putParcelable("survey_details", it)
                bundle.putParcelable("survey-submission", it.getSurveySubmission())
                bundle.putBoolean("extra_is_from_notification", true)
                activity.run {
                    AppContentActivity.launch(this, AppContentActivity.ScreenType.SURVEY_SUBMISSION, bundle)
                }
            }
            // Runs on every emission, including null and repeated ones, so it always ends the
            // loader shown by the survey branch of onItemUpdated.
            mProgressBar.visibility = View.GONE
        }
    }

    private fun observeLoadingState(){
        viewModel.getLoadingState().observe(viewLifecycleOwner) { state->
            try {
                // During a refresh the swipe spinner or the progress bar handles visibility, so
                // state changes are skipped. A null state makes state!! throw, and the exception
                // goes to handleException.
                if(!isLoading){
                    handleLoadingState(state!!)
                }
            }catch (e: Exception){
                handleException(e)
            }
        }
    }

    /**
     * Only LOADING and LOADING_COMPLETED act; any other state does nothing.
     */
    private fun handleLoadingState(state: LoadingState2) {
        when (state) {
            LoadingState2.LOADING -> {
                showLoading()
            }
            LoadingState2.LOADING_COMPLETED -> {
                hideLoading()
            }
            else -> {}
        }
    }

    override fun onItemUpdated(position: Int, item: Any?) {
        // Taps are ignored while the progress bar is visible, which blocks a second details
        // request while one is loading.
        if (mProgressBar.visibility == View.GONE) {
            val itemData = (item as ApprovalModel)
            // Only types 7, 9 and 4 react; any other type does nothing.
            when (itemData.getContentType()) {
                // Copies the item into a Content with source type "k-approval" and opens the
                // content details screen.
                7 -> {
                    val content = Content()
                    content.setId(itemData.getId())
                    content.setContentType(itemData.getContentType())
                    content.setTitle(itemData.getTitle())
                    content.setLabel(itemData.getLabel())
                    content.setDescription(itemData.getDescription())
                    content.setSourceType("k-approval")
                    content.setCreatedDate(itemData.getCreatedDate())


                    val bundle = Bundle()
                    bundle.putParcelable("extra_content", content)
                    activity.run {
                        AppContentActivity.launch(this, AppContentActivity.ScreenType.CONTENT_DETAILS, bundle)
                    }

                    //send to screen
                }
                9 -> {
                    // Surveys with a link open in the web view, others are loaded first
                    if (!TextUtils.isEmpty(itemData.getSurveyLink())) {
                        val intent = Intent(
                            context,
                            SurveyWebViewActivity::class.java
                        )
                        intent.putExtra("SELECTED_INTERACTION_ID", itemData.getId())
                        intent.putExtra("SELECTED_INTERACTION_WEBLINK", itemData.getWebLink())
                        intent.putExtra("LABEL", itemData.getLabel())

                        intent.putExtra("SURVEY_DATA_RESULT", itemData as Serializable)
                        startActivity(intent)
                    } else {
                        // The visible bar blocks further taps until observeSurveySubmission hides
                        // it after the details arrive.
                        mProgressBar.visibility = View.VISIBLE
                        viewModel.fetchInteractionDetails(itemData.getId(),itemData.getDeliveryId())
                    }
                }

                // Same as type 7, but with source type "p-approval", the item's comment and a
                // rejected status.
                4 -> {
                    val content = Content()
                    content.setId(itemData.getId())
                    content.setContentType(itemData.getContentType())
                    content.setTitle(itemData.getTitle())
                    content.setLabel(itemData.getLabel())
                    content.setDescription(itemData.getDescription())
                    content.setSourceType("p-approval")
                    content.setCreatedDate(itemData.getCreatedDate())
                    content.setComment(itemData.getComment())
                    content.setStatus(DeepLinkHelper.Status.REJECTED.getValue())


                    val bundle = Bundle()
                    bundle.putParcelable("extra_content", content)
                    activity.run {
                        AppContentActivity.launch(this, AppContentActivity.ScreenType.CONTENT_DETAILS, bundle)
                    }
                    //send to screen
                }
            }
        }
    }

    override fun onApply(
        sortLabel: Sort?,
        defaultSort: Sort?,
        indices: ArrayList<Int>?,
        data: List<RecognitionTemplet>?
    ) {
    }

    fun onListRefreshed() {
    }

    /**
     * Clears the rows at once so stale items do not show. The swipe spinner keeps running until
     * observeApprovals gets a non-empty page or an empty page 0.
     */
    override fun onRefresh() {
        pageIndex = 0
        isLoading = true
        approvalItemList.clear()
        adapter.notifyDataSetChanged()
        viewModel.fetchApprovals(pageIndex, sortOrder,approvalType)
    }

    override fun getLayoutId(): Int
    = LayoutIds.fragment_approval_layout

    override fun getViewModelClass(): Class<ApprovalViewModel2>
    = ApprovalViewModel2::class.java

    override fun getViewModelFactory(): ViewModelProvider.Factory
    {
        // Throws if the fragment has no activity or no arguments.
        return ApprovalViewModelFactory(activity!!.application, arguments!!)
    }

    fun initViews(){
        // Created before setupRecyclerView, because the adapter is built from this list.
        approvalItemList = arrayListOf()
        recyclerView =  rootView.findViewById(IdRes.recycler_view)!!
        mProgressBar =  rootView.findViewById(IdRes.pbLoader)!!
        sortLayout =  rootView.findViewById(IdRes.rlSort)!!
        tvSort =  rootView.findViewById(IdRes.tvSort)!!
        swipeRefreshLayout =  rootView.findViewById(IdRes.swipe_layout)!!
        mProgressBar?.indeterminateTintList = ColorStateList.valueOf(
        getThemeBackgroundColor()
        )
        // Bundle.getInt returns 0 when the key is missing, so approvalType is never null after
        // this line.
        approvalType = requireArguments().getInt("approval_type")
        // The adapter must exist before the observers start, because every observer calls it.
        setupRecyclerView()
        observeApprovals()
        observeRefreshRequests()
        observeSurveySubmission()
        observeErrors()
        observeLoadingState()
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.setColorSchemeColors(getThemeTextColor())
        swipeRefreshLayout?.setProgressBackgroundColorSchemeColor(getThemeBackgroundColor())
    }

    /**
     * True once the scroll listener has requested at least one page after the first.
     */
    override fun hasContent(): Boolean {
        return pageIndex>=1
    }

    /**
     * Builds a separate fragment with the bundle as its arguments; the receiver is left unchanged.
     */
    fun newInstance(bundle: Bundle): ApprovalListFragment2 {
        val fragment = ApprovalListFragment2()
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Does the same reset as onRefresh and also shows the progress bar. A null or false event is
     * ignored.
     */
    fun observeRefreshRequests() {
        viewModel.getRefreshEvent().observe(viewLifecycleOwner) { shouldRefresh ->
            if (shouldRefresh != null && shouldRefresh) {
                pageIndex = 0
                isLoading = true
                approvalItemList.clear()
                mProgressBar?.visibility = View.VISIBLE
                adapter.notifyDataSetChanged()
                viewModel.fetchApprovals(pageIndex, sortOrder,approvalType)
            }
        }
    }


    /**
     * For example, a 10-item page 0 gives 10 rows, and a 10-item page 1 then raises that to 20.
     */
    fun observeApprovals() {
        viewModel.getApprovalItems().observe(viewLifecycleOwner) { approvals ->
            approvals?.let {
                // Null results and empty later pages leave the footer, isLoading and the refresh
                // spinner as they are.
                if (it != null && it.isNotEmpty()) {
                    adapter.hideLoadingFooter()
                    if (pageIndex == 0) {
                        // Needed because onFilterSubmitted resets pageIndex without clearing the
                        // list, so the first filtered page replaces the old rows here.
                        approvalItemList.clear()
                    }
                    for (value in it) {
                        approvalItemList.add(value)
                    }
                    if (approvalItemList.isNotEmpty()) {
                        clearError()
                    }
                    isLoading = false
                    swipeRefreshLayout.isRefreshing = false
                    adapter.notifyDataSetChanged()
                    mProgressBar?.visibility = View.GONE
                } else if (pageIndex == 0) {
                    approvalItemList.clear()
                    isLoading = false
                    swipeRefreshLayout.isRefreshing = false
                    adapter.notifyDataSetChanged()
                    mProgressBar?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * A failed first page hides the loader and shows the error, leaving the rows as they are.
     */
    fun observeErrors() {
        viewModel.getError().observe(viewLifecycleOwner) { error ->
            if (pageIndex == 0) {
                mProgressBar.visibility = View.GONE
                showError(error)
            } else if (adapter.itemCount > approvalItemList.size) {
                // The footer shows, so the page it waits for failed.
                adapter.hideLoadingFooter()
                // Rolls back the failed page so the next load-more asks for it again. For example,
                // if page 2 fails, pageIndex returns to 1 and the next scroll requests 2.
                pageIndex--
            }
        }
    }

    fun onActionDone() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Exceptions from setup or from the first fetch go to handleException, and rootView is
        // returned either way.
        super.onCreateView(inflater, container, savedInstanceState)
        try {
            // Each new fragment replaces the companion's view model with its own.
            sharedViewModel = viewModel
            initViews()
            viewModel.fetchApprovals(pageIndex, sortOrder,approvalType)
        } catch (e: Exception) {
            handleException(e)
        }
        return rootView
    }

    override fun onFilterApplied(sortLabel: Sort?, defaultSort: Sort?) {
    }

    override fun onPageSelected(position: Int) {
    }

    /**
     * A null defaultSort changes nothing. isLoading stays false here, so the loading-state
     * observer may also toggle the progress bar during this fetch.
     */
    override fun onFilterSubmitted(sortLabel: Sort?, defaultSort: Sort?, switchChecked: Boolean, position: Int) {
        if(defaultSort != null){
            approvalType = if (defaultSort.getId() == -1) {
                null
            } else {
                defaultSort.getId()
            }
            pageIndex = 0

            //setting value of sortype
            tvSort.text = defaultSort.getName()
            mProgressBar?.visibility = View.VISIBLE
            viewModel.fetchApprovals(pageIndex, sortOrder, approvalType)

        }

    }

    override fun onLoadFinished() {

    }
    companion object{
        /**
         * Reading this before any fragment has run onCreateView throws
         * UninitializedPropertyAccessException.
         */
        lateinit var sharedViewModel: ApprovalViewModel2
    }

}
