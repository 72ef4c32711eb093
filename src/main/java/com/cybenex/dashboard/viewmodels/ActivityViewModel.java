/*
 * Loads the user activity list for a screen. loadActivities calls ApiService on the io scheduler
 * and checks the response in validateActivitiesResponse. The list then reaches activitiesObserver
 * on the main thread, which posts it to activitiesLiveData. Loading state and errors go through
 * surveyStatus and errorMessage, inherited from InteractionViewModel. getActivities,
 * getLoadingState and getErrors expose these three streams to the screen.
 */
package com.cybenex.dashboard.viewmodels;

import app.base.InteractionViewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;
import app.helpers.StringIds;
import app.upload.ApiService;
import app.upload.LoadingState2;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import disposables.DisposableRegistry;
import io.reactivex.functions.Function;

import com.cybenex.base.BaseModel;
import com.cybenex.dashboard.newmodels.ActivityModel;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

public class ActivityViewModel extends InteractionViewModel {
    /**
     * Holds the last non-empty list delivered, because activitiesObserver posts nothing for an
     * empty list. A failed load therefore leaves the previous list showing.
     */
    public MutableLiveData<ArrayList<ActivityModel>> activitiesLiveData = new MutableLiveData<>();

    public ActivityViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Every loadActivities call subscribes this same observer again. observeOn makes its callbacks
     * run on the main thread.
     */
    public Observer<ArrayList<ActivityModel>> activitiesObserver = new Observer<ArrayList<ActivityModel>>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(ArrayList<ActivityModel> activityModels) {
            if (activityModels != null && activityModels.size() > 0) {
                activitiesLiveData.postValue(activityModels);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // Only logged. loadActivities already turns failures into a value plus an error on
            // errorMessage.
            logThrowable(throwable);
        }

        @Override
        public void onComplete() {

        }
    };

    public MutableLiveData<ArrayList<ActivityModel>> getActivities() {
        return activitiesLiveData;
    }

    public LiveData<Throwable> getErrors() {
        return errorMessage;
    }

    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    /**
     * Called from doOnSubscribe before the request starts. postValue may be called off the main
     * thread, and LiveData dispatches only the latest of several posts made before the main thread
     * runs.
     */
    private void showLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    /**
     * Called from doFinally, so it posts after success, after the error path and on disposal
     * alike.
     */
    private void hideLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * An unsuccessful response and a null or empty list both throw the same ERROR_VIEW
     * AppException. Its text is empty_message formatted with the activities string. Only a
     * non-empty list passes through unchanged.
     */
    private ArrayList<ActivityModel> validateActivitiesResponse(BaseModel<ArrayList<ActivityModel>> baseModel) throws Exception {
        if (!baseModel.isSuccess()) {
            String errorMessage = getApplication().getResources().getString(StringIds.empty_message, getApplication().getResources().getString(StringIds.activities));
            throw new AppException(errorMessage, ErrorDisplayType.ERROR_VIEW);
        } else if(baseModel.getData() == null || baseModel.getData().isEmpty()) {
            String errorMessage = getApplication().getResources().getString(StringIds.empty_message, getApplication().getResources().getString(StringIds.activities));
            throw new AppException(errorMessage, ErrorDisplayType.ERROR_VIEW);
        } else {
            return baseModel.getData();
        }
    }

    /**
     * subscribeOn sits near the end of the chain but still moves the request, the loading hooks
     * and map onto the io scheduler. observeOn switches only activitiesObserver to the main
     * thread.
     */
    public void loadActivities() {
        // Failures are wrapped as ERROR_VIEW on errorMessage and replaced by an empty list,
        // which activitiesObserver ignores.
        ApiService.getInstance().getUserActivities().doOnSubscribe(disposable -> showLoading(disposable)).doFinally(() -> hideLoading()).map(this::validateActivitiesResponse).onErrorReturn(
                new Function<Throwable, ArrayList<ActivityModel>>() {
                    @Override
                    public ArrayList<ActivityModel> apply(Throwable throwable) throws Exception {
                        errorMessage.postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW));
                        return new ArrayList<>();
                    }
                }
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(activitiesObserver);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        DisposableRegistry.clear();
        Utilities.d("Clear", "API call cleared");
    }
}
