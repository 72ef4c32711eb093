/*
 * Shows a chat room's media, documents and links in three swipeable tabs under a custom toolbar
 * with the room's name and avatar. onCreate reads the room from the intent, builds the pager and
 * tabs, styles the toolbar and fills the header, in that order. init hands roomId to each tab
 * fragment, so readIntentData must run before it. init also assigns toolbar, which setupToolbar
 * then styles and searches for the header views that bindHeader fills.
 */
package com.cybenex.hechat.activities

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import adapters.ApprovalFragmentAdapter
import chat.ui.BaseChatActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cybenex.customview.UserProfileImageView
import com.cybenex.hechat.new_models.Message
import com.cybenex.util.Utilities
import helpers.ColorHelper
import java.util.Locale
import ui.support.DebouncedClickListener
import chat.media.MediaFragment
import chat.media.DocumentListFragment
import chat.media.LinkListFragment
import com.cybenex.R
import app.models.MediaViewModel

class ChatMediaActivity: BaseChatActivity<MediaViewModel>(), View.OnClickListener {

    lateinit var ivBack: ImageView
    lateinit var llUser: LinearLayout
    lateinit var mTitleTextView: TextView
    lateinit var ivUser: UserProfileImageView

    private var message: Message? = null


    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager2
    lateinit var chatAllMediaAdapter: ApprovalFragmentAdapter

    lateinit var titleArray: Array<String>

    private var roomType: String ="";
    private var roomId: String ="";
    private var displayName: String ="";
    private var imageUrl: String ="";

    override fun getLayoutResId(): Int {
        return R.layout.activity_chat_media;
    }

    override fun getViewModelClass(): Class<MediaViewModel> {
        return MediaViewModel::class.java
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun setLoadingState(isLoading: Boolean) {

    }

    override fun shouldShowToast(): Boolean {
        return true
    }

    override fun onRetry() {

    }

    override fun onPermissionGranted(requestCode : Int) {

    }

    override fun onConnected() {
    }

    override fun onDisconnected() {
    }


    /**
     * A missing string extra becomes the text "null", because Kotlin's toString on a null String?
     * returns "null". So a missing room type is not empty and is handled as a non-group room.
     */
    private fun readIntentData(){
        try {
            if (getIntent() != null) {
               roomType = (getIntent().getStringExtra("extra_room_type") as String?).toString()
               roomId = (getIntent().getStringExtra("extra_chat_room_id") as String?).toString()

                if (roomType.isNotEmpty()) {
                    if (roomType.equals("group", true)) {
                        displayName = (getIntent().getStringExtra("extra_group_name") as String?).toString()
                        imageUrl = (getIntent().getStringExtra("extra_group_image") as String?).toString()
                    } else {
                        // The typed getParcelableExtra overload is only used above S_V2, and the
                        // older untyped call is used up to and including S_V2.
                        val targetApi = Build.VERSION_CODES.S_V2
                        message = if (Build.VERSION.SDK_INT > targetApi) {
                            getIntent().getParcelableExtra("extra_para_message", Message::class.java)
                        } else {
                            getIntent().getParcelableExtra("extra_para_message")
                        }
                        // For non-group rooms, the message sets roomId and the name and replaces
                        // the image only when roomImage is not null. Without a message,
                        // displayName and imageUrl keep their empty defaults.
                        if (message != null) {
                            if(message!!.roomImage!=null) imageUrl = message!!.roomImage
                            roomId = message!!.roomId
                            displayName = Utilities.getUserName(
                                message!!.firstName, message!!.lastName)

                        }
                    }
                }
            }
        } catch (e: Exception) {
            logException(e)
        }
    }


    /**
     * Tab titles come from titleArray by position, so its order must match the order in which init
     * adds the fragments.
     */
    private fun configureTab(context: ChatMediaActivity, tab: TabLayout.Tab, position: Int) {
        tab.setText(context.titleArray[position])
    }

    /**
     * The title is shown through the custom views inside rlMain and not through the action bar
     * title. The status bar takes the toolbar background color.
     */
    private fun setupToolbar() {
        setSupportActionBar(this.toolbar)
        getSupportActionBar()!!.setDisplayShowTitleEnabled(false)
        getSupportActionBar()!!.setDisplayShowCustomEnabled(true)

        toolbar.setBackgroundColor(getToolbarBackgroundColor())
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(false)
        getSupportActionBar()!!.setHideOnContentScrollEnabled(false)
        toolbar.setContentInsetsAbsolute(0, 0)
        toolbar.findViewById<RelativeLayout>(R.id.rlMain).visibility= View.VISIBLE
        ivBack = toolbar.findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener(this)
        llUser = toolbar.findViewById<LinearLayout>(R.id.llUser)

        llUser.setOnClickListener(DebouncedClickListener(this))
        mTitleTextView = toolbar.findViewById<TextView>(R.id.tvUserName)
        ivUser = toolbar.findViewById<UserProfileImageView>(R.id.ivUser)

        this.window.statusBarColor=getToolbarBackgroundColor()
        mTitleTextView.setTextColor(getToolbarForegroundColor())
        ivBack.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN)
    }

    /**
     * Only the back icon is acted on here; clicks routed here from llUser do nothing.
     */
    override fun onClick(view: View?) {
        try {
            if (view == ivBack) {
                onBackPressedDispatcher.onBackPressed()
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun setOnBackPressed() {
        this.onBackPressedDispatcher.addCallback(this, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
            finish()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readIntentData()
        init()
        setupToolbar()
        bindHeader();
        setOnBackPressed();
    }

    /**
     * Uses reflection to reach ViewPager2's private RecyclerView and multiplies its private touch
     * slop. For example, a slop of 8 with the default factor 4 becomes 32, so a longer drag is
     * needed before the pager scrolls. Each call multiplies again, and it depends on those private
     * field names being present.
     */
    @SuppressLint("RestrictedApi")
    fun setRecyclerTouchSlop(pager: ViewPager2, slop: Int = 4) {

        val recyclerField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
        recyclerField.isAccessible = true

        val recycler = recyclerField.get(pager) as RecyclerView
        val touchSlop = RecyclerView::class.java.getDeclaredField("mTouchSlop")

        touchSlop.isAccessible = true
        val currentSlop = touchSlop.get(recycler) as Int
        touchSlop.set(recycler, currentSlop * slop)
    }

    /**
     * Groups get the first character of the name as the avatar fallback with the group flag set.
     * Other rooms take their name from the message; if there is neither a group nor a message, the
     * avatar is left unset.
     */
    fun bindHeader() {

        this.mTitleTextView.text = this.displayName
        if (this.roomType.equals("group", true)) {
            // An empty group name gives an empty fallback. The first character, upper-cased with the ROOT
            // locale, is the avatar fallback.
            val upperCase: String = this.displayName.take(1).uppercase(Locale.ROOT)
            this.ivUser.setProfile("" + upperCase, this.imageUrl, true)
        } else if (this.message != null) {
            this.ivUser.setProfile(Utilities.getName(this.message!!.firstName,this.message!!.lastName), this.imageUrl, false)
        }
    }

    /**
     * Assigns toolbar, which setupToolbar then relies on. All three fragments get the same bundle,
     * which carries only the room id.
     */
    fun init() {
        toolbar = findViewById(R.id.app_bar)
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.view_pager)
        titleArray = arrayOf(
            this.resources.getString(R.string.media_tab),
            this.resources.getString(R.string.docs_tab),
            this.resources.getString(R.string.links_tab)
        )

        chatAllMediaAdapter = ApprovalFragmentAdapter(supportFragmentManager, lifecycle)

        viewPager.adapter = chatAllMediaAdapter
        setRecyclerTouchSlop(viewPager)
        val bundle = Bundle()
        bundle.putString("extra_chat_room_id", roomId)

        // The order of these three calls sets the tab order: media, documents, links.
        chatAllMediaAdapter.addFragment(MediaFragment().newInstance(bundle))
        chatAllMediaAdapter.addFragment(DocumentListFragment().newInstance(bundle))
        chatAllMediaAdapter.addFragment(LinkListFragment().newInstance(bundle))
        // attach links tab selection to the pager and asks configureTab for each tab's title.
        TabLayoutMediator(tabLayout, viewPager,
            { tab1: TabLayout.Tab, position: Int ->
                this.configureTab(this, tab1, position)
            }).attach()



        tabLayout.setBackgroundColor(getToolbarBackgroundColor())
        // Unselected tabs use the foreground color passed through ColorHelper.addAlpha with "80",
        // and the selected tab and the indicator use the plain foreground color.
        tabLayout.setTabTextColors(Color.parseColor(ColorHelper.addAlpha("80", getToolbarForegroundColor())),getToolbarForegroundColor())
        tabLayout.setSelectedTabIndicatorColor(getToolbarForegroundColor());
    }
}
