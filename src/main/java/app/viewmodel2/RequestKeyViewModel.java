package app.viewmodel2;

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

import hq.k_2;

import kq.b_2;

import mq.f_2;

/**
 * Sends a RequestKeyModel and exposes the whole response, not only its payload, through result.
 */
public class RequestKeyViewModel extends InteractionViewModel {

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

    public final void showLoading(b_2 disposable) throws Exception {
        surveyStatus.l(LoadingState2.LOADING);
    }

    public final void hideLoading() throws Exception {
        surveyStatus.l(LoadingState2.LOADING_COMPLETED);
    }

    public k_2<BaseModel> resultObserver = new k_2<BaseModel>() {
        @Override
        public void b(b_2 d) {

        }

        @Override
        public void e(BaseModel baseModel) {
            // Checks m() only, not c(), so a successful response with no payload still reaches
            // result.
            if (baseModel != null && baseModel.m()) {
                result.l(baseModel);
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
        // A null response gives an AppException with no message. m() false gives one carrying g().
        // c() is never checked.
        if (baseModel == null) {
            throw new AppException(ErrorDisplayType.ERROR_ALERT);
        } else if (!baseModel.m()) {
            throw new AppException(baseModel.g(), ErrorDisplayType.ERROR_ALERT);
        }
        return baseModel;
    }

    public void requestKey(RequestKeyModel requestKeyModel) {
        // L2() is called before each key request. updateAccessToken in AccessTokenViewModel makes
        // its request without it.
        ApiService.L2();
        ApiService.B2().n1(requestKeyModel)
                .l(disposable -> {
                    RequestKeyViewModel.this.showLoading(disposable);
                })
                .j(() -> {
                    RequestKeyViewModel.this.hideLoading();
                })
                .I(br.a_2.b())
                .y(baseModel -> {
                    return RequestKeyViewModel.this.validateResponse(baseModel);
                })
                .B(new f_2<Throwable, BaseModel>() {
                    @Override
                    public BaseModel apply(Throwable throwable) throws Exception {
                        // Failures from the request and from validateResponse both reach
                        // errorToast as alerts.
                        Throwable error = new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT);
                        errorToast.l(error);
                        return null;
                    }
                })
                .z(jq.a_2.a())
                .a(resultObserver);
    }
}
