/*
 * Fetches a single location by id and exposes it to a screen as LiveData, together with a loading
 * state and errors. loadLocation builds an RxJava chain on ApiService. Subscribing posts LOADING
 * to surveyStatus, and termination posts LOADING_COMPLETED. validateModel turns an unsuccessful or
 * data-less response into a MessageException. The work runs on the io scheduler and results arrive
 * on the main thread. The shared locationObserver posts a valid location to locationData and wraps
 * any failure into errorToast; surveyStatus and errorToast come from InteractionViewModel.
 */
package locations;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.location.new_models.Location;

import app.base.InteractionViewModel;
import app.helpers.StringIds;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import app.upload.ApiService;
import app.upload.LoadingState2;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LocationDetailViewModel extends InteractionViewModel {
    private MutableLiveData<Location> locationData;
    private Context activity;

    public LocationDetailViewModel(@NonNull Application application, Activity activity,  @Nullable Bundle bundle) {
        super(application);
        // Only the application context is kept, and it is used just to read string resources, so
        // this long-lived object holds no reference to the Activity.
        this.activity = activity.getApplicationContext();
        locationData = new MutableLiveData<>();
    }



    /**
     * One observer is shared by every loadLocation call, so each response that arrives overwrites
     * locationData with the latest location.
     */
    Observer<BaseModel<Location>> locationObserver = new Observer<BaseModel<Location>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<Location> locationBaseModel) {
            // Behind validateModel, any model that reaches here is already successful with
            // non-null data; in other cases these checks leave locationData unchanged.
            if (locationBaseModel != null && locationBaseModel.isSuccess()) {
                if (locationBaseModel.getData() != null) {
                    locationData.postValue(locationBaseModel.getData());
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // Network failures and the MessageExceptions thrown by validateModel both land here
            // and are posted as ERROR_VIEW errors on errorToast.
            WrappedException exception = new WrappedException(e, ErrorDisplayType.ERROR_VIEW);
            errorToast.postValue(exception);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Unsuccessful responses and responses without data both throw with the same empty_data
     * message. Because this runs inside map, the exception ends the stream and reaches
     * locationObserver.onError. Otherwise the model passes through unchanged.
     */
    private BaseModel<Location> validateModel(BaseModel<Location> locationBaseModel) throws MessageException {
        if (!locationBaseModel.isSuccess()) {
            throw new MessageException(activity.getResources().getString(StringIds.empty_data), ErrorDisplayType.ERROR_VIEW);
        }
        if (locationBaseModel.getData() == null) {
            throw new MessageException(activity.getResources().getString(StringIds.empty_data), ErrorDisplayType.ERROR_VIEW);
        }

        return locationBaseModel;
    }

    public MutableLiveData<Throwable> getError() {
        return this.errorToast;
    }

    public LiveData<Location> getLocation() {
        return this.locationData;
    }

    public MutableLiveData<LoadingState2> getLoadingState() {
        return this.surveyStatus;
    }

    /**
     * Each call starts an independent request and earlier ones are not cancelled, so with
     * overlapping calls the last response to arrive wins. doFinally posts LOADING_COMPLETED after
     * success, error or disposal alike.
     */
    public void loadLocation(int locationId) {
        ApiService.getInstance().getLocation(locationId)
                .doOnSubscribe(disposable -> showLoading(disposable))
                .doFinally(() -> hideLoading())
                .map(locationBaseModel -> validateModel(locationBaseModel))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(locationObserver);
    }

    private void showLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void hideLoading() throws Exception{
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }
}
