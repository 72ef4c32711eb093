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
import upload.RequestState;

import hq.k_2;

/**
 * ViewModel for the Survey Details screen.
 * - Loads the survey details from the backend and emits their URL.
 * - Exposes observable LiveData for UI updates (URL, error, loading).
 */
public class SurveyDetailsViewModel extends InteractionViewModel {
    public MutableLiveData<String> urlLiveData = new MutableLiveData<>();
    public InteractionDetailsModel surveyDetails;
    /**
     * Set true by urlObserver on a non-empty URL and never reset here.
     */
    public boolean urlReady = false;

    public SurveyDetailsViewModel(Application application, Bundle args) {
        super(application);
        if (args != null) {
            surveyDetails = args.getParcelable("survey_details");
        }
    }

    public String getSurveyTitle() {
        // Returns an empty string when there are no details or the title is empty.
        if ((getSurveyDetails() != null) && !TextUtils.isEmpty(getSurveyDetails().getTitle())) {
            return !TextUtils.isEmpty(getSurveyDetails().getTitle()) ? getSurveyDetails().getTitle() : "";
        }
        return "";
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<RequestState> getLoadingState() {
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

    public k_2<InteractionDetailsModel> urlObserver = new k_2<InteractionDetailsModel>() {
        @Override
        public void e(InteractionDetailsModel details) {
            // Null details or an empty URL post nothing and leave urlReady unchanged.
            if (details != null && !TextUtils.isEmpty(details.getUrl())) {
                setUrlReady(true);
                urlLiveData.postValue(details.getUrl());
            }
        }

        @Override
        public void b(kq.b_2 d) {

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
     * Needs surveyDetails from args; without it, getSurveyDetails().getId() throws
     * NullPointerException.
     */
    public void fetchShareUrl() {
        ApiService.getInstance()
                .fetchDetails(getSurveyDetails().getId())
                .l(__ -> loadingState.postValue(RequestState.LOADING))
                .j(() -> loadingState.postValue(RequestState.LOADING_COMPLETED))
                .y(this::extractDetails)
                .B(t -> {
                    // Failures are wrapped for the error view. The null returned here is ignored
                    // by urlObserver.
                    errorLiveData.postValue(new WrappedException(t, ErrorDisplayType.ERROR_VIEW));
                    return null;
                })
                .I(br.a_2.b())
                .z(jq.a_2.a())
                .a(urlObserver);
    }

    /**
     * Unsuccessful or data-less responses throw an ERROR_VIEW MessageException naming the survey
     * title, which may be empty.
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
