/*
 * Lists the documents in one folder, chosen by the extra_id argument, with pull-to-refresh, a
 * separate result list for search, sort and filter sheets, and download or opening of a document's
 * first attachment. onViewCreated reads the arguments. initViews then picks the starting sort and
 * filter, starts the first load and wires both adapters, and the observers fill whichever list the
 * view model's search flag selects. The sort choice lives in viewModel.secondarySort and the
 * filter choice in viewModel.primarySort. buildQueryParams turns these, searchQuery and action
 * into the map sent by every load. Downloads go through DownloadManager, and downloadReceiver
 * opens the file when the enqueued id completes.
 */
package com.cybenex.contentdocument.globaldocument.fragment

import app.base.BaseFragment2
import adapter.ContentDocumentAdapter
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.cybenex.common.model.CommonAlertModel
import com.cybenex.content.new_models.RecognitionTemplet
import com.cybenex.contentdocument.fragment.ContentDocumentFragment
import com.cybenex.contentdocument.models.DocumentListModel
import com.cybenex.dashboard.newmodels.Sort
import com.cybenex.pdfviewpager.activities.PDFViewPagerActivity
import com.cybenex.preferences.NewPreferenceHelper
import com.cybenex.users.activities.UserListActivity
import com.cybenex.util.Utilities
import app.documents.DocumentListViewModel
import app.documents.DocumentListViewModelFactory
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ui.support.DebouncedClickListener
import app.filter.CommonAlertDialog
import dialogs.DocumentOptionsSheetFragment
import app.filter.FilterSheetFragment
import dialogs.FilterCallback
import callbacks.AlertCallback
import callbacks.ApprovalListCallbacks
import app.helpers.AppHelper
import app.helpers.DrawableRes
import app.helpers.IdRes
import app.helpers.LayoutIds
import app.helpers.StringIds
import locale.LocaleHelper
import app.upload.LoadingState2

/**
 * The fragment is its own adapter listener, refresh listener, options-sheet callback and
 * filter-sheet callback, so adapters and sheets report straight back into the methods below.
 */
class GeneralDocumentFragment : BaseFragment2<DocumentListViewModel>(), ContentDocumentAdapter.Listener,
    SwipeRefreshLayout.OnRefreshListener,
    ApprovalListCallbacks, FilterCallback {
    /**
     * Backs rvDocuments. It is cleared and refilled in place, and each change is followed by
     * notifyDataSetChanged on contentDocumentAdapter.
     */
    private var documents: ArrayList<DocumentListModel> = arrayListOf()
    private lateinit var contentDocumentAdapter: ContentDocumentAdapter
    private lateinit var mSearchContentDocumentAdapter: ContentDocumentAdapter
    /**
     * Breadcrumb text from extra_label, kept as the empty string when that argument is empty or
     * missing. onItemClick appends a slash and the child's name, so folder B opened from label A
     * gets A/B.
     */
    private var label: String = ""
    /**
     * Folder id from extra_id, 0 when the argument is absent. It is passed to every loadDocuments
     * call and is not changed after onViewCreated.
     */
    private var documentId: Int = 0
    /**
     * Backs rvSearchDocuments and is handled the same way as documents. It is filled only while
     * the view model's search flag is true.
     */
    private var searchDocuments: ArrayList<DocumentListModel> = arrayListOf()
    /**
     * Last text from onSearchQueryChanged. buildQueryParams sends it only when it is longer than
     * two characters. Whether it is empty decides which list onRefresh and onFilterSubmitted
     * clear.
     */
    private var searchQuery: String = ""
    private val placeholder: String = ""
    /**
     * -1 is the only value assigned here. At -1 the filter controls are shown, the filter label is
     * updated, and a filter entry is added to the query.
     */
    private var filterMode: Int = -1
    /**
     * Parsed from extra_action with ListMode.valueOf, which throws for a name that is not a
     * constant of that enum. When non-null, initViews skips the first load, pull-to-refresh is
     * disabled, and queries carry isSearchRecursive=1.
     */
    private var action: UserListActivity.ListMode? = null
    /**
     * From extra_hide_sort. It hides the whole sort and filter bar and is passed on to child
     * folders in onItemClick.
     */
    private var hideSort: Boolean = false

    // Views
    private lateinit var dividerBottom: View
    private lateinit var dividerTop: View
    private lateinit var ivFilterDocument: ImageView
    private lateinit var ivSortDocument: ImageView
    private lateinit var llSelection: ConstraintLayout
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var rvDocuments: RecyclerView
    private lateinit var rvSearchDocuments: RecyclerView
    private lateinit var shimmerLayout: ShimmerFrameLayout
    private lateinit var tvFilterDocument: TextView
    private lateinit var tvSortDocument: TextView
    /**
     * Kept so handleBackPress can disable it before handing the back press on.
     */
    private var onBackPressedCallback: OnBackPressedCallback? = null
    /**
     * Created by showDownloadProgress and dismissed by downloadReceiver when the matching download
     * finishes.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Set in onOptionSelected just before enqueueing. Reading it earlier, through the receiver or
     * getDownloadManager, throws UninitializedPropertyAccessException.
     */
    private lateinit var downloadManager: DownloadManager
    /**
     * Id returned by enqueue. It is written from the IO coroutine and compared by downloadReceiver
     * to pick out its own completion.
     */
    private var downloadId: Long = 0
    /**
     * Registered in onOptionSelected for ACTION_DOWNLOAD_COMPLETE and unregistered in onDestroy.
     * Broadcasts for any other download id are ignored.
     */
    private var downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("Range")
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (id == downloadId) {
                val query = DownloadManager.Query().apply { setFilterById(id) }
                val downloadManager = downloadManager
                val cursor = downloadManager.query(query)
                // The dialog is dismissed for the matching id whatever the final status, so a
                // failed download also ends the wait.
                progressDialog?.dismiss()
                // use closes the cursor. The download counts as successful only if a row exists
                // and its status column equals STATUS_SUCCESSFUL.
                val succeeded = cursor.use {
                    it.moveToFirst() && it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
                }
                if (succeeded
                ) {

                    val resolver = activity?.contentResolver

                    // DownloadManager hands back a content URI for the stored file. Its MIME type
                    // is then read from the content resolver and may be null.
                    val fileUri = downloadManager.getUriForDownloadedFile(downloadId)
                    resolver?.openFileDescriptor(fileUri, "r")?.use { it.fileDescriptor }
                    val mimeType = resolver?.getType(fileUri)
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(fileUri, mimeType)
                        // Assigning flags replaces any earlier value, and the read grant is added
                        // after it so the viewer app may open the content URI.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        putExtra(Intent.EXTRA_STREAM, fileUri)
                    }

                    // A device with no app for this MIME type throws ActivityNotFoundException,
                    // which becomes a short toast instead of a crash.
                    try {
                        activity?.startActivity(intent)
                    } catch (_: ActivityNotFoundException) {
                        Toast.makeText(
                            activity,
                            "No app found to open this file",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

        }
    }

    override fun onPageSelected(position: Int) {}

    /**
     * Layout shared under the content-specific document id. initViews expects every IdRes view it
     * looks up to exist in it.
     */
    override fun getLayoutId(): Int = LayoutIds.fragment_content_specific_document

    override fun getViewModelClass(): Class<DocumentListViewModel> =
        DocumentListViewModel::class.java

    /**
     * The factory receives the application, the activity and this fragment's arguments, so the
     * view model can read the same extras.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory {
        val app = requireActivity().application
        return DocumentListViewModelFactory(
            app,
            activity,
            arguments
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews looks up every view through rootView, so it must be set first.
        rootView = view
        try {
            // The saved language is applied before any label text is set. A failure is passed to
            // handleException and does not stop setup.
            LocaleHelper.applyLanguage(
                activity,
                NewPreferenceHelper.getLanguage(activity)
            )
        } catch (e: Exception) {
            handleException(e)
        }
        // label is overwritten only when extra_label is non-empty, so a missing label leaves the
        // empty default.
        if (!TextUtils.isEmpty(requireArguments().getString("extra_label"))) {
            label = (requireArguments().getString("extra_label") as String?).toString()
        }
        documentId = requireArguments().getInt("extra_id")
        filterMode = -1
        hideSort = requireArguments().getBoolean("extra_hide_sort", false)
        val actionName = requireArguments().getString("extra_action")
        if (!TextUtils.isEmpty(actionName)) {
            action = UserListActivity.ListMode.valueOf(actionName!!)
        }
        // The callback is enabled from the start and is added with viewLifecycleOwner, so it is
        // removed when this fragment's view is destroyed.
        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        }
        requireActivity().onBackPressedDispatcher
            .addCallback(viewLifecycleOwner, onBackPressedCallback!!)

        // initViews must run before the observers because each observer touches its views and
        // adapters. LiveData replays its latest value to a new observer, so a result from the load
        // started in initViews still arrives.
        initViews()
        observeLoadState()
        observeDocuments()
        observeErrors()
    }

    private fun observeErrors() {
        // Any error stops the pull-to-refresh spinner before the error is shown.
        viewModel?.errorLiveData?.observe(viewLifecycleOwner) { error ->
            mSwipeRefreshLayout.isRefreshing = false
            showError(error)
        }
    }

    private fun observeDocuments() {
        // A null or empty documentList changes nothing. The previous list stays on screen, and the
        // refresh spinner is not stopped by this observer.
        viewModel?.documentsLiveData?.observe(viewLifecycleOwner) { document ->
            if (!document.documentList.isNullOrEmpty()) {
                clearError()
                mSwipeRefreshLayout.isRefreshing = false
                // While the search flag is true, results go only to the search list and
                // rvDocuments is hidden. Otherwise the main list is refilled and the search list
                // is hidden.
                if (viewModel?.searchFlagLiveData != null && viewModel?.searchFlagLiveData!!.value == true) {
                    searchDocuments.clear()
                    searchDocuments.addAll(document.documentList)
                    mSearchContentDocumentAdapter.notifyDataSetChanged()
                    rvDocuments.visibility = View.GONE
                    rvSearchDocuments.visibility = View.VISIBLE
                    return@observe
                }
                documents.clear()
                documents.addAll(document.documentList)
                contentDocumentAdapter.notifyDataSetChanged()
                rvDocuments.visibility = View.VISIBLE
                rvSearchDocuments.visibility = View.GONE
            }
        }
    }

    private fun observeLoadState() {
        // Null states are skipped. Exceptions thrown while showing or hiding the indicators go to
        // handleException.
        viewModel?.loadingStateLiveData?.observe(viewLifecycleOwner) { loadingState ->
            if (loadingState != null) {
                try {
                    handleLoadingState(loadingState)
                } catch (e: Exception) {
                    handleException(e)
                }
            }
        }
    }

    private fun handleBackPress() {
        // Disabling the callback first makes the activity's back press go to the next handler
        // instead of coming back here in a loop.
        onBackPressedCallback?.isEnabled = false
        requireActivity().onBackPressed()
    }

    private fun initViews() {
        mSwipeRefreshLayout = rootView.findViewById(IdRes.mSwipeRefreshLayout)
        rvDocuments = rootView.findViewById(IdRes.rvDocuments)
        rvSearchDocuments = rootView.findViewById(IdRes.rvSearchDocuments)
        shimmerLayout = rootView.findViewById(IdRes.shimmerLayout)
        tvFilterDocument = rootView.findViewById(IdRes.tvFilterDocument)
        ivFilterDocument = rootView.findViewById(IdRes.ivFilterDocument)
        tvSortDocument = rootView.findViewById(IdRes.tvSortDocument)
        ivSortDocument = rootView.findViewById(IdRes.ivSortDocument)
        llSelection = rootView.findViewById(IdRes.llSelection)
        dividerBottom = rootView.findViewById(IdRes.dividerBottom)
        dividerTop = rootView.findViewById(IdRes.dividerTop)

        var sort: Sort? = null
        var filter: Sort? = null

        // pickDefaultSort returns the first entry flagged selected, or the first entry when none
        // is. The picks seed viewModel.secondarySort (sort) and viewModel.primarySort (filter)
        // before the first query is built.
        val sortList = LocaleHelper.getDocumentSort(activity)
        sort = pickDefaultSort(sortList)

        val filterList = LocaleHelper.getDocumentFilter(activity)
        filter = pickDefaultSort(filterList)

        updateSortAndFilterLabels(sort, filter)
        // With an action set, nothing is loaded here, and the list stays empty until something
        // else calls loadDocuments.
        if (action == null) {
            viewModel?.loadDocuments(
                buildQueryParams(),
                documentId,
                filterMode
            )
        }

        // The non-null assertion throws if the fragment is no longer attached to an activity.
        contentDocumentAdapter = activity?.let { ContentDocumentAdapter(this, it) }!!
        contentDocumentAdapter.setDocuments(documents)
        val layoutManager = LinearLayoutManager(activity)
        mSwipeRefreshLayout.setColorSchemeColors(getAccentColor())
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(getRefreshBackgroundColor())
        // Pull-to-refresh is wired only in the plain browsing mode. With an action it is disabled
        // and its spinner is cleared.
        if (action == null) {
            mSwipeRefreshLayout.setOnRefreshListener(this)
        } else {
            mSwipeRefreshLayout.isEnabled = false
            mSwipeRefreshLayout.isRefreshing = false
        }
        rvDocuments.layoutManager = layoutManager
        rvDocuments.adapter = contentDocumentAdapter
        val searchLayoutManager = LinearLayoutManager(activity)
        mSearchContentDocumentAdapter = activity?.let { ContentDocumentAdapter(this, it) }!!
        mSearchContentDocumentAdapter.setDocuments(searchDocuments)
        rvSearchDocuments.layoutManager = searchLayoutManager
        rvSearchDocuments.adapter = mSearchContentDocumentAdapter
        if (filterMode == -1) {
            tvFilterDocument.visibility = View.VISIBLE
            ivFilterDocument.visibility = View.VISIBLE
        } else {
            tvFilterDocument.visibility = View.GONE
            ivFilterDocument.visibility = View.GONE
        }
        // All four controls route through DebouncedClickListener into onClick, which tells filter
        // and sort apart by comparing the clicked view.
        tvFilterDocument.setOnClickListener(DebouncedClickListener(this))
        ivFilterDocument.setOnClickListener(DebouncedClickListener(this))
        tvSortDocument.setOnClickListener(DebouncedClickListener(this))
        ivSortDocument.setOnClickListener(DebouncedClickListener(this))
        // hideSort runs last, so it overrides the filter visibility chosen above.
        if (hideSort) {
            llSelection.visibility = View.GONE
            dividerTop.visibility = View.GONE
            ivFilterDocument.visibility = View.GONE
            tvFilterDocument.visibility = View.GONE
            ivSortDocument.visibility = View.GONE
            tvSortDocument.visibility = View.GONE
            dividerBottom.visibility = View.GONE
        }
    }

    /**
     * Scans every successful download known to DownloadManager. The given url is parsed once and
     * compared with each row's source URI.
     */
    @SuppressLint("Range")
    private fun isFileDownloaded(url: String): Boolean {
        val downloadManager =
            activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val fileUri = Uri.parse(url)
        val query = DownloadManager.Query().apply {
            setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)
        }
        val cursor: Cursor = downloadManager.query(query)

        // use closes the cursor even on the early return. Only a successful download whose source
        // URI equals the parsed url exactly counts.
        cursor.use {
            while (it.moveToNext()) {
                val uriStr =
                    it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI))
                if (Uri.parse(uriStr) == fileUri) {
                    return true
                }
            }
        }

        return false
    }

    override fun onRefresh() {
        // Refresh does nothing while an action is set. Otherwise it reloads with the current
        // parameters.
        if (action == null) {
            viewModel!!.loadDocuments(
                buildQueryParams(), documentId,
                filterMode
            )
            // Only the list matching the current search state is emptied, so the placeholder
            // shimmer takes its place until the observer refills it.
            if (searchQuery.isEmpty()) {
                documents.clear()
                contentDocumentAdapter.notifyDataSetChanged()
            } else {
                searchDocuments.clear()
                mSearchContentDocumentAdapter.notifyDataSetChanged()
            }
            // isLoading() is always false here, so the shimmer shows on every refresh.
            if (!isLoading()) {
                shimmerLayout.showShimmer(true)
                shimmerLayout.visibility = View.VISIBLE
                shimmerLayout.startShimmer()
            }
        }
    }

    /**
     * Reports no load in progress, so handleLoadingState shows the loader whenever the swipe
     * spinner is not already running.
     */
    override fun isLoading(): Boolean = false

    /**
     * The sort always updates its label and viewModel.secondarySort. The filter updates its label
     * and viewModel.primarySort only when filterMode is -1. A null argument leaves its side
     * unchanged.
     */
    private fun updateSortAndFilterLabels(sort: Sort?, filter: Sort?) {
        sort?.let {
            tvSortDocument.text = it.name
            viewModel?.secondarySort = it
        }
        if (filterMode == -1) {
            filter?.let {
                tvFilterDocument.text = it.name
                viewModel?.primarySort = it
            }
        }
    }

    /**
     * Builds the request map. For example, with searchQuery "rep", no action, filterMode -1 and a
     * sort with id 2, the map is search=rep, filter=the filter value lowercased with Locale.ROOT,
     * and sort=2. A missing filter or sort selection is sent as the text null, because toString on
     * null yields that text.
     */
    private fun buildQueryParams(): HashMap<String, String> {
        val map = HashMap<String, String>()

        if (!TextUtils.isEmpty(searchQuery)) {
            if (searchQuery.length > 2) {
                map["search"] = searchQuery
            }
        }
        // The value 1 marks requests made while an action is set.
        if (action != null) map["isSearchRecursive"] = "1"

        if (filterMode == -1) {
            val filterString = viewModel?.primarySort?.value.toString().lowercase(Locale.ROOT)
            map["filter"] = filterString
        }

        val sortValue = viewModel?.secondarySort?.id
        map["sort"] = sortValue.toString()
        return map
    }

    @Throws(Exception::class)
    private fun handleLoadingState(loadState: LoadingState2) {
        when (loadState) {
            LoadingState2.LOADING -> {
                // When the swipe spinner is already running, the extra loader is skipped so two
                // indicators are not shown.
                if (!mSwipeRefreshLayout.isRefreshing && !isLoading()) {
                    showLoading()
                }
            }

            LoadingState2.LOADING_COMPLETED -> hideLoading()
            LoadingState2.CIRCULAR_LOADING -> showCircularLoading()
            LoadingState2.CIRCULAR_LOADING_COMPLETED -> hideCircularLoading()
            else -> {}
        }
    }

    /**
     * Text longer than two characters, such as " abc ", triggers a load built before trimming, so
     * the spaces are sent. searchQuery is then stored trimmed as "abc". Shorter text such as "ab"
     * starts no load, ends any loading indicator, empties and hides the search list, and shows the
     * main list or the empty state.
     */
    fun onSearchQueryChanged(searchText: String?) {
        if (searchText != null) {
            searchQuery = searchText
            if (!TextUtils.isEmpty(searchText) && searchQuery.length > 2) viewModel?.loadDocuments(
                buildQueryParams(),
                documentId,
                filterMode
            )
        }
        // This branch repeats the length test independently of the load above, so the list reset
        // below runs for any text of two characters or fewer, including empty.
        if (!TextUtils.isEmpty(searchText) && (searchText!!.length > 2)) {
            searchQuery = searchText
            searchQuery = searchText.trim()
        } else {
            searchQuery = searchText!!
            try {
                handleLoadingState(LoadingState2.LOADING_COMPLETED)
            } catch (e: Exception) {
                handleException(e)
            }
            searchDocuments.clear()
            mSearchContentDocumentAdapter.notifyDataSetChanged()
            rvSearchDocuments.visibility = View.GONE
            if (documents.isNotEmpty()) {
                clearError()
                mSwipeRefreshLayout.isEnabled = true
                rvDocuments.visibility = View.VISIBLE
            } else {
                showEmptyState()
                rvDocuments.visibility = View.GONE
            }
        }
    }

    override fun onOptionSelected(position: Int, document: DocumentListModel?) {
        // Position 1 downloads the first attachment through DownloadManager. Any other position
        // opens its URL in the PDF viewer or a web view.
        if (position == 1) {
            try {
                val attachments = document?.attachments
                if (attachments != null && attachments.size > 0) {
                    val attachment = attachments[0]
                    val fileUrl = Utilities.getFileUrl(attachment.url)
                    val url = attachment.url
                    val fileExtension =
                        Utilities.getFileExtension(Utilities.getFileUrlOnWebActivity(fileUrl))
                    // The raw attachment url is matched against successful downloads. A match
                    // offers to open the file already in Downloads, and no match starts a new
                    // download.
                    if (isFileDownloaded(url!!)) {
                        activity?.let {
                            // The name, or the id when the name is empty, is passed as the url
                            // argument. The dialog uses the part after the last slash as the file
                            // name.
                            showAlreadyDownloadedDialog(
                                it,
                                if (attachment.name.isNullOrEmpty()) attachment.id
                                    .toString() else attachment.name!!,
                                fileExtension!!
                            )
                        }
                    } else {
                        val request = DownloadManager.Request(Uri.parse(url)).apply {
                            setNotificationVisibility(
                                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                            )
                            // The file is saved in the public Downloads folder under the
                            // attachment name, or the id when the name is empty. This matches the
                            // path that showAlreadyDownloadedDialog checks later.
                            setDestinationInExternalPublicDir(
                                Environment.DIRECTORY_DOWNLOADS,
                                if (attachment.name.isNullOrEmpty()) attachment.id
                                    .toString() else attachment.name
                            )
                        }
                        val downloadManager =
                            activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        setDownloadManager(downloadManager)
                        // enqueue runs on the IO dispatcher, so downloadId is assigned
                        // asynchronously after this method returns.
                        GlobalScope.launch(Dispatchers.IO) {
                            setDownloadId(getDownloadManager().enqueue(request))
                        }

                        // The non-cancelable progress dialog stays up until downloadReceiver sees
                        // the matching completion.
                        showDownloadProgress()
                        activity?.registerReceiver(
                            downloadReceiver,
                            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        )
                    }
                }
            } catch (ex: Exception) {
                // Any exception, including a null url or extension from the non-null assertions,
                // is only logged.
                Utilities.e("Exception", "$ex")
            }

        } else {
            try {
                // An empty attachments list makes get(0) throw, and the catch below logs it.
                val attachment = document?.attachments?.get(0)
                val fileUrl = Utilities.getFileUrl(attachment?.url)
                val extraLabel = attachment?.name
                if (fileUrl != null && fileUrl.isNotEmpty()) {
                    var url = fileUrl
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://$url"
                    }
                    Utilities.e("Url", url)
                    // Utilities.checkToShowPdfViewer decides whether the in-app PDF pager or the
                    // web view is used. The web view gets an empty title when the name is empty.
                    if (Utilities.checkToShowPdfViewer(url)) {
                        PDFViewPagerActivity.startWithoutTitle(
                            activity,
                            Utilities.extractUrlForAttachment(attachment?.name, url),
                            extraLabel, true, false
                        )
                    } else {
                        AppHelper.openWebView(
                            activity, url,
                            if (TextUtils.isEmpty(extraLabel)) "" else extraLabel,
                            true, false
                        )
                    }
                } else {
                    Toast.makeText(
                        activity,
                        activity?.getString(StringIds.url_not_found),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (ex: Exception) {
                Utilities.Log(ex)
            }

        }
    }

    /**
     * The document is passed as a parcelable to the options sheet, and this fragment is set as the
     * sheet's callback. Exceptions from creating or showing the sheet are logged.
     */
    override fun showDocumentDetails(position: Int, document: DocumentListModel?) {
        if (document != null) {
            try {
                val argument = Bundle()
                argument.putParcelable("extra_param_result_key", document)
                val sheet = DocumentOptionsSheetFragment.newInstance(argument)
                sheet.setCallback(this)
                sheet.show(
                    requireActivity().supportFragmentManager,
                    DocumentOptionsSheetFragment::class.java.name
                )
            } catch (ex: Exception) {
                Utilities.Log(ex)
            }
        }
    }

    /**
     * Opens the chosen folder as a new ContentDocumentFragment. It carries the extended
     * breadcrumb, the child id and the same hideSort flag, but not action.
     */
    override fun onItemClick(position: Int, document: DocumentListModel?) {
        if (document != null) {
            document.id
            val argument = Bundle()
            argument.putString(
                "extra_label",
                "${this.label}/${document.name}"
            )
            argument.putInt("extra_id", document.id)
            argument.putBoolean("extra_hide_sort", hideSort)
            screenOpener.openScreen(ContentDocumentFragment.newInstance(argument), ArrayList())
        }
    }

    /**
     * Checks for the file in the public Downloads directory. The name is the text after the last
     * slash of url, or the whole string when there is no slash, so "a/b.pdf" becomes "b.pdf". Open
     * launches the file, and cancel does nothing.
     */
    private fun showAlreadyDownloadedDialog(context: Context, url: String, extension: String) {
        val downloadDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

        val fileName = url.substring(url.lastIndexOf('/') + 1)
        val file = File(downloadDir, fileName)

        if (file.exists()) {
            val dialog = CommonAlertDialog(context, object : AlertCallback {
                override fun onNegativeClick() {

                }

                override fun onPositiveClick() {
                    openDownloadedFile(context, file, extension)
                }

            }, CommonAlertModel(
                resources.getString(StringIds.file_already_downloaded),
                resources.getString(StringIds.file_downloaded_want_to_open),
                resources.getString(StringIds.open),
                resources.getString(StringIds.cancel)
            ))

            // The window is given a rounded background before show. The non-null assertion throws
            // if the dialog has no window.
            val win = dialog.window!!
            win.setBackgroundDrawable(resources.getDrawable(DrawableRes.rounded_corner_for_dialog))
            dialog.show()

        } else {
            Toast.makeText(
                context,
                resources.getString(StringIds.file_not_downloaded),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Non-cancelable, so the user cannot dismiss it while the download runs.
     */
    private fun showDownloadProgress() {
        progressDialog = ProgressDialog(activity)
        progressDialog!!.setTitle(getString(StringIds.downloading))
        progressDialog?.setMessage("Please wait...")
        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }


    /**
     * FileProvider needs a provider declared with the authority packageName plus ".provider" that
     * covers the Downloads path. The MIME type comes from the extension first, then from the
     * content resolver.
     */
    private fun openDownloadedFile(context: Context, file: File, extension: String) {

        val uri: Uri = androidx.core.content.FileProvider.getUriForFile(
            context, context.packageName + ".provider", file
        )
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: context.contentResolver.getType(uri)
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType).addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                context,
                "No app found to open this file",
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    /**
     * Prepares the filter list for the sheet. If no filter is chosen yet, the entry whose id
     * equals defaultFilterId is adopted. Then exactly the entries with the chosen id are flagged
     * selected.
     */
    private fun markSelectedFilters(list: ArrayList<Sort>?): ArrayList<Sort>? {
        if (list?.isNotEmpty() == true) {
            if (viewModel?.primarySort == null) {
                list.firstOrNull { defaultFilterId == it.id }?.let {
                    viewModel?.primarySort = it
                }
            }
            list.forEach {
                it.isSelected = it.id == viewModel?.primarySort?.id
            }
        }
        return list
    }

    /**
     * Same as markSelectedFilters, but for the sort list, defaultSortId and
     * viewModel.secondarySort.
     */
    private fun markSelectedSorts(list: ArrayList<Sort>?): ArrayList<Sort>? {
        if (list?.isNotEmpty() == true) {
            if (viewModel?.secondarySort == null) {
                list.firstOrNull { defaultSortId == it.id }?.let {
                    viewModel?.secondarySort = it
                }
            }
            list.forEach {
                it.isSelected = it.id == viewModel?.secondarySort?.id
            }
        }
        return list
    }

    /**
     * Sheet results are stored crosswise: the primarySort parameter becomes
     * viewModel.secondarySort (the sort), and secondarySort becomes viewModel.primarySort (the
     * filter). A changed selection empties the visible list and reloads.
     */
    override fun onFilterSubmitted(
        primarySort: Sort?,
        secondarySort: Sort?,
        isPrimary: Boolean,
        type: Int
    ) {
        try {
            // With type 5, the current sort and filter are checked against ids 0 and 1. If either
            // differs, both are re-picked with pickDefaultSort from fresh lists and onRefresh
            // runs. For example, a sort id 0 with a filter id 1 leaves everything unchanged.
            if (type == 5) {
                val secondarySort = viewModel?.secondarySort
                val primarySort = viewModel?.primarySort
                val isSortOrderChanged = secondarySort != null && secondarySort.id != 0
                val isFilterChanged = primarySort != null && primarySort.id != 1
                if (isFilterChanged || isSortOrderChanged) {
                    val sort =
                        pickDefaultSort(
                            LocaleHelper.getDocumentSort(activity)
                        )
                    val filter =
                        pickDefaultSort(
                            LocaleHelper.getDocumentFilter(activity)
                        )
                    updateSortAndFilterLabels(sort, filter)
                    onRefresh()
                }
            } else {
                // Nothing changed: both selections match the current ones (or are absent)
                if ((primarySort == null || primarySort.id == viewModel?.secondarySort?.id) &&
                    (secondarySort == null || secondarySort.id == viewModel?.primarySort?.id)
                ) {
                    return
                }
                primarySort?.let {
                    if (viewModel?.secondarySort == null || primarySort.id != viewModel?.secondarySort?.id) {
                        viewModel?.secondarySort = primarySort
                    }
                }
                secondarySort?.let {
                    if (viewModel?.primarySort == null || secondarySort.id != (viewModel?.primarySort?.id)) {
                        viewModel?.primarySort = secondarySort
                    }
                }
                updateSortAndFilterLabels(
                    viewModel?.secondarySort,
                    viewModel?.primarySort
                )

                // The list that matches the search state is emptied before the reload, so stale
                // rows do not stay under the new sort or filter.
                if (TextUtils.isEmpty(searchQuery)) {
                    documents.clear()
                    contentDocumentAdapter.notifyDataSetChanged()
                } else {
                    searchDocuments.clear()
                    mSearchContentDocumentAdapter.notifyDataSetChanged()
                }

                viewModel?.loadDocuments(
                    buildQueryParams(),
                    documentId,
                    filterMode
                )

            }
        } catch (ex: Exception) {
            Utilities.Log(ex)
        }
    }

    /**
     * Empty, so sheet results change this fragment's state only through onFilterSubmitted.
     */
    override fun onFilterApplied(primarySort: Sort?, secondarySort: Sort?) {
    }

    override fun onApply(
        primarySort: Sort?,
        secondarySort: Sort?,
        ids: ArrayList<Int>?,
        templates: List<RecognitionTemplet>?
    ) {
    }

    override fun onSheetDismissed() {
    }

    /**
     * Both sheets are FilterSheetFragment and differ only by argument key. The filter sheet is
     * kept in sortDialogFragment and the sort sheet in filterBottomDialogFragment, and each is
     * shown with this fragment as its callback.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        val args = Bundle()
        if (v == tvFilterDocument || v == ivFilterDocument) {
            args.putParcelableArrayList(
                "extra_document_filters",
                markSelectedFilters(
                    LocaleHelper.getDocumentFilter(activity)
                )
            )
            val dialog =
                FilterSheetFragment.newInstance(args)

            sortDialogFragment = dialog
            getSortDialogFragment().setCallback(this)
            getSortDialogFragment().show(
                requireActivity().supportFragmentManager,
                FilterSheetFragment::class.java.name
            )
        } else if (v == tvSortDocument || v == ivSortDocument) {
            args.putParcelableArrayList(
                "extra_document_sort",
                markSelectedSorts(
                    LocaleHelper.getDocumentSort(activity)
                )
            )
            val dialog = FilterSheetFragment.newInstance(args)
            filterBottomDialogFragment = dialog
            getFilterBottomDialogFragment().setCallback(this)
            getFilterBottomDialogFragment().show(
                requireActivity().supportFragmentManager,
                FilterSheetFragment::class.java.name
            )
        }
    }

    override fun onLoadMore() {
    }

    /**
     * The receiver is registered only after a download starts. Unregistering one that was never
     * registered throws IllegalArgumentException, which the empty catch absorbs.
     */
    override fun onDestroy() {
        try {
            activity?.unregisterReceiver(downloadReceiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Throws UninitializedPropertyAccessException until onClick or setSortDialogFragment assigns
     * the field.
     */
    fun getSortDialogFragment(): FilterSheetFragment {
        return sortDialogFragment
    }

    private lateinit var sortDialogFragment: FilterSheetFragment

    /**
     * Stays 0 here. markSelectedFilters uses it only when no filter has been chosen yet.
     */
    private var defaultFilterId: Int = 0

    /**
     * Stays 0 here. markSelectedSorts uses it only when no sort has been chosen yet.
     */
    private var defaultSortId: Int = 0

    fun getFilterBottomDialogFragment(): FilterSheetFragment {
        return filterBottomDialogFragment
    }

    private lateinit var filterBottomDialogFragment: FilterSheetFragment


    fun setFilterBottomDialogFragment(newValue: FilterSheetFragment) {
        filterBottomDialogFragment = newValue
    }


    fun setSortDialogFragment(newValue: FilterSheetFragment) {
        sortDialogFragment = newValue
    }

    /**
     * Returns the first entry flagged isSelected, or sort[0] when none is. For example, flags
     * false, true, true pick the second entry. An empty list throws IndexOutOfBoundsException.
     */
    fun pickDefaultSort(sort: ArrayList<Sort>): Sort {
        var selected = sort[0]
        for (item in sort) {
            if (item.isSelected) {
                selected = item
                break
            }
        }
        return selected
    }

    fun getDownloadManager(): DownloadManager {
        return downloadManager
    }

    fun setDownloadManager(newValue: DownloadManager) {
        downloadManager = newValue
    }

    fun getDownloadId(): Long {
        return downloadId
    }

    /**
     * Called from the IO coroutine started in onOptionSelected.
     */
    fun setDownloadId(newValue: Long) {
        downloadId = newValue
    }

    fun getProgressDialog(): ProgressDialog? {
        return progressDialog
    }

    override fun refreshDocuments() {}

    companion object {
        /**
         * onViewCreated calls requireArguments, so the Bundle must not be null. It reads
         * extra_label, extra_id, extra_hide_sort and extra_action.
         */
        fun newInstance(args: Bundle?): GeneralDocumentFragment =
            GeneralDocumentFragment().apply { arguments = args }
    }
}
