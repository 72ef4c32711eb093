/*
 * A card view for one milestone Content item, bound by setMilestoneView, which shows the person,
 * the milestone date, an optional anniversary line, Celebrate and Wish actions, a summary row of
 * celebrations and wishes, and the first comment. setMilestoneView fills the lateinit fields
 * content, userData and milestonePresenter, so it must run before any click, callback or re-render
 * reaches this view. Taps go through onClick to MilestonePresenter calls. Translation, expand and
 * edit callbacks change content.getComments()[0] and then redraw the comment block through
 * updateCommentSection. Most methods read appCompatContext, which is set only when the view is
 * built with an AppCompatActivity context.
 */
package com.cybenex.dashboard.views

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.cybenex.base.BaseModel
import com.cybenex.base.model.UserData
import com.cybenex.common.activities.VideoPlayerActivity
import com.cybenex.content.new_models.Comment
import com.cybenex.content.new_models.Content
import com.cybenex.customview.UserProfileImageView
import com.cybenex.dashboard.activities.AppContentActivity
import com.cybenex.dashboard.activities.DashboardActivity
import com.cybenex.deeplinking.DeepLinkHelper
import com.cybenex.dragtodismiss.DragToDismissActivity
import com.cybenex.dragtodismiss.DragToDismissGiphyActivity
import com.cybenex.dragtodismiss.MediaData
import com.cybenex.preferences.NewPreferenceHelper
import com.cybenex.socialfeed.models.Translation
import com.cybenex.socialfeed.view.GiphyMediaView
import com.cybenex.socialfeed.view.ReadMoreTextViewForSocialFeed
import com.cybenex.socialfeed.view.TranslatedReadMoreTextView
import com.cybenex.util.Utilities
import app.recognition.CommentMediaAdapter
import callbacks.ContentListener
import ui.support.DebouncedClickListener
import app.utils.ContentDateKeys
import locale.LocaleHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.listeners.CommentClickListener
import app.listeners.CommentViewListener
import app.listeners.ExpandCallback
import app.listeners.MediaCallback
import app.readmore.ReadMoreListener
import milestone.TranslationCallback
import presenters.MilestonePresenter
import app.helpers.ColorRes
import app.helpers.DrawableRes
import app.helpers.ResPlurals
import app.helpers.StringIds
import app.helpers.AppHelper
import app.helpers.IdRes
import app.helpers.LayoutIds
import java.util.Locale

/**
 * Extends RelativeLayout and implements the click, media, expand, translation, comment and
 * read-more listener interfaces, so it can register itself as the callback for its child views and
 * hand itself to its adapter and presenter.
 */
class CustomMilestoneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes), View.OnClickListener, MediaCallback, ExpandCallback,
    CommentViewListener, TranslationCallback, CommentClickListener, ReadMoreListener {
    /**
     * View references looked up once by initViews from the inflated layout. They are reused for
     * every later bind of this view.
     */
    lateinit var firstName: TextView
    lateinit var tvTitle: TextView
    lateinit var topUserImage: UserProfileImageView
    lateinit var tvDate: TextView
    lateinit var viewDivider: View
    lateinit var rlAnniversary: LinearLayout
    lateinit var rlTopLayout: RelativeLayout
    lateinit var tvAnniversary: TextView
    lateinit var tvSeeMoreComments: TextView
    lateinit var viewDividerSecond: View
    lateinit var layoutComment:RelativeLayout
    lateinit var layoutCelebrateWish:LinearLayout
    lateinit var layoutLikeCommentsCount:LinearLayout
    lateinit var rlCelebrate: LinearLayout
    lateinit var ivLikeCelebrate: ImageView
    lateinit var tvCelebrate: TextView
    lateinit var rlComment: LinearLayout
    lateinit var ivWishCelebrate: ImageView
    lateinit var tvWish: TextView
    lateinit var tvLikeUserSummary: TextView
    lateinit var ivDot: ImageView
    lateinit var tvCommentsCount: TextView
    lateinit var rlLike: LinearLayout
    lateinit var tvCommentedUserName: TextView
    lateinit var ivCommentedUser: UserProfileImageView
    lateinit var ivMenusComment: ImageView
    lateinit var giphyMediaView: GiphyMediaView
    lateinit var rvCommentMedia: RecyclerView
    lateinit var tvCommentLike: TextView
    lateinit var expandTextViewww: TranslatedReadMoreTextView
    lateinit var  llCommentCount: LinearLayout
    lateinit var  linReplyMain: LinearLayout
    lateinit var  linLikeCount: LinearLayout
    lateinit var tvEdited: TextView
    lateinit var expandableText: ReadMoreTextViewForSocialFeed
    lateinit var ivLike: ImageView
    lateinit var tvCommentLikeCount: TextView
    lateinit var tvCommentTime: TextView
    /**
     * Root returned by inflate; because this view is passed as the parent, it refers to this view
     * itself.
     */
    lateinit var view: View
    /**
     * Set only when the constructor's context is an AppCompatActivity. The binding and callback
     * methods read it for resources, toasts and launches, so reading it in any other case throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appCompatContext: AppCompatActivity
    /**
     * List position given to setMilestoneView. It is passed on to presenter calls, to the media
     * adapter and to the expand callback.
     */
    var position: Int =0
    /**
     * Built anew by each setMilestoneView call. Reading this field, userData or content before the
     * first call throws UninitializedPropertyAccessException.
     */
    lateinit var milestonePresenter: MilestonePresenter
    lateinit var userData:UserData
    lateinit var content:Content
    /**
     * When true, updateCommentSection keeps the comment block hidden whatever the content holds.
     */
    var search = false

    /**
     * Runs in the constructor. An exception is only logged, which can leave some view fields unset
     * for later calls.
     */
    init {
        try {
            setContext(context)
            initViews(context)
        } catch (e: Exception) {
            Utilities.Log(e)
        }

    }

    /**
     * Adapter between the lambda registered in updateCommentSection and loadMoreComments. The
     * callback's collapsed flag arrives here as scrollCommentTop, and loadMoreComments then
     * ignores both values.
     */
    private fun forwardExpandClick(
        view: CustomMilestoneView,
        position: Int,
        scrollCommentTop: Boolean
    ) {
        view.loadMoreComments(position,scrollCommentTop)
    }
    /**
     * Leaves appCompatContext unset for any context that is not an AppCompatActivity, for example
     * an application context.
     */
    private fun setContext(context: Context){
        try {
            if (context is AppCompatActivity) {
                appCompatContext = context
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates a new adapter for the comment's media list each time it is called. The "isComments"
     * tag is the value onMediaClick matches before it opens any media.
     */
    private fun bindCommentMedia(
        milestoneView: CustomMilestoneView,
        comment: Comment
    ) {
            milestoneView.rvCommentMedia.adapter = CommentMediaAdapter(comment.getMediaList(), milestoneView.appCompatContext, milestoneView,
                "isComments",milestoneView.position, 0)

    }

    /**
     * Inflates the card layout into this view and caches every child view. The three section
     * containers are found first, because the views inside them are looked up from those
     * containers and not from the root.
     */
    private fun initViews(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this view as root attaches the layout to it and returns this view.
        view = inflater.inflate(LayoutIds.row_birthday, this)
        firstName = view.findViewById(IdRes.firstName)
        tvTitle = view.findViewById(IdRes.tvTitle)
        topUserImage = view.findViewById(IdRes.top_user_image)
        tvDate = view.findViewById(IdRes.tvDate)
        viewDivider = view.findViewById(IdRes.view_divider)
        rlAnniversary = view.findViewById(IdRes.rlAnniversary)
        rlTopLayout = view.findViewById(IdRes.rlTopLayout)
        tvAnniversary = view.findViewById(IdRes.tvAnniversary)
        tvSeeMoreComments = view.findViewById(IdRes.tvSeeMoreComments)
        viewDividerSecond = view.findViewById(IdRes.view_divider_second)
        layoutCelebrateWish = view.findViewById(IdRes.layout_celebrate_wish)
        layoutLikeCommentsCount = view.findViewById(IdRes.layout_like_comments_count)
        layoutComment = view.findViewById(IdRes.layout_comment)
        // These lookups are limited to the celebrate/wish container, so an id that also appears in
        // another section resolves to the copy inside this container.
        rlCelebrate = layoutCelebrateWish.findViewById(IdRes.rlCelebrate)
        ivLikeCelebrate = layoutCelebrateWish.findViewById(IdRes.ivLikeCelebrate)
        tvCelebrate = layoutCelebrateWish.findViewById(IdRes.tvCelebrate)
        rlComment = layoutCelebrateWish.findViewById(IdRes.rlComment)
        ivWishCelebrate = layoutCelebrateWish.findViewById(IdRes.ivWishCelebrate)
        tvWish = layoutCelebrateWish.findViewById(IdRes.tvWish)
        tvLikeUserSummary = layoutLikeCommentsCount.findViewById(IdRes.tvLikeUserSummary)
        ivDot = layoutLikeCommentsCount.findViewById(IdRes.ivDot)
        tvCommentsCount = layoutLikeCommentsCount.findViewById(IdRes.tvCommentsCount)
        rlLike = layoutComment.findViewById(IdRes.rlLike)
        tvCommentedUserName = layoutComment.findViewById(IdRes.tvCommentedUserName)
        ivCommentedUser = layoutComment.findViewById(IdRes.ivCommentedUser)
        ivMenusComment = layoutComment.findViewById(IdRes.ivMenusComment)
        tvCommentLike = layoutComment.findViewById(IdRes.tvCommentLike)
        giphyMediaView = layoutComment.findViewById(IdRes.giphyMediaView)
        rvCommentMedia = layoutComment.findViewById(IdRes.rvCommentMedia)
        expandTextViewww = layoutComment.findViewById(IdRes.expand_text_viewww)
        llCommentCount = layoutComment.findViewById(IdRes.llCommentCount)
        linReplyMain = layoutComment.findViewById(IdRes.lin_reply_main)
        linLikeCount = layoutComment.findViewById(IdRes.lin_like_count)
        tvEdited = layoutComment.findViewById(IdRes.tv_edited)
        expandableText = layoutComment.findViewById(IdRes.expandable_text)
        ivLike = layoutComment.findViewById(IdRes.ivLike)
        tvCommentLikeCount = layoutComment.findViewById(IdRes.tvCommentLikeCount)
        tvCommentTime = layoutComment.findViewById(IdRes.tvCommentTime)
    }

    fun onSelectionChanged(n: Int) {
    }

    /**
     * Hides the keyboard, then opens the GIF viewer. The URL comes from the first comment's giphy
     * and the position from this view's position field, not from the arguments.
     */
    override fun onGiphyAction(gify: String?, cardPosition: Int, commentPosition: Int, view: View?) {
        LocaleHelper.hideKeyboard(appCompatContext)
        DragToDismissGiphyActivity.launch(appCompatContext, content.getComments()[0].getGiphy().getUrl(), position, view)

    }

    /**
     * Receives a finished translation. It stores the text on the first comment, marks it to be
     * shown, builds its spannable, and then redraws the comment block from the presenter's
     * content.
     */
    override fun onTranslationResult(result: BaseModel<Translation>, pos:Int) {
        var baseModel = BaseModel<Comment>()
        content.getComments()[0].setTranslatedText(result.getData().getTranslatedText())
        content.getComments()[0].setShowTranslation(true)
        content.getComments()[0].buildTranslatedText(appCompatContext, true)

        baseModel.setData(content.getComments()[0])
        try {
            val content: Content = milestonePresenter.getContent()
            // An exception while redrawing is only printed. The translated text and flag stay
            // stored on the comment.
            updateCommentSection(content)


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Folds the comment text view back to its collapsed form.
     */
    fun collapseText() {
        expandTextViewww.collapse()
    }

    /**
     * Only sets the flag on the presenter's first comment. Nothing is redrawn here, so the like
     * styling changes on the next updateCommentSection.
     */
    fun markCommentLiked() {
        milestonePresenter.getContent().getComments()[0].setLiked(true)
    }

    /**
     * Shows an edited comment by putting its new text into the translated-text slot and turning
     * translation display on. For example, an edit to "Congrats" sets translatedText to "Congrats"
     * and showTranslation to true, so updateCommentSection picks the translated spannable and
     * shows "Congrats".
     */
    fun onCommentUpdated(result: Comment, position: Int) {
        var baseModel = BaseModel<Comment>()
        content.getComments()[0].setTranslatedText(result.getText())
            content.getComments()[0].setShowTranslation(true)
        // The translate control is hidden once the edited text is shown.
        content.getComments()[0].setTranslateVisibility(View.GONE)
            content.getComments()[0].buildTranslatedText(appCompatContext, true)
        baseModel.setData(content.getComments()[0])
        try {
            val content: Content = milestonePresenter.getContent()
            updateCommentSection(content)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns appCompatContext, so it throws if the view was not built with an AppCompatActivity.
     */
    fun getActivityContext(): AppCompatActivity {
        return appCompatContext
    }

    /**
     * Returns the view's context cast to one of the two known activity types. For any other
     * context the !! on the return throws a NullPointerException.
     */
    fun getCurrentActivity(): Activity {
        var currentActivity: Activity? = null

        if(context is AppContentActivity){
            currentActivity = context as AppContentActivity
        }
        if(context is DashboardActivity){
            currentActivity = context as DashboardActivity
        }
        return currentActivity!!
    }

    fun getCurrentContext(): Context {
        return context
    }

    /** A tap on the comment text to translate it goes to the same toggle as onExpand. */
    override fun onReadMoreClick(position: Int, isReply: Boolean) {
        // The isReply flag is passed through as onExpand's isExpand argument, which onExpand does
        // not read.
        onExpand(position, isReply)
    }

    /**
     * Toggles the first comment between its original and translated text in three cases. If the
     * translation is showing, it switches back to the original. If no translated text is stored,
     * it asks the presenter to translate, and the result arrives later in onTranslationResult.
     * Otherwise it shows the stored translation again with no network call. For example, a second
     * tap after a translation has loaded takes the first branch, and a third tap takes the last
     * branch.
     */
    override fun onExpand(commentID:Int, isExpand: Boolean) {
        Log.e("expCommentTextView", "expCommentTextView clicked");
        when {
            content.getComments()[0].isShowTranslation() -> {
                var commentModel = BaseModel<Comment>()
                content.getComments()[0].setShowTranslation(false)
                commentModel.setData(content.getComments()[0])
                updateCommentSection(content)

            }
            content.getComments()[0].getTranslatedText().isNullOrEmpty() -> {
                // A translation request needs the network. When offline, the user sees the
                // connection-issue toast and no state changes.
                val isConnected = LocaleHelper.isNetworkAvailable(appCompatContext)
                if (isConnected) {
                    // Skips the request while the comment reports that a translation is already in
                    // progress, so repeated taps do not send duplicate requests.
                    if (!content.getComments()[0].isTranslating()) {
                    milestonePresenter.translateComment(commentID, content.getComments()[0].getId())
                }
                } else {
                    Toast.makeText(
                        appCompatContext,
                        appCompatContext.resources.getString(StringIds.connection_issue),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }
            else -> {
                // Uses the cached translated text, so the view switches without a second request.
                var commentModel = BaseModel<Comment>()
                content.getComments()[0].setShowTranslation(true)
                commentModel.setData(content.getComments()[0])
                updateCommentSection(content)
            }
        }

    }

    /**
     * Receives the taps on every view registered through DebouncedClickListener in
     * setMilestoneView and matches the tapped view against the cached fields. Any exception in a
     * branch is swallowed, so a failed action leaves the screen unchanged.
     */
    override fun onClick(v: View) {
        try {
            when (v) {
                rlCelebrate -> {
                    // The celebrating flag is raised before the check. If the card's user is the
                    // signed-in user, the flag is cleared again and the list of celebrating users
                    // opens, because a user does not celebrate their own milestone. Anyone else
                    // triggers the presenter's celebrate call.
                    content.setCelebrating(true)
                    try {
                        val user = NewPreferenceHelper.getUserData(context)
                        if (userData.getUserId() == user.getUserId()) {
                            content.setCelebrating(false)
                            milestonePresenter.showCelebratedUsers(position, content)
                        } else {
                            milestonePresenter.celebrate()
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }



                }
                // The header, the wish count and "see more" open the details only while
                // ContentDateKeys reports the celebration as active for the reference and
                // milestone dates. Outside that window these taps do nothing.
                rlTopLayout -> {
                    if(ContentDateKeys.isCelebrationActive(content.getReferenceDate(), content.getMilestoneDate())) {
                        milestonePresenter.openDetails()
                    }
                }
                tvCommentsCount -> {
                    if(ContentDateKeys.isCelebrationActive(content.getReferenceDate(), content.getMilestoneDate())) {
                        milestonePresenter.openDetails()
                    }
                }
                tvSeeMoreComments -> {
                    if(ContentDateKeys.isCelebrationActive(content.getReferenceDate(), content.getMilestoneDate())) {
                        milestonePresenter.openDetails()
                    }
                }
                // The remaining branches pass this card's position and content straight to the
                // matching presenter action, with no date check.
                rlComment -> {
                    milestonePresenter.openComments(position, content)
                }
                tvLikeUserSummary->{
                    milestonePresenter.showCelebratedUsers(position, content)
                }
                linReplyMain->{
                    milestonePresenter.replyToComment(position, content)
                }
                linLikeCount->{
                    milestonePresenter.showCommentLikes(position, content)
                }
                tvCommentLike->{
                    milestonePresenter.likeComment(position, content)
                }
                ivMenusComment->{
                    milestonePresenter.showCommentMenu(position, content)
                }
                tvCommentedUserName->{
                    milestonePresenter.openCommentedUserProfile(position, content)
                }
                ivCommentedUser->{
                    milestonePresenter.openCommentedUserProfile(position, content)
                }
            }

        }catch (e:Exception){}

    }

    /**
     * Fills the celebration summary and the wish-count text. The wish text is a plural string and
     * is used only when the wish count is above zero. Each text is shown only when it is non-empty
     * and its interaction setting is enabled. Those settings are read from the content field set
     * by setMilestoneView, not from contentItem. Any exception is swallowed.
     */
    override fun bindLikeSummary(contentItem: Content) {
        try {
            val likesSummary = AppHelper.getMilestoneText(contentItem)
            //comment Summary
            var commentCountText = ""
            tvLikeUserSummary.text = likesSummary
            if (contentItem.getWishCount() > 0) {
                commentCountText = appCompatContext.resources.getQuantityString(
                    ResPlurals.plurals_milestone_wish,
                    contentItem.getWishCount(),
                    contentItem.getWishCount()
                )

            }
            if (!TextUtils.isEmpty(commentCountText)&&content.getInteractionSettings() != null&&content.getInteractionSettings().isWishEnabled()) {
                tvCommentsCount.visibility  = View.VISIBLE
                tvCommentsCount.text = commentCountText
            } else {
                tvCommentsCount.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(likesSummary)&&content.getInteractionSettings() != null&&content.getInteractionSettings().isCelebrateEnabled()) {
                tvLikeUserSummary.visibility  = View.VISIBLE
                tvLikeUserSummary.text = likesSummary
            } else {
                tvLikeUserSummary.visibility = View.GONE
            }

            // Runs once, after the next layout pass has measured the summary text, to decide
            // whether the summary and the wish count share one line. With both texts non-empty and
            // both views visible, a summary narrower than 60% of the screen gets a horizontal row
            // with the dot between them. For example, on a 1080 px screen the limit is 648 px, so
            // a 500 px summary stays on one line and a 700 px one stacks. In every other case only
            // the dot is hidden and the orientation stays as it was.
            tvLikeUserSummary.viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    var widthPixels = this@CustomMilestoneView.resources.displayMetrics.widthPixels
                    Utilities.e(
                        "widthPixels", commentCountText +
                                "DeviceTotalWidth" + widthPixels +
                                "mTvLikeUserSummary" + tvLikeUserSummary.measuredWidth
                    )


                     when {
                         !TextUtils.isEmpty(likesSummary) && !TextUtils.isEmpty(
                             commentCountText) -> {
                             when {
                                 tvLikeUserSummary.visibility == View.VISIBLE -> {
                                     when {
                                         tvCommentsCount.visibility == View.VISIBLE -> {
                                             when {
                                                 tvLikeUserSummary.measuredWidth < widthPixels * 0.60 -> {
                                                     ivDot.visibility = View.VISIBLE
                                                     layoutLikeCommentsCount.orientation = LinearLayout.HORIZONTAL
                                                 }
                                                 else -> {
                                                     layoutLikeCommentsCount.orientation = LinearLayout.VERTICAL
                                                     ivDot.visibility = View.GONE
                                                 }
                                             }

                                         }
                                         else -> {
                                             ivDot.visibility = View.GONE
                                         }
                                     }

                                 }
                                 else -> {
                                     ivDot.visibility = View.GONE
                                 }
                             }

                         }
                         else -> {
                             ivDot.visibility = View.GONE
                         }
                     }


                    // Removing itself stops the check from running on every later layout pass.
                    // Each bind adds a new one-shot listener.
                    tvLikeUserSummary.viewTreeObserver.removeOnGlobalLayoutListener(
                        this)
                }
            })
            // The whole row is hidden only when both texts are empty. This depends on the texts,
            // not on the child visibilities, so the row can stay visible while settings have
            // hidden both children.
            when {
                TextUtils.isEmpty(likesSummary) && TextUtils.isEmpty(
                    commentCountText) -> {
                    layoutLikeCommentsCount.visibility=View.GONE
                }
                else -> {
                    layoutLikeCommentsCount.visibility=View.VISIBLE

                }
            }
        }catch (e:Exception){}
    }

    /**
     * Ignores its arguments and asks the presenter to load 30 comments.
     */
    override fun loadMoreComments(position: Int, scrollCommentTop: Boolean) {
        milestonePresenter.loadComments(30)
    }

    /**
     * Redraws the comment block from contentItem, showing only its first comment. The block, "see
     * more" and the text view are hidden first, so each redraw starts from a clean state. They
     * reappear only when the wish visibility equals 0, the value of View.VISIBLE, and the card is
     * not in search mode. When that check fails, nothing else in the block is touched.
     */
    override fun updateCommentSection(contentItem: Content) {
        layoutComment.visibility=View.GONE
        tvSeeMoreComments.visibility=View.GONE
        expandTextViewww.visibility=View.GONE
        if (contentItem.getWishVisibility() == 0 && !search) {
            if (contentItem.getComments() != null && contentItem.getComments().isNotEmpty()) {
                val comment = contentItem.getComments()[0]
                layoutComment.visibility = View.VISIBLE
                // The label text is set only on the branch that makes it visible.
                tvEdited.visibility = if (comment.isEdited()) {
                    tvEdited.text = resources.getString(StringIds.edited)
                    View.VISIBLE
                } else View.GONE
                // An admin comment shows the admin label as its name and an avatar built from the
                // admin string with an empty image URL. No user name or user photo is used for it.
                tvCommentedUserName.text = if (comment.isAdmin()) {
                    appCompatContext.resources.getString(StringIds.admin_small)
                } else Utilities.getUserName(
                    comment.getUser().getFirstName(),
                    comment.getUser().getLastName()
                )
                when {
                    comment.isAdmin() -> {
                        ivCommentedUser.setUserImage(
                            Utilities.getName(
                                appCompatContext.resources.getString(
                                    StringIds.admin
                                ), ""
                            ), ""
                        )
                    }
                    else -> {
                        ivCommentedUser.setUserImage(
                            Utilities.getName(
                                comment.getUser().getFirstName(),
                                comment.getUser().getLastName()
                            ), comment.getUser().getProfileImage()
                        )

                    }


                }

                // The spannable is rebuilt on every redraw. The translated version is chosen only
                // when translation display is on and translated text exists, otherwise the
                // original is used. When the comment has no text, the text view stays hidden from
                // the start of the method.
                if (!TextUtils.isEmpty(comment.getText())) {
                    comment.buildText(appCompatContext, true)

                    var text =
                        if (comment.isShowTranslation() && !TextUtils.isEmpty(comment.getTranslatedText())) comment.getTranslatedSpannable()!! else comment.getTextSpannable()!!
                    if (!TextUtils.isEmpty(text)) {
                        expandTextViewww.visibility = View.VISIBLE
                        expandTextViewww.text = text
                        if (comment.isExpanded()) {
                            expandTextViewww.setExpanded(true)
                        } else {
                            expandTextViewww.setExpanded(false)
                        }
                        expandTextViewww.setTranslateVisibility(comment.getTranslateVisibility())
                        // setMilestoneView registers this view as the expand callback and then
                        // calls this method. So when the comment has text, this lambda, which
                        // routes to forwardExpandClick with the card's position, is the later
                        // registration.
                        expandTextViewww.setExpandCallback({ itemPosition, collapsed ->
                            this.forwardExpandClick(
                                this,
                                itemPosition, collapsed
                            )
                        }, position, false)

                        if (comment.isShowTranslation()) {
                            expandTextViewww.showTranslation()
                        } else {
                            expandTextViewww.showOriginal()
                        }
                    } else {
                        expandTextViewww.visibility = View.GONE
                    }
                }

                val commentTime: String = ContentDateKeys.getElapsedTime(
                    appCompatContext,
                    comment.getCreatedAt()
                )
                // The like-count row shows only when the count is above zero. With a count of
                // zero, the unliked icon, grey colour and "like" label are used whatever isLiked
                // returns. For example, 0 likes with isLiked true still shows "like" in grey.
                linLikeCount.visibility = if (comment.getLikeCount() > 0) View.VISIBLE else View.GONE
                if (comment.getLikeCount() > 0) {
                    if (comment.isLiked()) {
                        ivLike.setImageDrawable(appCompatContext.resources.getDrawable(DrawableRes.ic_liked))
                        tvCommentLike.setTextColor(appCompatContext.resources.getColor(ColorRes.blue))
                        tvCommentLike.text =
                            appCompatContext.resources.getString(StringIds.liked)
                    } else {
                        ivLike.setImageDrawable(appCompatContext.resources.getDrawable(DrawableRes.ic_like_comment))
                        tvCommentLike.setTextColor(appCompatContext.resources.getColor(ColorRes.text_color_medium_dark_grey))
                        tvCommentLike.text =
                            appCompatContext.resources.getString(StringIds.like)
                    }
                    tvCommentLikeCount.text = comment.getLikeCount().toString()
                } else {
                    ivLike.setImageDrawable(appCompatContext.resources.getDrawable(DrawableRes.ic_like_comment))
                    tvCommentLike.setTextColor(appCompatContext.resources.getColor(ColorRes.text_color_medium_dark_grey))
                    tvCommentLike.text =
                        appCompatContext.resources.getString(StringIds.like)
                }

                tvCommentTime.text = commentTime

                // Media thumbnails flow left to right and wrap, in a flexbox row. The adapter is
                // attached 10 ms later through a Handler on the current thread's looper, after the
                // layout manager and visibility have been set.
                if (comment.getMediaList() != null && comment.getMediaList().size > 0) {
                    val layoutManager =
                        FlexboxLayoutManager(appCompatContext, FlexDirection.ROW)
                    layoutManager.setJustifyContent(JustifyContent.FLEX_START)
                    rvCommentMedia.layoutManager = layoutManager
                    rvCommentMedia.visibility = View.VISIBLE
                    Handler().postDelayed({
                        bindCommentMedia(
                            this, comment
                        )
                    }, 10)


                } else {
                    rvCommentMedia.visibility = View.GONE
                }

                // The GIF view shows only for a non-null, non-empty URL. It is bound with the
                // "parent_comment" tag and this view as its callback.
                if (comment.getGiphy() != null && comment.getGiphy().getUrl() != null && comment.getGiphy().getUrl() != "") {
                    giphyMediaView.visibility = View.VISIBLE
                    giphyMediaView.bind(
                        comment.getGiphy(),
                        "parent_comment",
                        0,
                        0,
                        this, false
                    )

                } else {
                    giphyMediaView.visibility = View.GONE
                }

                // "See more" needs more than one wish, since this block shows one comment, and a
                // visible comment block. For example, a wish count of 3 shows it and a count of 1
                // hides it.
                tvSeeMoreComments.visibility =
                    if (contentItem.getWishCount() > 1 && layoutComment.visibility == View.VISIBLE
                    ) View.VISIBLE else View.GONE
            } else {
                // With no comments, the second divider takes the content's divider visibility and
                // the translate control is hidden.
                layoutComment.visibility = View.GONE
                viewDividerSecond.visibility = contentItem.getDividerVisibility()
                expandTextViewww.setTranslateVisibility(View.GONE)
                tvSeeMoreComments.visibility = View.GONE
            }
        }
    }
    /**
     * Handles taps only when the source tag matches "isComments", ignoring case. A null tag does
     * not match. It builds MediaData copies of the first comment's media and opens the matching
     * viewer. Failures are logged with their message.
     */
    override fun onMediaClick(index: Int, view: View?, from: String?, parentPosition: Int, childPosition: Int) {
        if (from.equals("isComments", true)) {
            try {
                val mediaDataList: ArrayList<MediaData> = ArrayList<MediaData>()
                for (media in content.getComments()[0].getMediaList()) {
                    // Null media entries are skipped, so the tapped index can point past a
                    // shorter list.
                    if (media !== null) {
                        val mediaData = MediaData()
                        mediaData.setUrl(media.getUrl())
                        mediaData.setType(media.getType())
                        mediaData.setThumbnail(media.getThumbnail())
                        mediaData.setVideoUrl(media.getVideoUrl())
                        mediaDataList.add(mediaData)
                    }
                }

                // A single video goes straight to the video player. Any other list, even one
                // single image, opens the drag-to-dismiss viewer at that index.
                if (mediaDataList.size == 1 && mediaDataList[0].isVideo()) {

                    // this.view is this view, so this launches with the view's own context, not
                    // appCompatContext.
                    VideoPlayerActivity.launch(this.view.context,
                        mediaDataList[0].getVideoUrl())
                } else if (mediaDataList.size > 1) {
                    DragToDismissActivity.startWithSharedView(
                        appCompatContext,
                        mediaDataList, content.getId(),
                        index, view)
                }else {
                    DragToDismissActivity.startWithSharedView(
                        appCompatContext,
                        mediaDataList, content.getId(),
                        index, view)
                }
            } catch (e: java.lang.Exception) {
                Utilities.e("CustomMilestone", e.message)
            }
        }


    }

    /**
     * Binds a content item to this card and must run before any other call. It creates a new
     * presenter, stores the search flag, position, the first user and the content, then fills the
     * header, the action states, the date and interaction block, the anniversary line and the
     * click listeners. It ends with the summary row and the comment block, which read the fields
     * set earlier.
     */
    override fun setMilestoneView(
        onBirthdayAndAnniversaryListener: ContentListener,
        content:Content,
        position: Int,
        search: Boolean
    ){
        milestonePresenter = MilestonePresenter(
            onBirthdayAndAnniversaryListener,
            content,
            position,
            this
        )
        this.search = search
        this.position = position
        // Only the first user in the list is shown. An empty list makes this line throw.
        userData = content.getUsers()[0]
        this.content = content
        firstName.text = Utilities.getUserName(
            userData.getFirstName(),
            userData.getLastName()
        )
        if (!TextUtils.isEmpty(userData.getTitle())){
            tvTitle.visibility = View.VISIBLE

            // The trim drops spaces and control characters from both ends of the title.
            tvTitle.text = userData.getTitle().trim { it <= ' ' }
        }
        else{
            tvTitle.visibility = View.GONE
        }
        // A celebrated card shows the filled icon in blue with "You" joined to the celebrated
        // label, lower-cased in the default locale, for example "You" + " " + "celebrated".
        if (content.isCelebrated()){
            ivLikeCelebrate.setImageDrawable(context.getDrawable(DrawableRes.ic_celebrate_fill))
            tvCelebrate.text =
                appCompatContext.getString(StringIds.you) + " " + appCompatContext.getString(
                    StringIds.celebrated
                ).lowercase(Locale.getDefault())
            tvCelebrate.setTextColor(
                appCompatContext.resources.getColor(
                    ColorRes.color_blue
                )
            )
        }else{
            ivLikeCelebrate.setImageDrawable(context.getDrawable(DrawableRes.ic_celebrate))
            tvCelebrate.text = appCompatContext.getString(StringIds.celebrate)
            tvCelebrate.setTextColor(
                context.resources.getColor(
                    ColorRes.postedby_date_color
                )
            )
        }

        if (content.isWished()){
            ivWishCelebrate.setImageDrawable(context.getDrawable(DrawableRes.ic_comment_fill))
            // Even when wished, the signed-in user's own card keeps the plain wish label. That
            // needs a positive stored user id equal to the card user's id. Every other wished card
            // reads "You wished".
            tvWish.text = if ((
                        NewPreferenceHelper.getUserId() > 0 &&
                                userData != null &&
                                userData.getUserId() != null &&
                                userData.getUserId() == NewPreferenceHelper.getUserId()
                        )
            ) appCompatContext.getString(
                StringIds.wish)
            else appCompatContext.getString(
                StringIds.you
            ) + " " + appCompatContext.getString(
                StringIds.wished
            )
            tvWish.setTextColor(appCompatContext.resources.getColor(ColorRes.color_blue))
        }else{
            ivWishCelebrate.setImageDrawable(context.getDrawable(DrawableRes.ic_comment))
            tvWish.text=appCompatContext.getString(StringIds.wish)
            tvWish.setTextColor(context.resources.getColor(ColorRes.postedby_date_color))
        }
        // These base visibilities come from the content. The date block below can override them
        // once the celebration window and settings are known.
        rlCelebrate.visibility = content.getCelebrateVisibility()
        rlLike.visibility = content.getCelebrateVisibility()
        rlComment.visibility = content.getWishVisibility()
        llCommentCount.visibility = content.getWishVisibility()

        // The profile image is used when present, otherwise the user's default image, with the
        // name passed for the avatar either way.
        when {
            !TextUtils.isEmpty(userData.getProfileImage()) -> {
                topUserImage.setUserImage(
                    Utilities.getName(
                        userData.getFirstName(),
                        userData.getLastName()
                    ), userData.getProfileImage()
                )

            }
            else -> {
                topUserImage.setUserImage(
                    Utilities.getName(
                        userData.getFirstName(),
                        userData.getLastName()
                    ), userData.getDefaultImage()
                )
            }
        }



        when {
            !TextUtils.isEmpty(content.getMilestoneDate()) -> {
                // Dispatchers.Main queues this block on the main thread, so it runs after
                // setMilestoneView returns, including bindLikeSummary and updateCommentSection.
                // Its visibility changes therefore win over theirs, such as hiding the summary or
                // wish-count text. Exceptions inside are printed.
                GlobalScope.launch(Dispatchers.Main) {
                        try {
                            tvDate.visibility = View.VISIBLE
                            tvDate.text = ContentDateKeys.formatMilestoneDate(
                                tvDate.context,
                                content.getMilestoneDate()
                            )

                            // Inside the active celebration window, the actions follow the
                            // interaction settings. Outside it, the whole action row is hidden and
                            // the divider is painted white.
                            if (ContentDateKeys.isCelebrationActive(content.getReferenceDate(),content.getMilestoneDate())) {

                                when {
                                    // With celebrate enabled, the celebrate button, its like row,
                                    // the action row and a grey divider are shown.
                                    content.getInteractionSettings() !=null && content.getInteractionSettings().isCelebrateEnabled() -> {
                                        rlCelebrate.visibility = View.VISIBLE
                                        rlLike.visibility = View.VISIBLE
                                        layoutCelebrateWish.visibility = View.VISIBLE
                                        viewDivider.visibility = View.VISIBLE
                                        viewDivider.background =ContextCompat.getDrawable(appCompatContext,
                                            ColorRes.recognition_grey)

                                    }
                                    else -> {
                                        // With celebrate disabled or no settings, the celebrate
                                        // button and the celebration summary text are hidden.
                                        rlCelebrate.visibility = View.GONE
                                        tvLikeUserSummary.visibility = View.GONE
                                        when {
                                            content.getInteractionSettings() != null && content.getInteractionSettings().isCelebrateEnabled() -> {
                                                when {
                                                    content.getCelebrateCount() > 0 -> {
                                                        rlCelebrate.visibility = View.VISIBLE
                                                        rlLike.visibility = View.VISIBLE

                                                    }
                                                    else -> {
                                                        rlCelebrate.visibility = View.GONE
                                                        rlLike.visibility = View.GONE
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                                when {
                                    // With wishes enabled, the wish action, its count area and the
                                    // action row are shown. Otherwise the wish action, count area
                                    // and wish-count text are hidden.
                                    content.getInteractionSettings() != null && content.getInteractionSettings().isWishEnabled() -> {
                                        rlComment.visibility = View.VISIBLE
                                        llCommentCount.visibility = View.VISIBLE
                                        layoutCelebrateWish.visibility = View.VISIBLE
                                        viewDivider.background =ContextCompat.getDrawable(appCompatContext,
                                            ColorRes.recognition_grey)
                                    }
                                    else -> {
                                        rlComment.visibility = View.GONE
                                        llCommentCount.visibility = View.GONE
                                        tvCommentsCount.visibility = View.GONE
                                    }
                                }
                                when {
                                    // When both actions end up hidden, the action row and its
                                    // divider are hidden too.
                                    rlComment.visibility == View.GONE -> {
                                        when {
                                            rlCelebrate.visibility ==View.GONE-> {
                                                layoutCelebrateWish.visibility = View.GONE
                                                viewDivider.visibility = View.GONE
                                            }
                                        }
                                    }
                                }
                            } else {
                                layoutCelebrateWish.visibility = View.GONE
                                viewDivider.background =ContextCompat.getDrawable(appCompatContext,
                                ColorRes.white)
                            }
                        }catch (e:Exception){
                            e.printStackTrace()
                        }

                }
            }
            else -> {
                // Without a milestone date, the date line is hidden and the interaction block
                // above is skipped, so the base visibilities set from the content stay.
                tvDate.visibility=View.GONE
            }
        }






        when {
            !TextUtils.isEmpty(userData.getProfileImage()) -> {
                topUserImage.setUserImage(
                    Utilities.getName(
                        userData.getFirstName(),
                        userData.getLastName()
                    ), userData.getProfileImage()
                )

            }
            else -> {
                topUserImage.setUserImage(
                    Utilities.getName(
                        userData.getFirstName(),
                        userData.getLastName()
                    ), userData.getDefaultImage()
                )
            }
        }
        // Only an anniversary fills and shows the anniversary line.
        val isAnniversary = content.getCelebrationType() == DeepLinkHelper.CelebrationType.Anniversary.getValue()
        if (isAnniversary) {
            // The text is built from the user's anniversary years and the anniversary label.
            tvAnniversary.text =
                Utilities.getAnniversaryString(
                    userData.getAnniversaryYears(),
                    resources.getString(StringIds.anniversary)
                )
        }

        rlAnniversary.visibility = if (isAnniversary) View.VISIBLE else View.GONE
        // Each bind wraps this view in new DebouncedClickListener instances, which replace earlier
        // listeners. All taps then reach onClick.
        rlTopLayout.setOnClickListener(DebouncedClickListener(this))
        rlCelebrate.setOnClickListener(DebouncedClickListener(this))
        tvLikeUserSummary.setOnClickListener(DebouncedClickListener(this))
        tvCommentsCount.setOnClickListener(DebouncedClickListener(this))
        rlComment.setOnClickListener(DebouncedClickListener(this))
        bindLikeSummary(content)

        // The text view registers this view for expand and translate events and passes its own
        // view id where other registrations pass a list position.
        expandTextViewww.setExpandCallback(this, expandTextViewww.id, false)
        expandTextViewww.setOnTranslateListener(this, expandTextViewww.id, false)
        linReplyMain.setOnClickListener(DebouncedClickListener(this))
        tvCommentLike.setOnClickListener(DebouncedClickListener(this))
        linLikeCount.setOnClickListener(DebouncedClickListener(this))
        tvSeeMoreComments.setOnClickListener(DebouncedClickListener(this))
        ivMenusComment.setOnClickListener(DebouncedClickListener(this))
        tvCommentedUserName.setOnClickListener(DebouncedClickListener(this))
        ivCommentedUser.setOnClickListener(DebouncedClickListener(this))
        // Runs last because it needs content, search, position, the presenter and the listeners
        // set above.
        updateCommentSection(content)
    }

}
