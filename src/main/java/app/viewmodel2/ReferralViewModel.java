/*
 * Loads the app referral details when asked and publishes them through referral. loadReferral
 * calls ApiService, and validateReferral turns null, failed or empty responses into an alert
 * MessageException. referralObserver then posts the AppReferral from an accepted response.
 * Failures reach the inherited errorToast as ERROR_ALERT, and loading state goes to surveyStatus.
 * referralObserver also adds its subscription to the inherited disposables container.
 */
package app.viewmodel2;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.app.model.AppReferral;
import com.cybenex.base.BaseModel;

import app.base.InteractionViewModel;

import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;

import app.helpers.StringIds;

import app.upload.ApiService;
import app.upload.LoadingState2;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

public class ReferralViewModel extends InteractionViewModel {

    /**
     * Only referralObserver writes it, and only with a non-null AppReferral.
     */
    public MutableLiveData<AppReferral> referral;
    /**
     * Not read here; string resources in validateReferral come from the Application.
     */
    public Activity activity;

    /**
     * The constructor starts no request, so loadReferral must be called explicitly. The activity
     * and bundle arguments are not stored.
     */
    public ReferralViewModel(@NonNull Application application, Activity activity, Bundle bundle) {
        super(application);
        referral = new MutableLiveData<>();
    }

    public LiveData<AppReferral> getReferral() {
        return referral;
    }

    public LiveData<Throwable> getError() {
        return errorToast;
    }

    public LiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    /**
     * doOnSubscribe calls this on the io scheduler set by subscribeOn, which is why it uses
     * postValue. The Disposable is not kept here.
     */
    public final void showLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public Observer<BaseModel<AppReferral>> referralObserver = new Observer<BaseModel<AppReferral>>() {
        @Override
        public void onSubscribe(Disposable d) {
            // Keeps the subscription in disposables. Of the observers in these view models, only
            // this one keeps its Disposable.
            disposables.add(d);
        }

        @Override
        public void onNext(BaseModel<AppReferral> model) {
            if (model != null && model.isSuccess() && model.getData() != null) {
                referral.postValue(model.getData());
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    //Validation
    private BaseModel<AppReferral> validateReferral(BaseModel<AppReferral> appReferralBaseModel) throws Exception {
        // A null model, isSuccess() false and a null getData() all give the same empty_message text, filled with
        // the data string and shown as an alert.
        if (appReferralBaseModel == null) {
            String errorMsg = getApplication().getResources().getString(StringIds.empty_message, getApplication().getResources().getString(StringIds.data));
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_ALERT);
        } else if (!appReferralBaseModel.isSuccess()) {
            String errorMsg = getApplication().getResources().getString(StringIds.empty_message, getApplication().getResources().getString(StringIds.data));
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_ALERT);
        } else if (appReferralBaseModel.getData() == null) {
            String errorMsg = getApplication().getResources().getString(StringIds.empty_message, getApplication().getResources().getString(StringIds.data));
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_ALERT);
        }
        return appReferralBaseModel;
    }

    public void loadReferral() {

        // doOnSubscribe shows loading, and doFinally hides it after success, failure or disposal.
        // map validates on the emitting thread. subscribeOn and observeOn put subscription on io
        // and delivery on the main thread.
        ApiService.getInstance().getAppReferral()
                .doOnSubscribe(disposable -> {
                    ReferralViewModel.this.showLoading(disposable);
                })
                .doFinally(() -> {
                    ReferralViewModel.this.hideLoading();
                })
                .map(appReferralBaseModel ->
                        ReferralViewModel.this.validateReferral(appReferralBaseModel))
                .onErrorReturn(new Function<Throwable, BaseModel<AppReferral>>() {
                    @Override
                    public BaseModel<AppReferral> apply(Throwable throwable) throws Exception {
                        // Wraps any failure, from the network or from validateReferral, as
                        // ERROR_ALERT for errorToast. The null return means referral is not
                        // updated, so after a failed reload observers still see the previous
                        // AppReferral.
                        Throwable error = new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT);
                        errorToast.postValue(error);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(referralObserver);
    }
}
