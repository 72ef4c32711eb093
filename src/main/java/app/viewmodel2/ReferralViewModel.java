package app.viewmodel2;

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

import hq.k_2;

import kq.b_2;

import mq.f_2;

/**
 * Loads a referral on each loadReferral call and exposes it, the loading state and errors as
 * LiveData. errorToast and surveyStatus come from InteractionViewModel.
 */
public class ReferralViewModel extends InteractionViewModel {

    public MutableLiveData<AppReferral> referral;
    /**
     * Read here only for string resources in validateReferral, so it must be set before any
     * response is validated.
     */
    public Activity activity;

    public ReferralViewModel(@NonNull Application application, Activity activity, Bundle bundle) {
        super(application);
        this.activity = activity;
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

    public final void showLoading(b_2 disposable) throws Exception {
        surveyStatus.l(LoadingState2.LOADING);
    }

    public final void hideLoading() throws Exception {
        surveyStatus.l(LoadingState2.LOADING_COMPLETED);
    }

    public k_2<BaseModel<AppReferral>> referralObserver = new k_2<BaseModel<AppReferral>>() {
        @Override
        public void b(b_2 d) {

        }

        @Override
        public void e(BaseModel<AppReferral> model) {
            // Mirrors the checks in validateReferral, so a null or failed model never replaces the
            // current referral.
            if (model != null && model.m() && model.c() != null) {
                referral.l(model.c());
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
        // A null model, m() false and a null c() all give the same empty_message text, filled with
        // the data string and shown as an alert.
        if (appReferralBaseModel == null) {
            String errorMsg = activity.getResources().getString(StringIds.empty_message, activity.getResources().getString(StringIds.data));
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_ALERT);
        } else if (!appReferralBaseModel.m()) {
            String errorMsg = activity.getResources().getString(StringIds.empty_message, activity.getResources().getString(StringIds.data));
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_ALERT);
        } else if (appReferralBaseModel.c() == null) {
            String errorMsg = activity.getResources().getString(StringIds.empty_message, activity.getResources().getString(StringIds.data));
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_ALERT);
        }
        return appReferralBaseModel;
    }

    public void loadReferral() {

        ApiService.B2().M()
                .l(disposable -> {
                    ReferralViewModel.this.showLoading(disposable);
                })
                .j(() -> {
                    ReferralViewModel.this.hideLoading();
                })
                .y(appReferralBaseModel ->
                        ReferralViewModel.this.validateReferral(appReferralBaseModel))
                .B(new f_2<Throwable, BaseModel<AppReferral>>() {
                    @Override
                    public BaseModel<AppReferral> apply(Throwable throwable) throws Exception {
                        // Every failure, including the MessageException from validation, is
                        // wrapped as an alert and posted to errorToast. The null returned carries
                        // no referral to post.
                        Throwable error = new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT);
                        errorToast.l(error);
                        return null;
                    }
                })
                .I(br.a_2.b())
                .z(jq.a_2.a())
                .a(referralObserver);
    }
}
