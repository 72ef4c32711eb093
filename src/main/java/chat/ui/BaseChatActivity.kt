/*
 * Gives chat screens a base that shows connection banners and renders chat text and images. Views
 * are bound once in onCreate, and onResume and reconnectData choose between the internet banner
 * and the reconnecting banner. A default network callback is registered in onStart and removed in
 * onStop, and it forwards network changes to the main thread through overridable hooks. Message
 * text goes through stripMentionTags on an io thread and is set by a Markwon instance on the main
 * thread, cut to one line for previews. Images load through ImageLoader into an ImageTarget, which
 * shows a placeholder and then the processed bitmap followed by a blurred version of it.
 */
package chat.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.chat.markdown.ChatMarkdownPlugin
import app.helpers.AppHelper
import app.helpers.ColorRes
import app.helpers.DrawableRes
import app.helpers.IdRes
import app.helpers.StringIds
import app.text.links.LinkPatterns
import com.cybenex.base.BaseActivity
import com.cybenex.customview.AspectRatioImageViewWithFixedWidth
import com.cybenex.hechat.new_models.MessageHistory
import com.cybenex.util.Utilities
import connectivity.ConnectivityHelper
import io.reactivex.Observable
import io.reactivex.Observer
import java.util.regex.Pattern
import imaging.BitmapUtils
import imaging.ImageLoader
import app.utils.LinkChecker
import locale.LocaleHelper
import org.commonmark.ext.gfm.strikethrough.Strikethrough
import org.commonmark.node.StrongEmphasis
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.core.spans.StrongEmphasisSpan
import io.noties.markwon.RenderProps
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.MarkwonSpansFactory
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.linkify.LinkifyPlugin
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import com.bumptech.glide.request.target.CustomTarget
import androidx.lifecycle.AndroidViewModel
import com.bumptech.glide.request.transition.Transition
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import jp.wasabeef.blurry.Blurry

abstract class BaseChatActivity<T : AndroidViewModel> : BaseActivity<T>(), ConnectivityHelper.ConnectionListener {
    lateinit var llConnectionIndicator: LinearLayout
    lateinit var llInternetIndicator: LinearLayout
    lateinit var mTxtConnectionText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the lookups in init can only find the indicator views if a
        // content view is already in place by then.
        init()
    }

    override fun onResume() {
        super.onResume()
        // The banner logic runs only when ConnectivityHelper reports no connection; when
        // connected, whatever banner state was left from before stays as it is.
        if (!ConnectivityHelper.isConnected()) {
            reconnectData()
        }
    }

    /**
     * If a view is missing, findViewById returns null and assigning it to a non-null lateinit
     * throws; the catch keeps onCreate going, but that field stays uninitialized, so later reads
     * throw and land in the callers' own catch blocks.
     */
    private fun init() {
        try {
            llConnectionIndicator = findViewById(IdRes.llConnectionIndicator)
            llInternetIndicator = findViewById(IdRes.llInternetIndicator)
            mTxtConnectionText = findViewById(IdRes.mTxtConnectionText)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides both banners; if init failed to bind them, the uninitialized-property exception is
     * caught and printed here.
     */
    override fun refreshData() {
        try {
            llConnectionIndicator.visibility = View.GONE
            llInternetIndicator.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Three cases: offline with the snackbar visible hides both banners, offline without the
     * snackbar shows only the internet banner, and online shows the reconnecting text in the
     * connection banner and hides the internet banner.
     */
    override fun reconnectData() {
        try {
            if (isOffline) {
                if (snackBarLayout.visibility == View.VISIBLE) {
                    llInternetIndicator.visibility = View.GONE
                    llConnectionIndicator.visibility = View.GONE
                } else {
                    llInternetIndicator.visibility = View.VISIBLE
                    llConnectionIndicator.visibility = View.GONE
                }
            } else {
                mTxtConnectionText.setText(StringIds.reconnecting)
                llConnectionIndicator.visibility = View.VISIBLE
                llInternetIndicator.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * ConnectivityManager calls these methods on its own thread, so each one hops to the UI thread
     * before calling the hook, letting overrides touch views.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            runOnUiThread { onNetworkAvailable() }
        }

        override fun onLost(network: Network) {
            runOnUiThread { onNetworkLost() }
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            // Paired with the unregister in onStop, so network hooks fire only while the activity
            // is started; a failed registration is logged and leaves the hooks silent.
            getSystemService(ConnectivityManager::class.java).registerDefaultNetworkCallback(networkCallback)
        } catch (e: Exception) {
            Utilities.Log(e)
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            // Unregistering a callback that was never registered throws, for example when the
            // register in onStart failed; the catch logs that case.
            getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {
            Utilities.Log(e)
        }
    }

    /** The chat socket connected; screens that follow it override this. */
    override fun onConnected() {
        /* no-op */
    }

    /** The chat socket dropped; screens that follow it override this. */
    override fun onDisconnected() {
        /* no-op */
    }

    /** The device got a network back. */
    open fun onNetworkAvailable() {
        /* no-op */
    }

    /** The device lost its network. */
    open fun onNetworkLost() {
        /* no-op */
    }

    /**
     * Not marked open, so subclasses cannot override it; calling it does nothing.
     */
    fun onChatSessionStarted() {
        /* no-op */
    }

    /**
     * Not open either; calling it has no effect.
     */
    fun onChatStateChanged() {
        /* no-op */
    }

    /**
     * Not open; the history argument is ignored.
     */
    fun onMessageHistory(messageHistory: MessageHistory) {
        /* no-op */
    }

    /**
     * Builds a Markwon instance with ChatMarkdownPlugin, linkify and strikethrough support; each
     * call creates a new instance, so callers that render many messages can build it once and pass
     * it to renderMarkdown.
     */
    fun createMarkwon(context: Context): Markwon {
        return Markwon.builder(context)
            .usePlugin(ChatMarkdownPlugin(context))
            .usePlugin(LinkifyPlugin.create(true))
            .usePlugin(StrikethroughPlugin())
            .build()
    }

    fun loadImageInto(url: String, imageViewWithFixedWidth: AspectRatioImageViewWithFixedWidth) {
        try {
            val target = ImageTarget(imageViewWithFixedWidth)
            // Failures that throw while the load is being started are logged; failures during the
            // load reach ImageTarget.onLoadFailed instead.
            ImageLoader.getInstance().load(imageViewWithFixedWidth.context, url, target)
        } catch (e: Exception) {
            Utilities.Log(e)
        }
    }

    /**
     * An empty message is set synchronously and the view's visibility is left alone; any other
     * message makes the view visible, has stripMentionTags run on an io thread, and is rendered on
     * the main thread.
     */
    fun renderMarkdown(chatMessage: String, tvMessage: TextView, markwon: Markwon, isPreview: Boolean) {
        try {
            if (TextUtils.isEmpty(chatMessage)) {
                markwon.setMarkdown(tvMessage, chatMessage)
            } else {
                tvMessage.visibility = View.VISIBLE

                // onErrorReturn sits after observeOn, so on failure it runs on the main thread: it
                // first shows the error message, then emits "Error in Markdown", which the
                // subscriber renders over it.
                val source = Observable.fromCallable { stripMentionTags(chatMessage) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn { markwon.setMarkdown(tvMessage, it.message ?: it.toString()); "Error in Markdown" }
                // Previews go through MarkdownObserver, which trims the text to one line; full
                // messages are set as-is whenever the result is non-empty, and stream errors are
                // logged.
                if (isPreview) {
                    source.subscribe(MarkdownObserver(markwon, tvMessage))
                } else {
                    source.subscribe({ if (!TextUtils.isEmpty(it)) markwon.setMarkdown(tvMessage, it) }, { Utilities.Log(it) })
                }
            }
        } catch (e: Exception) {
            Utilities.Log(e)
        }
    }

    /**
     * Renders each emitted string into tvMessage and, when the rendered text wraps, replaces it
     * with a one-line version that ends in an ellipsis.
     */
    class MarkdownObserver(
        private val markwon: Markwon,
        private val tvMessage: TextView
    ) : Observer<String> {
        override fun onSubscribe(d: Disposable) {
            /* no-op */
        }

        override fun onNext(s: String) {
            try {
                if (!TextUtils.isEmpty(s)) {
                    markwon?.setMarkdown(tvMessage, s)
                }

                if (tvMessage.lineCount > 1) {
                    val end = tvMessage.layout.getLineEnd(0)
                    // maxOf keeps the end index at 0 or more when the first line is shorter than
                    // three characters.
                    val displayText = tvMessage.text.subSequence(0, maxOf(0, end - 3)).toString() + "…"

                    if (!TextUtils.isEmpty(s)) {
                        markwon?.setMarkdown(tvMessage, displayText)
                    }
                }
            } catch (e: Exception) {
                markwon.setMarkdown(tvMessage, e.message!!)
                e.printStackTrace()
            }
        }

        override fun onError(e: Throwable) {
            Utilities.Log(e)
        }

        override fun onComplete() {
            /* no-op */
        }
    }

    /**
     * Sets a flat heading style, routes link taps to handleLinkClick and installs custom span
     * factories.
     */
    class MarkdownPlugin(private val context: Context) : AbstractMarkwonPlugin() {
        override fun configureTheme(builder: MarkwonTheme.Builder) {
            // A break height of 0 removes the rule under headings, so the color applies only if
            // that height is changed.
            builder.headingBreakHeight(0).headingBreakColor(context.resources.getColor(ColorRes.title_color))
        }

        override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
            // Replaces Markwon's default link handling, so each tapped link goes to
            // handleLinkClick.
            builder.linkResolver { view, link ->
                handleLinkClick(context, view, link)
            }
        }

        /**
         * setFactory replaces the default StrongEmphasis factory, while appendFactory adds a span
         * alongside any factory already registered for Strikethrough.
         */
        override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
            // StrongEmphasis nodes render through StrongEmphasisSpan, and Strikethrough nodes get a StrikethroughSpan.
            builder
                .setFactory(StrongEmphasis::class.java) { configuration, props ->
                    createCustomNode(configuration, props)
                }
                .appendFactory(Strikethrough::class.java) { configuration, props ->
                    createStrikethroughSpan(configuration, props)
                }
        }

        companion object {
            /**
             * Matchers run in this order: email, then phone, then URL; the first two return after
             * handling. A URL link is still passed to parseInt afterwards, which throws for
             * non-numeric text and is logged.
             */
            private fun handleLinkClick(context: Context, view: View, link: String) {
                try {
                    if (!TextUtils.isEmpty(link)) {
                        val pattern = LinkPatterns.findUrls(link)
                        val emailPattern = LinkPatterns.emailMatcher(link)
                        val phonePattern = LinkPatterns.phoneMatcher(link)

                        if (emailPattern.matches()) {
                            // Regex.replace removes every "mailto:" in the string, not just the
                            // leading one; the same holds for "tel:" below.
                            val email = if (link.startsWith("mailto:")) Regex("mailto:").replace(link, "") else link
                            LocaleHelper.sendEmail(view.context, email)
                            return
                        }
                        if (phonePattern.matches()) {
                            val phone = if (link.startsWith("tel:")) Regex("tel:").replace(link, "") else link
                            LocaleHelper.dialPhoneNumber(view.context, phone)
                            return
                        }
                        if (pattern.matches()) {
                            // A link that matches the URL pattern but that LinkChecker treats as
                            // an email goes to the mail handler instead of the browser.
                            if (!LinkChecker.isEmail(link)) {
                                AppHelper.openDeepLinkOrWeb(view.context, link, null, false, false)
                            } else {
                                LocaleHelper.sendEmail(view.context, link)
                            }
                        }
                        // Numeric links open content by its id
                        try {
                            val id = Integer.parseInt(link)
                            // Only positive ids are opened; "42" opens id 42, while "0" or "-5"
                            // parse but are ignored.
                            if (id > 0) {
                                AppHelper.openById(context, id, false)
                            }
                        } catch (e: NumberFormatException) {
                            Utilities.Log(e)
                        }
                    }
                } catch (e: Exception) {
                    Utilities.Log(e)
                }
            }

            private fun createCustomNode(configuration: MarkwonConfiguration?, props: RenderProps?): Any {
                // Both parameters are unused; every bold run gets a new StrongEmphasisSpan.
                return StrongEmphasisSpan()
            }

            private fun createStrikethroughSpan(configuration: MarkwonConfiguration, props: RenderProps): Any {
                return StrikethroughSpan()
            }
        }
    }

    /**
     * Glide target that fills the fixed-width image view, showing ic_content_placeholder while
     * loading and on failure.
     */
    class ImageTarget(private val imageView: AspectRatioImageViewWithFixedWidth) : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            try {
                // The processed bitmap is shown at once; Blurry then blurs another result of
                // BitmapUtils.process off the main thread (radius 10, downsampled by 8) and
                // replaces the image when it finishes.
                imageView.setImageBitmap(BitmapUtils.process(resource))
                Blurry.with(imageView.context)
                    .async()
                    .radius(10)
                    .sampling(8)
                    .from(BitmapUtils.process(resource))
                    .into(imageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onLoadCleared(errorDrawable: Drawable?) {
            /* no-op */
        }

        /**
         * A missing placeholder resource is logged, so the view keeps whatever drawable it had.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            try {
                imageView.setImageDrawable(
                    imageView.context.resources.getDrawable(DrawableRes.ic_content_placeholder)
                )
            } catch (e: Resources.NotFoundException) {
                Utilities.Log(e)
            }
        }

        override fun onLoadStarted(placeholder: Drawable?) {
            // The supplied placeholder is replaced by ic_content_placeholder. Unlike onLoadFailed, a
            // missing resource is not caught here.
            super.onLoadStarted(placeholder)
            imageView.setImageDrawable(
                imageView.context.resources.getDrawable(DrawableRes.ic_content_placeholder)
            )
        }
    }

    /**
     * stripMentionTags runs on an io scheduler from renderMarkdown, so it has to stay free of view
     * access.
     */
    companion object {
        // Mention tags are currently left in the message unchanged
        fun stripMentionTags(chatMessage: String): String {
            val mentionPattern = Pattern.compile("(@\\{-?[\\d].*?\\})")
            return chatMessage
        }
    }
}
