/*
 * An Rx observer that renders each non-empty string as Markdown into a TextView. When the result
 * wraps past one line, it renders it again cut to the first line with an ellipsis. If rendering
 * fails, the exception message is shown instead.
 */
package app.chat.markdown

import android.text.TextUtils
import android.widget.TextView
import com.cybenex.util.Utilities
import io.noties.markwon.Markwon
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

class TruncatedTextObserver(
    private val renderer: Markwon?,
    private val textView: TextView
) : Observer<String> {

    override fun onSubscribe(d: Disposable) = Unit

    override fun onNext(t: String) {
        try {
            if (!TextUtils.isEmpty(t)) {
                renderer?.setMarkdown(textView, t)
            }

            // Cut the text down to its first line, ending with an ellipsis
            if (textView.lineCount > 1) {
                // Skips truncation when the layout is not yet present.
                val lineEnd = textView.layout?.getLineEnd(0) ?: return
                // The cut uses the rendered text, not t. Example: a first line ending at 40 keeps
                // 37 characters plus "…", and an end below 3 keeps only "…".
                val truncated = "${textView.text.subSequence(0, (lineEnd - 3).coerceAtLeast(0))}…"
                if (!TextUtils.isEmpty(t)) {
                    renderer?.setMarkdown(textView, truncated)
                }
            }
        } catch (e: Exception) {
            renderer!!.setMarkdown(textView, e.message!!)
            e.printStackTrace()
        }
    }

    override fun onError(e: Throwable) {
        Utilities.Log(e)
    }

    override fun onComplete() = Unit
}
