/*
 * Shows a chat room's documents as a paged, time-grouped list with pull-to-refresh and a sticky
 * date header. onCreateView binds the views, attaches the observers and requests page 0. Each
 * non-empty page the view model emits is kept, and the whole set is regrouped into mediaItemList,
 * the list the adapter reads. Scrolling asks for the next page while the view model reports more
 * data, and it also toggles swipe refresh and updates the header. Tapping a zip may first request
 * storage permission, whose callback opens the stored URL; other files open straight away.
 */
package chat.media

import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseFragment2
import app.base.EndlessScrollListener
import app.helpers.IdRes
import app.helpers.LayoutIds
import app.viewmodel.FirstViewModelFactory
import app.models.MediaViewModel
import com.cybenex.hechat.new_models.ChatMediaData
import com.cybenex.hechat.new_models.ChatMediaDataWithTime
import com.cybenex.hechat.new_models.MediaAttachment
import com.cybenex.hechat.views.DocViewForChat
import com.cybenex.util.Utilities
import permissions.PermissionHelper
import app.adapters.MediaAdapter
import listeners.DocumentInteractionListener
import app.utils.MediaGrouper

class DocumentListFragment : BaseFragment2<MediaViewModel>(),
  DocumentInteractionListener {

  private lateinit var recyclerView: RecyclerView
  private lateinit var mProgressBar: ProgressBar
  private lateinit var tvStickyHeader: TextView
  private lateinit var adapter: MediaAdapter
  /**
   * Set in onCreate from the arguments; if the key is absent, toString on the null result yields
   * the text "null".
   */
  private var chatRoomId = ""
  /**
   * The last tapped URL with its query string removed, kept so the permission callback can open it
   * after the user answers.
   */
  private var selectedDocumentUrl = ""

  /**
   * One inner list per time group. The adapter receives this same instance, so it is only cleared
   * and refilled, never reassigned after bindViews.
   */
  private lateinit var mediaItemList: MutableList<List<ChatMediaDataWithTime>>
  /**
   * Raw pages in arrival order; flattening them is the input for regrouping.
   */
  private lateinit var globalMediaItemList: MutableList<List<ChatMediaData>>

  /**
   * Index of the last requested page. Page 0 means a fresh load, which also decides whether errors
   * are shown.
   */
  private var currentPage = 0
  private val pageSize = 30
  private val mediaType = "document"

  private var swipeRefreshLayout: SwipeRefreshLayout? = null
  override fun updateTheme() {
    try {
      swipeRefreshLayout?.apply {
        setColorSchemeColors(getAccentColor())
        setProgressBackgroundColorSchemeColor(getThemeBackgroundColor())
      }
    } catch (e: Exception) {
      handleException(e)
    }
  }

  override fun getLayoutId(): Int {
    return LayoutIds.fragment_doc_layout
  }

  override fun getViewModelClass(): Class<MediaViewModel> {
    return MediaViewModel::class.java
  }

  override fun getViewModelFactory(): ViewModelProvider.Factory {
    return FirstViewModelFactory(requireActivity().application, requireArguments())
  }

  fun bindViews() {
    // Created before setupRecyclerView, because the adapter is built around mediaItemList.
    mediaItemList = ArrayList()
    globalMediaItemList = ArrayList()
    recyclerView = rootView.findViewById(IdRes.recycler_view)
    mProgressBar = rootView.findViewById(IdRes.pbLoader)
    tvStickyHeader = rootView.findViewById(IdRes.tvStickyHeader)
    mProgressBar.indeterminateTintList = ColorStateList.valueOf(getThemeBackgroundColor())
    swipeRefreshLayout =
      rootView.findViewById(IdRes.mSwipeRefreshLayout)
    swipeRefreshLayout?.apply {
      setDistanceToTriggerSync(200)
      setColorSchemeColors(getAccentColor())
      setProgressBackgroundColorSchemeColor(getThemeBackgroundColor())
      setOnRefreshListener { onRefresh() }
    }
    // The adapter must exist before the observers run, since observeMediaItems calls
    // notifyDataSetChanged on it.
    setupRecyclerView()
    observeMediaItems()
    observeErrors()
  }

  fun canLoadMore(): Boolean {
    // This is true once at least one load-more page has been requested. Pull-to-refresh is
    // re-enabled at the top regardless of it.
    return currentPage >= 1
  }

  fun observeErrors() {
    viewModel.errorLiveData.observe(viewLifecycleOwner) { error ->
      if (currentPage == 0) {
        mProgressBar.visibility = View.GONE
        showError(error)
      }
    }
  }

  override fun onReload() {
    try {
      if (activity != null && requireActivity().application != null) {
        // Same steps as onRefresh: go back to page 0 and drop the kept pages, so the next emission
        // rebuilds the list from scratch.
        currentPage = 0
        viewModel.loadMedia(chatRoomId, mediaType, 0, pageSize)
        globalMediaItemList.clear()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  fun observeMediaItems() {
    viewModel.mediaLiveData.observe(viewLifecycleOwner) { mediaView ->
      if (!mediaView.isNullOrEmpty()) {
        // Each non-empty emission is kept as one page. The grouped list is rebuilt from all pages
        // flattened, so a time group can span a page boundary. Outside a pull-to-refresh, null or
        // empty emissions are ignored and leave the loader visible.
        globalMediaItemList.add(mediaView)
        mediaItemList.clear()
        swipeRefreshLayout?.let {
          if (it.isRefreshing) {
            it.setRefreshing(false)
          }
        }
        // Example: two pages of 30 and 12 items are flattened to 42 and grouped again as a whole,
        // so the earlier groups can change when a later page arrives.
        mediaItemList.addAll(
          MediaGrouper().groupMediaByTime(
            globalMediaItemList.flatten(), mediaType
          )
        )
        adapter.notifyDataSetChanged()
        mProgressBar.visibility = View.GONE
        notifyContentsLoaded()
      } else if (swipeRefreshLayout?.isRefreshing == true) {
        swipeRefreshLayout?.setRefreshing(false)
        mediaItemList.clear()
        adapter.notifyDataSetChanged()
      }
    }
  }

  private fun onRefresh() {
    try {
      if (activity != null && requireActivity().application != null) {
        currentPage = 0
        viewModel.loadMedia(chatRoomId, mediaType, 0, pageSize)
        globalMediaItemList.clear()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  private fun setupRecyclerView() {
    val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    recyclerView.layoutManager = layoutManager
    adapter = MediaAdapter(requireContext(), mediaType, mediaItemList, null, this)
    recyclerView.adapter = adapter

    recyclerView.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val firstVisibleItemPosition =
          layoutManager.findFirstVisibleItemPosition()
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) return
        // Uses the adapter position as an index into mediaItemList, which assumes one adapter row
        // per time group.
        val data = mediaItemList[firstVisibleItemPosition]
        // Update the sticky header once the group's own header has scrolled out of view
        if (tvStickyHeader.text != data[0].time) {
          val child =
            layoutManager.findViewByPosition(firstVisibleItemPosition) as LinearLayout
          val mGroupHeaderTV = child.getChildAt(0) as TextView
          val bounds = Rect()
          child.getHitRect(bounds)
          // getLocalVisibleRect returns false once the group's own header TextView is fully out of
          // view, and only then does the sticky header take that group's time.
          if (!mGroupHeaderTV.getLocalVisibleRect(bounds)) tvStickyHeader.text =
            data[0].time
        }
      }

      override fun hasMore(): Boolean {
        return viewModel.hasMoreData()
      }

      override fun onLoadMore() {
        if (hasMore()) {
          // The pre-increment makes the first load-more request page 1, and from then on
          // canLoadMore returns true.
          viewModel.loadMedia(chatRoomId, mediaType, ++currentPage, pageSize)
        }
      }

      override fun onLeftTop() {
        swipeRefreshLayout?.let {
          // An active refresh is left alone, so a spinner that is already running is not cancelled
          // by scrolling away from the top.
          if (!it.isRefreshing) {
            it.isEnabled = false
            it.setRefreshing(false)
            it.isActivated = false
          }
        }
      }

      override fun onReachedTop() {
        swipeRefreshLayout?.let {
          // Leaving the top disables swipe refresh, so it has to be enabled again here before
          // pull-to-refresh can work.
          it.isEnabled = true
          it.isActivated = true
        }
      }

      override fun onScrollDragging() {}

      override fun onScrollIdle() {}
    })
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    chatRoomId = arguments?.getString("extra_chat_room_id").toString()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    try {
      bindViews()
      currentPage = 0
      // The first page is requested only after bindViews, so the observers are in place for the
      // result.
      viewModel.loadMedia(chatRoomId, mediaType, currentPage, pageSize)
    } catch (e: Exception) {
      handleException(e)
    }
    return rootView
  }

  fun newInstance(bundle: Bundle): DocumentListFragment {
    val fragment = DocumentListFragment()
    fragment.arguments = bundle
    return fragment
  }

  override fun onDocumentPermissionGranted(requestCode: Int) {
    try {
      // These request codes match the ones passed to askPermissions in onDocumentClicked: 10 on
      // Android 11 and later, 1 before. Any other code does nothing.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        if (requestCode == 10) {
          if (!TextUtils.isEmpty(selectedDocumentUrl)) {
            DocViewForChat(context).openDocument(selectedDocumentUrl)
          }
        }
      } else {
        if (requestCode == 1) {
          if (!TextUtils.isEmpty(selectedDocumentUrl))
            DocViewForChat(context).openDocument(selectedDocumentUrl)
        }
      }
    } catch (e: Exception) {
      Utilities.Log(e)
    }
  }

  override fun onDocumentClicked(
    documentUrl: String,
    fileExtension: String,
    mediaAttachment: MediaAttachment,
    view: View
  ) {
    // The raw URL is kept here, and non-zip files are opened with it below, query string included.
    selectedDocumentUrl = documentUrl
    // Strip the query string
    if (documentUrl.contains("?")) {
      // Example: "a/b.zip?x=1" becomes "a/b.zip", so the extension check sees "zip".
      selectedDocumentUrl = selectedDocumentUrl.substring(
        0,
        selectedDocumentUrl.indexOf('?')
      )
    }
    val extension = Utilities.getFileExtension(selectedDocumentUrl)
    if (extension.equals("zip", true)) {
      // Zip file
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // Android 11+
        when {
          // From R up to but not including S_V2, the file opens only after the scoped storage
          // permission callback. From S_V2 on, it opens at once with no request.
          Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2 -> {
            askPermissions(
              PermissionHelper.scopedStoragePermissions,
              10
            )
          }
          else -> {
            if (!TextUtils.isEmpty(selectedDocumentUrl)) {
              DocViewForChat(context).openDocument(selectedDocumentUrl)
            }
          }
        }
      } else {
        // Before Android 11
        askPermissions(
          PermissionHelper.STORAGE_PERMISSIONS, 1
        )
      }
    } else {
      // Non-Zip file
      Utilities.OpenAttachedDocument(
        context,
        0,
        mediaAttachment.name,
        documentUrl,
        mediaAttachment.type,
        false,
        true,
        true,
        true,
        view
      )
    }
  }
}
