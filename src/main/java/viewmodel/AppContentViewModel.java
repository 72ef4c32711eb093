/*
 * Loads three kinds of public data (a paged content list, the app's style and its terms of
 * service) and exposes each through LiveData. Each fetch builds an Rx chain from ApiService that
 * does its mapping on the io scheduler, delivers on the main thread and ends in one of the
 * observer fields, which posts to the matching LiveData. Failures are wrapped, posted to the
 * inherited errorToast and replaced by an empty result in onErrorReturn, so completion still
 * fires. All three fetches share the inherited surveyStatus for loading state and register their
 * subscriptions in the inherited disposables.
 */
package viewmodel;

import app.base.InteractionViewModel;
import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.PaymentException;
import app.errors.WrappedException;
import app.helpers.StringIds;
import app.upload.ApiService;
import app.upload.LoadingState2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;
import com.cybenex.preferences.NewPreferenceHelper;
import app.helpers.AppHelper;
import com.cybenex.publiccontent.models.PublicAppStyle;
import com.cybenex.util.Utilities;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import locale.LocaleHelper;

import retrofit2.HttpException;

public class AppContentViewModel extends InteractionViewModel {

    /**
     * Receives only non-empty lists, so after a failed page it keeps its previous value.
     */
    public MutableLiveData<List<Content>> contentData = new MutableLiveData<>();
    public MutableLiveData<PublicAppStyle> appStyleData = new MutableLiveData<>();
    public MutableLiveData<Boolean> flagData = new MutableLiveData<>();
    /**
     * Set from the server's pagination each time a content page is processed, and read through
     * isHasMoreContent.
     */
    public boolean hasMoreContent;
    public Application application;
    public Context activity;

    /**
     * Registers its subscription with the shared disposables and posts the style only when the
     * model reports success with data; the placeholder BaseModel emitted after an error is posted
     * only if it passes that same check.
     */
    public Observer<BaseModel<PublicAppStyle>> appStyleObserver = new Observer<BaseModel<PublicAppStyle>>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onNext(BaseModel<PublicAppStyle> styleBaseModel) {
            if (styleBaseModel!=null && styleBaseModel.isSuccess() && styleBaseModel.getData()!=null) {
                appStyleData.postValue(styleBaseModel.getData());
            }
        }

        // Errors from the request and from the mapping are replaced upstream by onErrorReturn, so
        // they do not arrive here.
        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {

        }
    };

    public MutableLiveData<AppTermsOfService> termsData = new MutableLiveData<>();
    /**
     * Uses the same filter as appStyleObserver but feeds termsData; the null that termsData can
     * hold comes from throwTermsUnavailable on the error path, not from here.
     */
    public Observer<BaseModel<AppTermsOfService>> termsObserver = new Observer<BaseModel<AppTermsOfService>>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onNext(BaseModel<AppTermsOfService> termsOfServiceBaseModel) {
            if (termsOfServiceBaseModel!=null && termsOfServiceBaseModel.isSuccess() && termsOfServiceBaseModel.getData()!=null) {
                termsData.postValue(termsOfServiceBaseModel.getData());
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
     * Keeps the activity's application context for resources and for preparing content items, so
     * the view model does not tie up that activity instance.
     */
    public AppContentViewModel(Application application, Activity activity) {
        super(application);
        this.application = application;
        this.activity = activity.getApplicationContext();
    }

    /**
     * Skips empty lists, which is what fetchContentPage emits after an error, so a failed page
     * does not replace the current value of contentData.
     */
    public Observer<List<Content>> contentObserver = new Observer<List<Content>>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onNext(List<Content> contents) {
            if (!contents.isEmpty()) {
                contentData.postValue(contents);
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
     * Rewrites every color slot of the style in place and returns the same object, and returns a
     * null style as it is. The primary, accent, header, button background, tab, toolbar
     * background, icon and badge background colors go through validateAccentColor; the text and
     * foreground slots go through validateBackgroundColor.
     */
    public final PublicAppStyle applyColorDefaults(PublicAppStyle publicAppStyle) {
        try {
            if (publicAppStyle != null) {
                publicAppStyle.getColors().setPrimaryColor(validateAccentColor(publicAppStyle.getColors().getPrimaryColor()));
                publicAppStyle.getColors().setPrimaryTextColor(validateBackgroundColor(publicAppStyle.getColors().getPrimaryTextColor()));
                publicAppStyle.getColors().setAccentColor(validateAccentColor(publicAppStyle.getColors().getAccentColor()));
                publicAppStyle.getColors().setHeaderColor(validateAccentColor(publicAppStyle.getColors().getHeaderColor()));
                publicAppStyle.getColors().setHeaderTextColor(validateBackgroundColor(publicAppStyle.getColors().getHeaderTextColor()));
                publicAppStyle.getColors().setButtonBackgroundColor(validateAccentColor(publicAppStyle.getColors().getButtonBackgroundColor()));
                publicAppStyle.getColors().setButtonForegroundColor(validateBackgroundColor(publicAppStyle.getColors().getButtonForegroundColor()));
                publicAppStyle.getColors().setTabColor(validateAccentColor(publicAppStyle.getColors().getTabColor()));
                publicAppStyle.getColors().setTabTextColor(validateBackgroundColor(publicAppStyle.getColors().getTabTextColor()));
                publicAppStyle.getColors().setToolbarBackgroundColor(validateAccentColor(publicAppStyle.getColors().getToolbarBackgroundColor()));
                publicAppStyle.getColors().setToolbarForegroundColor(validateBackgroundColor(publicAppStyle.getColors().getToolbarForegroundColor()));
                publicAppStyle.getColors().setIconColor(validateAccentColor(publicAppStyle.getColors().getIconColor()));
                publicAppStyle.getColors().setMenuBadgeBackgroundColor(validateAccentColor(publicAppStyle.getColors().getMenuBadgeBackgroundColor()));
                publicAppStyle.getColors().setMenuBadgeForegroundColor(validateBackgroundColor(publicAppStyle.getColors().getMenuBadgeForegroundColor()));
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
        return publicAppStyle;
    }


    /**
     * Returns null or empty input unchanged; otherwise it keeps the string if Color.parseColor
     * accepts it and otherwise logs it and substitutes "#1e88e5". For example, "#12" fails parsing
     * and becomes "#1e88e5", while "#ff0000" passes through.
     */
    private String validateAccentColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            try {
                Color.parseColor(color);
            } catch (Exception e)
            {
                Utilities.e("color parse issue", "Color: " + color);
                color ="#1e88e5";
            }
        }
        return color;
    }

    /**
     * Follows the same rule as validateAccentColor but falls back to "#ffffff"; it is used for the
     * text and foreground slots.
     */
    private String validateBackgroundColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            try {
                Color.parseColor(color);
            } catch (Exception e)
            {
                Utilities.e("color parse issue White", "Color: " + color );
                color ="#ffffff";
            }
        }
        return color;
    }

    public LiveData<PublicAppStyle> getAppStyle() {
        return appStyleData;
    }

    public MutableLiveData<Boolean> getFlagData() {
        return flagData;
    }

    public LiveData<AppTermsOfService> getTermsOfService() {
        return termsData;
    }

    public MutableLiveData<List<Content>> getContentList() {
        return contentData;
    }

    /**
     * Exposes the inherited errorToast, where all three fetches post their wrapped failures.
     */
    public MutableLiveData<Throwable> getErrorData() {
        return errorToast;
    }

    /**
     * Clears termsData first, then always throws. Callers must catch the exception to report it.
     * Reads the string through the application context kept from the activity.
     */
    private void throwTermsUnavailable() throws Exception {
        termsData.postValue(null);

        throw new MessageException(activity.getString(StringIds.tos_not_available), ErrorDisplayType.ERROR_VIEW);
    }

    /**
     * pageIndex goes to the API as it is; only page 0 posts LOADING, but every page posts
     * LOADING_COMPLETED when it completes.
     */
    public void fetchContentPage(int pageIndex) {
        // Order matters here: onErrorReturn sits before doOnComplete, so a failed page still
        // completes and posts LOADING_COMPLETED, and map runs on the io scheduler because
        // observeOn comes after it.
        ApiService.getInstance().getPublicContents(pageIndex, AppHelper.getTenantName(getApplication()), NewPreferenceHelper.getLanguage(getApplication()))
                .doOnSubscribe(disposable -> onContentLoadingFirstPage(pageIndex, disposable))
                .map(this::processContentList)
                .onErrorReturn(e -> {
                    // Any failure, from the request or from processContentList, is posted as an
                    // error-view error, and an empty list is emitted so the stream completes
                    // normally and contentObserver ignores it.
                    WrappedException wrappedException = new WrappedException(e, ErrorDisplayType.ERROR_VIEW);
                    errorToast.postValue(wrappedException);
                    return new ArrayList<>();
                })
                .doOnComplete(() -> onContentLoadingCompleted())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentObserver);
    }

    /**
     * Runs on the io thread and sets the locale first, so the strings in the exception use the
     * stored language. An unsuccessful model, null data and empty data all throw the same
     * PaymentException, so an empty page is reported as an error instead of being posted.
     * Otherwise it records the pagination's next flag and prepares each item with the application
     * context before returning the list.
     */
    private List<Content> processContentList(BaseModel<List<Content>> listBaseModel) throws Exception {
        LocaleHelper.setLocale(getApplication(), NewPreferenceHelper.getLanguage(getApplication()));
        if (!listBaseModel.isSuccess() || listBaseModel.getData()==null || listBaseModel.getData().isEmpty()) {
            PaymentException paymentException = new PaymentException(getApplication().getResources().getString(StringIds.no_news_data), ErrorDisplayType.ERROR_VIEW, getApplication().getResources().getString(StringIds.no_news_description));
            throw paymentException;
        }
        hasMoreContent = listBaseModel.getPagination().getNext();
        for (int i=0; i<listBaseModel.getData().size(); i++) {
            Content contentItem = listBaseModel.getData().get(i);
            contentItem.prepare(activity, false);
        }
        return listBaseModel.getData();
    }

    /**
     * Returns the inherited surveyStatus, which all three fetches share, so a LOADING_COMPLETED
     * from one fetch can arrive while another is still loading.
     */
    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    public boolean isHasMoreContent() {
        return hasMoreContent;
    }

    public final void onContentLoadingFirstPage(int pageIndex, Disposable disposable) throws Exception {
        if (pageIndex==0) {
            surveyStatus.postValue(LoadingState2.LOADING);
        }
    }

    public final void onContentLoadingCompleted() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void onStyleLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onStyleLoadingCompleted() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void onTermsLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onTermsLoadingCompleted() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Errors here are shown as a toast, unlike the view-type errors of the other two fetches; in
     * other respects the chain matches fetchContentPage and ends in appStyleObserver.
     */
    public void fetchAppStyle()
    {
        ApiService.getInstance().getPublicAppStyle(AppHelper.getTenantName(getApplication()), NewPreferenceHelper.getLanguage(getApplication()))
                .doOnSubscribe(disposable -> onStyleLoading(disposable))
                .map(this::validateAppStyle)
                .onErrorReturn(e ->
                {
                    WrappedException wrappedException = new WrappedException(e, ErrorDisplayType.ERROR_TOAST);
                    errorToast.postValue(wrappedException);
                    return new BaseModel<>();
                })
                .doOnComplete(() -> onStyleLoadingCompleted())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appStyleObserver);
    }


    /**
     * Rejects a null model, an unsuccessful one or one without data with an ERROR_LOG AppException
     * (carrying the server message in the last two cases), then normalises the colors through
     * applyColorDefaults. These exceptions reach onErrorReturn in fetchAppStyle and are rewrapped
     * there as toast errors.
     */
    private BaseModel<PublicAppStyle> validateAppStyle(BaseModel<PublicAppStyle> baseModel) throws Exception {
        if (baseModel == null) {
            throw new AppException(ErrorDisplayType.ERROR_LOG);
        }
        if (!baseModel.isSuccess()) {
            throw new AppException(baseModel.getMessage(), ErrorDisplayType.ERROR_LOG);
        }
        if (baseModel.getData() == null) {
            throw new AppException(baseModel.getMessage(), ErrorDisplayType.ERROR_LOG);
        }

        baseModel.setData(applyColorDefaults(baseModel.getData()));


        return baseModel;
    }


    /**
     * Fetches the terms through the same io and main-thread chain, which ends in termsObserver.
     */
    public void fetchTermsOfService()
    {
        ApiService.getInstance().getAppTermsOfServicePublic(AppHelper.getTenantName(getApplication()), NewPreferenceHelper.getLanguage(getApplication()))
                .doOnSubscribe(disposable -> onTermsLoading(disposable))
                .map(this::validateTerms)
                .onErrorReturn(new Function<Throwable, BaseModel<AppTermsOfService>>() {
                    @Override
                    public BaseModel<AppTermsOfService> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        // Only an HttpException with status 409 takes the special path; other HTTP
                        // statuses and all other failures, including the MessageException from
                        // validateTerms, are posted as wrapped.
                        if (wrappedException.getCause() instanceof HttpException) {
                            // A conflict response means no terms of service are available
                            if (((HttpException)wrappedException.getCause()).code() == HttpURLConnection.HTTP_CONFLICT) {
                                try {
                                    // The exception it throws is caught below and posted, so the
                                    // 409 case shows the not-available message instead of the HTTP
                                    // error.
                                    throwTermsUnavailable();
                                } catch (Exception e) {
                                    WrappedException wrappedExceptionInner = new WrappedException(e, ErrorDisplayType.ERROR_VIEW);
                                    errorToast.postValue(wrappedExceptionInner);
                                }
                            } else {
                                errorToast.postValue(wrappedException);
                            }
                        } else {
                            errorToast.postValue(wrappedException);
                        }
                        // Emits an empty BaseModel so the stream completes and
                        // onTermsLoadingCompleted runs; termsObserver posts it only if it reports
                        // success with data.
                        return new BaseModel<>();
                    }
                })
                .doOnComplete(() -> onTermsLoadingCompleted())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(termsObserver);
    }

    /**
     * Runs on the io thread; a null model, an unsuccessful one and one without data all throw the
     * same something_went_wrong MessageException, whose text is read through the application
     * context.
     */
    private BaseModel<AppTermsOfService> validateTerms(BaseModel<AppTermsOfService> baseModel) throws Exception {
        if (baseModel == null) {
            throw new MessageException(activity.getResources().getString(StringIds.something_went_wrong), ErrorDisplayType.ERROR_VIEW);
        }
        if (!baseModel.isSuccess()) {
            throw new MessageException(activity.getResources().getString(StringIds.something_went_wrong), ErrorDisplayType.ERROR_VIEW);
        }
        if (baseModel.getData() == null) {
            throw new MessageException(activity.getResources().getString(StringIds.something_went_wrong), ErrorDisplayType.ERROR_VIEW);
        }

        return baseModel;
    }


}
