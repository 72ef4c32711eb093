package app.viewmodel2;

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
import app.upload.LoadingState2;

import hq.k_2;

import kq.b_2;

import mq.f_2;

/**
 * Two requests share this view model: requestLegacyAppKey fills domain and updateAccessToken fills
 * accessToken. Their errors go to different LiveData, errorToast and tokenError, so screens can
 * tell them apart.
 */
public class AccessTokenViewModel extends InteractionViewModel {

    public MutableLiveData<UpdateAccessTokenResponseModel> accessToken = new MutableLiveData<>();
    public MutableLiveData<DomainModel> domain = new MutableLiveData<>();
    public MutableLiveData<Throwable> tokenError = new MutableLiveData<>();
    public MutableLiveData<BaseModel> result = new MutableLiveData<>();

    public AccessTokenViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * These getters return the MutableLiveData itself, so callers can post to it as well as
     * observe it.
     */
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
     * Both show/hide pairs write the same surveyStatus, so the loading state does not say which of
     * the two requests is running.
     */
    public final void showAccessTokenLoading(b_2 disposable) throws Exception {
        surveyStatus.l(LoadingState2.LOADING);
    }

    public final void hideAccessTokenLoading() throws Exception {
        surveyStatus.l(LoadingState2.LOADING_COMPLETED);
    }

    public final void showDomainLoading(b_2 disposable) throws Exception {
        surveyStatus.l(LoadingState2.LOADING);
    }

    public final void hideDomainLoading() throws Exception {
        surveyStatus.l(LoadingState2.LOADING_COMPLETED);
    }

    public k_2<BaseModel<UpdateAccessTokenResponseModel>> accessTokenObserver = new k_2<BaseModel<UpdateAccessTokenResponseModel>>() {
        @Override
        public void b(b_2 d) {

        }

        @Override
        public void e(BaseModel<UpdateAccessTokenResponseModel> baseModel) {
            if (baseModel != null && baseModel.m() && baseModel.c() != null) {
                accessToken.l(baseModel.c());
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    public k_2<BaseModel> resultObserver = new k_2<BaseModel>() {
        @Override
        public void b(b_2 d) {

        }

        @Override
        public void e(BaseModel baseModel) {
            // Also requires a non-null c(), unlike the resultObserver in RequestKeyViewModel,
            // which posts on m() alone.
            if (baseModel != null && baseModel.m() && baseModel.c() != null) {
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

    public k_2<BaseModel<DomainModel>> domainObserver = new k_2<BaseModel<DomainModel>>() {

        @Override
        public void b(b_2 d) {

        }

        @Override
        public void e(BaseModel<DomainModel> baseModel) {
            if (baseModel != null && baseModel.m() && baseModel.c() != null) {
                domain.l(baseModel.c());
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
     * A null model throws with no message. m() false or a null c() throws with g(). This throws as
     * ERROR_ALERT, but the fallbacks below rewrap every failure as ERROR_TOAST.
     */
    public final BaseModel<UpdateAccessTokenResponseModel> validateAccessToken(BaseModel<UpdateAccessTokenResponseModel> model) throws AppException {
        if (model == null) {
            throw new AppException(ErrorDisplayType.ERROR_ALERT);
        } else if (!model.m()) {
            throw new AppException(model.g(), ErrorDisplayType.ERROR_ALERT);
        } else if (model.c() == null) {
            throw new AppException(model.g(), ErrorDisplayType.ERROR_ALERT);
        }
        return model;
    }

    /**
     * Applies the same rules as validateAccessToken to the domain response.
     */
    public final BaseModel<DomainModel> validateDomain(BaseModel<DomainModel> model) throws AppException {
        if (model == null) {
            throw new AppException(ErrorDisplayType.ERROR_ALERT);
        } else if (!model.m()) {
            throw new AppException(model.g(), ErrorDisplayType.ERROR_ALERT);
        } else if (model.c() == null) {
            throw new AppException(model.g(), ErrorDisplayType.ERROR_ALERT);
        }
        return model;
    }

    public void requestLegacyAppKey(LegacyAppKeyRequestModel legacyAppKeyRequestModel) {
        // L2() runs before the request, as in RequestKeyViewModel.requestKey. updateAccessToken
        // does not call it.
        ApiService.L2();
        ApiService.B2().g2(legacyAppKeyRequestModel)
                .l(disposable -> {
                    AccessTokenViewModel.this.showDomainLoading(disposable);
                })
                .j(() -> {
                    AccessTokenViewModel.this.hideDomainLoading();
                })
                .I(br.a_2.b())
                .y(baseModel -> {
                    return AccessTokenViewModel.this.validateDomain(baseModel);
                })
                .B(new f_2<Throwable, BaseModel<DomainModel>>() {
                    @Override
                    public BaseModel<DomainModel> apply(Throwable throwable) throws Exception {
                        // Domain failures go to the shared errorToast as toasts.
                        Throwable error = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                        errorToast.l(error);
                        return null;
                    }
                })
                .z(jq.a_2.a())
                .a(domainObserver);
    }

    /**
     * apiKey and authToken are passed to B together with the request model.
     */
    public void updateAccessToken(UpdateAccessTokenRequestModel updateAccessToken, String apiKey, String authToken) {
        ApiService.B2().B(updateAccessToken, apiKey, authToken)
                .l(disposable -> {
                    AccessTokenViewModel.this.showAccessTokenLoading(disposable);
                })
                .j(() -> {
                    AccessTokenViewModel.this.hideAccessTokenLoading();
                })
                .I(br.a_2.b())
                .y(baseModel -> {
                    return AccessTokenViewModel.this.validateAccessToken(baseModel);
                })
                .B(new f_2<Throwable, BaseModel<UpdateAccessTokenResponseModel>>() {
                    @Override
                    public BaseModel<UpdateAccessTokenResponseModel> apply(Throwable throwable) throws Exception {
                        Throwable error = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                        // Token failures go to tokenError, not errorToast, so an observer of
                        // getError never sees them.
                        tokenError.l(error);
                        return null;
                    }
                })
                .z(jq.a_2.a())
                .a(accessTokenObserver);
    }

}
