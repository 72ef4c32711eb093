/*
 * Shows a list of documents fetched by DocumentListLegacyViewModel.loadDocuments, with query
 * parameters built from the search text, the chosen sort and filter, and the id and user id taken
 * from the fragment arguments. Results come back through LiveData into one of two lists, each with
 * its own RecyclerView: the normal listing or the search results, picked by the view model's
 * search flag. The current sort and filter live in the view model as secondarySort and
 * primarySort. Bottom sheets change them, after which the visible list is cleared and reloaded.
 * Tapping an item opens a child folder screen. Its option sheet either downloads the first
 * attachment through DownloadManager, with a broadcast receiver that opens the finished file, or
 * shows it in a PDF viewer or web view. onViewCreated must read the arguments before initViews,
 * which uses them to decide what to load and show.
 */
package com.cybenex.contentdocument.globaldocument.fragment

import adapter.ContentDocumentAdapter
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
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
import com.cybenex.contentdocument.fragment.ContentDocumentFragment
import com.cybenex.contentdocument.models.ContentDocument
import com.cybenex.contentdocument.models.DocumentListModel
import com.cybenex.dashboard.newmodels.Sort
import com.cybenex.pdfviewpager.activities.PDFViewPagerActivity
import com.cybenex.preferences.NewPreferenceHelper
import com.cybenex.users.activities.UserListActivity
import com.cybenex.util.Utilities
import app.filter.CommonAlertDialog
import dialogs.FilterCallback
import app.filter.FilterSheetFragment
import dialogs.DocumentOptionsSheetFragment
import app.helpers.AppHelper
import app.helpers.DrawableRes
import app.helpers.IdRes
import app.helpers.LayoutIds
import app.helpers.StringIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import locale.LocaleHelper
import app.upload.LoadingState2
import app.documents.DocumentListLegacyViewModel
import viewmodel.DocumentListLegacyViewModelFactory
import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * Serves as the item listener for both adapters, the swipe-to-refresh listener, and the callback
 * registered with the option and filter sheets, so their results come back into this class.
 */
class PersonalDocumentFragment : BaseFragment2<DocumentListLegacyViewModel>(), ContentDocumentAdapter.Listener,
    SwipeRefreshLayout.OnRefreshListener,
    ApprovalListCallbacks, FilterCallback {

    /**
     * Drives rvDocuments over documents, while mSearchContentDocumentAdapter drives
     * rvSearchDocuments over searchDocuments. Both are built in initViews and need an attached
     * activity.
     */
    private lateinit var contentDocumentAdapter: ContentDocumentAdapter
    private lateinit var mSearchContentDocumentAdapter: ContentDocumentAdapter
    /**
     * Read from the extra_id argument and passed unchanged to every loadDocuments call.
     */
    private var documentId: Int = 0

    /**
     * Set from extra_action. When it is non-null, nothing loads on start, swipe-to-refresh is
     * disabled, onRefresh does nothing, and every request carries isSearchRecursive. Search typing
     * still triggers loads.
     */
    private var action: UserListActivity.ListMode? = null

    /**
     * From extra_hide_sort. It hides the whole sort and filter bar and is passed on to child
     * folders opened by onItemClick.
     */
    private var hideSort: Boolean = false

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

    private var onBackPressedCallback: OnBackPressedCallback? = null

    /**
     * Created by showDownloadProgress and dismissed by downloadReceiver once the tracked
     * download's row is found.
     */
    var progressDialog: ProgressDialog? = null
        private set

    /**
     * Id of the download the receiver waits for. It is written by DownloadManager.enqueue on the
     * IO dispatcher in onOptionSelected, so it holds 0 until the first enqueue returns.
     */
    var downloadId: Long = 0L
    /**
     * Assigned in onOptionSelected before the receiver is registered. The receiver queries through
     * it, so every broadcast it handles arrives after this is set.
     */
    lateinit var downloadManager: DownloadManager

    /**
     * Backing list for the main listing. handleDocumentsLoaded fills it in place and reloads clear
     * it first. The same instance is handed to contentDocumentAdapter in initViews.
     */
    private var documents: ArrayList<DocumentListModel> =
        ArrayList()
    /**
     * Breadcrumb path from extra_label. onItemClick appends "/" and the child's name, so "Docs"
     * with a folder named "Reports" gives "Docs/Reports".
     */
    private var label: String = ""

    private var searchDocuments: ArrayList<DocumentListModel> =
        ArrayList()
    /**
     * Latest text from onSearchTextChanged. Only a value longer than two characters is sent as the
     * search parameter. Whether it is empty decides which list onRefresh and onFilterSubmitted
     * clear.
     */
    private var searchQuery: String = ""
    /**
     * -1 means no user id was supplied in extra_user_id. Only then is the filter shown, stored in
     * the view model and sent as a query parameter.
     */
    private var userId: Int = -1

    /**
     * This field and selectedSortId are never reassigned in this class. A missing selection is
     * therefore seeded from the list entry whose id is 0.
     */
    private var selectedFilterId: Int = 0
    private var selectedSortId: Int = 0

    /**
     * Handles DownloadManager completion broadcasts after onOptionSelected registers it, and opens
     * the finished file in an app that handles its type. onDestroy unregisters it.
     */
    private val downloadReceiver = object : BroadcastReceiver() {
        @SuppressLint("Range")
        override fun onReceive(context: Context, intent: Intent) {
            // -1 is the fallback when the broadcast carries no id. Broadcasts for any other
            // download fail the comparison and are ignored.
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)

            if (downloadId == this@PersonalDocumentFragment.downloadId) {
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                val cursor = downloadManager.query(query)

                // An empty cursor leaves the progress dialog showing and opens nothing; any status
                // other than successful dismisses it and opens nothing.
                if (cursor.moveToFirst()) {
                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        progressDialog?.dismiss()

                        val contentResolver = activity?.contentResolver
                        // DownloadManager supplies a content Uri for the file, so the viewer app
                        // reads it through the read grant added below rather than through a file
                        // path.
                        val fileUri: Uri = downloadManager.getUriForDownloadedFile(
                            this@PersonalDocumentFragment.downloadId
                        )
                        val pfd = contentResolver?.openFileDescriptor(fileUri, "r")
                        val fd = pfd?.fileDescriptor
                        pfd?.close()

                        // The MIME type is resolved from the same content Uri and set together
                        // with it, so the system can pick an app for this kind of file.
                        val mimeType = contentResolver?.getType(fileUri)

                        val openIntent = Intent(Intent.ACTION_VIEW).apply {
                            setDataAndType(fileUri, mimeType)
                            // Assigning flags replaces whatever was set before, so the
                            // read-permission grant has to be added after this line, not before
                            // it.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            putExtra(Intent.EXTRA_STREAM, fileUri)
                        }

                        // startActivity throws ActivityNotFoundException when no installed app
                        // handles the type. That case only shows a toast.
                        try {
                            activity?.startActivity(openIntent)
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(
                                    activity,
                                    "No app found to open this file",
                                    Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        progressDialog?.dismiss()
                    }
                }
                // Reached on every path once the id matched, whether or not a row was found.
                cursor.close()
            }
        }
    }

    lateinit var filterBottomDialogFragment: FilterSheetFragment
    lateinit var sortDialogFragment: FilterSheetFragment

    /**
     * The callback is disabled first. Otherwise the activity's onBackPressed would dispatch
     * straight back into handleOnBackPressed instead of reaching the next handler or closing the
     * screen.
     */
    private fun exitOnBackPressed() {
        onBackPressedCallback?.isEnabled = false
        requireActivity().onBackPressed()
    }

    /**
     * Prepares a freshly loaded filter list for the sheet. If primarySort is still null, it is
     * first seeded from the list. Then each entry's flag is set only when its id matches
     * primarySort, so the sheet opens on the current choice. A null or empty list is returned as
     * is.
     */
    private fun applyFilterSelection(list: ArrayList<Sort>?): ArrayList<Sort>? {
        if (!list.isNullOrEmpty()) {
            //setting the previous selected position
            if (viewModel?.primarySort == null) {
                for (sort in list) {
                    if (selectedFilterId == sort.id) {
                        viewModel?.primarySort = sort
                        break
                    }
                }
            }
            //setting the selection in the list
            for (sort in list) {
                sort.isSelected =
                        sort.id == viewModel?.primarySort?.id
            }
        }
        return list
    }

    /**
     * Worked example: searchQuery "inv", action null, userId -1, a primary sort whose value prints
     * as "All", and a secondary sort with id 2 give search=inv, filter=all, sort=2. With "in" the
     * search key is left out. A null sort or filter turns into the text "null", because toString
     * is called on the nullable value.
     */
    private fun buildDocumentQueryParams(): HashMap<String, String> {
        val query = HashMap<String, String>()
        if (!searchQuery.isNullOrEmpty() && searchQuery.length > 2) {
            query["search"] = searchQuery
        }
        if (action != null) {
            query["isSearchRecursive"] = "1"
        }
        if (userId == -1) {
            // Null-safe filter handling
            val filter = viewModel?.primarySort?.value.toString().lowercase()
            query["filter"] = filter
        }
        query["sort"] = viewModel?.secondarySort?.id.toString()

        return query
    }

    /**
     * Same two steps as applyFilterSelection, applied to the sort list and secondarySort: seed the
     * choice if it is missing, then flag only the matching entry.
     */
    private fun applySortSelection(list: ArrayList<Sort>?): ArrayList<Sort>? {
        if (!list.isNullOrEmpty()) {
            if (viewModel?.secondarySort == null) {
                for (sort in list) {
                    if (selectedSortId == sort.id) {
                        viewModel?.secondarySort = sort
                        break
                    }
                }
            }
            for (sort in list) {
                sort.isSelected =
                        sort.id == viewModel?.secondarySort?.id
            }
        }

        return list
    }

    /**
     * Binds the views, applies the starting sort and filter, starts the first load, and wires the
     * adapters and click handlers. It relies on rootView and the argument fields already being set
     * by onViewCreated.
     */
    private fun initViews() {
        dividerBottom = rootView.findViewById(IdRes.dividerBottom)
        dividerTop = rootView.findViewById(IdRes.dividerTop)
        ivFilterDocument = rootView.findViewById(IdRes.ivFilterDocument)
        ivSortDocument = rootView.findViewById(IdRes.ivSortDocument)
        llSelection = rootView.findViewById(IdRes.llSelection)
        mSwipeRefreshLayout = rootView.findViewById(IdRes.mSwipeRefreshLayout)
        rvDocuments = rootView.findViewById(IdRes.rvDocuments)
        rvSearchDocuments = rootView.findViewById(IdRes.rvSearchDocuments)
        shimmerLayout = rootView.findViewById(IdRes.shimmerLayout)
        tvFilterDocument = rootView.findViewById(IdRes.tvFilterDocument)
        tvSortDocument = rootView.findViewById(IdRes.tvSortDocument)

        // The picks from both lists become the view model's starting sort and filter through
        // updateSortAndFilterLabels. That has to happen before buildDocumentQueryParams reads them
        // for the first load below.
        val sortList = LocaleHelper.getDocumentSort(activity)
        val selectedSort = getSelectedSort(sortList)

        val filterList = LocaleHelper.getDocumentFilter(activity)
        val selectedFilter = getSelectedSort(filterList)

        updateSortAndFilterLabels(selectedSort, selectedFilter)

        if (action == null) {
            viewModel?.loadDocuments(
                buildDocumentQueryParams(),
                documentId,
                userId
            )
        }

        // The !! throws NullPointerException when the fragment has no activity at this point.
        contentDocumentAdapter = activity?.let { ContentDocumentAdapter(this, it) }!!
        contentDocumentAdapter.setDocuments(documents)
        val layoutManager = LinearLayoutManager(activity)

        // Set the custom color for the progress indicator (refresh spinner)
        mSwipeRefreshLayout.setColorSchemeColors(getAccentColor())

        // Set the background color of the refresh spinner
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(getRefreshBackgroundColor())

        // Pull-to-refresh is available only in plain browsing mode. With an action set, the
        // spinner is disabled and forced off.
        if (action == null) {
            mSwipeRefreshLayout.setOnRefreshListener(this)
        } else {
            mSwipeRefreshLayout.setEnabled(false)
            mSwipeRefreshLayout.setRefreshing(false)
        }

        rvDocuments.layoutManager = layoutManager
        rvDocuments.adapter = contentDocumentAdapter

        val searchLayoutManager = LinearLayoutManager(activity)
        mSearchContentDocumentAdapter = activity?.let { ContentDocumentAdapter(this, it) }!!
        mSearchContentDocumentAdapter.setDocuments(searchDocuments)
        rvSearchDocuments.layoutManager = searchLayoutManager
        rvSearchDocuments.adapter = mSearchContentDocumentAdapter

        if (userId == -1) {
            tvFilterDocument.visibility = View.VISIBLE
            ivFilterDocument.visibility = View.VISIBLE
        } else {
            tvFilterDocument.visibility = View.GONE
            ivFilterDocument.visibility = View.GONE
        }

        // All four controls route through onClick, which picks the sheet to open by comparing the
        // clicked view.
        tvFilterDocument.setOnClickListener { onClick(it) }
        ivFilterDocument.setOnClickListener { onClick(it) }

        tvSortDocument.setOnClickListener { onClick(it) }
        ivSortDocument.setOnClickListener { onClick(it) }

        // This runs after the userId check, so hideSort wins and hides the filter controls even
        // when userId is -1.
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
     * Compares the given string, parsed as a Uri, with the source URI of every successful download.
     * The cursor is closed by use, even on an early return.
     */
    @SuppressLint("Range")
    private fun isFileDownloaded(fileUrl: String): Boolean {
        // The cast throws when the fragment has no activity. onOptionSelected's catch only logs
        // that.
        val downloadManager =
            activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val localUri = Uri.parse(fileUrl)

        val query = DownloadManager.Query()
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)
        val cursor = downloadManager.query(query)

        cursor.use {
            while (cursor.moveToNext()) {
                val downloadedUri =
                    Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)))
                if (downloadedUri == localUri) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Each observer here is bound to viewLifecycleOwner, so it stops delivering once the view is
     * destroyed and never touches released views.
     */
    private fun observeErrors() {
        viewModel?.errorLiveData?.observe(viewLifecycleOwner, Observer { error ->
            handleLoadError(error)
        })
    }

    /**
     * The spinner is stopped before the error is shown, so a failed pull-to-refresh does not leave
     * it running.
     */
    private fun handleLoadError(error: Throwable) {
        //for stopping the refresh layout loader
        mSwipeRefreshLayout.isRefreshing = false

        showError(error)
    }

    private fun observeLoadingState() {
        viewModel?.loadingStateLiveData?.observe(viewLifecycleOwner, Observer { loadingState ->
            handleLoadingState(loadingState)
        })
    }

    /**
     * Exceptions thrown by the base class's loading UI go to handleException instead of escaping
     * the observer.
     */
    private fun handleLoadingState(loadingState: LoadingState2?) {
        try {
            loadingState?.let { updateLoadingStatus(it) }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    private fun observeDocuments() {
        viewModel?.documentsLiveData?.observe(viewLifecycleOwner, Observer { document ->
            handleDocumentsLoaded(document)
        })
    }

    /**
     * A null or empty result changes nothing: the lists, their visibility and the refresh spinner
     * stay as they were. A non-empty result replaces the target list's contents and hides the
     * other list's view.
     */
    private fun handleDocumentsLoaded(document: ContentDocument) {
        if (document.documentList != null && document.documentList.size > 0) {
            clearError()

            // Stop the refreshing animation
            mSwipeRefreshLayout.isRefreshing = false

            // The view model's search flag, not searchQuery, picks the target. A missing LiveData,
            // or a false or unset value, sends the result to the main listing.
            if (viewModel?.searchFlagLiveData != null && viewModel?.searchFlagLiveData?.value == true) {
                searchDocuments.clear()
                searchDocuments.addAll(document.documentList)
                mSearchContentDocumentAdapter.notifyDataSetChanged()
                rvDocuments.visibility = View.GONE
                rvSearchDocuments.visibility = View.VISIBLE
            } else {
                documents.clear()
                documents.addAll(document.documentList)
                contentDocumentAdapter.notifyDataSetChanged()
                rvDocuments.visibility = View.VISIBLE
                rvSearchDocuments.visibility = View.GONE
            }
        }
    }

    /**
     * The second parameter receives the attachment name, or its id when the name is empty, which
     * is the file name onOptionSelected downloads under. The file is looked up in the public
     * Downloads folder. If it exists, a dialog offers to open it; otherwise a file_not_downloaded
     * toast appears.
     */
    private fun showAlreadyDownloadedDialog(context: Context, fileUrl: String, fileExtension: String) {
        val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Keeps everything after the last '/', the file name; a string with no slash is kept whole.
        val fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1)
        // An attachment named report.pdf resolves to Downloads/report.pdf. An empty name with id
        // 42 resolves to Downloads/42.
        val file = File(downloadDir, fileName)

        if (file.exists()) {
            val dialog = CommonAlertDialog(
                context, object : AlertCallback {
                    override fun onNegativeClick() {}

                    override fun onPositiveClick() {
                        openDownloadedFile(context, file, fileExtension)
                    }
                },
                CommonAlertModel(
                    resources.getString(StringIds.file_already_downloaded),
                    resources.getString(StringIds.file_downloaded_want_to_open),
                    resources.getString(StringIds.open),
                    resources.getString(StringIds.cancel)
                )
            )
            val window = dialog.window
            window!!.setBackgroundDrawable(resources.getDrawable(DrawableRes.rounded_corner_for_dialog))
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
     * The authority is the package name plus ".provider" and must match a FileProvider declared
     * for the app. getUriForFile throws IllegalArgumentException when the file lies outside that
     * provider's configured paths. An extension of ".PDF" becomes "pdf", which maps to
     * application/pdf.
     */
    private fun openDownloadedFile(context: Context, file: File, fileExtension: String) {
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
        val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.removePrefix(".").lowercase()))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No app found to open this file", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only non-null values are applied. The filter label and primarySort change only when userId
     * is -1, so in per-user mode the filter keeps whatever the view model already holds.
     */
    private fun updateSortAndFilterLabels(selectedSort: Sort?, selectedFilter: Sort?) {

        if (selectedSort != null) {
            tvSortDocument.text = selectedSort.title
            viewModel?.secondarySort = selectedSort
        }

        if (userId == -1 && selectedFilter != null) {
            tvFilterDocument.text = selectedFilter.title
            viewModel?.primarySort = selectedFilter
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays up until downloadReceiver dismisses it.
     */
    private fun showDownloadProgress() {
        progressDialog = ProgressDialog(activity).apply {
            setTitle(getString(StringIds.downloading))
        }
        progressDialog?.setMessage("Please wait...")
        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }

    /**
     * LOADING shows the base loader only when the swipe spinner is not already running, so a
     * pull-to-refresh shows a single indicator. Since isLoading here always returns false, only
     * the spinner matters. Any other state is ignored.
     */
    private fun updateLoadingStatus(loadingState: LoadingState2) {
        when (loadingState) {
            LoadingState2.LOADING -> {
                if (!mSwipeRefreshLayout.isRefreshing && !isLoading()) {
                    showLoading()
                }
            }

            LoadingState2.LOADING_COMPLETED -> {
                hideLoading()
            }

            LoadingState2.CIRCULAR_LOADING -> {
                showCircularLoading()
            }

            LoadingState2.CIRCULAR_LOADING_COMPLETED -> {
                hideCircularLoading()
            }

            else -> {

            }
        }
    }

    override fun onApply(
        sort: Sort?, filter: Sort?,
        selectedIds: ArrayList<Int>?,
        recognitionTemplets: List<RecognitionTemplet>?
    ) {
    }

    override fun onLoadMore() {
    }

    /**
     * Shows the options sheet with the item parceled under extra_param_result_key and this
     * fragment set as its callback. A null model does nothing, and failures are only logged.
     */
    override fun showDocumentDetails(type: Int, model: DocumentListModel?) {
        if (model != null) {
            try {
                val bundle = Bundle()
                bundle.putParcelable(
                        "extra_param_result_key",
                        model
                )

                val itemOptionsFragment = DocumentOptionsSheetFragment.newInstance(bundle)
                itemOptionsFragment.setCallback(this)
                itemOptionsFragment.show(
                        requireActivity().supportFragmentManager,
                        DocumentOptionsSheetFragment::class.java.name
                )

            } catch (e: Exception) {
                Utilities.Log(e)
            }
        }
    }

    /**
     * Arguments are read into fields before initViews, because initViews uses userId, action,
     * hideSort and documentId. The observers start afterwards, because their handlers touch views
     * bound in initViews.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view

        try {
            LocaleHelper.setLocale(
                    activity,
                    NewPreferenceHelper.getLanguage(activity)
            )
        } catch (e: Exception) {
            handleException(e)
        }

        // label stays "" when extra_label is missing or empty.
        if (!requireArguments().getString("extra_label").isNullOrEmpty()) {
            label = (requireArguments().getString("extra_label") as String?).toString()
        }
        documentId = requireArguments().getInt("extra_id")
        // Defaults to -1 when the argument is absent, which selects the mode with the filter
        // shown.
        userId = requireArguments().getInt("extra_user_id", -1)

        hideSort = requireArguments().getBoolean("extra_hide_sort", false)

        val altAction = requireArguments().getString("extra_action")
        if (altAction.isNullOrEmpty() == false) {
            // valueOf throws IllegalArgumentException for any text that is not a ListMode name.
            action = UserListActivity.ListMode.valueOf(altAction!!)
        }

        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                exitOnBackPressed()
            }
        }

        // Registered against viewLifecycleOwner, so the callback is removed together with the
        // view.
        this.requireActivity()
            .onBackPressedDispatcher
            .addCallback(viewLifecycleOwner, onBackPressedCallback!!)

        initViews()
        observeLoadingState()
        observeDocuments()
        observeErrors()
    }

    /**
     * Starts a reload, clears the list matching the current query so stale rows vanish until the
     * reply arrives, and shows the shimmer. isLoading always returns false here, so the shimmer
     * starts on every refresh. With an action set, nothing happens at all.
     */
    override fun onRefresh() {
        if (action == null) {
            viewModel!!.loadDocuments(
                buildDocumentQueryParams(),
                documentId,
                userId
            )

            if (searchQuery.isNullOrEmpty()) {
                documents.clear()
                contentDocumentAdapter.notifyDataSetChanged()
            } else {
                searchDocuments.clear()
                mSearchContentDocumentAdapter.notifyDataSetChanged()
            }

            if (!isLoading()) {
                shimmerLayout.showShimmer(true)
                shimmerLayout.visibility = View.VISIBLE
                shimmerLayout.startShimmer()
            }
        }
    }

    override fun getLayoutId(): Int = LayoutIds.fragment_content_specific_document

    override fun getViewModelClass(): Class<DocumentListLegacyViewModel> {
        return DocumentListLegacyViewModel::class.java
    }

    /**
     * The factory receives the application, the activity and this fragment's arguments.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return DocumentListLegacyViewModelFactory(
                requireActivity().application,
                activity,
                getArguments()
        )
    }

    /**
     * Always false. updateLoadingStatus and onRefresh therefore never treat a load as already in
     * progress.
     */
    override fun   isLoading(): Boolean {
       return false
    }



    /**
     * Text of three or more characters triggers a load with the query as typed. For example, "abc"
     * sends search=abc. Shorter text, including empty, ends the loading state, clears and hides
     * the search results, and shows the main list again, or the empty state when that list has no
     * rows.
     */
    fun onSearchTextChanged(searchQuery: String?) {
        if (searchQuery != null) {
            this.searchQuery = searchQuery
            if (!searchQuery.isNullOrEmpty() && this.searchQuery.length > 2) {
                viewModel?.loadDocuments(
                    buildDocumentQueryParams(),
                    documentId,
                    userId
                )
            }
        }
        if (searchQuery.isNullOrEmpty() || searchQuery.length <= 2) {
            this.searchQuery = searchQuery!!
            try {
                updateLoadingStatus(LoadingState2.LOADING_COMPLETED)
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
        } else {
            // The query is trimmed only after the request above was built from the untrimmed text,
            // so later reloads send the trimmed value.
            this.searchQuery = searchQuery.trim()
        }
    }

    /**
     * The base handler runs first. A filter tap opens a sheet with the filter list under
     * extra_document_filters, and a sort tap opens one with the sort list under
     * extra_document_sort. Both sheets use the same tag.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        val bundle = Bundle()

        when (v) {
            tvFilterDocument, ivFilterDocument -> {
                val filterList = LocaleHelper.getDocumentFilter(activity)
                val updatedFilterList = applyFilterSelection(filterList);

                bundle.putParcelableArrayList(
                        "extra_document_filters",
                        updatedFilterList
                )

                sortDialogFragment = FilterSheetFragment.newInstance(bundle)
                sortDialogFragment.setCallback(this)
                sortDialogFragment.show(
                        requireActivity().supportFragmentManager,
                        FilterSheetFragment::class.java.name
                )
            }

            tvSortDocument, ivSortDocument -> {
                val sortList = LocaleHelper.getDocumentSort(activity)
                val updatedSortList = applySortSelection(sortList);

                bundle.putParcelableArrayList(
                        "extra_document_sort",
                        updatedSortList
                )

                filterBottomDialogFragment = FilterSheetFragment.newInstance(bundle)
                filterBottomDialogFragment.setCallback(this)
                filterBottomDialogFragment.show(
                        requireActivity().supportFragmentManager,
                        FilterSheetFragment::class.java.name
                )
            }
        }
    }

    override fun onSheetDismissed() {
    }

    override fun onFilterApplied(
            sort: Sort?,
            filter: Sort?
    ) {
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver was never registered,
     * for example when no download was started. The empty catch absorbs that.
     */
    override fun onDestroy() {
        try {
            activity?.unregisterReceiver(downloadReceiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * The first selected entry, else the first entry. An empty list throws
     * IndexOutOfBoundsException.
     */
    fun getSelectedSort(sortList: ArrayList<Sort>): Sort {
        var selectedSort = sortList[0]
        for (sort in sortList) {
            if (sort.isSelected) {
                selectedSort = sort
                break
            }
        }
        return selectedSort
    }

    /**
     * When position is 5, the LocaleHelper defaults are reapplied. Otherwise the submitted sort
     * and filter are applied. Example: current sort id 2, submitted sort id 3, filter null.
     * secondarySort becomes the id 3 entry, the filter is kept, the visible list is cleared and a
     * reload starts. Submitting unchanged values returns without reloading.
     */
    override fun onFilterSubmitted(
            sort: Sort?,
            filter: Sort?,
            switchChecked: Boolean,
            position: Int
    ) {
        try {
            if (position == 5) {
                val currentSort = viewModel?.secondarySort
                val currentFilter = viewModel?.primarySort

                // With position 5, a current sort id of 0 and a filter id of 1, or null values,
                // count as already reset, and nothing happens. Any other combination relabels and
                // calls onRefresh, which reloads only when no action is set.
                val isSortReset = currentSort == null || currentSort.id == 0
                val isFilterReset = currentFilter == null || currentFilter.id == 1

                if (!isSortReset || !isFilterReset) {
                    val sortList = LocaleHelper.getDocumentSort(activity)
                    val selectedSort = getSelectedSort(sortList)

                    val filterList = LocaleHelper.getDocumentFilter(activity)
                    val selectedFilter = getSelectedSort(filterList)

                    updateSortAndFilterLabels(selectedSort, selectedFilter)
                    onRefresh()
                }
            } else {
                val isSortUnchanged = sort == null || sort.id == viewModel?.secondarySort?.id
                val isFilterUnchanged = filter == null || filter.id == viewModel?.primarySort?.id
                if (isSortUnchanged && isFilterUnchanged) {
                    return
                }

                if (sort != null && sort.id != viewModel?.secondarySort?.id) {
                    viewModel?.secondarySort = sort
                }
                if (filter != null && filter.id != viewModel?.primarySort?.id) {
                    viewModel?.primarySort = filter
                }

                updateSortAndFilterLabels(viewModel?.secondarySort, viewModel?.primarySort)

                if (searchQuery.isNullOrEmpty()) {
                    documents.clear()
                    contentDocumentAdapter.notifyDataSetChanged()
                } else {
                    searchDocuments.clear()
                    mSearchContentDocumentAdapter.notifyDataSetChanged()
                }

                viewModel?.loadDocuments(
                        buildDocumentQueryParams(),
                        documentId,
                        userId
                )
            }
        } catch (e: Exception) {
            Utilities.Log(e)
        }
    }

    /**
     * optionType 1 downloads the first attachment, or offers to open it if it was already
     * downloaded. Any other value opens it for viewing. Exceptions in either branch are only
     * logged.
     */
    override fun onOptionSelected(
            optionType: Int,
            model: DocumentListModel?
    ) {
        if (optionType == 1) {
            try {
                if (model?.attachments != null && model?.attachments!!.size > 0) {
                    val attachment = model?.attachments!![0]
                    val link = Utilities.getFileUrl(attachment.url)
                    val uri = attachment.url
                    val fileExtension = Utilities.getFileExtension(
                            Utilities.getFileUrlOnWebActivity(link)
                    )

                    // The raw attachment url is both the value isFileDownloaded compares and the
                    // source handed to the download request. A repeat tap after a finished
                    // download therefore takes the dialog path.
                    if (isFileDownloaded(uri!!)) {
                        activity?.let {
                            showAlreadyDownloadedDialog(
                                    it,
                                    if (attachment.name.isNullOrEmpty()) "" + attachment.id else attachment.name,
                                    fileExtension!!
                            )
                        }
                    } else {
                        // The file is saved in the public Downloads folder under the attachment
                        // name, or its id when the name is empty. showAlreadyDownloadedDialog
                        // later looks it up there.
                        val request = DownloadManager.Request(Uri.parse(uri))
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        request.setDestinationInExternalPublicDir(
                                Environment.DIRECTORY_DOWNLOADS,
                                if (attachment.name.isNullOrEmpty()) "" + attachment.id else attachment.name
                        )
                        downloadManager =
                            activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

                        // The enqueue runs on the IO dispatcher. The progress dialog and receiver
                        // registration below run right away on the calling thread, without waiting
                        // for it.
                        GlobalScope.launch(Dispatchers.IO) {
                            downloadId = downloadManager.enqueue(request)
                        }
                        // Show progress dialog
                        showDownloadProgress()

                        // Register receiver to handle download completion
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
                // get(0) on an empty attachment list throws, and the catch below only logs it.
                val attachment = model?.attachments?.get(0)

                var urlToShow: String? = Utilities.getFileUrl(attachment?.url)
                val fileName: String? = attachment?.name

                if (urlToShow != null && urlToShow.isNotEmpty()) {
                    if (!urlToShow.startsWith("http://") && !urlToShow.startsWith("https://")) {
                        urlToShow = "http://$urlToShow"
                    }

                    Utilities.e("Url", urlToShow)

                    // Utilities.checkToShowPdfViewer decides between the PDF viewer, which gets an
                    // extracted attachment URL, and the web view, which gets the URL as built
                    // above.
                    if (Utilities.checkToShowPdfViewer(urlToShow)) {
                        PDFViewPagerActivity.startWithoutTitle(
                            activity,
                            Utilities.extractUrlForAttachment(
                                attachment?.name,
                                urlToShow
                            ),
                            fileName, true, false
                        )
                    } else {
                        AppHelper.openWebView(
                                activity,
                                urlToShow, fileName.orEmpty(),
                                true, false
                        )
                    }
                } else {
                    Toast.makeText(
                            activity,
                            activity?.getString(StringIds.url_not_found), Toast.LENGTH_SHORT
                    ).show()
                }

            } catch (e: Exception) {
                Utilities.Log(e)
            }
        }
    }

    override fun refreshDocuments() {
    }

    override fun onPageSelected(position: Int) {
    }

    /**
     * Opens the child folder with a longer breadcrumb, its own id and the same hideSort. No user
     * id or action is passed on, so the child starts in plain browsing mode.
     */
    override fun onItemClick(position: Int, model: DocumentListModel?) {
        if (model != null) {
            val id: Int = model.id
            val bundle = Bundle()
            bundle.putString("extra_label", label + "/" + model.name)
            bundle.putInt("extra_id", id)
            bundle.putBoolean("extra_hide_sort", hideSort)

            val contentDocumentFragment =
                ContentDocumentFragment.newInstance(bundle)
            screenOpener.openScreen(contentDocumentFragment, ArrayList())
        }
    }


    /**
     * The bundle must not be null, because onViewCreated reads it through requireArguments.
     */
    companion object Factory {
        fun newInstance(bundle: Bundle?) = PersonalDocumentFragment().apply {
            arguments = bundle
        }
    }
}
