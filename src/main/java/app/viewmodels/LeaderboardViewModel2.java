/*
 * Fetches the list of leaderboards and publishes it to the view through LiveData. loadLeaderboard
 * posts the loading state to the inherited surveyStatus, converts the response with
 * parseLeaderboard and delivers it to leaderboardObserver on the main thread. Errors are posted to
 * the inherited errorToast as a WrappedException and replaced by an empty list. onCleared disposes
 * the last subscription.
 */
package app.viewmodels;

import app.base.InteractionViewModel;
import app.errors.AuthException;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;
import app.helpers.StringIds;
import disposables.DisposableRegistry;
import app.upload.ApiService;
import app.upload.HubApiService;
import app.upload.LoadingState2;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.LeaderboardModel;
import com.cybenex.util.Utilities;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class LeaderboardViewModel2 extends InteractionViewModel {

    /**
     * Receives only non-empty lists from leaderboardObserver, so an empty result or a failure
     * keeps the earlier value.
     */
    public MutableLiveData<ArrayList<LeaderboardModel>> leaderboardLiveData;

    /**
     * Set in onSubscribe; each loadLeaderboard call replaces it, and onCleared disposes the latest
     * one.
     */
    private Disposable leaderboardDisposable;

    public LeaderboardViewModel2(@NonNull Application application) {
        super(application);
        this.leaderboardLiveData = new MutableLiveData<>();
    }

    public final void showLoading(Disposable d) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * A successful response returns its data list as is. A failed response with a non-empty
     * message throws an AuthException carrying that message for a toast. A failure without a
     * message throws one carrying the no-leaderboards title and description for an error view. If
     * a successful response has null data, RxJava's map signals a NullPointerException, which also
     * ends in onErrorReturn.
     */
    public final ArrayList<LeaderboardModel> parseLeaderboard(BaseModel<ArrayList<LeaderboardModel>> response) throws Exception {
        if(response.isSuccess()) {
            return response.getData();
        }
        else
        {
            if (!TextUtils.isEmpty(response.getMessage())) {
                throw new AuthException(response.getMessage(), ErrorDisplayType.ERROR_TOAST, "");
            } else {
                throw new AuthException(getAppContext().getString(StringIds.no_leaderboards_available), ErrorDisplayType.ERROR_VIEW, getAppContext().getString(StringIds.no_leaderboards_description));
            }
        }
    }

    public void loadLeaderboard() {
        HubApiService apiService = ApiService.getInstance();
        Observable<BaseModel<ArrayList<LeaderboardModel>>> observable = apiService.getLeaderboards();
        // The loading flag is set on subscribe and cleared once the stream ends or is disposed.
        // Any exception from the request or from parseLeaderboard is posted as an error-view
        // WrappedException, and the empty list emitted instead is dropped by onNext.
        observable.doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .map(this::parseLeaderboard)
                .onErrorReturn(new io.reactivex.functions.Function<Throwable, ArrayList<LeaderboardModel>>() {
                    @Override
                    public ArrayList<LeaderboardModel> apply(Throwable throwable) throws Exception {
                        errorToast.postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW));
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(leaderboardObserver);
    }

    public LiveData<Throwable> getErrorEvents() {
        return errorToast;
    }

    public MutableLiveData<ArrayList<LeaderboardModel>> getLeaderboard() {
        return leaderboardLiveData;
    }

    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    public Observer<ArrayList<LeaderboardModel>> leaderboardObserver = new Observer<ArrayList<LeaderboardModel>>() {
        @Override
        public void onSubscribe(Disposable d) {
            leaderboardDisposable = d;
        }

        @Override
        public void onNext(ArrayList<LeaderboardModel> value) {
            if (value != null && value.size() > 0) {
                leaderboardLiveData.postValue(value);
            }
        }

        @Override
        public void onError(Throwable e) {
            handleError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    @Override
    public void onCleared() {
        super.onCleared();
        DisposableRegistry.clear();
        // Disposing the stored subscription stops a pending request from delivering after the view
        // model is cleared.
        if (leaderboardDisposable != null) {
            leaderboardDisposable.dispose();
        }
        Utilities.d("Clear", "API call cleared");
    }

    private void handleError(Throwable e) {
        logThrowable(e);
    }
}
