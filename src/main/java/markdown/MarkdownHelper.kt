package markdown

import android.widget.TextView
import io.noties.markwon.Markwon

/**
 * Renders chat Markdown into a text view, and holds raw text that is to replace a rendering.
 */
class MarkdownHelper(private val pending: String? = null) {

    fun hasPendingText(): Boolean = pending != null

    fun pendingText(): String = pending ?: ""

    companion object {
        fun renderMarkdown(view: TextView, text: String) {
            Markwon.create(view.context).setMarkdown(view, text)
        }
    }
}
