/*
 * Fetches an interaction summary for the survey passed in the launch Bundle and publishes its URL.
 * fetchShareUrl drives the request, with loadingState bracketing it. extractDetails unwraps the
 * response or raises an error-view MessageException, and failures are posted to errorLiveData.
 * urlObserver, on the main thread, posts a non-empty URL to urlLiveData and sets urlReady.
 */
package app.interaction;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;

import app.base.InteractionViewModel;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import app.helpers.StringIds;
import app.upload.ApiService;
import app.upload.LoadingState2;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * ViewModel for the Survey Details screen.
 * - Loads the survey details from the backend and emits their URL.
 * - Exposes observable LiveData for UI updates (URL, error, loading).
 */
public class SurveyDetailsViewModel extends InteractionViewModel {
    public MutableLiveData<String> urlLiveData = new MutableLiveData<>();
    public InteractionDetailsModel surveyDetails;
    public MutableLiveData<Throwable> errorLiveData = new MutableLiveData<>();
    public MutableLiveData<LoadingState2> loadingState = new MutableLiveData<>();
    /**
     * Becomes true once a non-empty URL has been posted; nothing here sets it back to false.
     */
    public boolean urlReady = false;

    public SurveyDetailsViewModel(Application application, Bundle args) {
        super(application);
        if (args != null) {
            surveyDetails = args.getParcelable("survey_details");
        }
    }

    public String getSurveyTitle() {
        // Returns the title, or an empty string when there are no details or the title is empty;
        // it is also the format argument for extractDetails' message.
        if ((getSurveyDetails() != null) && !TextUtils.isEmpty(getSurveyDetails().getTitle())) {
            return !TextUtils.isEmpty(getSurveyDetails().getTitle()) ? getSurveyDetails().getTitle() : "";
        }
        return "";
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<LoadingState2> getLoadingState() {
        return loadingState;
    }

    public MutableLiveData<String> getUrlLiveData() {
        return urlLiveData;
    }

    public InteractionDetailsModel getSurveyDetails() {
        return surveyDetails;
    }

    public boolean isUrlReady() {
        return urlReady;
    }

    public Observer<InteractionDetailsModel> urlObserver = new Observer<InteractionDetailsModel>() {
        @Override
        public void onNext(InteractionDetailsModel details) {
            // Responses without a URL are dropped silently, leaving urlLiveData and urlReady
            // unchanged.
            if (details != null && !TextUtils.isEmpty(details.getUrl())) {
                setUrlReady(true);
                urlLiveData.postValue(details.getUrl());
            }
        }

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onError(Throwable e) {
            logThrowable(e);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Requires surveyDetails to be non-null, since its id is read when the call is built.
     */
    public void fetchShareUrl() {
        ApiService.getInstance()
                .getInteractionSummary(getSurveyDetails().getId())
                .doOnSubscribe(__ -> loadingState.postValue(LoadingState2.LOADING))
                .doFinally(() -> loadingState.postValue(LoadingState2.LOADING_COMPLETED))
                .map(this::extractDetails)
                .onErrorReturn(t -> {
                    // Errors are wrapped for display in the error view rather than as a toast.
                    errorLiveData.postValue(new WrappedException(t, ErrorDisplayType.ERROR_VIEW));
                    return null;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(urlObserver);
    }

    /**
     * Unsuccessful responses and responses without data both become a MessageException whose
     * empty_message text is formatted with the survey title.
     */
    private InteractionDetailsModel extractDetails(BaseModel<InteractionDetailsModel> baseModel) throws Exception {
        if (!baseModel.isSuccess()) {
            throw new MessageException(getApplication().getResources().getString(StringIds.empty_message, getSurveyTitle()),
                    ErrorDisplayType.ERROR_VIEW);
        } else if (baseModel.getData() == null) {
            throw new MessageException(getApplication().getResources().getString(StringIds.empty_message, getSurveyTitle()),
                    ErrorDisplayType.ERROR_VIEW);
        } else {
            return baseModel.getData();
        }
    }

    public void setUrlReady(boolean urlReady) {
        this.urlReady = urlReady;
    }
}
