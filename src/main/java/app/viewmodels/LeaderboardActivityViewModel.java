/*
 * Loads the activity list for one leaderboard and publishes it to the view through LiveData.
 * loadActivities builds one RxJava chain that posts the loading state to the inherited
 * surveyStatus, turns the response into a list with parseActivities, and hands the result to
 * activitiesObserver on the main thread. Failures are posted to the inherited errorToast and
 * replaced by an empty list. onCleared disposes the last subscription.
 */
package app.viewmodels;

import app.base.InteractionViewModel;
import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;
import app.helpers.StringIds;
import disposables.DisposableRegistry;
import app.upload.ApiService;
import app.upload.HubApiService;
import app.upload.LoadingState2;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.users.newmodels.LeaderboardActivityModel;
import com.cybenex.util.Utilities;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class LeaderboardActivityViewModel extends InteractionViewModel {
    /**
     * Holds the id passed to the most recent loadActivities call; it is only written there.
     */
    public int leaderboardId;

    /**
     * Only non-empty lists are posted here, so an empty or failed load leaves the previous value
     * in place.
     */
    public MutableLiveData<ArrayList<LeaderboardActivityModel>> activitiesLiveData;

    /**
     * Set in the observer's onSubscribe and disposed in onCleared; each loadActivities call
     * overwrites it with the newest subscription.
     */
    private Disposable activitiesDisposable;

    public LeaderboardActivityViewModel(@NonNull Application application) {
        super(application);
        this.activitiesLiveData = new MutableLiveData<>();
    }

    /**
     * Used as the doOnSubscribe callback, so the Disposable parameter is required by the
     * signature; postValue lets it run off the main thread.
     */
    public final void showLoading(Disposable d) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Yields a one-element list holding the whole response model, not one entry per activity: a
     * successful response with three activities gives a list of size 1. A failed response, or a
     * null or empty activity list, throws an AppException whose text is the empty message
     * formatted with an activities label.
     */
    public final ArrayList<LeaderboardActivityModel> parseActivities(BaseModel<LeaderboardActivityModel> response) throws Exception {
        ArrayList<LeaderboardActivityModel> list = new ArrayList<>();
        if (!response.isSuccess()) {
            throw new AppException(getAppContext().getResources().getString(StringIds.empty_message, getAppContext().getResources().getString(StringIds.acivities)), ErrorDisplayType.ERROR_VIEW);
        }

        if (response.getData().getActivities() == null || response.getData().getActivities().isEmpty()) {
            throw new AppException(getAppContext().getResources().getString(StringIds.empty_message, getAppContext().getResources().getString(StringIds.activities)), ErrorDisplayType.ERROR_VIEW);
        } else  {
            list.add(response.getData());
        }

        return list;
    }

    public void loadActivities(int leaderboardId) {
        this.leaderboardId = leaderboardId;
        HubApiService apiService = ApiService.getInstance();
        Observable<BaseModel<LeaderboardActivityModel>> observable = apiService.getLeaderboardActivities(leaderboardId);
        // Loading is posted when the subscription starts and cleared once the stream ends or is
        // disposed. Network errors and parse exceptions both reach onErrorReturn, which posts an
        // alert-type WrappedException and emits an empty list that onNext then ignores.
        observable.doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .map(this::parseActivities)
                .onErrorReturn(new io.reactivex.functions.Function<Throwable, ArrayList<LeaderboardActivityModel>>() {
                    @Override
                    public ArrayList<LeaderboardActivityModel> apply(Throwable throwable) throws Exception {
                        errorToast.postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT));
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(activitiesObserver);
    }

    public LiveData<Throwable> getErrorEvents() {
        return errorToast;
    }

    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    public MutableLiveData<ArrayList<LeaderboardActivityModel>> getActivities() {
        return activitiesLiveData;
    }

    public Observer<ArrayList<LeaderboardActivityModel>> activitiesObserver = new Observer<ArrayList<LeaderboardActivityModel>>() {
        @Override
        public void onSubscribe(Disposable d) {
            activitiesDisposable = d;
        }

        @Override
        public void onNext(ArrayList<LeaderboardActivityModel> value) {
            if (value != null && value.size() > 0) {
                activitiesLiveData.postValue(value);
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

    /**
     * Clears DisposableRegistry whenever this model is destroyed.
     */
    @Override
    public void onCleared() {
        // The base cleanup runs first, then the shared registry is cleared and the last request is
        // disposed so its result is no longer delivered.
        super.onCleared();
        DisposableRegistry.clear();
        if (activitiesDisposable != null) {
            activitiesDisposable.dispose();
        }
        Utilities.d("Clear", "API call cleared");
    }

    private void handleError(Throwable e) {
        logThrowable(e);
    }
}
