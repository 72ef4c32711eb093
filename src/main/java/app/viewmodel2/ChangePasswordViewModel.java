/*
 * Runs a password change request for a screen. execute sends the model through ApiService and
 * reports on three LiveData streams: the loading state surveyStatus, result and errorToast, which
 * the getters expose read-only. A reply counts as a success only when isSuccess is true. Anything
 * else becomes an alert error carrying the server's message.
 */
package app.viewmodel2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.app.model.ChangePasswordRequestModel;
import com.cybenex.base.BaseModel;

import app.base.InteractionViewModel;
import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;
import app.upload.ApiService;
import app.upload.LoadingState2;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends the password change. A successful reply goes to result, failures to errorToast as alerts.
 */
public class ChangePasswordViewModel extends InteractionViewModel {

    public MutableLiveData<BaseModel> result = new MutableLiveData<>();

    /**
     * The activity and bundle come from ChangePasswordViewModelFactory and are not kept.
     */
    public ChangePasswordViewModel(@NonNull Application application, Activity activity, Bundle bundle) {
        super(application);
    }

    public LiveData<Throwable> getError() {
        return errorToast;
    }

    public LiveData<BaseModel> getResult() {
        return result;
    }

    public LiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    public void execute(ChangePasswordRequestModel model) {
        // doOnSubscribe and doFinally sit above subscribeOn and observeOn, so they run off the
        // main thread and must use postValue. onNext and onError run on the main thread and use
        // setValue.
        ApiService.getInstance().resetPassword(model)
                .doOnSubscribe(disposable -> surveyStatus.postValue(LoadingState2.LOADING))
                .doFinally(() -> surveyStatus.postValue(LoadingState2.LOADING_COMPLETED))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is kept in disposables alongside the view model's other
                        // running requests.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        if (baseModel != null && baseModel.isSuccess()) {
                            result.setValue(baseModel);
                        } else {
                            // A null reply gives an AppException with a null message.
                            errorToast.setValue(new AppException(baseModel == null ? null : baseModel.getMessage(), ErrorDisplayType.ERROR_ALERT));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        errorToast.setValue(new WrappedException(e, ErrorDisplayType.ERROR_ALERT));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
