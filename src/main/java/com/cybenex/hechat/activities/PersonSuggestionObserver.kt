/*
 * Each Person this RxJava Observer receives replaces the activity's suggestion list. That list is
 * stored with the query token as the chat mediator, and the result and the chat title go to the
 * listener. Completion and subscription are ignored, and errors are logged.
 */
package com.cybenex.hechat.activities

import com.cybenex.socialfeed.models.Person
import com.cybenex.socialfeed.tokenization.QueryToken
import com.cybenex.util.Utilities
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import suggestions.SuggestionsResult

class PersonSuggestionObserver(
    private val activity: ChatNewActivity,
    private val token: QueryToken
) : Observer<Person> {
    override fun onSubscribe(disposable: Disposable) {}
    override fun onNext(person: Person) {
        ChatNewActivity.getSuggestions(activity).clear()
        ChatNewActivity.getSuggestions(activity).add(person)
        ChatNewActivity.setChatMediator(
            activity,
            SuggestionsResult(token, ChatNewActivity.getSuggestions(activity))
        )
        // Reads back the mediator that was set just above.
        ChatNewActivity.getListener(activity).onReceiveSuggestionsResult(
            ChatNewActivity.getChatMediator(activity) !!,
            ChatNewActivity.getChatTitle(activity)
        )
    }

    override fun onComplete() {}
    override fun onError(e: Throwable) {
        Utilities.Log(e)
    }
}
