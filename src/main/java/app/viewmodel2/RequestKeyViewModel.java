/*
 * Sends a key request and reports whether the server accepted it. requestKey makes the call
 * through ApiService, and validateResponse accepts any non-null response whose isSuccess() is
 * true. resultObserver then posts the whole BaseModel, not only its data, to result. Failures
 * reach the inherited errorToast as ERROR_ALERT, and loading is tracked in surveyStatus.
 */
package app.viewmodel2;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.app.model.RequestKeyModel;
import com.cybenex.base.BaseModel;

import app.base.InteractionViewModel;

import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;

import app.upload.ApiService;
import app.upload.LoadingState2;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

public class RequestKeyViewModel extends InteractionViewModel {

    /**
     * Typed as the raw BaseModel, so observers get the success flag and message instead of a typed
     * payload.
     */
    public MutableLiveData<BaseModel> result = new MutableLiveData<>();

    public RequestKeyViewModel(@NonNull Application application) {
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

    /**
     * doOnSubscribe calls this on the io scheduler set by subscribeOn, hence postValue. The
     * Disposable is not kept.
     */
    public final void showLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public Observer<BaseModel> resultObserver = new Observer<BaseModel>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel baseModel) {
            // Checks isSuccess() only, not getData(), so a successful response with no payload still reaches
            // result.
            if (baseModel != null && baseModel.isSuccess()) {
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

    private BaseModel validateResponse(BaseModel baseModel) throws Exception {
        // A null response gives an AppException with no message. isSuccess() false gives one carrying getMessage().
        // getData() is never checked.
        if (baseModel == null) {
            throw new AppException(ErrorDisplayType.ERROR_ALERT);
        } else if (!baseModel.isSuccess()) {
            throw new AppException(baseModel.getMessage(), ErrorDisplayType.ERROR_ALERT);
        }
        return baseModel;
    }

    public void requestKey(RequestKeyModel requestKeyModel) {
        // reset() is called before each key request. updateAccessToken in AccessTokenViewModel makes
        // its request without it.
        ApiService.reset();
        // doFinally clears loading whether the call completes, fails or is disposed, so the error
        // handler needs no hide call. subscribeOn sits above map but still applies to the whole
        // upstream, and observeOn delivers to resultObserver on the main thread.
        ApiService.getInstance().getRequestKey(requestKeyModel)
                .doOnSubscribe(disposable -> {
                    RequestKeyViewModel.this.showLoading(disposable);
                })
                .doFinally(() -> {
                    RequestKeyViewModel.this.hideLoading();
                })
                .subscribeOn(Schedulers.io())
                .map(baseModel -> {
                    return RequestKeyViewModel.this.validateResponse(baseModel);
                })
                .onErrorReturn(new Function<Throwable, BaseModel>() {
                    @Override
                    public BaseModel apply(Throwable throwable) throws Exception {
                        // A validation AppException and a network failure are handled the same
                        // way: wrapped as ERROR_ALERT and posted to errorToast. Example:
                        // isSuccess() false with message M gives AppException(M), which is shown
                        // through errorToast, while the null return leaves result at its earlier
                        // value.
                        Throwable error = new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT);
                        errorToast.postValue(error);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultObserver);
    }
}
