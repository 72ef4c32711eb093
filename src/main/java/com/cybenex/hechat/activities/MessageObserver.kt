/*
 * Observes an RxJava stream of plain-text strings for the message box: each non-empty string is
 * rendered into the box through the optional mention renderer. On completion, the box is set to
 * the mentioned text with the message's mention users, the cursor moves to the end, and the box is
 * made visible.
 */
package com.cybenex.hechat.activities

import android.text.TextUtils
import android.view.View
import com.cybenex.hechat.new_models.MessageHistory
import com.cybenex.util.Utilities
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.jvm.internal.Ref
import mention.MentionRenderer

class MessageObserver(
    private val messageRenderer: MentionRenderer?,
    private val chatNewActivity: ChatNewActivity,
    private val mentionedMessage: Ref.ObjectRef<String>,
    private val messageHistory: MessageHistory

) : Observer<String> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(plainText: String) {
        try {
            if (!TextUtils.isEmpty(plainText)) {
                messageRenderer?.render(chatNewActivity.mEdMessage, plainText)
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * RxJava delivers either onError or onComplete, not both, so after an error the box is not
     * made visible here.
     */
    override fun onError(e: Throwable) {
        Utilities.Log(e)
    }

    override fun onComplete() {
        chatNewActivity.mEdMessage.setTextWithMentions(mentionedMessage.element,messageHistory.mentionUsers)
        chatNewActivity.mEdMessage.setSelection(chatNewActivity.mEdMessage.length())
        chatNewActivity.mEdMessage.visibility = View.VISIBLE
    }
}
