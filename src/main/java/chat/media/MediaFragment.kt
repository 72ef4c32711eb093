/*
 * Shows a chat room's media as a vertical list of time groups, loaded 30 items per page through
 * MediaViewModel. Each page the view model delivers is kept in globalMediaItemList, and the whole
 * set is regrouped by MediaGrouper into mediaItemList. mediaItemList is the same list object the
 * MediaAdapter reads, so it is cleared and refilled in place. Scrolling near the end requests the
 * next page, while pull-to-refresh or onResetMedia drops the kept pages and reloads page 0. A
 * click flattens all groups into MediaData and opens the drag-to-dismiss viewer at the clicked
 * item.
 */
package chat.media

import app.base.BaseFragment2
import app.base.EndlessScrollListener
import app.helpers.IdRes
import app.helpers.LayoutIds
import app.viewmodel.ThirdViewModelFactory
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
import app.models.MediaViewModel
import com.cybenex.dragtodismiss.DragToDismissWithDetailActivity
import com.cybenex.dragtodismiss.MediaData
import com.cybenex.hechat.new_models.ChatMediaData
import com.cybenex.hechat.new_models.ChatMediaDataWithTime
import app.adapters.MediaAdapter
import app.listeners.ChatMediaListener
import app.utils.MediaGrouper

class MediaFragment :BaseFragment2<MediaViewModel>(), ChatMediaListener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: MediaAdapter
    /**
     * Groups shown by the adapter; the scroll listener reads an adapter position as an index into
     * this list.
     */
    private lateinit var mediaItemList: MutableList<List<ChatMediaDataWithTime>>
    /**
     * One entry per delivered non-empty page, in arrival order; the display is rebuilt from all of
     * them together.
     */
    private lateinit var globalMediaItemList: MutableList<List<ChatMediaData>>
    private lateinit var progressBar: ProgressBar
    /**
     * Index of the last requested page; 0 means only the first page has been asked for.
     */
    private var page  = 0
    private val pageSize = 30
    private val mediaType = "media"
    private var chatRoomId = ""
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private lateinit var stickyHeaderView: TextView
    companion object {
        private const val EXTRA_CHAT_ROOM_ID = "extra_chat_room_id"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kotlin's toString on a null value gives the text "null", so a missing argument leaves
        // that text as the room id rather than null.
        chatRoomId = arguments?.getString(EXTRA_CHAT_ROOM_ID).toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // Views and observers are set up before the first request so that the page it delivers is
        // observed; any failure goes to handleException.
        try {
            initViews()
            page = 0
            viewModel.loadMedia(chatRoomId, mediaType, page, pageSize)
        } catch (ex: Exception) {
            handleException(ex)
        }

        return rootView
    }

    override fun getLayoutId(): Int {
        return LayoutIds.fragment_media_layout
    }

    override fun getViewModelClass(): Class<MediaViewModel> {
        return MediaViewModel::class.java
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        // requireArguments throws when the fragment has no argument bundle.
        return ThirdViewModelFactory(requireActivity().application, requireArguments())
    }

    override fun updateTheme() {
        try {

            swipeRefreshLayout?.apply {
                // colors
                setColorSchemeColors(*(getRefreshColors()))
                setProgressBackgroundColorSchemeColor(
                    getRefreshBackgroundColor()
                )

            }
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    /**
     * True once onLoadMore has requested at least page 1.
     */
    fun hasPages(): Boolean {
        return page >= 1;
    }

    /**
     * Builds a fresh fragment carrying the bundle; its extra_chat_room_id entry becomes chatRoomId
     * in onCreate.
     */
    fun newInstance(bundle: Bundle): MediaFragment {
        val fragment = MediaFragment()
        fragment.arguments = bundle
        return fragment
    }


    fun initViews() {
        // New empty lists are created before setupRecyclerView hands mediaItemList to the adapter;
        // assigning a different list later would leave the adapter reading the old one.
        mediaItemList = mutableListOf()
        globalMediaItemList = mutableListOf()
        recyclerView = rootView.findViewById(IdRes.recycler_view)
        progressBar = rootView.findViewById(IdRes.pbLoader)
        stickyHeaderView = rootView.findViewById(IdRes.tvStickyHeader)

        progressBar.indeterminateTintList = ColorStateList.valueOf(getRefreshBackgroundColor())

        swipeRefreshLayout = rootView.findViewById(IdRes.mSwipeRefreshLayout)

        swipeRefreshLayout?.apply {
            // The pull must travel 200 pixels before a refresh starts.
            setDistanceToTriggerSync(200)
            setColorSchemeColors(*(getRefreshColors()))
            setProgressBackgroundColorSchemeColor(
                getRefreshBackgroundColor()
            )
            setOnRefreshListener {
                refreshMedia()
            }
        }

        setupRecyclerView()
        observeMedia()
        observeErrors()
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        adapter = MediaAdapter(requireContext(), mediaType,mediaItemList, this,null)
        recyclerView.adapter = adapter
        // This listener drives both paging and the sticky header.
        recyclerView.addOnScrollListener(MediaScrollListener(layoutManager))
    }

    private fun observeMedia() {
        viewModel.mediaLiveData.observe(viewLifecycleOwner) { mediaList ->
            if (!mediaList.isNullOrEmpty()) {
                // Each non-empty page is appended here. Outside a pull-to-refresh, an empty or
                // null result changes nothing, including the loader.
                globalMediaItemList.add(mediaList)
                mediaItemList.clear()

                swipeRefreshLayout?.apply{
                    if(isRefreshing){
                        isRefreshing = false
                    }
                }

                // Regroups every item seen so far: after pages 0 and 1 with 30 items each, 60
                // items are flattened and grouped, and the adapter is then redrawn in full.
                mediaItemList.addAll(MediaGrouper().group(globalMediaItemList.flatten(),mediaType))

                adapter.notifyDataSetChanged()
                progressBar.visibility = View.GONE
                notifyContentsLoaded()
            } else if (swipeRefreshLayout?.isRefreshing == true) {
                // A refresh that returns nothing empties the display and stops the spinner;
                // refreshMedia has already cleared the kept pages.
                swipeRefreshLayout?.isRefreshing = false
                mediaItemList.clear()
                adapter.notifyDataSetChanged()
            }

        }

    }

    fun observeErrors(){
        // Errors are shown only while page is 0, so a failure on a later page leaves the current
        // list and loader state unchanged.
        viewModel.errorLiveData.observe(viewLifecycleOwner){ error ->
            if(page == 0){
                progressBar.visibility = View.GONE
                showError(error)
            }
        }
    }

    private fun refreshMedia() {

        try {
            if (activity != null && requireActivity().application != null) {
                // Paging restarts at 0, and the kept pages are cleared so the next non-empty page
                // starts the list anew instead of extending it.
                page = 0
                viewModel.loadMedia(chatRoomId, mediaType, 0, pageSize)
                globalMediaItemList.clear()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    inner class MediaScrollListener(private val layoutManager: LinearLayoutManager) :
        EndlessScrollListener(layoutManager) {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            // NO_POSITION is returned when no item is laid out, for example while the list is
            // empty.
            if (firstVisibleItemPosition == RecyclerView.NO_POSITION) return

            // headerInfo[0] requires each group to hold at least one item.
            val headerInfo = mediaItemList[firstVisibleItemPosition]
            // Show the group's time in the sticky header once the group's own header has scrolled out of view
            if (stickyHeaderView.getText() != headerInfo[0].getTime()) {
                // The item view is cast to a LinearLayout whose first child is the group's header
                // TextView; getLocalVisibleRect returns false once that header is wholly out of
                // view.
                val firstVisibleItem = layoutManager.findViewByPosition(firstVisibleItemPosition)
                val linearLayout = (firstVisibleItem as LinearLayout)
                val firstVisibleItemView = linearLayout.getChildAt(0) as TextView
                val firstVisibleItemRect = Rect()
                linearLayout.getHitRect(firstVisibleItemRect)
                val isVisible = firstVisibleItemView.getLocalVisibleRect(firstVisibleItemRect)
                if (!isVisible) {
                    stickyHeaderView.setText(headerInfo[0].getTime())
                }
            }

        }

        override fun onLoadMore() {
            // Requests stop once the view model reports no more data; otherwise pages 1, 2 and so
            // on follow, each with pageSize 30.
            if(!hasMore()) return;
            page += 1;
            viewModel.loadMedia(chatRoomId, mediaType, page, pageSize)
        }

        override fun hasMore(): Boolean {
            return viewModel.hasMoreData();
        }

        override fun onScrollDragging() {

        }

        override fun onScrollIdle() {

        }

        /**
         * Leaving the top disables pull-to-refresh so scrolling up inside the list cannot start
         * one; a refresh already running is left alone.
         */
        override fun onLeftTop() {

            swipeRefreshLayout?.apply{
                if (!isRefreshing) {
                    isEnabled = false
                    isRefreshing = false
                    isActivated = false
                }
            }
        }

        override fun onReachedTop() {
            swipeRefreshLayout?.apply{
                // Refresh is turned back on whenever the top is reached.
                isEnabled = true
                isActivated = true
            }
        }


    }

    override fun onPageScrolled(position: Int) {
    }

    /**
     * Flattens every group in display order into MediaData and counts the items before the clicked
     * one. For groups [[a,b],[c,d,e]] and a click at mediaPosition 1, itemPosition 1 (item d), a,
     * b and c are counted, so searchPosition is 3.
     */
    override fun onMediaClick(mediaPosition: Int, sharedElement: View?, type: String, position: Int, itemPosition: Int) {


        val mediaList = ArrayList<MediaData>()
        var selectedText = ""
        var searchPosition = 0
        var range = false

        if(mediaItemList.isNotEmpty()){
            for(i in 0 until mediaItemList.size){
                if(mediaItemList[i].isNotEmpty()){
                    for(j in 0 until mediaItemList[i].size){
                        val mediaData = MediaData()
                        mediaData.setId(mediaItemList[i][j].getChatMediaData().getId())
                        mediaData.setUrl(mediaItemList[i][j].getChatMediaData().getMedia().getUrl())
                        mediaData.setDetail(mediaItemList[i][j].getChatMediaData().getDetail())
                        mediaData.setThumbnail(mediaItemList[i][j].getChatMediaData().getMedia().getThumbnail())

                        // Video items reuse the media url as the video url.
                        if(mediaItemList[i][j].getChatMediaData().getMedia().getType().equals("video")){
                            mediaData.setVideo(true)
                            mediaData.setVideoUrl(mediaItemList[i][j].getChatMediaData().getMedia().getUrl())
                        }
                        if(mediaItemList[i][j].getChatMediaData().getMedia().getType().equals("giphy")){
                            mediaData.setGiphy(true)
                            mediaData.setGiphyId(mediaItemList[i][j].getChatMediaData().getMedia().getGiphyId())
                        }
                        val itemId = mediaItemList[i][j].getChatMediaData().getId()
                        // Items before the clicked one give its index in the flattened list
                        if(!itemId.equals(mediaItemList[mediaPosition][itemPosition].getChatMediaData().getId()) && !range){
                            searchPosition += 1
                        }else{
                            // selectedText is set only when the click type is giphy, to the
                            // clicked item's giphy id or an empty string when it has none.
                            if(type == "giphy"){
                                selectedText =
                                    if (mediaItemList[mediaPosition][itemPosition].getChatMediaData().getMedia().getGiphyId() != null) mediaItemList[mediaPosition][itemPosition].getChatMediaData().getMedia().getGiphyId() else ""
                            }
                            // range stays true after the first match, so later items are still
                            // added but no longer counted; if no id matches, searchPosition ends
                            // equal to the total item count.
                            range=true
                        }
                        mediaList.add(mediaData)

                    }

                }

            }
            // The viewer receives the full list, the giphy text, the start index and the shared
            // element for the transition.
            if(mediaList.isNotEmpty()){
                val dragToDismissWithDetailActivity = DragToDismissWithDetailActivity()
                dragToDismissWithDetailActivity.start(requireActivity(),mediaList,selectedText,searchPosition,sharedElement)

            }

        }
    }

    /**
     * Reloads from page 0 and drops the kept pages like pull-to-refresh, but leaves the refresh
     * spinner untouched.
     */
    override fun onResetMedia() {
        try {
            if (activity != null && requireActivity().application != null) {
                page = 0
                viewModel.loadMedia(chatRoomId, mediaType, 0, pageSize)

                globalMediaItemList.clear()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}
