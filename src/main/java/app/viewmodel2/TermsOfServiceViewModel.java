/*
 * Fetches the terms of service for display, and separately sends a version number through
 * submitAppTermsOfService and keeps the terms that come back. The constructor starts
 * loadInitialTerms at once; its validated result goes through termsObserver to terms.
 * loadTermsVersion routes its result through secondaryTermsObserver to secondaryTerms. The initial
 * load reports errors as ERROR_VIEW and turns an HTTP 409 into a tos_not_available message, while
 * the version call reports errors as ERROR_ALERT. Both flows share errorToast and surveyStatus.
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
import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;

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

import retrofit2.HttpException;

public class TermsOfServiceViewModel extends InteractionViewModel {

    public Activity activity;
    /**
     * The validators and throwTosNotAvailable read their string resources from this field.
     */
    public Application application;
    /**
     * terms holds the last accepted result of loadInitialTerms, and secondaryTerms holds that of
     * loadTermsVersion. Each is written only by its own observer.
     */
    public MutableLiveData<AppTermsOfService> terms;
    public MutableLiveData<AppTermsOfService> secondaryTerms;

    /**
     * Field initializers, including termsObserver, run before this constructor body, so the
     * observer already exists when loadInitialTerms subscribes.
     */
    public TermsOfServiceViewModel(@NonNull Application application, Activity activity, Bundle bundle) {
        super(application);
        this.application = application;
        terms = new MutableLiveData<>();
        secondaryTerms = new MutableLiveData<>();
        // Starts the first request during construction, so application must already be assigned
        // above. Validation and the 409 path read strings from it.
        loadInitialTerms();
    }

    public LiveData<AppTermsOfService> getSecondaryTerms() {
        return secondaryTerms;
    }


    public LiveData<AppTermsOfService> getTerms() {
        return terms;
    }

    public LiveData<Throwable> getError() {
        return errorToast;
    }

    public LiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    //Loading stuff
    public final void showTermsLoading(Disposable disposable) throws Exception {
        // Both show/hide pairs write the same surveyStatus. loadInitialTerms uses the terms pair
        // and loadTermsVersion uses the secondary pair, which makes no difference to the state.
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideTermsLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void showSecondaryLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideSecondaryLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    //Observers
    public Observer<BaseModel<AppTermsOfService>> termsObserver = new Observer<BaseModel<AppTermsOfService>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<AppTermsOfService> model) {
            if (model != null && model.isSuccess() && model.getData() != null) {
                terms.postValue(model.getData());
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
     * Makes the same checks as termsObserver but feeds secondaryTerms, so a result from
     * loadTermsVersion never replaces the initially loaded terms.
     */
    public Observer<BaseModel<AppTermsOfService>> secondaryTermsObserver = new Observer<BaseModel<AppTermsOfService>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<AppTermsOfService> model) {
            if (model != null && model.isSuccess() && model.getData() != null) {
                secondaryTerms.postValue(model.getData());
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
    private BaseModel<AppTermsOfService> validateTerms(BaseModel<AppTermsOfService> model) throws Exception {
        // A null, unsuccessful or empty response throws the same something_went_wrong
        // MessageException as ERROR_VIEW.
        if (model == null) {
            String errorMsg = application.getResources().getString(StringIds.something_went_wrong);
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_VIEW);
        } else if (!model.isSuccess()) {
            String errorMsg = application.getResources().getString(StringIds.something_went_wrong);
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_VIEW);
        } else if (model.getData() == null) {
            String errorMsg = application.getResources().getString(StringIds.something_went_wrong);
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_VIEW);
        }
        return model;
    }

    /**
     * Makes the same checks as validateTerms; the only difference is the display type, ERROR_ALERT
     * instead of ERROR_VIEW, which matches the wrapper used in loadTermsVersion.
     */
    public final BaseModel<AppTermsOfService> validateTermsWithAlert(BaseModel<AppTermsOfService> model) throws Exception {
        if (model == null) {
            String errorMsg = application.getResources().getString(StringIds.something_went_wrong);
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_ALERT);
        } else if (!model.isSuccess()) {
            String errorMsg = application.getResources().getString(StringIds.something_went_wrong);
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_ALERT);
        } else if (model.getData() == null) {
            String errorMsg = application.getResources().getString(StringIds.something_went_wrong);
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_ALERT);
        }
        return model;
    }


    /**
     * version goes to submitAppTermsOfService without any check. doFinally hides loading after any
     * outcome, subscribeOn moves subscription onto io, and observeOn delivers to
     * secondaryTermsObserver on the main thread.
     */
    public void loadTermsVersion(int version) {

        ApiService.getInstance().submitAppTermsOfService(version)
                .doOnSubscribe(disposable -> {
                    TermsOfServiceViewModel.this.showSecondaryLoading(disposable);
                })
                .doFinally(() -> {
                    TermsOfServiceViewModel.this.hideSecondaryLoading();
                })
                .map(appTermsOfServiceBaseModel -> TermsOfServiceViewModel.this.validateTermsWithAlert(appTermsOfServiceBaseModel))
                .onErrorReturn(new Function<Throwable, BaseModel<AppTermsOfService>>() {
                    @Override
                    public BaseModel<AppTermsOfService> apply(Throwable throwable) throws Exception {
                        // Failures, including validation failures, go to errorToast as
                        // ERROR_ALERT. The null return leaves secondaryTerms as it was.
                        Throwable error = new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT);
                        errorToast.postValue(error);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(secondaryTermsObserver);
    }


    public void loadInitialTerms() {
        // Uses the same operator order as loadTermsVersion, but validates with validateTerms and
        // has an ERROR_VIEW error path that treats a 409 response specially.
        ApiService.getInstance().getAppTermsOfService()
                .doOnSubscribe(disposable -> {
                    TermsOfServiceViewModel.this.showTermsLoading(disposable);
                })
                .doFinally(() -> {
                    TermsOfServiceViewModel.this.hideTermsLoading();
                })
                .map(appTermsOfServiceBaseModel -> TermsOfServiceViewModel.this.validateTerms(appTermsOfServiceBaseModel))
                .onErrorReturn(new Function<Throwable, BaseModel<AppTermsOfService>>() {
                    @Override
                    public BaseModel<AppTermsOfService> apply(Throwable throwable) throws Exception {
                        Throwable error = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        // Inspects the cause of the wrapper. An HttpException whose code() is 409 is replaced
                        // by the tos_not_available message, and any other failure is posted
                        // unchanged.
                        if (error.getCause() instanceof HttpException) {
                            if (((HttpException) error.getCause()).code() == 409) {
                                try {
                                    // throwTosNotAvailable always throws, so the catch always runs
                                    // and posts a wrapper around the tos_not_available message
                                    // instead of the 409 error. Example: a 409 posts the
                                    // tos_not_available text, while a 500 posts the original
                                    // wrapped HttpException.
                                    throwTosNotAvailable();
                                } catch (Exception e) {
                                    Throwable notAvailableError = new WrappedException(e, ErrorDisplayType.ERROR_VIEW);
                                    errorToast.postValue(notAvailableError);
                                }
                            } else {
                                errorToast.postValue(error);
                            }
                        } else {
                            errorToast.postValue(error);
                        }
                        // Returning null keeps terms unchanged, so only errorToast tells the
                        // screen why no terms arrived.
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(termsObserver);
    }

    /**
     * Never returns normally. The 409 branch in loadInitialTerms calls it only to catch the
     * MessageException and wrap it.
     */
    public final void throwTosNotAvailable() throws Exception {
        String errorMsg = application.getString(StringIds.tos_not_available);
        throw new MessageException(errorMsg, ErrorDisplayType.ERROR_VIEW);
    }

}
