package viewmodels;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.models.SurveyResultModel;
import com.cybenex.interactions.NewInteraction.models.SurveySubmissionModel;

import java.util.HashMap;

import app.base.InteractionViewModel;
import app.upload.ApiService;
import app.upload.LoadingState;
import app.upload.LoadingState2;
import disposables.DisposableRegistry;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * View model of the survey being answered: the survey handed in as "SURVEY_DATA_RESULT" with its
 * id "SELECTED_INTERACTION_ID", and the submission of its answers.
 */
public class SurveyViewModel extends InteractionViewModel {

    private final InteractionDetailsModel survey;
    private final int interactionId;
    private final MutableLiveData<SurveyResultModel> results = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errors = new MutableLiveData<>();
    private final MutableLiveData<LoadingState> loadState = new MutableLiveData<>();

    public SurveyViewModel(Application application, Bundle extras) {
        super(application);
        survey = extras != null ? extras.getParcelable("SURVEY_DATA_RESULT") : null;
        interactionId = extras != null ? extras.getInt("SELECTED_INTERACTION_ID") : 0;
    }

    public InteractionDetailsModel getSurvey() {
        return survey;
    }

    public int getInteractionId() {
        return interactionId;
    }

    /** The server's answer to a submission. */
    public MutableLiveData<SurveyResultModel> getResults() {
        return results;
    }

    public MutableLiveData<Throwable> getErrors() {
        return errors;
    }

    /** Progress of the submission request. */
    public MutableLiveData<LoadingState> getLoadState() {
        return loadState;
    }

    /** Progress of loading a survey (InteractionViewModel's surveyStatus). */
    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    /** Sends the answers of survey surveyId; a survey with the query flag is sent with t=1. */
    public void submitAnswers(int surveyId, SurveySubmissionModel request) {
        HashMap<String, Integer> query = new HashMap<>();
        if (survey != null && Boolean.TRUE.equals(survey.getQueryFlag())) {
            query.put("t", 1);
        }
        DisposableRegistry.add(ApiService.getInstance().submitSurvey(surveyId, request, query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadState.setValue(LoadingState.LOADING_STARTED))
                .doFinally(() -> loadState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe((BaseModel<SurveyResultModel> model) -> results.setValue(model != null ? model.getData() : null),
                        errors::setValue));
    }
}
