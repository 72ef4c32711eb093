/*
 * An Rx observer that shows the read-more layout and renders each emitted string as Markdown. Once
 * the stream completes, any non-empty pending text from MarkdownHelper is set as raw text.
 */
package app.chat.markdown

import com.cybenex.hechat.ChatReadMoreLayout
import com.cybenex.util.Utilities
import markdown.MarkdownHelper
import io.noties.markwon.Markwon
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

class MarkdownReadMoreObserver(
    private val readMoreLayout: ChatReadMoreLayout,
    private val renderer: Markwon,
    private val markdownHelper: MarkdownHelper
) : Observer<String> {

    /**
     * The Disposable is ignored, so this observer cannot cancel the stream.
     */
    override fun onSubscribe(d: Disposable) = Unit

    override fun onNext(t: String) {
        readMoreLayout.visibility = android.view.View.VISIBLE
        readMoreLayout.setMarkdownText(t, renderer)
    }

    override fun onError(e: Throwable) {
        Utilities.Log(e)
    }

    override fun onComplete() {
        if (markdownHelper.hasPendingText() && markdownHelper.pendingText().length > 0) {
            readMoreLayout.setRawText(markdownHelper.pendingText())
        }
    }
}
