package app.base;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.b0_2;

import com.cybenex.base.BaseModel;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.util.Utilities;

import hq.k_2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.res.ResStringPlain;

import mq.f_2;

import app.upload.ApiService;
import app.upload.LoadingState2;

import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;

import kq.b_2;

/**
 * Loads one interaction by numeric or string id. Progress goes to surveyStatus, failures to
 * errorToast and results to interactionDetails.
 */
public class InteractionViewModel extends AndroidViewModel {

    public b0_2<LoadingState2> surveyStatus = new b0_2<>();
    public final b0_2<Boolean> loading = new b0_2<>();
    public b0_2<LoadingState2> successStatus = new b0_2<>();
    public b0_2<LoadingState2> completedStatus = new b0_2<>();
    public b0_2<Throwable> errorToast = new b0_2<>();
    public b0_2<Throwable> errorDialog = new b0_2<>();
    public b0_2<Throwable> errorMessage = new b0_2<>();
    /**
     * Set only by loadSurvey and copied into loaded details only when non-empty. loadSurveyById
     * reuses whatever key the last loadSurvey call left here.
     */
    public String resultKey = "";
    public b0_2<InteractionDetailsModel> interactionDetails = new b0_2<>();

    /**
     * Shared by both load methods. Null values are skipped, so a failed load leaves
     * interactionDetails holding the last good result. Errors are only logged.
     */
    public k_2<InteractionDetailsModel> interactionObserver = new k_2<InteractionDetailsModel>() {
        @Override
        public void b(b_2 d) {

        }

        @Override
        public void e(InteractionDetailsModel value) {
            if (value != null) {
                interactionDetails.l(value);
            }
        }

        @Override
        public void onError(Throwable e) {
            logThrowable(e);
        }

        @Override
        public void onComplete() {

        }
    };

    public InteractionViewModel(Application application) {
        super(application);
    }

    /**
     * A null or empty message logs a fixed placeholder instead. A failure while logging is
     * printed, not rethrown.
     */
    public static void logMessage(String message) {
        try {
            if (!TextUtils.isEmpty(message)) {
                Utilities.e("Solve this Exception", message);
            } else {
                Utilities.e("Solve this Exception", "Exception occur");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Format argument for empty_message when the response gives no usable text.
     */
    private String emptyMessageArg() {
        return "   ";
    }

    /**
     * A failed response and a successful one with no data raise the same MessageException text, so
     * callers cannot tell the two cases apart.
     */
    private InteractionDetailsModel extractDetails(BaseModel<InteractionDetailsModel> model) throws Exception {
        if (!model.isSuccess()) {
            String errorMessage = getApplication().getResources().getString(ResStringPlain.empty_message, emptyMessageArg());
            throw new MessageException(errorMessage);
        }
        if (model.getData() == null) {
            String errorMessage = getApplication().getResources().getString(ResStringPlain.empty_message, emptyMessageArg());
            throw new MessageException(errorMessage);
        }

        if (resultKey != null && !resultKey.equalsIgnoreCase("")) {
            model.getData().setResultKey(resultKey);
        }

        return model.getData();
    }

    /**
     * Logs class and line from the top stack frame. If the stack trace is empty, the index throws
     * and the catch below prints it instead.
     */
    public void logThrowable(Throwable throwable) {
        try {
            if (!TextUtils.isEmpty(throwable.getMessage())) {
                Utilities.e("Solve this Exception",
                        String.format(Locale.getDefault(), "Class name : %1$s, Line No: %2$d, Exception : %3$s",
                                throwable.getStackTrace()[0].getClassName(),
                                throwable.getStackTrace()[0].getLineNumber(),
                                throwable.getMessage()));
            } else
                Utilities.e("Solve this Exception", "Exception occur");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request is sent with an empty details map. resultKey is not reset here.
     */
    public void loadSurveyById(int id) {

        ApiService.getInstance()
                .getInteractionById(
                        id, new HashMap<>()
                )
                .l(new mq.d_2<b_2>() {
                    @Override
                    public void accept(b_2 disposable) throws Exception {
                        surveyStatus.l(LoadingState2.SURVEY_LOADING);
                    }
                })
                .j(new mq.a_2() {
                    @Override
                    public void run() throws Exception {
                        surveyStatus.l(LoadingState2.SURVEY_LOADING_COMPLETED);
                    }
                })
                .y(
                        model -> extractDetails(model)
                )
                .B(new f_2<Throwable, InteractionDetailsModel>() {
                    @Override
                    public InteractionDetailsModel apply(Throwable throwable) throws Exception {
                        // The error is tagged ERROR_TOAST for the UI. The null returned fails the
                        // observer's null check, so interactionDetails is not overwritten.
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                        errorToast.l(wrappedException);
                        return null;
                    }
                })
                .I(br.a_2.b())
                .z(jq.a_2.a())
                .a(interactionObserver)
        ;
    }

    public void loadSurvey(String id, java.util.Map<String, String> details, String key) {

        // Assigned before the request so extractDetails applies this call's key. A null or empty
        // key leaves the model's own result key in place.
        resultKey = key;
        ApiService.getInstance()
                .getInteraction(
                        id, details
                )
                .l(new mq.d_2<b_2>() {
                    @Override
                    public void accept(b_2 disposable) throws Exception {
                        surveyStatus.l(LoadingState2.SURVEY_LOADING);
                    }
                })
                .j(new mq.a_2() {
                    @Override
                    public void run() throws Exception {
                        surveyStatus.l(LoadingState2.SURVEY_LOADING_COMPLETED);
                    }
                })
                .y(
                        model -> extractDetails(model)
                )
                .B(new f_2<Throwable, InteractionDetailsModel>() {
                    @Override
                    public InteractionDetailsModel apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                        errorToast.l(wrappedException);
                        return null;
                    }
                })
                .I(br.a_2.b())
                .z(jq.a_2.a())
                .a(interactionObserver)
        ;
    }

    public b0_2<InteractionDetailsModel> getInteractionDetails() {
        return interactionDetails;
    }

    public b0_2<Boolean> getLoading() {
        return loading;
    }
}
