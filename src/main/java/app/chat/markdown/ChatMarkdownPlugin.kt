/*
 * A Markwon plugin that styles chat Markdown and decides what a tapped link does. The theme
 * removes heading breaks, and the span factories set the bold span and add a strikethrough span.
 * Every link tap goes to handleLinkClick, which tries, in order, a mailto address, a phone number,
 * a tel: link and a web or deep link, and finally treats a numeric link as an id to open.
 */
package app.chat.markdown

import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.view.View
import app.helpers.AppHelper
import app.helpers.ColorRes
import app.text.links.LinkPatterns
import app.utils.LinkChecker
import locale.LocaleHelper
import com.cybenex.hechat.activities.ChatNewActivity
import com.cybenex.util.Utilities
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.MarkwonSpansFactory
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.core.spans.StrongEmphasisSpan
import org.commonmark.ext.gfm.strikethrough.Strikethrough
import org.commonmark.node.StrongEmphasis

class ChatMarkdownPlugin(private val context: android.content.Context) : AbstractMarkwonPlugin() {
    override fun configureTheme(builder: MarkwonTheme.Builder) {
        builder
            .headingBreakHeight(0)
            .headingBreakColor(context.resources.getColor(ColorRes.title_color))
    }

    override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
        builder.linkResolver { v, url -> handleLinkClick(context, v, url) }
    }

    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
        // setFactory replaces any earlier factory for strong emphasis, while appendFactory adds
        // the strikethrough span next to any factories already registered.
        builder
            .setFactory(StrongEmphasis::class.java) { configuration, props -> StrongEmphasisSpan() }
            .appendFactory(Strikethrough::class.java) { configuration, props -> StrikethroughSpan() }
    }

    companion object {
        private fun handleLinkClick(context: android.content.Context, v: View, linkParam: String) {
            var link = linkParam
            try {
                if (!TextUtils.isEmpty(link)) {
                    // Both matchers are built from the link as received, before any prefix is
                    // stripped below.
                    val urlMatcher = LinkPatterns.findUrls(link)
                    val phoneMatcher = LinkPatterns.phoneMatcher(link)

                    if (link.startsWith("mailto:")) {
                        // Regex.replace removes every "mailto:" occurrence; if the rest is not a
                        // valid email, the link continues to the later checks.
                        link = Regex("mailto:").replace(link, "")
                        if (LinkPatterns.emailMatcher(link).matches()) {
                            LocaleHelper.openInApp(v.context, link)
                            return
                        }
                    }

                    if (phoneMatcher.matches()) {
                        var phone = link
                        if (link.startsWith("tel:")) {
                            phone = Regex("tel:").replace(link, "")
                        }
                        LocaleHelper.openDialer(v.context, phone)
                        return
                    }

                    // Reached when a tel: link fails the phone pattern; the stripped text still
                    // goes to the dialer.
                    if (link.startsWith("tel:")) {
                        val phone = Regex("tel:").replace(link, "")
                        LocaleHelper.openDialer(v.context, phone)
                        return
                    }

                    // This branch has no return, so the link then reaches the id parse, where a
                    // non-numeric URL only logs a NumberFormatException.
                    if (urlMatcher.matches()) {
                        if (!com.cybenex.deeplinking.DeepLinkHelper.isDeepLink(link)) {
                            val uri = android.net.Uri.parse(link)
                            // A meet.google.com host requires the context to be ChatNewActivity;
                            // any other context throws, and the outer catch logs it.
                            if (uri.host == "meet.google.com") {
                                (context as ChatNewActivity).openGoogleMeet(link)
                            } else {
                                AppHelper.openDeepLinkOrWeb(v.context, link, null, false, false)
                            }
                        } else {
                            LocaleHelper.openInApp(v.context, link)
                        }
                    }

                    // A link that is a positive number is opened as an id
                    try {
                        // Example: "42" opens id 42, while "0" or "-7" is ignored.
                        val id = link.toInt()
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
    }
}
