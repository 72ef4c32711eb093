/*
 * Receives a list of users from an RxJava Single and turns it into mention suggestions for the
 * activity. On success it rebuilds the activity's suggestion list and wraps that list with the
 * query token in a SuggestionsResult, which it stores as the chat mediator. It then passes the
 * stored result and the chat title to the listener. Errors are only logged, and the subscription
 * is ignored.
 */
package com.cybenex.hechat.activities

import com.cybenex.base.model.UserData
import com.cybenex.preferences.NewPreferenceHelper
import com.cybenex.socialfeed.models.Person
import com.cybenex.socialfeed.tokenization.QueryToken
import com.cybenex.util.Utilities
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import suggestions.SuggestionsResult

class MentionSuggestionsObserver(
    private val activity: ChatNewActivity,
    private val token: QueryToken
) : SingleObserver<List<UserData>> {
    override fun onSubscribe(disposable: Disposable) {}
    override fun onSuccess(userData: List<UserData>) {
        ChatNewActivity.getSuggestions(activity).clear()
        for (data in userData) {
            // The signed-in user is not offered as a mention
            if (data.id != NewPreferenceHelper.getUserId(activity)) {
                ChatNewActivity.getSuggestions(
                    activity
                ).add(
                    Person(
                        data.firstName,
                        data.lastName,
                        data.id,
                        data.profileImage
                    )
                )
            }
        }
        // The mediator is set before the listener call because the next statement reads it back
        // with !!.
        ChatNewActivity.setChatMediator(
            activity,
            SuggestionsResult(token, ChatNewActivity.getSuggestions(activity))
        )
        ChatNewActivity.getListener(activity).onReceiveSuggestionsResult(
            ChatNewActivity.getChatMediator(activity) !!,
            ChatNewActivity.getChatTitle(activity)
        )
    }

    override fun onError(e: Throwable) {
        Utilities.Log(e)
    }
}
