/*
 * Builds the pages of the media viewer pager, one per MediaData. It checks isVideo first, then
 * isGiphy, to choose a video preview, a Giphy view or a still image. instantiateItem creates each
 * page, adds it to the container and returns the view itself as the page key, so isViewFromObject
 * and destroyItem work on that same view. A tap on a page's root calls the DismissListener the
 * host sets, while the image page's close icon finishes the activity directly. Local paths are
 * turned into file URIs before ImageLoader gets them.
 */
package com.cybenex.dragtodismiss

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import app.helpers.DrawableRes
import app.helpers.IdRes
import app.helpers.LayoutIds
import com.giphy.sdk.core.GPHCore
import com.giphy.sdk.core.models.enums.RenditionType
import com.giphy.sdk.ui.views.GPHMediaView
import com.cybenex.common.activities.VideoPlayerActivity
import com.cybenex.util.Utilities
import imaging.ImageLoader
import ui.support.DebouncedClickListener
import java.util.Locale

class MediaPagerAdapter(
    private var mContext: Activity,
    private var feedItems: List<MediaData>,
    private val feedId:String
) :
    PagerAdapter() {
    /**
     * Null until the host calls setDismissListener; each tap reads the field at click time, so a
     * listener set after pages exist still applies.
     */
    private var dismissListener: DismissListener? = null
    fun setDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    interface DismissListener {
        fun onDismiss()
    }

    /**
     * Returns the list given at construction; the activity uses it to check whether the start item
     * is a video.
     */
    fun getItems(): List<MediaData> {
        return feedItems
    }

    /**
     * The page key is the view itself, so it is cast back to RelativeLayout; each page root has to
     * be one for this cast to succeed.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as RelativeLayout)
    }

    override fun getCount(): Int {
        return feedItems.size
    }

    /**
     * position indexes feedItems directly, and the click lambdas below capture it, so they read
     * the item at that index when tapped.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var itemView: View? = null
        if (feedItems[position]
                .isVideo()
        ) {
            try {
                val inflater = mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // row_swipe_video in a DragToDismissLayout: dragged far enough, the video closes the viewer
                itemView = DragToDismissLayout(mContext).apply { setDragListener { dismissListener?.onDismiss() } }
                itemView.findViewById<View>(IdRes.imageContainer)
                val root = itemView.findViewById<RelativeLayout>(IdRes.root)!!
                val postImage = itemView.findViewById<ImageView>(IdRes.imageView)!!
                val playButton =
                    itemView.findViewById<ImageView>(IdRes.playButton)!!

                root.setOnClickListener {
                    if (dismissListener != null) {
                        dismissListener?.onDismiss()
                    }
                }
                playButton.setOnClickListener {
                    try {
                        // Plays from getVideoUrl, while the preview below loads getUrl; a launch
                        // failure is only printed.
                        VideoPlayerActivity.launch(mContext,feedItems[position].getVideoUrl())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // TextUtils.isEmpty treats null and empty alike, and either one leaves the preview
                // unloaded.
                if(!TextUtils.isEmpty(feedItems[position].getUrl())) {
                    var url=feedItems[position].getUrl()
                    // anything not recognised as a URL gets a file URI prefix
                    if(url.startsWith("http")){

                    }else if(url.startsWith("https")){

                    }else if(url.startsWith("file://")){

                    }else{
                        url ="file:///" +url
                    }
                    ImageLoader.getInstance().loadImage(postImage, url)
                }
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }
        } else if (feedItems[position].isGiphy()) {
            try {
                val layoutInflater = mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Inflated with attachToRoot false because the view is added to the container
                // once, at the end of this method.
                itemView = layoutInflater.inflate(LayoutIds.row_giphy, container, false)
                val relMain = itemView.findViewById<RelativeLayout>(IdRes.rel_main)!!
                val gphMediaView: GPHMediaView = itemView.findViewById<GPHMediaView>(IdRes.gphMediaView)!!
                gphMediaView.setBackgroundVisible(false)
                // With the media view not clickable, a tap on it is left to relMain, which
                // dismisses.
                gphMediaView.isClickable = false
                gphMediaView.isLongClickable = false

                relMain.setOnClickListener {
                    if (dismissListener != null) {
                        dismissListener?.onDismiss()
                    }
                }

                // The view is hidden at once, with zero duration, while the gif is fetched
                // asynchronously by its Giphy id. On success, the original rendition fades in over
                // 200 ms; if no gif comes back, the view stays transparent.
                gphMediaView.animate().alpha(0f).setDuration(0)
                GPHCore.INSTANCE.gifById(feedItems[position].getGiphyId()) {gif, _ ->
                    gif?.let {
                        gphMediaView.setMedia(gif.data, RenditionType.original, null)
                        gphMediaView.animate().alpha(1f).setDuration(200)
                        gphMediaView.visibility = View.VISIBLE

                    }

                }


            } catch (e: Exception) {
            }
        } else {
            try {
                val layoutInflater = mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                itemView = layoutInflater.inflate(LayoutIds.row_image_chat, container, false)

                val imageContainer: View = itemView.findViewById<RelativeLayout>(IdRes.root)!!
                val imageView = itemView.findViewById<ImageView>(IdRes.imageViewOnSwipe)!!

                imageContainer.setOnClickListener{
                    if (dismissListener != null) {
                        dismissListener?.onDismiss()
                    }
                }
                val ivClose=itemView.findViewById<ImageView>(IdRes.ivClose)!!
                // Unlike root taps, the close icon bypasses dismissListener and finishes the
                // activity itself; any exception is logged.
                ivClose.setOnClickListener(DebouncedClickListener({
                    try {
                        mContext.finishAfterTransition()
                    } catch (e: java.lang.Exception) {
                        Utilities.Log(e)
                    }
                }))
                if(!TextUtils.isEmpty(feedItems[position].getUrl())){
                    var url=feedItems[position].getUrl()
                    // anything not recognised as a URL gets a file URI prefix
                    if(url.startsWith("http")){

                    }else if(url.startsWith("https")){

                    }else if(url.startsWith("file://")){

                    }else{
                        url ="file:///" +url
                    }

                        // The check matches ".gif" or ".png" anywhere in the URL, query string
                        // included. All three branches make the same loadImage call with the content
                        // placeholder.
                        if(url.lowercase(Locale.ROOT).contains(".gif")) {
                            ImageLoader.getInstance().loadImage(mContext,url,imageView,DrawableRes.ic_content_placeholder)
                        }else if(url.lowercase(Locale.ROOT).contains(".png")) {
                            ImageLoader.getInstance().loadImage(mContext,url,imageView,DrawableRes.ic_content_placeholder)
                        }
                        else{
                            ImageLoader.getInstance()
                                .loadImage(
                                    mContext,
                                    url,
                                    (imageView),
                                    DrawableRes.ic_content_placeholder
                                )
                        }
                }
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }
        }
        container.addView(itemView)
        return itemView!!
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity comparison: a page matches only the exact view instance that instantiateItem
        // returned for it.
        return view === `object` as RelativeLayout
    }
}
