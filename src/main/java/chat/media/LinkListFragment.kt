/*
 * Shows a chat room's link media as a vertical list grouped under time headers, loading it from
 * the view model in pages of 30. onCreate reads the room id, and onCreateView builds the views,
 * attaches the scroll listener and LiveData observers, then requests page 0. Each non-empty result
 * is appended to globalMediaItemList, and mediaItemList, which the adapter displays, is rebuilt by
 * grouping all stored pages together. Scrolling near the end asks for the next page while the view
 * model reports more data. Pull-to-refresh or onResetMedia clears the stored pages and restarts
 * from page 0.
 */
package chat.media

import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Bundle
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
import app.viewmodel.SecondViewModelFactory
import app.adapters.MediaAdapter
import app.listeners.ChatMediaListener
import app.utils.MediaGrouper
import app.models.MediaViewModel
import com.cybenex.hechat.new_models.ChatMediaData
import com.cybenex.hechat.new_models.ChatMediaDataWithTime

/**
 * A [BaseFragment2] subclass that lists the link media of a chat room, page by page.
 */
class LinkListFragment : BaseFragment2<MediaViewModel>(), ChatMediaListener {


    /**
     * Room id sent with every loadMedia call; set once in onCreate from the fragment arguments.
     */
    private var chatRoomId: String = ""
    lateinit var recyclerView: RecyclerView
    private lateinit var adapter: MediaAdapter
    /**
     * Groups shown by the adapter; each inner list is one group, and its first item's time is the
     * header text. It is refilled in place with clear and addAll, then the adapter is notified.
     */
    private lateinit var mediaItemList: MutableList<List<ChatMediaDataWithTime>>
    /**
     * One entry per non-empty page received, in arrival order; flattened and regrouped whenever a
     * new page arrives.
     */
    private lateinit var globalMediaItemList: MutableList<List<ChatMediaData>>
    private lateinit var mProgressBar: ProgressBar
    /**
     * Index of the last page requested. Scrolling increments it, and refresh or reset sets it back
     * to 0. The error observer also reads it.
     */
    private var page = 0
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private lateinit var tvStickyHeader: TextView
    private val pageSize = 30
    private val mediaType = "link"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kotlin's toString on a null receiver returns the text "null", so missing arguments or a
        // missing key give that string, not an empty id.
        chatRoomId = arguments?.getString("extra_chat_room_id").toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        try {

            initViews()
            // initViews recreates both lists, so paging restarts at 0 whenever the view is
            // rebuilt.
            page = 0
            viewModel.loadMedia(chatRoomId, mediaType, page, pageSize)

        } catch (e: Exception) {
            handleException(e)
        }
        return rootView
    }

    /**
     * Member function, so it needs an existing instance; it returns a separate new fragment
     * carrying the bundle, not this one.
     */
    fun newInstance(bundle: Bundle): LinkListFragment {
        return LinkListFragment().also { `fragment` ->
            `fragment`.arguments = bundle
        }
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        adapter = MediaAdapter(requireContext(), mediaType, mediaItemList, this, null)
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore() {
                // Asks the view model, not this fragment's own hasMoreData. The page is
                // incremented before the request, so after page 0 the next call loads page 1.
                if (hasMore()) {
                    page++
                    viewModel.loadMedia(chatRoomId, mediaType, page, pageSize)
                }
            }

            override fun onScrollIdle() {
                // Do nothing
            }

            override fun onScrollDragging() {
                // Do nothing
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Adapter positions index mediaItemList directly, one row per group; an empty list
                // gives NO_POSITION and the header is left unchanged.
                val firstVisiblePos = layoutManager.findFirstVisibleItemPosition()
                if (firstVisiblePos == RecyclerView.NO_POSITION) return
                val currentGroup = mediaItemList[firstVisiblePos]
                // Reads the first item, so every group must be non-empty.
                val headerText = currentGroup[0].time

                // Swaps the header only once the top row's own title is completely off screen.
                // getHitRect fills rect with the row's bounds, then getLocalVisibleRect overwrites
                // it with the title's visible part and returns false when none of it is visible.
                // Each row is expected to be a LinearLayout with the title TextView as its first
                // child.
                if (tvStickyHeader.text != headerText) {
                    val firstView = layoutManager.findViewByPosition(firstVisiblePos) as LinearLayout
                    val titleView = firstView.getChildAt(0) as TextView
                    val rect = Rect()
                    firstView.getHitRect(rect)
                    if (titleView.getLocalVisibleRect(rect).not()) {
                        tvStickyHeader.text = headerText
                    }
                }
            }

            // Pull-to-refresh is enabled only when the list is at its top.
            override fun onReachedTop() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout!!.isEnabled = true
                    swipeRefreshLayout!!.isActivated = true
                }
            }

            override fun onLeftTop() {
                // A refresh already running is left alone, so leaving the top does not cut off its
                // spinner.
                if (swipeRefreshLayout != null && swipeRefreshLayout!!.isRefreshing.not()) {
                    swipeRefreshLayout!!.isEnabled = false
                    swipeRefreshLayout!!.isRefreshing = false
                    swipeRefreshLayout!!.isActivated = false
                }
            }

            override fun hasMore(): Boolean {
                return viewModel.hasMoreData()
            }
        })
    }

    fun initViews() {
        mediaItemList = ArrayList()
        globalMediaItemList = ArrayList()
        recyclerView = rootView.findViewById(IdRes.recycler_view)
        mProgressBar = rootView.findViewById(IdRes.pbLoader)
        tvStickyHeader = rootView.findViewById(IdRes.tvStickyHeader)
        mProgressBar.indeterminateTintList = ColorStateList.valueOf(this.getThemeBackgroundColor())
        swipeRefreshLayout = rootView.findViewById(IdRes.mSwipeRefreshLayout)
        if (swipeRefreshLayout != null) {
            // SwipeRefreshLayout takes this distance in pixels.
            swipeRefreshLayout!!.setDistanceToTriggerSync(200)
            swipeRefreshLayout!!.setColorSchemeColors(this.getAccentColor())
            swipeRefreshLayout!!.setProgressBackgroundColorSchemeColor(
                this.getThemeBackgroundColor()
            )
            swipeRefreshLayout!!.setOnRefreshListener {
                try {
                    if (this.activity != null) {
                        if (this.requireActivity().application != null) {
                            // Stored pages are dropped so the next result starts a new list; the
                            // displayed groups stay until that result arrives in observeMediaList.
                            viewModel.loadMedia(chatRoomId, mediaType, 0, pageSize)
                            globalMediaItemList.clear()
                            page = 0
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Order matters: the adapter needs mediaItemList created above, and the observers call the
        // adapter, so it must exist first.
        setupRecyclerView()
        observeMediaList()
        observeErrors()
    }

    override fun updateTheme() {
        try {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout!!.setColorSchemeColors(
                    this.getAccentColor()
                )
                swipeRefreshLayout!!.setProgressBackgroundColorSchemeColor(
                    this.getThemeBackgroundColor()
                )
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    private fun observeMediaList() {
        viewModel.mediaLiveData.observe(
            viewLifecycleOwner
        ) { mediaList ->
            if (!mediaList.isNullOrEmpty()) {
                // Every non-empty page is kept here, and the whole list is regrouped from all
                // pages flattened together. A group split across a page boundary therefore merges
                // into one header. Outside a pull-to-refresh, null or empty results are ignored,
                // so the loader stays visible.
                globalMediaItemList.add(mediaList)
                // Grouping covers all stored pages, so the old groups are removed first to avoid
                // duplicating them.
                mediaItemList.clear()
                if (swipeRefreshLayout != null && swipeRefreshLayout!!.isRefreshing
                ) swipeRefreshLayout!!.isRefreshing = false
                mediaItemList.addAll(
                    MediaGrouper().group(
                        globalMediaItemList.flatten(),
                        mediaType
                    )
                )
                adapter.notifyDataSetChanged()
                // Hides the loader and reports loaded content only after a non-empty page.
                mProgressBar.setVisibility(View.GONE)
                notifyContentsLoaded()
            } else if (swipeRefreshLayout != null && swipeRefreshLayout!!.isRefreshing) {
                swipeRefreshLayout!!.isRefreshing = false
                mediaItemList.clear()
                adapter.notifyDataSetChanged()
            }
        }
    }

    fun observeErrors() {
        viewModel.errorLiveData.observe(
            viewLifecycleOwner
        ) { error: Throwable? ->
            if (page == 0) {
                mProgressBar.setVisibility(
                    View.GONE
                )
                showError(
                    error
                )
            }
        }
    }


    /**
     * This is true once at least one page past the first has been requested. Pull-to-refresh is
     * turned on at the top regardless of it.
     */
    fun hasMoreData(): Boolean {
        return page >= 1
    }
    /**
     * Same reload steps as the refresh listener, but reached through ChatMediaListener, and it
     * does not change the spinner.
     */
    override fun onResetMedia() {
        try {
            if (this.activity != null) {
                if (this.requireActivity().application != null) {
                    viewModel.loadMedia(chatRoomId, mediaType, 0, pageSize)
                    globalMediaItemList.clear()
                    page = 0
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getLayoutId(): Int
        = LayoutIds.fragment_link_layout
    override fun getViewModelClass(): Class<MediaViewModel>
        = MediaViewModel::class.java

    /**
     * requireArguments throws if the fragment was created without arguments.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return SecondViewModelFactory(
            this.requireActivity().application, this.requireArguments()
        )
    }

    /**
     * Item clicks are ignored in this list.
     */
    override fun onMediaClick(
        position: Int,
        view: View?,
        type: String,
        groupIndex: Int,
        itemIndex: Int
    ) {
        //not needed here
    }

    override fun onPageScrolled(position: Int) {
        //not needed here
    }
}
