package app.chat.markdown

import android.widget.TextView
import io.noties.markwon.Markwon

class MarkdownErrorHandler(
    private val renderer: Markwon?,
    private val view: TextView
) : Function1<Throwable, String> {

    /**
     * Renders the error message into the view and returns a fixed fallback. The renderer
     * must not be null.
     */
    override fun invoke(t: Throwable): String {
        renderer!!.setMarkdown(view, t.message ?: t.toString())
        return "Error in Markdown"
    }
}
