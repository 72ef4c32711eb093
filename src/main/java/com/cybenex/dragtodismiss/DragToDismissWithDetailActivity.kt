/*
 * Shows a list of media items full screen in a swipeable pager, under a black toolbar that shows
 * the current item's sender name, avatar and sent time. onCreate reads the list, start index, feed
 * id and download flag from the launching Intent. It then builds the toolbar and hands the list to
 * MediaPagerAdapter. The adapter's dismiss callback and the back handler both end the screen with
 * supportFinishAfterTransition. bindHeader refills the header each time the pager scrolls, and if
 * the start item is a video, the video player opens straight away on top of the viewer.
 */
package com.cybenex.dragtodismiss

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.helpers.ColorRes
import app.helpers.IdRes
import app.helpers.LayoutIds
import app.helpers.StringIds
import com.cybenex.base.BaseActivity
import com.cybenex.common.activities.VideoPlayerActivity
import com.cybenex.customview.UserProfileImageView
import com.cybenex.preferences.NewPreferenceHelper
import com.cybenex.util.Utilities
import ui.support.DebouncedClickListener
import locale.LocaleHelper
import theme.ThemeUtils
import mediaviewer.MediaViewModel

class DragToDismissWithDetailActivity : BaseActivity<MediaViewModel>() {

    private lateinit var viewPager: ViewPager
    private lateinit var adapter: MediaPagerAdapter
    private lateinit var rootView: View
    lateinit var appBar: Toolbar
    /**
     * Filled only in readIntentExtras; it stays null if the extra is absent, and the later
     * non-null assertions on it then throw.
     */
    private var  mediaList:ArrayList<MediaData>?=null
    /**
     * Start page index; -1 means none was passed, which skips the initial page jump, header fill
     * and video launch in setupViews.
     */
    private var  position=-1
    var feedId=""

    override fun getLayoutResId(): Int {
        return LayoutIds.activity_drag_to_dismiss_with_detail
    }
    override fun refreshData() {}

    override fun reconnectData() {}

    override fun getViewModelClass(): Class<MediaViewModel> {
        return MediaViewModel::class.java
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun onPermissionGranted(requestCode: Int) {

    }

    override fun onRetry() {
    }

    override fun setLoadingState(loading: Boolean) {

    }

    override fun shouldShowToast(): Boolean {
        return true
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any exception during setup, including a missing media list, is only logged, so the
        // activity stays open with whatever was bound before the failure.
        try {
            LocaleHelper.setLocale(this,
                NewPreferenceHelper.getLanguage(this))
            setLayoutEnabled(false)
            // Extras must be read before setupViews, which hands mediaList, feedId and position to
            // the pager.
            readIntentExtras()
            setupViews()
            setOnBackPressed()
        }catch (e:Exception){
            logException(e)
        }
    }

    /**
     * Set from extra_can_download and false when that extra is absent; start does not put it.
     */
    var canDownload=false

    private fun readIntentExtras() {
        if (intent != null) {
          // SDK_INT above S_V2 means API 33 and later, where the typed overload is available. Older
          // releases only have the untyped call.
          mediaList = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
           intent.getParcelableArrayListExtra(
              "extra_param_result_key",
              MediaData::class.java
            )
          } else{
            intent.getParcelableArrayListExtra("extra_param_result_key")
          }
            position=intent.getIntExtra("POSITION", -1)

            // A missing extra becomes the text "null" here, because Kotlin's toString on a null
            // String? returns that rather than an empty string.
            feedId=(intent.getStringExtra("FEEDID") as String?).toString()
            canDownload=intent.getBooleanExtra("extra_can_download",false)

        }
    }
    /**
     * Needs appBar assigned first, so it runs from setupViews. It also binds the header views that
     * bindHeader writes to, so bindHeader must not run before it.
     */
    private fun setupToolbar() {
        setSupportActionBar(appBar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
            appBar.setBackgroundColor(getColor(ColorRes.black))
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayShowCustomEnabled(false)
            appBar?.setContentInsetsAbsolute(0, 0)
            appBar.findViewById<RelativeLayout>(IdRes.rlMain).visibility=View.VISIBLE
            backButton=appBar.findViewById(IdRes.ivBack)
            // A view keeps a single click listener, so the lambda set at the end of this method
            // replaces this one.
            backButton.setOnClickListener(this)
            userLayout=appBar.findViewById<LinearLayout>(
                IdRes.llUser)
            userLayout.setOnClickListener(DebouncedClickListener(this))
            titleTextView=appBar.findViewById(
                IdRes.tv_sender_name)
            messageSentTimeView=appBar.findViewById(
                IdRes.message_sent_ime)
            userImage=appBar.findViewById(
                IdRes.ivUser)
            window.statusBarColor=getColor(ColorRes.black)
            titleTextView.setTextColor(getColor(ColorRes.white))
            messageSentTimeView.setTextColor(getColor(ColorRes.white))
            backButton.setColorFilter(getColor(ColorRes.white), PorterDuff.Mode.SRC_IN)

        if (appBar!!.overflowIcon != null) {
            appBar?.overflowIcon?.setColorFilter(getColor(ColorRes.white), PorterDuff.Mode.SRC_IN);
        }
        // Goes through the dispatcher, so the callback from setOnBackPressed handles it and the
        // screen ends with the shared-element exit.
        backButton.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }
    private fun setupViews() {
        rootView = findViewById(IdRes.root)
        appBar=findViewById(IdRes.app_bar)
        viewPager = findViewById(IdRes.viewPager)
       ThemeUtils.applyTheme(this,getToolbarBackgroundColor())
        //set toolbar
        setupToolbar()

        // The non-null assertion throws when the Intent carried no list; onCreate catches and logs
        // it.
        adapter=MediaPagerAdapter(this@DragToDismissWithDetailActivity,mediaList!!,feedId)
        adapter.setDismissListener(object :MediaPagerAdapter.DismissListener{
            override fun onDismiss() {
               supportFinishAfterTransition()
            }

        })
        viewPager.adapter = adapter
        // The header is filled for the start page here; with -1 it stays empty until the first
        // scroll callback.
        if (position != -1) {
            viewPager.setCurrentItem(position)
            bindHeader(position)
        }
        viewPager.setOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // During a swipe, position is the page at the left edge of the visible area.
                // Dragging from page 2 to 3 keeps page 2's sender until the offset reaches 1.
                // Swiping back from 3 to 2 switches to page 2 as soon as the drag starts.
                bindHeader(position)
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
            // getItems returns the same list as mediaList, so this opens the start item's video
            // immediately; a launch failure is only printed.
            if (position != -1 && adapter.getItems()[position]
                    .isVideo()
            ) {

                try {
                    VideoPlayerActivity.launch(this,mediaList!![position].getVideoUrl())
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
    }

    private fun setOnBackPressed(){
            // Enabled from the start and tied to this activity's lifecycle, so system back, the
            // toolbar back icon and home all end the screen through supportFinishAfterTransition.
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                   supportFinishAfterTransition()
                }
            })
    }

    /**
     * An instance method that starts a new viewer from context with the list, position and feed
     * id. With a view, that view is animated as a shared element under the transition string;
     * without one, the activity starts normally.
     */
    fun start(context: Activity, mediaList:ArrayList<MediaData>,
        feedId: String, position: Int, view: View?
    ) {
        val intent = Intent(
            context,
            DragToDismissWithDetailActivity::class.java
        ).apply {
            putExtra("extra_param_result_key", mediaList)
            putExtra("POSITION", position)
            putExtra("FEEDID", feedId)

        }
        val transitionName = context.getString(StringIds.transition)
        if (view != null) {
            val options = ActivityOptions.makeSceneTransitionAnimation(context, view, transitionName)
            context.startActivity(intent, options.toBundle())
        } else {
            context.startActivity(intent)
        }
    }

    lateinit var backButton:ImageView
    lateinit var userLayout: LinearLayout
    lateinit var titleTextView:TextView
    lateinit var messageSentTimeView:TextView
    lateinit var userImage:UserProfileImageView
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        try {
            when (item.itemId) {
                IdRes.action_save -> {
                }
                android.R.id.home -> {
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        }catch (e:Exception){
            logException(e)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the item at position from mediaList; a null list or an index outside it throws. The
     * title and the avatar take the same first and last names but combine them with two different
     * Utilities helpers.
     */
    private fun bindHeader(position: Int) {
        titleTextView.text =
            Utilities.getUserName(
                mediaList?.get(position)!!.userData.getFirstName(),
                mediaList?.get(position)!!.userData.getLastName()
            )
        userImage.setProfile(Utilities.getName(mediaList?.get(position)!!.userData.getFirstName(),
            mediaList?.get(position)!!.userData.getLastName()),
            mediaList?.get(position)!!.userData.getImageUrl(),false)
        messageSentTimeView.text = Utilities.getSentDateInDetail(mediaList?.get(position)?.getSentDate())
    }
}
