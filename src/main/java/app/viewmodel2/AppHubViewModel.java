/*
 * Supplies an AppHub to a screen, first from the copy cached by AppHelper and then from the
 * network. The constructor posts any cached hub straight away. loadAppHub fetches a hub by id,
 * validateAppHub rejects null, failed or empty responses, and appHubObserver posts accepted data
 * to appHub, so a fresh hub replaces the cached one. Failures go to the inherited errorToast as
 * ERROR_VIEW, and loading state goes to surveyStatus.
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

import com.cybenex.base.BaseModel;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;

import app.base.InteractionViewModel;

import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;

import app.helpers.AppHelper;
import app.helpers.StringIds;

import app.upload.ApiService;
import app.upload.LoadingState2;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

public class AppHubViewModel extends InteractionViewModel {

    public Activity activity;
    public MutableLiveData<AppHub> appHub;

    public AppHubViewModel(@NonNull Application application, Activity activity, Bundle bundle) {
        super(application);
        // appHub must exist before loadCachedHub runs, because that method posts to it.
        appHub = new MutableLiveData<>();
        loadCachedHub(application);
    }

    public LiveData<Throwable> getError() {
        return errorToast;
    }

    public LiveData<AppHub> getAppHub() {
        return appHub;
    }

    /**
     * If AppHelper has no cached hub, nothing is posted, and appHub stays empty until loadAppHub
     * succeeds.
     */
    public final void loadCachedHub(Application application) {
        AppHub cachedHub = AppHelper.getAppHub(application);
        if (cachedHub != null) {
            appHub.postValue(cachedHub);
        }
    }

    //LOADING STUFF

    public LiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    public final void showLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Gets either a validated hub or the empty BaseModel that onErrorReturn substitutes. appHub
     * changes only when both isSuccess() and getData() pass.
     */
    public Observer<BaseModel<AppHub>> appHubObserver = new Observer<BaseModel<AppHub>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<AppHub> model) {
            if (model != null && model.isSuccess() && model.getData() != null) {
                appHub.postValue(model.getData());
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * All three failure cases throw the same something_went_wrong text as an ERROR_VIEW
     * MessageException, so the user sees one message whether the response was null, unsuccessful
     * or empty.
     */
    private BaseModel<AppHub> validateAppHub(BaseModel<AppHub> model) throws Exception {
        if (model == null) {
            String errorMsg = getApplication().getResources().getString(StringIds.something_went_wrong);
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_VIEW);
        } else if (!model.isSuccess()) {
            String errorMsg = getApplication().getResources().getString(StringIds.something_went_wrong);
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_VIEW);
        } else if (model.getData() == null) {
            String errorMsg = getApplication().getResources().getString(StringIds.something_went_wrong);
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_VIEW);
        }
        return model;
    }

    /**
     * appHubId is passed straight to getAppHub with no null or empty check here.
     */
    public void loadAppHub(String appHubId) {

        // subscribeOn comes last but still moves subscription and the request onto the io
        // scheduler. doFinally hides loading after success, failure or disposal, so onErrorReturn
        // needs no hide call of its own. observeOn delivers to appHubObserver on the main thread.
        ApiService.getInstance().getAppHub(appHubId)
                .doOnSubscribe(disposable -> {
                    AppHubViewModel.this.showLoading(disposable);
                })
                .doFinally(() -> {
                    AppHubViewModel.this.hideLoading();
                })
                .map(model ->
                        AppHubViewModel.this.validateAppHub(model))
                .onErrorReturn(new Function<Throwable, BaseModel<AppHub>>() {
                    @Override
                    public BaseModel<AppHub> apply(Throwable throwable) throws Exception {
                        // Every failure, including the MessageException from validateAppHub, is
                        // wrapped as ERROR_VIEW and posted to errorToast before the stream goes on
                        // with a substitute item.
                        Throwable error = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.postValue(error);
                        // Unlike the other view models, this returns an empty BaseModel rather
                        // than null. appHubObserver still posts it only if isSuccess() is true and getData() is
                        // non-null.
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appHubObserver);
    }

}
