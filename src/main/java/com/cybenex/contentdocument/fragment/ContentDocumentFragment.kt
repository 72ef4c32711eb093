/*
 * Shows a list of documents, loads them through DocumentViewModel, and lets the user sort, filter
 * and search them, open an attachment, or download it. In onViewCreated, the arguments or a deep
 * link set the mode: a folder listing, a single deep-linked document, or a search-only screen.
 * initViews then starts the first load, and the observers put each LiveData result into one of two
 * lists, the normal list or the search list, each shown by its own adapter and RecyclerView. The
 * chosen sort and filter live in viewModel.secondarySort and viewModel.primarySort, and
 * buildQueryParams reads them back for every request. A download goes through DownloadManager; a
 * broadcast receiver registered for it opens the finished file and is unregistered in onDestroy.
 */
package com.cybenex.contentdocument.fragment

import adapter.ContentDocumentAdapter
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.app.ProgressDialog
import android.app.SearchManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.view.MenuItemCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseFragment2
import callbacks.AlertCallback
import callbacks.ApprovalListCallbacks
import com.facebook.shimmer.ShimmerFrameLayout
import com.cybenex.common.model.CommonAlertModel
import com.cybenex.content.new_models.RecognitionTemplet
import com.cybenex.contentdocument.models.ContentDocument
import com.cybenex.contentdocument.models.DocumentListModel
import com.cybenex.dashboard.newmodels.Sort
import com.cybenex.deeplinking.DeepLinkData
import com.cybenex.deeplinking.DeepLinkHelper
import com.cybenex.pdfviewpager.activities.PDFViewPagerActivity
import com.cybenex.preferences.NewPreferenceHelper
import com.cybenex.users.activities.UserListActivity
import com.cybenex.util.Utilities
import app.filter.CommonAlertDialog
import dialogs.DocumentOptionsSheetFragment
import dialogs.FilterCallback
import app.filter.FilterSheetFragment
import app.errors.AppException
import app.errors.ErrorDisplayType
import app.helpers.AppHelper
import app.helpers.DrawableRes
import app.helpers.IdRes
import app.helpers.LayoutIds
import res.MenuIds
import app.helpers.StringIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ui.support.DebouncedClickListener
import app.upload.LoadingState2
import locale.LocaleHelper
import theme.ThemeUtils
import viewmodel.ContentViewModelFactory
import app.documents2.DocumentViewModel
import java.io.File
import java.util.Locale

/**
 * Takes the adapter's item callbacks, swipe-refresh, search query text events and filter-sheet
 * results, and routes each of them to a viewModel request or a list update.
 */
@Suppress("DEPRECATION")
class ContentDocumentFragment : BaseFragment2<DocumentViewModel>(),
    ContentDocumentAdapter.Listener, SwipeRefreshLayout.OnRefreshListener, ApprovalListCallbacks,
    SearchView.OnQueryTextListener,
    FilterCallback {
    /**
     * The normal list handed to contentDocumentAdapter. It is only ever cleared and refilled in
     * place, each time followed by notifyDataSetChanged, and is never reassigned.
     */
    protected var documents = ArrayList<DocumentListModel>()
    private lateinit var contentDocumentAdapter: ContentDocumentAdapter
    /**
     * Adapter over searchDocuments, shown in searchRecyclerView while a search result is
     * displayed.
     */
    private lateinit var searchContentDocumentAdapter: ContentDocumentAdapter

    /**
     * Toolbar title and path prefix for child folders. onItemClick appends "/name", so a root
     * label "" and a folder "Reports" give "/Reports", and the leading slash is stripped before
     * the title is shown.
     */
    private var label = ""
    private var deepLinkData: DeepLinkData? = null
    /**
     * True only when a deep link of Document type opened this screen. Opening or downloading a
     * file then finishes the activity, and a load that returns exactly one document opens its
     * options sheet.
     */
    private var openDirectly: Boolean? = false
    /**
     * Folder id sent with searchDocuments. It comes from the "extra_id" argument and is 0 when
     * that argument is absent.
     */
    private var extraId = 0

    /**
     * Backing list for searchContentDocumentAdapter. Like documents, it is cleared and refilled in
     * place.
     */
    private var searchDocuments = ArrayList<DocumentListModel>()
    private var searchView: SearchView? = null
    /**
     * Current search text. While it is empty, refreshes and filter changes clear the normal list,
     * otherwise the search list. It is sent as "search" only when longer than two characters.
     */
    private var searchQuery = ""
    private val defaultQuery = ""

    /**
     * -1 means no user is given. Only then are the filter controls shown, the "filter" parameter
     * sent and primarySort set from labels.
     */
    private var userId = -1
    /**
     * Non-null only when the "extra_action" argument names a ListMode. It then turns off
     * swipe-refresh, adds "isSearchRecursive" to queries and skips the first automatic load.
     */
    private var action: UserListActivity.ListMode? = null
    /**
     * When true, initViews hides the whole sort and filter bar, including both dividers.
     */
    private var hideSort = false

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var selectionLayout: ConstraintLayout
    private lateinit var filterIcon: ImageView
    private lateinit var sortIcon: ImageView
    private lateinit var filterText: TextView
    private lateinit var sortText: TextView
    private lateinit var documentsRecyclerView: RecyclerView
    private lateinit var searchRecyclerView: RecyclerView
    private lateinit var bottomDivider: View
    private lateinit var topDivider: View
    private lateinit var shimmerLayout: ShimmerFrameLayout
    private var onBackPressedCallback: OnBackPressedCallback? = null

    /**
     * Created anew for each download and not cancelable, so it stays up until downloadReceiver
     * dismisses it.
     */
    var progressDialog: ProgressDialog? = null
        private set
    /**
     * Assigned in onOptionSelected before a download is enqueued; downloadReceiver and nothing
     * else reads this field.
     */
    lateinit var downloadManager: DownloadManager
    /**
     * Set from enqueue on an IO coroutine, so it holds the new id only once that coroutine has
     * run. The receiver ignores every completion whose id differs.
     */
    var downloadId: Long = 0
    /**
     * Registered for ACTION_DOWNLOAD_COMPLETE each time a download starts. It reacts only to the
     * download whose id matches downloadId.
     */
    private val downloadReceiver = object : BroadcastReceiver() {
        @SuppressLint("Range")
        override fun onReceive(context: Context, intent: Intent) {
            // -1 is the fallback when the broadcast carries no id.
            val downloadIdEx = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (downloadIdEx == downloadId) {
                // Narrows the query to the one finished download so that moveToFirst reads its
                // row.
                val query = DownloadManager.Query()
                query.setFilterById(downloadIdEx)
                val cursor = downloadManager.query(query)
                // The file is opened only when the row exists and its status is STATUS_SUCCESSFUL.
                // Any other status only dismisses the progress dialog.
                if (cursor.moveToFirst() &&
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
                ) {
                    progressDialog?.dismiss()
                    val contentResolver = activity?.contentResolver
                    val uri = downloadManager.getUriForDownloadedFile(downloadId)

                    if (contentResolver != null) {
                        val openfile = contentResolver.openFileDescriptor(uri, "r")
                        openfile?.fileDescriptor
                        openfile?.close()
                    }

                    // The MIME type comes from the content resolver for the downloaded URI, and is
                    // null when the fragment has no activity.
                    val fileType = contentResolver?.getType(uri)

                    // Assigning flags replaces any earlier ones, and the read grant added next
                    // lets the viewer app read the content URI.
                    val viewIntent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(uri, fileType)
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        putExtra(Intent.EXTRA_STREAM, uri)
                    }

                    try {
                        activity?.startActivity(viewIntent)
                        // Both the success path and the no-viewer path call
                        // finishIfOpenedDirectly, so a deep-linked screen closes in either case.
                        finishIfOpenedDirectly()
                    } catch (e: ActivityNotFoundException) {
                        finishIfOpenedDirectly()
                        Toast.makeText(activity, "No app found to open this file", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    progressDialog?.dismiss()
                }
                // The cursor is closed whether or not the download succeeded.
                cursor.close()
            }
        }
    }

    /**
     * Marks exactly the option whose id equals viewModel.secondarySort's id as selected and
     * returns the same list, changed in place; null or empty input comes back unchanged. If
     * secondarySort is still null, it is first set from the option matching sortSelectedId. For
     * example, ids 0, 1 and 2 with no stored sort and sortSelectedId 0 store option 0 and select
     * only it. If the stored id is in no option, none is selected.
     */
    fun applySortSelection(unselectedOptions: ArrayList<Sort>?): ArrayList<Sort>? {
        if (unselectedOptions != null) {
            if (unselectedOptions.isEmpty()) return unselectedOptions

            // If nothing is currently stored in ViewModel, seed it from the selected id.
            if (viewModel?.secondarySort == null) {
                for (item in unselectedOptions) {
                    if (sortSelectedId == item.getId()) {
                        viewModel?.secondarySort = item
                        break
                    }
                }
            }
            for (model in unselectedOptions) {
                model.setSelected(model.getId() == viewModel?.secondarySort?.getId())
            }
        }
        return unselectedOptions
    }

    /**
     * Same as applySortSelection but for filters: it seeds and matches against
     * viewModel.primarySort, using filterSelectedId.
     */
    private fun applyFilterSelection(unselectedOptions: ArrayList<Sort>?): ArrayList<Sort>? {
        if (unselectedOptions != null) {
            if (unselectedOptions.isEmpty()) return unselectedOptions

            if (viewModel?.primarySort == null) {
                for (item in unselectedOptions) {
                    if (filterSelectedId == item.getId()) {
                        viewModel?.primarySort = item
                        break
                    }
                }
            }

            for (model in unselectedOptions) {
                model.setSelected(model.getId() == viewModel?.primarySort?.getId())
            }
        }
        return unselectedOptions
    }

    companion object {
        @JvmStatic
        fun newInstance(arguments: Bundle?): ContentDocumentFragment {
            return ContentDocumentFragment().apply { this.arguments = arguments }
        }

        /**
         * Writes the ListMode name that onViewCreated turns back into an enum with valueOf, and
         * always hides the sort bar.
         */
        fun createForAction(action: UserListActivity.ListMode): ContentDocumentFragment {
            val bundle = Bundle()
            bundle.putString("extra_action", action.name)
            bundle.putBoolean(
                "extra_hide_sort", true
            )
            return ContentDocumentFragment().apply { arguments = bundle }
        }
    }

    /**
     * The authority is the package name plus ".provider" and must match a FileProvider declared
     * for the app. getUriForFile throws for files outside its configured paths. extension is used
     * to look up the MIME type.
     */
    private fun dispatchFileOpen(
        context: Context,
        file: File,
        extension: String
    ) {
        val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        val openfile = Intent(Intent.ACTION_VIEW)
        // The type comes from the extension first, for example "pdf" gives "application/pdf", and
        // falls back to the content resolver's type for the URI when MimeTypeMap knows no type.
        openfile.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: context.contentResolver.getType(uri))
        openfile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        try {
            context.startActivity(openfile)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No app found to open this file", Toast.LENGTH_SHORT).show()
        }
    }

    override fun getViewModelClass(): Class<DocumentViewModel> = DocumentViewModel::class.java
    override fun getLayoutId(): Int = LayoutIds.fragment_content_document
    override fun getViewModelFactory(): ViewModelProvider.Factory {
        // The factory gets the application, the activity and this fragment's childFragmentManager.
        return ContentViewModelFactory(requireActivity().application, activity, childFragmentManager)
    }

    /**
     * Order matters here. Arguments and the deep link must be read before initViews, because
     * initViews picks the first request and the visible controls from them. The observers are
     * attached after that request is sent; a LiveData observer still receives the latest value set
     * before it was attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        try {
            // A locale failure is only passed to handleException, and setup goes on.
            LocaleHelper.setLocale(activity, NewPreferenceHelper.getLanguage(activity))
        } catch (e: Exception) {
            handleException(e)
        }
        // Determine deep link and arguments
        if (requireArguments().containsKey("extra_deep_link_data")) {
            // When the key is present it must hold a DeepLinkData; a null value or another
            // Parcelable type throws here.
            deepLinkData = requireArguments().getParcelable<Parcelable>("extra_deep_link_data")!! as DeepLinkData
        }

        if (deepLinkData == null) {
            if (DeepLinkHelper.ContentTypeName.Document.getTypeName().equals(deepLinkData?.getType(), true)) {
                openDirectly = true
            }
            this.label = (requireArguments().getString("extra_label") as String?).toString()
            this.extraId = requireArguments().getInt("extra_id")
            this.hideSort = requireArguments().getBoolean("extra_hide_sort", false)
            // -1 is kept when no user id is passed, which turns on the filter controls and the
            // "filter" query parameter.
            this.userId = requireArguments().getInt("extra_user_id", -1)
            val actionstr = requireArguments().getString("extra_action")
            if (!TextUtils.isEmpty(actionstr)) {
                // valueOf throws for a name that is not a ListMode constant; createForAction
                // always writes a valid name.
                this.action = UserListActivity.ListMode.valueOf(actionstr!!)
                // A search action replaces any passed label with the plain "documents" title.
                this.label = getString(StringIds.documents)
            }
            setHasOptionsMenu(true)
        } else {
            // Deep-link path: a Document link sets openDirectly; a Folder link keeps the sort bar
            // and any other type hides it. The options menu is enabled in every case.
            if (DeepLinkHelper.ContentTypeName.Document.getTypeName().equals(deepLinkData?.getType(), true)) {
                openDirectly = true
            }
            this.label = getString(StringIds.documents)
            if (DeepLinkHelper.ContentTypeName.Folder.getTypeName().equals(deepLinkData?.getType(), true)) {
                hideSort = false
                setHasOptionsMenu(true)
            } else {
                hideSort = true
                setHasOptionsMenu(true)
            }
        }

        // The callback disables itself before calling the activity's onBackPressed, so the
        // dispatcher moves on to the next handler instead of calling this one again.
        onBackPressedCallback = object :
            OnBackPressedCallback(true) { override fun handleOnBackPressed() = exitFragment() }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback!!)

        // SEARCH_ONLY screens hide the sort bar and set no title. Otherwise a label such as
        // "/Reports/Q1" becomes the title "Reports/Q1".
        if (action == UserListActivity.ListMode.SEARCH_ONLY) hideSort = true
        else if (label.isNotEmpty()) {
            val title = if (label.startsWith("/")) label.substring(1) else label
            setToolbarTitle(title)
        }
        initViews()
        observeLoadingState()
        observeDocuments()
        observeErrors()
    }

    /**
     * When the fragment is shown again without a deep link, the search menu is rebuilt by calling
     * onCreateOptionsMenu on the toolbar's own menu. With a deep link, both branches only call
     * setHasOptionsMenu(true).
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (deepLinkData == null) {
                setHasOptionsMenu(true)
                val toolbar = toolbar
                if (toolbar != null && toolbar.menu != null) onCreateOptionsMenu(toolbar.menu, requireActivity().menuInflater)
            } else {
                if (DeepLinkHelper.ContentTypeName.Folder.getTypeName().equals(deepLinkData?.getType(), true)) setHasOptionsMenu(true)
                else setHasOptionsMenu(true)
            }
        }
    }

    /**
     * Chooses the request by deep-link type: a single document, a filtered folder, or, for a
     * normal screen with no action, searchDocuments. Only that last case clears the list of the
     * current mode first. The shimmer is always started, since isLoading always returns false.
     */
    override fun refreshDocuments() {
        if (DeepLinkHelper.ContentTypeName.Document.getTypeName().equals(deepLinkData?.getType(), true)) {
            deepLinkData?.getUrl()?.let { viewModel?.loadDocument(it) }
        } else if (DeepLinkHelper.ContentTypeName.Folder.getTypeName().equals(deepLinkData?.getType(), true)) {
            deepLinkData?.getUrl()?.let { viewModel?.loadFilteredDocuments(buildQueryParams(), it) }
        } else if (action == null) {
            viewModel!!.searchDocuments(buildQueryParams(), extraId, userId)
            if (TextUtils.isEmpty(searchQuery)) { documents!!.clear(); contentDocumentAdapter!!.notifyDataSetChanged() }
            else { searchDocuments!!.clear(); searchContentDocumentAdapter!!.notifyDataSetChanged() }
        }
        if (!isLoading()) { shimmerLayout.showShimmer(true); shimmerLayout.visibility = View.VISIBLE; shimmerLayout.startShimmer() }
    }

    /**
     * Builds the request map from the current state. For example, searchQuery "abc", no action,
     * userId -1, a primary sort whose value is "All" and a secondary sort with id 2 give
     * search=abc, filter=all and sort=2. A query of "ab" leaves out "search", and a null sort
     * gives the text "null".
     */
    private fun buildQueryParams(): HashMap<String, String> {
        val params = HashMap<String,String>()
        if (!TextUtils.isEmpty(searchQuery) && searchQuery.length > 2) params.put("search", searchQuery)
        if (action != null) params.put("isSearchRecursive", "1")
        if (userId == -1) params.put("filter", viewModel?.primarySort?.getValue().toString().lowercase(Locale.ROOT))
        params.put("sort", viewModel?.secondarySort?.getId().toString())
        return params
    }

    /**
     * Binds every view with findViewById followed by !!, so a missing id throws here. It then
     * stores the default sort and filter in the viewModel through updateSortFilterLabels before
     * any request, so that the first buildQueryParams call has values to send.
     */
    private fun initViews() {
        swipeRefreshLayout = rootView.findViewById<SwipeRefreshLayout>(IdRes.mSwipeRefreshLayout)!!
        selectionLayout = rootView.findViewById<ConstraintLayout>(IdRes.llSelection)!!
        filterIcon = rootView.findViewById<ImageView>(IdRes.ivFilterDocument)!!
        sortIcon = rootView.findViewById<ImageView>(IdRes.ivSortDocument)!!
        filterText = rootView.findViewById<TextView>(IdRes.tvFilterDocument)!!
        sortText = rootView.findViewById<TextView>(IdRes.tvSortDocument)!!
        documentsRecyclerView = rootView.findViewById<RecyclerView>(IdRes.rvDocuments)!!
        searchRecyclerView = rootView.findViewById<RecyclerView>(IdRes.rvSearchDocuments)!!
        bottomDivider = rootView.findViewById<View>(IdRes.dividerBottom)!!
        topDivider = rootView.findViewById<View>(IdRes.dividerTop)!!
        shimmerLayout = rootView.findViewById<ShimmerFrameLayout>(IdRes.shimmerLayout)!!
        val sorts = LocaleHelper.getDocumentSort(activity)
        // getDefaultSort takes the first option marked selected, or the first option when none is
        // marked.
        val defaultSort = getDefaultSort(sorts)
        val filters = LocaleHelper.getDocumentFilter(activity)
        val defaultFilter = getDefaultSort(filters)
        updateSortFilterLabels(defaultSort, defaultFilter)
        // First load, chosen by mode: a single document or a filtered folder for deep links,
        // searchDocuments for normal screens, and no request for action screens.
        if (deepLinkData != null) {
            if (DeepLinkHelper.ContentTypeName.Document.getTypeName().equals(deepLinkData?.getType(), true)) {
                selectionLayout.visibility = View.GONE
                deepLinkData?.getUrl()?.let { viewModel?.loadDocument(it) }
            } else if (DeepLinkHelper.ContentTypeName.Folder.getTypeName().equals(deepLinkData?.getType(), true)) {
                selectionLayout.visibility = View.VISIBLE
                deepLinkData?.getUrl()?.let { viewModel?.loadFilteredDocuments(buildQueryParams(), it) }
            }
        } else {
            if (action == null) {
                if (hideSort) selectionLayout.visibility = View.GONE else selectionLayout.visibility = View.VISIBLE
                viewModel?.searchDocuments(buildQueryParams(), extraId, userId)
            } else {
                // Action screens start with the error view showing the search and documents
                // strings joined by a space, as a prompt, until applySearchQuery runs.
                showError(AppException(getString(StringIds.search) + " " + getString(
                    StringIds.documents), ErrorDisplayType.ERROR_VIEW))
            }
        }
        // The adapter needs the activity, so !! throws if the fragment is already detached.
        contentDocumentAdapter = activity?.let { ContentDocumentAdapter(this, it) }!!
        contentDocumentAdapter.setDocuments(documents!!)
        val layoutManager = LinearLayoutManager(activity)
        swipeRefreshLayout.setColorSchemeColors(getAccentColor())
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getRefreshBackgroundColor())
        // Only screens without an action get pull-to-refresh; action screens turn it off and clear
        // any spinner.
        if (action == null) swipeRefreshLayout.setOnRefreshListener(this)
        else { swipeRefreshLayout.isEnabled = false; swipeRefreshLayout.isRefreshing = false }
        documentsRecyclerView.layoutManager = layoutManager
        documentsRecyclerView.adapter = contentDocumentAdapter
        val layoutManagerSearch = LinearLayoutManager(activity)
        searchContentDocumentAdapter = activity?.let { ContentDocumentAdapter(this, it) }!!
        searchContentDocumentAdapter.setDocuments(searchDocuments!!)
        searchRecyclerView.layoutManager = layoutManagerSearch
        searchRecyclerView.adapter = searchContentDocumentAdapter
        // Filter controls are visible only when no userId is set, which matches buildQueryParams
        // adding "filter" only in that case.
        if (userId == -1) { filterText.visibility = View.VISIBLE; filterIcon.visibility = View.VISIBLE }
        else { filterText.visibility = View.GONE; filterIcon.visibility = View.GONE }
        // All four controls pass clicks through DebouncedClickListener to this fragment's onClick.
        filterText.setOnClickListener(DebouncedClickListener(this))
        filterIcon.setOnClickListener(DebouncedClickListener(this))
        sortText.setOnClickListener(DebouncedClickListener(this))
        sortIcon.setOnClickListener(DebouncedClickListener(this))
        if (action != null) { if (action == UserListActivity.ListMode.SEARCH_ONLY) { toolbar.visibility = View.GONE } }
        // Runs last, so hideSort wins over the visibilities set above for the bar and the filter
        // controls.
        if (hideSort) { selectionLayout.visibility = View.GONE; topDivider.visibility = View.GONE; filterIcon.visibility = View.GONE; filterText.visibility = View.GONE; sortIcon.visibility = View.GONE; sortText.visibility = View.GONE; bottomDivider.visibility = View.GONE }
    }

    /**
     * filterDialogFragment holds the sheet opened from the sort controls in onClick, and
     * sortDialogFragment the one opened from the filter controls.
     */
    lateinit var filterDialogFragment: FilterSheetFragment
    lateinit var sortDialogFragment: FilterSheetFragment
    /**
     * Ids used to seed primarySort and secondarySort when these are null; both start at 0.
     */
    private var filterSelectedId = 0
    private var sortSelectedId = 0
    /**
     * Search debounce: each qualifying keystroke records lastSearchTime and reschedules
     * searchRunnable 800 ms later. The Handler is tied to the looper of the thread that constructs
     * the fragment.
     */
    val searchDelayMs: Long = 800
    var lastSearchTime: Long = 0
    val searchHandler: Handler = Handler()
    val searchRunnable: Runnable = Runnable { runSearch() }

    /**
     * Sort text or icon opens a sheet with the sort options under "extra_document_sort", and
     * filter text or icon one with the filter options under "extra_document_filters". Any other
     * view returns after super.onClick. Both sheets report back through this fragment's
     * FilterCallback methods.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        val bundle = Bundle()
        if (view != filterText && view != filterIcon) {
            if (view != sortText && view != sortIcon) return
            bundle.putParcelableArrayList("extra_document_sort", applySortSelection(LocaleHelper.getDocumentSort(activity)))
            filterDialogFragment = FilterSheetFragment.newInstance(bundle)
            filterDialogFragment.setCallback(this)
            filterDialogFragment.show(requireActivity().supportFragmentManager, FilterSheetFragment::class.java.name)
            return
        }
        bundle.putParcelableArrayList("extra_document_filters", applyFilterSelection(LocaleHelper.getDocumentFilter(activity)))
        sortDialogFragment = FilterSheetFragment.newInstance(bundle)
        sortDialogFragment.setCallback(this)
        sortDialogFragment.show(requireActivity().supportFragmentManager, FilterSheetFragment::class.java.name)
    }

    override fun onQueryTextSubmit(query: String?): Boolean = false

    /**
     * Text longer than two characters is trimmed and starts a debounced search. Shorter text
     * cancels everything pending, hides loading, empties the search list and shows the normal list
     * again, or the empty state when that list is empty. The length is checked before trimming, so
     * "ab " still schedules a search, but "ab" is then too short for buildQueryParams to send.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        try {
            // The close button is dimmed to 0.7 alpha while the field is empty and fully opaque
            // otherwise.
            val close: ImageView? = if (searchView != null) searchView!!.findViewById(androidx.appcompat.R.id.search_close_btn) else null
            if (TextUtils.isEmpty(newText)) close?.setAlpha(0.7f) else close?.setAlpha(1f)
        } catch (e: Exception) { handleException(e) }

        if (!TextUtils.isEmpty(newText) && newText!!.length > 2) {
            this.searchQuery = newText
            searchQuery = newText.trim()
            // Removing the pending runnable first means typing "rep" and then "repo" 300 ms later
            // runs a single search, 800 ms after the second keystroke.
            searchHandler.removeCallbacks(searchRunnable)
            lastSearchTime = System.currentTimeMillis()
            searchHandler.postDelayed(searchRunnable, searchDelayMs)
            return false
        }

        searchQuery = newText!!
        // Passing null removes every pending callback on searchHandler, including a scheduled
        // runSearch.
        try { searchHandler.removeCallbacksAndMessages(null); handleLoadingState(LoadingState2.LOADING_COMPLETED) } catch (e: Exception) { handleException(e) }
        searchDocuments!!.clear(); searchContentDocumentAdapter!!.notifyDataSetChanged()
        searchRecyclerView.visibility = View.GONE
        if (!documents!!.isNullOrEmpty()) { clearError(); swipeRefreshLayout!!.isEnabled = true; documentsRecyclerView.visibility = View.VISIBLE }
        else { showEmptyState(); documentsRecyclerView!!.visibility = View.GONE }
        return false
    }

    /**
     * A tap opens a new instance of this fragment for the tapped item, with the label extended by
     * its name, its id as "extra_id" and the current hideSort. No deep link or action is passed,
     * so the child runs as a normal folder screen.
     */
    override fun onItemClick(position: Int, item: DocumentListModel?) {
        if (item != null) {
            val folderId = item.getId()
            val bundle = Bundle()
            bundle.putString("extra_label", "$label/${item.getName()}")
            bundle.putInt("extra_id", item.getId())
            bundle.putBoolean("extra_hide_sort", hideSort)
            screenOpener.openScreen(newInstance(bundle), ArrayList())
        }
    }

    override fun onLoadMore() {}

    private fun showDownloadProgress() {
        progressDialog = ProgressDialog(activity)
        progressDialog?.setTitle(getString(StringIds.downloading))
        progressDialog?.setMessage("Please wait...")
        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }

    override fun onRefresh() {}

    /**
     * pos 1 downloads the first attachment, or offers to open it when a finished download with the
     * same URL already exists. Any other pos opens the first attachment's URL in the PDF viewer or
     * a web view. Exceptions on either path are only logged.
     */
    override fun onOptionSelected(
        pos: Int,
        item: DocumentListModel?
    ) {
        if (pos == 1) {
            try {
                if (item?.getAttachments() != null && item.getAttachments()!!.size > 0) {
                    val attachmentData = item.getAttachments()!![0]
                    val url = Utilities.getFileUrl(attachmentData.getUrl())
                    val fileUrl = attachmentData.getUrl()
                    val fileExt = Utilities.getFileExtension(Utilities.getFileUrlOnWebActivity(url))

                    // isFileDownloaded compares against the raw attachment URL, while the file
                    // extension comes from the processed URL.
                    if (isFileDownloaded(fileUrl!!)) {
                        val ctx = activity
                        if (ctx != null) {
                            // The file name is used when it is not null or empty, otherwise the
                            // attachment id, so id 42 gives "42". The download destination below
                            // uses the same rule, which lets the lookup in Downloads find the
                            // file.
                            showFileAlreadyDownloadedDialog(ctx, attachmentData.getFileName().takeIf { !it.isNullOrEmpty() } ?: "${attachmentData.getId()}", fileExt!!)
                        }
                    } else {
                        val request = DownloadManager.Request(Uri.parse(fileUrl))
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        request.setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS,
                            attachmentData.getFileName().takeIf { !it.isNullOrEmpty() } ?: "${attachmentData.getId()}"
                        )

                        downloadManager =
                            activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        // enqueue runs on an IO coroutine, while the progress dialog and the
                        // receiver are set up on this thread without waiting for it.
                        GlobalScope.launch(Dispatchers.IO) {
                            downloadId = downloadManager.enqueue(request)
                        }

                        showDownloadProgress()
                        // A receiver registration is made for every download started here;
                        // onDestroy unregisters downloadReceiver.
                        activity?.registerReceiver(
                            downloadReceiver,
                            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        )
                    }
                }

            } catch (e: Exception) {
                Utilities.e("Exception", "" + e)
            }
        } else {
            try {
                // Only the first attachment is used; an empty attachment list throws at get(0) and
                // lands in the catch.
                val attachmentData = if (item != null && item.getAttachments() != null) {
                    item.getAttachments()?.get(0)
                } else {
                    null
                }
                var url = Utilities.getFileUrl(attachmentData?.getUrl())
                val fileType = attachmentData?.getFileName()
                if (url != null && url.isNotEmpty()) {
                    if (!url.startsWith("http://") && !url.startsWith(
                            "https://"
                        )
                    ) {
                        url = "http://$url"
                    }
                    Utilities.e("Url", url)
                    // When Utilities.checkToShowPdfViewer returns true the PDF viewer opens,
                    // otherwise a web view does; either way a deep-linked screen then finishes.
                    if (Utilities.checkToShowPdfViewer(url)) {
                        PDFViewPagerActivity.startWithoutTitle(
                            activity,
                            Utilities.extractUrlForAttachment(if (attachmentData != null) attachmentData.getFileName() else null,
                                url),
                            fileType, true, false
                        )
                        finishIfOpenedDirectly()
                    } else {
                        AppHelper.openWebView(
                            activity,
                            url,
                            if (TextUtils.isEmpty(fileType)) "" else fileType, true, false
                        )
                        finishIfOpenedDirectly()
                    }
                } else {
                    Toast.makeText(activity, activity?.getString(StringIds.url_not_found),
                        Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Utilities.Log(e)
            }
        }
    }

    /**
     * Opens the options sheet for the item, passed as a Parcelable, with this fragment as its
     * callback; a null item does nothing.
     */
    override fun showDocumentDetails(pos: Int, item: DocumentListModel?) {
        if (item != null) {
            try {
                val bundle = Bundle()
                bundle.putParcelable("extra_param_result_key", item)
                val dialog = DocumentOptionsSheetFragment.newInstance(bundle)
                dialog.setCallback(this)
                dialog.show(requireActivity().supportFragmentManager, DocumentOptionsSheetFragment::class.java.name)
            } catch (e: Exception) {
                Utilities.Log(e)
            }
        }
    }

    /**
     * Works on the toolbar's own menu rather than the passed menu, and only when a toolbar exists
     * and there is no action. The menu is cleared each time, and only screens without a deep link
     * get the search item back.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val toolbar = toolbar
        if (toolbar != null && action == null) {
            if (toolbar.menu != null) toolbar.menu!!.clear()
            if (deepLinkData == null) {
                toolbar.inflateMenu(MenuIds.menu_search)
                val toolbarMenu = toolbar.menu
                if (toolbarMenu != null) {
                    val menuItem = toolbarMenu.findItem(IdRes.action_search)
                    val searchManager = requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
                    if (menuItem != null) searchView = MenuItemCompat.getActionView(menuItem) as SearchView
                    if (searchView != null) searchView!!.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().componentName))
                    val hint = getString(StringIds.caption_document_search)
                    searchView?.setQueryHint(hint)
                    searchView?.imeOptions = EditorInfo.IME_ACTION_DONE
                    searchView?.isIconified = true
                    searchView?.maxWidth = Int.MAX_VALUE
                    val magImage: ImageView? = searchView?.findViewById<ImageView>(androidx.appcompat.R.id.search_button)
                    magImage?.setImageDrawable(requireContext().getDrawable(DrawableRes.ic_search))
                    magImage?.setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_IN)
                    val autoCompleteTextView =
                        searchView?.findViewById<SearchView.SearchAutoComplete>(IdRes.search_src_text)
                    autoCompleteTextView?.setHintTextColor(ThemeUtils.adjustAlpha(getAccentColor(), 0.7f))
                    // A query kept from before is put back into the field with the cursor at its
                    // end, and the search view opens expanded.
                    if (!TextUtils.isEmpty(searchQuery)) {
                        autoCompleteTextView?.setText(searchQuery)
                        autoCompleteTextView?.setSelection(searchQuery.length)
                        searchView?.isIconified = false
                    }
                    autoCompleteTextView?.setTextColor(getAccentColor())
                    val closeButton = searchView!!.findViewById<View>(IdRes.search_close_btn) as ImageView
                    closeButton.setColorFilter(getAccentColor())
                    closeButton.setAlpha(0.7f)
                    // SearchMenuListener returns true for both events, so the item always expands
                    // and collapses.
                    MenuItemCompat.setOnActionExpandListener(menuItem, ContentDocumentFragment.SearchMenuListener())
                    searchView?.setOnQueryTextListener(this)
                    applyTheme(toolbarMenu)
                }
            }
        }
    }

    /**
     * pos 5 is the clear option: it resets to the default sort and filter and refreshes, but only
     * when the current sort id is not 0 or the filter id is not 1. For example, sort 2 with filter
     * 1 resets, while sort 0 with filter 1 does nothing. Any other pos applies the sheet's choice,
     * stores it in the viewModel, clears the list of the current mode and reloads it. Exceptions
     * are only logged.
     */
    override fun onFilterSubmitted(sort: Sort?, filter: Sort?, isClearOption: Boolean, pos: Int) {
        try {
            if (pos == 5) {
                var isSearchSelected: Boolean = false
                var isFilterSelected: Boolean = false
                val searchSort = viewModel?.secondarySort
                val filterSort = viewModel?.primarySort
                if (searchSort != null && searchSort.getId() != 0) isSearchSelected = true
                if (filterSort != null && filterSort.getId() != 1) isFilterSelected = true
                if (isFilterSelected || isSearchSelected) {
                    // Reset to the default sort and filter
                    val sorts = LocaleHelper.getDocumentSort(activity)
                    val defaultSort = getDefaultSort(sorts)
                    val filters = LocaleHelper.getDocumentFilter(activity)
                    val defaultFilter = getDefaultSort(filters)
                    updateSortFilterLabels(defaultSort, defaultFilter)

                    refreshDocuments()
                }
            }
            else {
                val currentSortId = if (sort != null) viewModel?.secondarySort else null
                // Early exit when the sort is null or unchanged and the filter is null or
                // unchanged. For example, the same sort id 3 with a filter changing from 1 to 2
                // goes on.
                if (sort == null || (currentSortId != null && sort.getId() == currentSortId.getId())) {
                    // Sort unchanged: stop unless the filter changed
                    if (filter == null) return
                    val currentFilterId = viewModel?.primarySort
                    if (currentFilterId != null && filter.getId() == currentFilterId.getId()) return
                }

                if (sort != null) {
                    val currentSort = viewModel?.secondarySort
                    if (currentSort == null || sort.getId() != currentSort.getId()) {
                        viewModel?.secondarySort = sort
                    }
                }

                if (filter != null) {
                    val currentFilterId = viewModel?.primarySort
                    if (currentFilterId == null || filter.getId() != currentFilterId.getId()) {
                        viewModel?.primarySort = filter
                    }
                }
                // Labels are refreshed from the stored values, so a null argument keeps the
                // previous label.
                updateSortFilterLabels(viewModel?.secondarySort, viewModel?.primarySort)
                if (TextUtils.isEmpty(searchQuery)) {
                    documents.clear()
                    contentDocumentAdapter.notifyDataSetChanged()
                } else {  // SEARCH MODE - Clear search list
                    searchDocuments.clear()
                    searchContentDocumentAdapter.notifyDataSetChanged()
                }
                // The reload follows the same deep-link choice as initViews, so each mode gets its
                // usual request with the new parameters.
                if (deepLinkData != null) {
                    if (DeepLinkHelper.ContentTypeName.Document.getTypeName().equals(deepLinkData?.getType(), true)) {
                        selectionLayout.visibility = View.GONE
                        deepLinkData?.getUrl()?.let { viewModel?.loadDocument(it) }
                    } else if (DeepLinkHelper.ContentTypeName.Folder.getTypeName().equals(deepLinkData?.getType(), true)) {
                        selectionLayout.visibility = View.VISIBLE
                        deepLinkData?.getUrl()?.let { viewModel?.loadFilteredDocuments(buildQueryParams(), it) }
                    }
                } else {
                    viewModel?.searchDocuments(buildQueryParams(), extraId, userId)
                }
            }

        } catch (e: Exception) {
            Utilities.Log(e)
        }
    }

    override fun onSheetDismissed() {}

    override fun onApply(
        selectedSort: Sort?,
        primarySort: Sort?,
        selectedTags: ArrayList<Int>?,
        predefinedTags: List<RecognitionTemplet>?
    ) {
        // No-op for documents
    }

    override fun onFilterApplied(selectedSort: Sort?, primarySort: Sort?) {}

    /**
     * Searches only when more than 300 ms have passed since the last recorded keystroke. With
     * lastSearchTime 10000 it runs when the clock is past 10300; a normal run, 800 ms after the
     * keystroke, passes this check. The normal list is hidden before the request.
     */
    private fun runSearch() {
        try {
            val sTime = System.currentTimeMillis()
            // Only search when no newer keystroke rescheduled the search in the meantime
            if (sTime > lastSearchTime + searchDelayMs - 500) {
                documentsRecyclerView.visibility = View.GONE
                viewModel?.searchDocuments(buildQueryParams(), extraId, userId)
            }
        } catch (e: Exception) { handleException(e) }
    }

    private fun observeErrors() {
        // All three observers are bound to viewLifecycleOwner, so they stop when the view is
        // destroyed.
        viewModel?.errors?.observe(viewLifecycleOwner, Observer { error -> onErrorReceived(error) })
    }

    private fun observeLoadingState() {
        viewModel?.loadingState?.observe(viewLifecycleOwner, Observer { state -> onLoadingStateChanged(state) })
    }

    private fun observeDocuments() {
        viewModel?.documents?.observe(viewLifecycleOwner, Observer { response -> onDocumentsLoaded(response) })
    }

    private fun onErrorReceived(error: Throwable?) {
        // Stops the pull-to-refresh spinner before showing the error so that it does not keep
        // spinning.
        swipeRefreshLayout.isRefreshing = false
        showError(error)
    }

    private fun onLoadingStateChanged(state: LoadingState2?) {
        if (state != null) {
            try { handleLoadingState(state) } catch (e: Exception) { handleException(e) }
        }
    }

    /**
     * A null or empty result changes nothing: the lists, the spinner and the error state stay as
     * they were. Otherwise viewModel.searchInProgress being true sends the result to the search
     * list, and anything else sends it to the normal list. A deep-linked document that returns
     * exactly one item opens its options sheet.
     */
    private fun onDocumentsLoaded(response: ContentDocument) {
            if (response.getDocumentArrayList() != null && response.getDocumentArrayList().size > 0) {
                updateTitle(response.getDocumentArrayList())
                clearError()
                swipeRefreshLayout.isRefreshing = false
                if (viewModel?.searchInProgress != null && viewModel?.searchInProgress!!.value == true) {
                    searchDocuments!!.clear()
                    searchDocuments!!.addAll(response.getDocumentArrayList())
                    searchContentDocumentAdapter!!.notifyDataSetChanged()
                    documentsRecyclerView.visibility = View.GONE
                    searchRecyclerView.visibility = View.VISIBLE
                } else {
                    documents!!.clear()
                    documents!!.addAll(response.getDocumentArrayList())
                    contentDocumentAdapter!!.notifyDataSetChanged()
                    documentsRecyclerView.visibility = View.VISIBLE
                    searchRecyclerView.visibility = View.GONE
                    if (openDirectly == true && response.getDocumentArrayList().size == 1) {
                        showDocumentDetails(0, response.getDocumentArrayList()[0])
                    }
                }
            }
    }

    /**
     * Entry point for a query set from outside this fragment; null is ignored. A query longer than
     * two characters loads results, anything shorter shows the search prompt in the error view.
     * Unlike onQueryTextChange, it does not trim or debounce.
     */
    fun applySearchQuery(query: String?) {
        if (query != null) {
            this.searchQuery = query
            if (!TextUtils.isEmpty(query) && searchQuery.length > 2) {
                viewModel?.searchDocuments(buildQueryParams(), extraId, userId)
            } else showError(AppException(getString(StringIds.search) + " " + getString(StringIds.documents), ErrorDisplayType.ERROR_VIEW))
        }
    }

    @SuppressLint("Range")
    fun isFileDownloaded(mFileUrl: String): Boolean {
        val downloadManager = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(mFileUrl)

        val query = DownloadManager.Query().apply {
            setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)
        }

        downloadManager.query(query).use { cursor ->
            while (cursor.moveToNext()) {
                val downloadedUri =
                    cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI))
                if (Uri.parse(downloadedUri) == uri) return true
            }
        }
        return false
    }

    /**
     * Disables the callback first so that the activity's back handling does not come back here.
     */
    private fun exitFragment() { onBackPressedCallback?.isEnabled = false; requireActivity().onBackPressed() }
    /**
     * Finishes the activity only for deep-linked documents, so normal browsing stays on screen
     * after a file opens.
     */
    private fun finishIfOpenedDirectly() { try { if (openDirectly == true) { activity?.finish() } } catch (e: Exception) { Utilities.Log(e) } }

    /**
     * Returning true lets the search item expand and collapse without blocking either.
     */
    class SearchMenuListener : MenuItemCompat.OnActionExpandListener {
        override fun onMenuItemActionExpand(item: MenuItem): Boolean = true
        override fun onMenuItemActionCollapse(item: MenuItem): Boolean = true
    }

    /**
     * unregisterReceiver throws when no download registered the receiver; the exception is logged
     * and super.onDestroy still runs.
     */
    override fun onDestroy() { try { activity?.unregisterReceiver(downloadReceiver) } catch (e: Exception) { Utilities.Log(e) }; super.onDestroy() }
    override fun onPageSelected(position: Int) {}

    /**
     * Changes the title only on deep-linked screens and only for a non-empty result: Folder links
     * get the plural "documents" string and every other type the singular one.
     */
    fun updateTitle(docs: ArrayList<DocumentListModel>?) {
        if (deepLinkData != null && docs != null && docs.isNotEmpty() && deepLinkData != null &&
            !TextUtils.isEmpty(deepLinkData?.getType()) &&
            DeepLinkHelper.ContentTypeName.Folder.getTypeName().equals(deepLinkData?.getType(), true)) {
            label = getString(StringIds.documents)
            setToolbarTitle(label)
        } else if (deepLinkData != null && docs != null && docs.isNotEmpty()) {
            label = getString(StringIds.document)
            setToolbarTitle(label)
        }
    }

    /**
     * Returns the first option marked selected, or element 0 when none is. An empty list throws at
     * filters[0].
     */
    fun getDefaultSort(filters: ArrayList<Sort>): Sort {
        var defaultFilter = filters[0]
        for (status in filters!!) {
            if (status.isSelected()) { defaultFilter = status; break }
        }
        return defaultFilter
    }

    /**
     * Sets each label and also stores the value in the viewModel, so callers use it to change the
     * active sort and filter. The filter part is skipped when a userId is set, which leaves
     * primarySort unchanged on user screens.
     */
    fun updateSortFilterLabels(defaultSort: Sort?, defaultFilter: Sort?) {
        if (defaultSort != null) { sortText!!.text = defaultSort.getName(); viewModel?.secondarySort = defaultSort }
        if (userId == -1 && defaultFilter != null) { filterText!!.text = defaultFilter.getName(); viewModel?.primarySort = defaultFilter }
    }

    /**
     * LOADING shows the loading view only when pull-to-refresh is not already spinning; the
     * circular states map one to one, and any other state is ignored.
     */
    private fun handleLoadingState(state: LoadingState2) {
        when (state) {
            LoadingState2.LOADING -> if (!swipeRefreshLayout.isRefreshing && !isLoading()) showLoading() else { }
            LoadingState2.LOADING_COMPLETED -> hideLoading()
            LoadingState2.CIRCULAR_LOADING -> showCircularLoading()
            LoadingState2.CIRCULAR_LOADING_COMPLETED -> hideCircularLoading()
            else -> { }
        }
    }

    /**
     * Always false here, so the isLoading checks in refreshDocuments and handleLoadingState depend
     * only on their other conditions.
     */
    override fun isLoading(): Boolean = false

    fun showFileAlreadyDownloadedDialog(context: Context, fileUrl: String, mimeType: String) {
        // The file is looked up in Downloads by the last path segment of fileUrl, which the
        // caller passes as the name the download was saved under, for example "report.pdf"
        // becomes Downloads/report.pdf. If it is not there, a toast is shown and a directly
        // opened screen closes.
        val file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            fileUrl.substring(fileUrl.lastIndexOf('/') + 1)
        )
        if (file.exists()) {
            // Open hands the file and mimeType to dispatchFileOpen, which reads mimeType as an
            // extension to find the type; Cancel does nothing.
            val dialog = CommonAlertDialog(context, object : AlertCallback {
                override fun onNegativeClick() {}
                override fun onPositiveClick() {
                    dispatchFileOpen(context, file, mimeType)
                }
            }, CommonAlertModel(
                resources.getString(StringIds.file_already_downloaded),
                resources.getString(StringIds.file_downloaded_want_to_open),
                resources.getString(StringIds.open),
                resources.getString(StringIds.cancel)
            ))
            // The dialog must already have a window when this runs, since !! throws otherwise.
            dialog.window!!.setBackgroundDrawable(resources.getDrawable(DrawableRes.rounded_corner_for_dialog))
            dialog.show()
        } else {
            Toast.makeText(
                context,
                resources.getString(StringIds.file_not_downloaded),
                Toast.LENGTH_SHORT
            ).show()
            finishIfOpenedDirectly()
        }
    }
}
