/*
 * Runs a paged user search through ApiService on RxJava, turns the response into a list of
 * UserData and posts it to users. Request failures and unsuccessful responses both become a toast
 * error plus an empty list, which the shared observer ignores. The loading indicator is raised
 * only for page 0 and cleared whenever a request ends. It also exposes the paged chat list and
 * unread count from ChatRepository.
 */
package chat

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.base.InteractionViewModel
import app.chat2.ChatRepository
import app.errors.ConfigException
import app.errors.ErrorDisplayType
import app.errors.WrappedException
import app.helpers.StringIds
import app.upload.ApiService
import app.upload.LoadingState2
import com.cybenex.base.BaseModel
import com.cybenex.base.model.UserData
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class UserSearchViewModel(application: Application) : InteractionViewModel(application) {
    /**
     * Obtained once from ChatRepository when the view model is built.
     */
    var chatListObservable = ChatRepository.getInstance().pagedMessages(application)
    val users = MutableLiveData<List<UserData>>()
    var hasMoreUsers = false
    var searchQuery = ""

    /**
     * Searches users matching the query; the loading state is shown for the first page only.
     */
    fun fetchUsers(query: String, page: Int) {
        // map runs after observeOn, on the main thread; onErrorReturn then catches failures of the
        // request and the ConfigException thrown by mapUsers, so the observer's onError is not
        // reached through them. doFinally clears the loading state on success, error or disposal.
        ApiService.getInstance().getMentionedChatUsers(query, page)
                .doOnSubscribe { if (page == 0) surveyStatus.postValue(LoadingState2.LOADING) }
                .doFinally { onLoadingCompleted() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { model: BaseModel<*> -> mapUsers(model) }
                .onErrorReturn { throwable: Throwable -> mapError(throwable) }
                .subscribe(userListObserver)
    }

    /**
     * One observer is shared by every fetchUsers call; each subscription's Disposable is added to
     * disposables so the base class can dispose it.
     */
    private val userListObserver: Observer<List<UserData>> =
        object : Observer<List<UserData>> {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }
            override fun onNext(heUserData: List<UserData>) {
                // Empty lists, including the one returned on error, are skipped, so the previous
                // users stay visible.
                if (heUserData.isNotEmpty()) {
                    users.postValue(heUserData)
                }
            }

            override fun onError(e: Throwable) {
                handleError(e)
            }

            override fun onComplete() {}
        }

    private fun handleError(e: Throwable) {
        this.logThrowable(e)
    }

    private fun onLoadingCompleted() {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED)
    }

    private fun mapUsers(baseModel: BaseModel<*>): List<UserData> {
        when {
            baseModel.isSuccess() -> {
                // hasMoreUsers keeps its previous value when the response has no pagination.
                if (baseModel.pagination != null) {
                    hasMoreUsers = baseModel.pagination.getNext()
                }
                // The unchecked cast assumes the success payload is a list of UserData.
                return baseModel.data as List<UserData>
            }
            else -> {
                // Thrown inside map, so onErrorReturn passes it to mapError, which wraps it as a
                // toast error.
                throw ConfigException(
                    getAppContext().resources.getString(StringIds.no_user_matched),
                    ErrorDisplayType.ERROR_VIEW
                )
            }
        }
    }

    private fun mapError(throwable: Throwable): List<UserData> {
        errorMutableLiveData.postValue(WrappedException(throwable, ErrorDisplayType.ERROR_TOAST))
        return ArrayList()
    }

    /**
     * Delegates to ChatRepository with the application context.
     */
    fun getChatListCount(): Observable<Int> = ChatRepository.getInstance().countUnread(
            getAppContext()
    )

    fun errorLiveData() = errorMutableLiveData
}
