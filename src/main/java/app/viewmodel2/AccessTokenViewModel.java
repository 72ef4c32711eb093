/*
 * Runs two separate network calls and hands their results to a screen through LiveData.
 * requestLegacyAppKey sends a LegacyAppKeyRequestModel; validateDomain checks the response, and
 * domainObserver posts its DomainModel to domain. updateAccessToken sends the token request with
 * the API key, auth token and device type; validateAccessToken checks the response, and
 * accessTokenObserver posts it to accessToken. Both calls share the inherited surveyStatus for
 * loading, but their failures go to different places: errorToast for the domain call and
 * tokenError for the token call. Every LiveData write here uses postValue, because the callbacks
 * run off the main thread.
 */
package app.viewmodel2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.app.model.DomainModel;
import com.cybenex.app.model.LegacyAppKeyRequestModel;
import com.cybenex.app.model.UpdateAccessTokenRequestModel;
import com.cybenex.app.model.UpdateAccessTokenResponseModel;
import com.cybenex.base.BaseModel;

import app.base.InteractionViewModel;

import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;

import app.upload.ApiService;
import app.upload.DeviceInfo;
import app.upload.LoadingState2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

public class AccessTokenViewModel extends InteractionViewModel {

    /**
     * Holds the latest accepted token response. Only accessTokenObserver writes it, so a later
     * failed call leaves the earlier value in place.
     */
    public MutableLiveData<UpdateAccessTokenResponseModel> accessToken = new MutableLiveData<>();
    public MutableLiveData<DomainModel> domain = new MutableLiveData<>();
    /**
     * Gets every failure from updateAccessToken, wrapped as ERROR_TOAST. Because these are kept
     * apart from errorToast, an observer can tell token failures from domain failures.
     */
    public MutableLiveData<Throwable> tokenError = new MutableLiveData<>();
    public MutableLiveData<BaseModel> result = new MutableLiveData<>();

    public AccessTokenViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Throwable> getTokenError() {
        return tokenError;
    }

    public LiveData<Throwable> getError() {
        return errorToast;
    }

    public MutableLiveData<BaseModel> getResult() {
        return result;
    }

    public LiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    public MutableLiveData<DomainModel> getDomain() {
        return domain;
    }

    public MutableLiveData<UpdateAccessTokenResponseModel> getAccessToken() {
        return accessToken;
    }

    /**
     * Both show methods post LOADING to the same surveyStatus, and both hide methods post
     * LOADING_COMPLETED. If the two requests overlap, whichever finishes first clears the
     * indicator. The Disposable argument only fits the doOnSubscribe callback and is not kept.
     */
    public final void showAccessTokenLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideAccessTokenLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void showDomainLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideDomainLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * onErrorResumeNext turns every upstream failure into a plain completion. So this observer
     * either gets a validated item or nothing at all, and its empty onError is not reached by
     * request or validation failures.
     */
    public Observer<BaseModel<UpdateAccessTokenResponseModel>> accessTokenObserver = new Observer<BaseModel<UpdateAccessTokenResponseModel>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<UpdateAccessTokenResponseModel> baseModel) {
            if (baseModel != null && baseModel.isSuccess() && baseModel.getData() != null) {
                accessToken.postValue(baseModel.getData());
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    public Observer<BaseModel> resultObserver = new Observer<BaseModel>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel baseModel) {
            // Also requires a non-null getData(), unlike the resultObserver in RequestKeyViewModel,
            // which posts on isSuccess() alone.
            if (baseModel != null && baseModel.isSuccess() && baseModel.getData() != null) {
                result.postValue(baseModel);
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
     * Works like accessTokenObserver but feeds domain. It gets only items that passed
     * validateDomain in requestLegacyAppKey.
     */
    public Observer<BaseModel<DomainModel>> domainObserver = new Observer<BaseModel<DomainModel>>() {

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<DomainModel> baseModel) {
            if (baseModel != null && baseModel.isSuccess() && baseModel.getData() != null) {
                domain.postValue(baseModel.getData());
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
     * A null model throws with no message. isSuccess() false or a null getData() throws with getMessage(). This throws as
     * ERROR_ALERT, but the fallbacks below rewrap every failure as ERROR_TOAST.
     */
    public final BaseModel<UpdateAccessTokenResponseModel> validateAccessToken(BaseModel<UpdateAccessTokenResponseModel> model) throws AppException {
        if (model == null) {
            throw new AppException(ErrorDisplayType.ERROR_ALERT);
        } else if (!model.isSuccess()) {
            throw new AppException(model.getMessage(), ErrorDisplayType.ERROR_ALERT);
        } else if (model.getData() == null) {
            throw new AppException(model.getMessage(), ErrorDisplayType.ERROR_ALERT);
        }
        return model;
    }

    /**
     * Makes the same three checks as validateAccessToken, in this order: null model, isSuccess()
     * false, null getData(). Example: a response with isSuccess() true and no data throws an
     * AppException carrying getMessage(). requestLegacyAppKey rewraps it as an ERROR_TOAST
     * WrappedException on errorToast, and domain stays unchanged.
     */
    public final BaseModel<DomainModel> validateDomain(BaseModel<DomainModel> model) throws AppException {
        if (model == null) {
            throw new AppException(ErrorDisplayType.ERROR_ALERT);
        } else if (!model.isSuccess()) {
            throw new AppException(model.getMessage(), ErrorDisplayType.ERROR_ALERT);
        } else if (model.getData() == null) {
            throw new AppException(model.getMessage(), ErrorDisplayType.ERROR_ALERT);
        }
        return model;
    }

    public void requestLegacyAppKey(LegacyAppKeyRequestModel legacyAppKeyRequestModel) {
        // reset() runs before the request, as in RequestKeyViewModel.requestKey. updateAccessToken
        // does not call it.
        ApiService.reset();
        // subscribeOn moves subscription, including the doOnSubscribe callback, onto the io
        // scheduler. map validates on whatever thread emits, and observeOn hands results to
        // domainObserver on the main thread. doOnComplete hides loading only after a normal
        // completion.
        ApiService.getInstance().updateLegacyAppKey(legacyAppKeyRequestModel)
                .doOnSubscribe(disposable -> {
                    AccessTokenViewModel.this.showDomainLoading(disposable);
                })
                .doOnComplete(() -> {
                    AccessTokenViewModel.this.hideDomainLoading();
                })
                .subscribeOn(Schedulers.io())
                .map(baseModel -> {
                    return AccessTokenViewModel.this.validateDomain(baseModel);
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<BaseModel<DomainModel>>>() {
                    @Override
                    public ObservableSource<BaseModel<DomainModel>> apply(Throwable throwable) throws Exception {
                        // Any failure, whether from the call itself or from validateDomain, ends
                        // up here. Loading is hidden by hand because doOnComplete does not run
                        // when the stream fails. The empty Observable then ends the stream as a
                        // normal completion, with no item for domainObserver.
                        Throwable error = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                        errorToast.postValue(error);
                        AccessTokenViewModel.this.hideDomainLoading();
                        return Observable.empty();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(domainObserver);
    }

    /**
     * apiKey and authToken are passed to updateLegacyToken together with the request model.
     */
    public void updateAccessToken(UpdateAccessTokenRequestModel updateAccessToken, String apiKey, String authToken) {
        // Adds DeviceInfo.getDeviceType() to the request. The scheduler and validation order match
        // requestLegacyAppKey, with validateAccessToken in map and accessTokenObserver receiving
        // on the main thread.
        ApiService.getInstance().updateLegacyToken(updateAccessToken, apiKey, DeviceInfo.getDeviceType(), authToken)
                .doOnSubscribe(disposable -> {
                    AccessTokenViewModel.this.showAccessTokenLoading(disposable);
                })
                .doOnComplete(() -> {
                    AccessTokenViewModel.this.hideAccessTokenLoading();
                })
                .subscribeOn(Schedulers.io())
                .map(baseModel -> {
                    return AccessTokenViewModel.this.validateAccessToken(baseModel);
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<BaseModel<UpdateAccessTokenResponseModel>>>() {
                    @Override
                    public ObservableSource<BaseModel<UpdateAccessTokenResponseModel>> apply(Throwable throwable) throws Exception {
                        // Posts the failure to tokenError, not errorToast, still as ERROR_TOAST.
                        // It hides loading for the same reason as in requestLegacyAppKey, then
                        // completes without touching accessToken.
                        Throwable error = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                        tokenError.postValue(error);
                        AccessTokenViewModel.this.hideAccessTokenLoading();
                        return Observable.empty();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(accessTokenObserver);
    }

}
