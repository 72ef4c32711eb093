/*
 * Loads a user profile and flags a user through ApiService, exposing results and errors as
 * LiveData. loadProfile runs on the io scheduler, where processProfileModel turns attributes' raw
 * JSON values into display text, copies name and title fields onto UserData and reformats dates.
 * userModelObserver then posts the result to profileLiveData. flagContent builds a FlagRequest
 * from JSON, sends it and posts the returned UserData, or posts an ERROR_ALERT error on
 * errorMessage. Profile errors go to positionedErrorLiveData, tagged with the caller's position,
 * once resetPositionedError has run, and to errorToast before that.
 */
package app.viewmodels;

import app.base.InteractionViewModel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.cybenex.base.BaseModel;
import com.cybenex.base.HENetworkApp;
import com.cybenex.base.model.PositionedErrorModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Request.FlagRequest;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import app.helpers.AppHelper;
import app.helpers.StringIds;
import app.upload.ApiService;
import app.upload.JsonConverter;
import app.upload.LoadingState2;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import org.json.JSONObject;

public class ProfileViewModel extends InteractionViewModel {

    private Application application;
    private Activity activity;
    /**
     * Stays null until resetPositionedError runs. While it is null, loadProfile reports errors on
     * errorToast and getPositionedErrorObservable returns null.
     */
    private MutableLiveData<PositionedErrorModel> positionedErrorLiveData;
    /**
     * Set to true when a profile load fails and back to false when one delivers data; flagContent
     * never changes it.
     */
    private boolean hasError = false;
    /**
     * Receives the UserData returned by flagContent, kept apart from profileLiveData, which
     * loadProfile feeds.
     */
    private MutableLiveData<UserData> userDataLiveData = new MutableLiveData<>();
    private MutableLiveData<UserData> profileLiveData;

    /**
     * The activity is not kept; the application's resources build the error messages in
     * processProfileModel.
     */
    public ProfileViewModel(Application application, Activity activity) {
        super(application);
        this.application = application;
        profileLiveData = new MutableLiveData<>();

    }

    public LiveData<Throwable> getErrorLiveData() {
        return errorToast;
    }

    /**
     * Carries flagContent failures wrapped as ERROR_ALERT. Profile-load errors go to
     * getErrorLiveData as ERROR_VIEW instead.
     */
    public LiveData<Throwable> getAlertLiveData() {
        return errorMessage;
    }

    public LiveData<UserData> getUserDataObservable() {
        return userDataLiveData;
    }

    public LiveData<UserData> getProfileLiveData() {
        return profileLiveData;
    }

    public MutableLiveData<PositionedErrorModel> getPositionedErrorObservable() {
        return positionedErrorLiveData;
    }

    public LiveData<LoadingState2> getLoadingStateLiveData() {
        return surveyStatus;
    }

    /**
     * Each call replaces the LiveData, so observers of the old instance get no further errors.
     * Fetch getPositionedErrorObservable again after calling this, and call it before loadProfile
     * to route errors by position.
     */
    public void resetPositionedError() {
        positionedErrorLiveData = new MutableLiveData<>();
    }

    public boolean hasErrorState() {
        return hasError;
    }


    /**
     * Both start/complete pairs post to the shared surveyStatus. postValue is needed because these
     * hooks sit above subscribeOn(Schedulers.io()) and run on that thread.
     */
    private void onLoadStart(Disposable disposable) {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void onLoadComplete() {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    private void onFlagStart(Disposable disposable) {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void onFlagComplete() {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Fetches the profile at url with the query parameters. doOnComplete posts LOADING_COMPLETED
     * only on normal completion; an error does not trigger it. Errors from the network or from
     * processProfileModel reach onErrorReturn, which sets hasError and wraps the error as
     * ERROR_VIEW.
     */
    public void loadProfile(final int position, String url, Map<String, String> query) {
        ApiService.getInstance()
                .getUserData(url, query)
                .doOnSubscribe(this::onLoadStart)
                .doOnComplete(this::onLoadComplete)
                .subscribeOn(Schedulers.io())
                .map(model -> processProfileModel(model))
                .onErrorReturn(new Function<Throwable, BaseModel<UserData>>() {
                    @Override
                    public BaseModel<UserData> apply(Throwable error) throws Exception {
                        hasError = true;
                        Throwable throwable = new WrappedException(error, ErrorDisplayType.ERROR_VIEW);
                        // If a positioned LiveData exists, the error is packed with position into
                        // a PositionedErrorModel; otherwise it goes to errorToast.
                        if (positionedErrorLiveData != null) {
                            PositionedErrorModel positionedErrorModel = new PositionedErrorModel();
                            positionedErrorModel.setPosition(position);
                            positionedErrorModel.setError(throwable);
                            positionedErrorLiveData.postValue(positionedErrorModel);
                        } else {
                            errorToast.postValue(throwable);
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userModelObserver);

    }

    /**
     * Flags articleId with an optional comment and the action code. fromCallable builds the
     * request on the io thread at subscription, and sendFlag sends it. extractUserData turns a
     * failed reply into an AppException, which userDataObserver posts as an alert.
     */
    public void flagContent(final int articleId, final String comment, final int action) {
        Observable.fromCallable(createFlagRequest(comment, action))
                .flatMap(new Function<FlagRequest, ObservableSource<BaseModel<UserData>>>() {
                    @Override
                    public ObservableSource<BaseModel<UserData>> apply(FlagRequest request) throws Exception {
                        return sendFlag(articleId, request);
                    }
                })
                .doOnSubscribe(this::onFlagStart)
                .doOnComplete(this::onFlagComplete)
                .flatMap(model -> {
                    UserData data = extractUserData(model);
                    return data == null ? Observable.<UserData>empty() : Observable.just(data);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userDataObserver);
    }

    /**
     * Used only by flagContent. Any error reaching it, whether from the network or an
     * AppException, is wrapped as ERROR_ALERT on errorMessage.
     */
    private Observer<UserData> userDataObserver = new Observer<UserData>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(UserData userData) {
            userDataLiveData.postValue(userData);
        }

        @Override
        public void onError(Throwable e) {
            Throwable throwable = new WrappedException(e, ErrorDisplayType.ERROR_ALERT);
            errorMessage.postValue(throwable);
        }

        @Override
        public void onComplete() {

        }
    };
    /**
     * Used only by loadProfile. Only a model with data clears hasError and is published; onError
     * is empty because onErrorReturn handles errors first.
     */
    private Observer<BaseModel<UserData>> userModelObserver = new Observer<BaseModel<UserData>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<UserData> o) {
            if (o != null && o.getData() != null) {
                hasError = false;
                profileLiveData.postValue(o.getData());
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
     * The JSONObject is created when this method runs but filled inside call(), which fromCallable
     * invokes on subscription. For comment "late" and action 3 it holds comment "late", flagged
     * true and type 3, which Gson maps onto FlagRequest. A null or empty comment leaves the
     * comment key out.
     */
    private Callable<FlagRequest> createFlagRequest(final String comment, final int action) {
        final JSONObject json = new JSONObject();
        return new Callable<FlagRequest>() {
            @Override
            public FlagRequest call() throws Exception {
                if (!TextUtils.isEmpty(comment)) {
                    json.put("comment", comment);
                }

                json.put("flagged", true);
                json.put("type", action);
                Gson gson = JsonConverter.getInstance();
                FlagRequest request = gson.fromJson(json.toString(), FlagRequest.class);
                return request;
            }
        };
    }

    /**
     * A static wrapper that returns ApiService's flagUser observable for the given id and request.
     */
    public static ObservableSource<BaseModel<UserData>> sendFlag(int articleId, FlagRequest flagRequest) throws Exception {
        return ApiService.getInstance().flagUser(articleId, flagRequest);
    }


    /**
     * Validates the reply, then fills attribute display values from their JSON values, changing
     * the model it returns. A null model, a failed one or one without data throws a
     * MessageException built from the empty_message resource with the data string, shown as
     * ERROR_VIEW. The Gson instance registers PostProcessingEnabler and is rebuilt on every call.
     */
    private BaseModel<UserData> processProfileModel(BaseModel<UserData> responseModel) throws Exception {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new PostProcessingEnabler())
                .create();

        if (responseModel == null) {
            throw new MessageException(application.getResources().getString(StringIds.empty_message, application.getResources().getString(StringIds.data)), ErrorDisplayType.ERROR_VIEW);
        } else if (!responseModel.isSuccess()) {
            throw new MessageException(application.getResources().getString(StringIds.empty_message, application.getResources().getString(StringIds.data)), ErrorDisplayType.ERROR_VIEW);
        } else if (responseModel.getData() == null) {
            throw new MessageException(application.getResources().getString(StringIds.empty_message, application.getResources().getString(StringIds.data)), ErrorDisplayType.ERROR_VIEW);
        }
        JsonElement jsonElement = null;
        // Turns each attribute's raw JSON value into display text
        if (responseModel.getData().getProfileAttributes() != null && !responseModel.getData().getProfileAttributes().isEmpty()) {
            // refresh() runs on every attribute, including those whose JSON value is null and so
            // keep their existing value.
            for (int i = 0; i < responseModel.getData().getProfileAttributes().size(); i++) {
                if (responseModel.getData().getProfileAttributes().get(i).getJsonValue() != null) {
                    // The tree type decides the path: arrays are joined, objects are unpacked, and
                    // primitives become text that may also feed the name, title and date handling.
                    jsonElement = gson.toJsonTree(responseModel.getData().getProfileAttributes().get(i).getJsonValue());

                    if (jsonElement instanceof JsonArray || jsonElement instanceof JsonObject) {
                        if (jsonElement instanceof JsonArray) {
                            UserProfileAttribute[] userProfileAttributes = null;
                            try {
                                // A JsonSyntaxException is logged and leaves the array null, so
                                // the attribute keeps its current value.
                                userProfileAttributes = gson.fromJson(jsonElement.getAsJsonArray().toString(), UserProfileAttribute[].class);
                            } catch (JsonSyntaxException e) {
                                logThrowable(e);
                            }

                            String appendString = "";
                            if (userProfileAttributes != null && userProfileAttributes.length > 0) {
                                // Only primitive inner values are joined with commas; nested
                                // arrays, objects and nulls are skipped. For inner values "Java",
                                // an object, and "Kotlin" the result is "Java,Kotlin". If nothing
                                // is kept, setValue is not called.
                                for (UserProfileAttribute userProfileAttribute : userProfileAttributes) {
                                    JsonElement element = gson.toJsonTree(userProfileAttribute.getJsonValue());
                                    if (!(element instanceof JsonArray) && !(element instanceof JsonObject) && !(element instanceof JsonNull)) {
                                        if (TextUtils.isEmpty(appendString)) {
                                            appendString = element.getAsString();
                                        } else {
                                            appendString += "," + element.getAsString();
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(appendString)) {
                                responseModel.getData().getProfileAttributes().get(i).setValue(appendString);
                            }
                        } else {
                            // For a name that AppHelper.isReportRole accepts, the object is read
                            // as UserData. It is stored on the attribute, and the attribute's
                            // value becomes the name Utilities.getUserName builds from the first
                            // and last name.
                            if (AppHelper.isReportRole(responseModel.getData().getProfileAttributes().get(i).getName())) {
                                UserData userData = gson.fromJson(jsonElement, UserData.class);
                                if (userData != null) {
                                    responseModel.getData().getProfileAttributes().get(i).setUser(userData);
                                    responseModel.getData().getProfileAttributes().get(i).setValue(Utilities.getUserName(userData.getFirstName(), userData.getLastName()));
                                }
                            } else {
                                // Any other object is read as a nested UserProfileAttribute, and
                                // only a primitive inner value is kept as the text.
                                UserProfileAttribute userProfileAttribute = gson.fromJson(jsonElement, UserProfileAttribute.class);
                                JsonElement element = gson.toJsonTree(userProfileAttribute.getJsonValue());
                                if (element != null && !(element instanceof JsonArray) && !(element instanceof JsonObject) && !(element instanceof JsonNull)) {
                                    responseModel.getData().getProfileAttributes().get(i).setValue(element.getAsString());
                                }
                            }

                        }
                    } else {
                        // A primitive is stored through getAsString, so boolean true becomes
                        // "true". The name checks below then copy it onto UserData.
                        responseModel.getData().getProfileAttributes().get(i).setValue(jsonElement.getAsString());
                        // Names match case-insensitively, so "FirstName" and "firstname" both set
                        // the first name. lastname, preferredname and title work the same way.
                        if (!TextUtils.isEmpty(responseModel.getData().getProfileAttributes().get(i).getName()) && responseModel.getData().getProfileAttributes().get(i).getName().equalsIgnoreCase("firstname")) {
                            responseModel.getData().setFirstName(responseModel.getData().getProfileAttributes().get(i).getValue());
                        }
                        if (!TextUtils.isEmpty(responseModel.getData().getProfileAttributes().get(i).getName()) && responseModel.getData().getProfileAttributes().get(i).getName().equalsIgnoreCase("lastname")) {
                            responseModel.getData().setLastName(responseModel.getData().getProfileAttributes().get(i).getValue());
                        }
                        if (!TextUtils.isEmpty(responseModel.getData().getProfileAttributes().get(i).getName()) && responseModel.getData().getProfileAttributes().get(i).getName().equalsIgnoreCase("preferredname")) {
                            responseModel.getData().setPreferredName(responseModel.getData().getProfileAttributes().get(i).getValue());
                        }
                        if (!TextUtils.isEmpty(responseModel.getData().getProfileAttributes().get(i).getName()) && responseModel.getData().getProfileAttributes().get(i).getName().equalsIgnoreCase("title")) {
                            responseModel.getData().setTitle(responseModel.getData().getProfileAttributes().get(i).getValue());
                        }
                        // For DATE attributes the name picks the format: birthdate drops the year,
                        // hiredate keeps it, and any other name gets the short locale style. With
                        // an English DEFAULT_LOCALE, "1990-03-05" becomes "March 05" for birthdate
                        // and "March 05, 1990" for hiredate.
                        if (!TextUtils.isEmpty(responseModel.getData().getProfileAttributes().get(i).getType()) && responseModel.getData().getProfileAttributes().get(i).getType().equalsIgnoreCase("DATE")) {
                            if (!TextUtils.isEmpty(responseModel.getData().getProfileAttributes().get(i).getName())) {
                                if (responseModel.getData().getProfileAttributes().get(i).getName().equalsIgnoreCase("birthdate")) {
                                    formatDate(responseModel.getData().getProfileAttributes().get(i), "MMMM dd");
                                } else if (responseModel.getData().getProfileAttributes().get(i).getName().equalsIgnoreCase("hiredate")) {
                                    formatDate(responseModel.getData().getProfileAttributes().get(i), "MMMM dd, yyyy");
                                } else {
                                    formatDefaultDate(responseModel.getData().getProfileAttributes().get(i));
                                }
                            }
                        }
                        // Attributes whose type is "birthdate" get the same name-based formatting
                        // as DATE ones, and the block below then also runs formatIsoDate on them.
                        if (!TextUtils.isEmpty(responseModel.getData().getProfileAttributes().get(i).getType()) && responseModel.getData().getProfileAttributes().get(i).getType().equalsIgnoreCase("birthdate")) {
                            if (!TextUtils.isEmpty(responseModel.getData().getProfileAttributes().get(i).getName())) {
                                if (responseModel.getData().getProfileAttributes().get(i).getName().equalsIgnoreCase("birthdate")) {
                                    formatDate(responseModel.getData().getProfileAttributes().get(i), "MMMM dd");
                                } else if (responseModel.getData().getProfileAttributes().get(i).getName().equalsIgnoreCase("hiredate")) {
                                    formatDate(responseModel.getData().getProfileAttributes().get(i), "MMMM dd, yyyy");
                                } else {
                                    formatDefaultDate(responseModel.getData().getProfileAttributes().get(i));
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(responseModel.getData().getProfileAttributes().get(i).getType()) && responseModel.getData().getProfileAttributes().get(i).getType().equalsIgnoreCase("birthdate")) {
                            if (!TextUtils.isEmpty(responseModel.getData().getProfileAttributes().get(i).getName())) {
                                formatIsoDate(responseModel.getData().getProfileAttributes().get(i));

                            }
                        }
                    }
                }
                responseModel.getData().getProfileAttributes().get(i).refresh();
            }
        }
        return responseModel;
    }

    /**
     * Parses and re-formats with the same yyyy-MM-dd pattern in UTC. Parsing reads only the
     * leading date and is lenient, so "1990-03-05T08:00:00Z" becomes "1990-03-05" and "2023-02-30"
     * becomes "2023-03-02". A value that fails to parse is logged and kept.
     */
    public void formatIsoDate(UserProfileAttribute userProfileAttribute) {
        try {
            // Parse the original date string
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", NewPreferenceHelper.DEFAULT_LOCALE);
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = inputFormat.parse(userProfileAttribute.getValue());
            userProfileAttribute.setValue(inputFormat.format(date));
        } catch (ParseException pe) {
            logThrowable(pe);
        }
    }

    /**
     * Reads the value as yyyy-MM-dd and writes it with dateFormat, using UTC on both sides so the
     * day cannot shift by the device's offset. Month names come from DEFAULT_LOCALE. A
     * ParseException is logged after a "DateFormat" message, and the value stays unchanged.
     */
    public final void formatDate(UserProfileAttribute userProfileAttribute, String dateFormat) {
        try {
            // Parse the original date string
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", NewPreferenceHelper.DEFAULT_LOCALE);
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = inputFormat.parse(userProfileAttribute.getValue());

            // Create a new SimpleDateFormat object with the desired output format
            SimpleDateFormat outputFormat = new SimpleDateFormat(dateFormat, NewPreferenceHelper.DEFAULT_LOCALE);
            // Set the output time zone to UTC
            outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            userProfileAttribute.setValue(outputFormat.format(date));
        } catch (ParseException pe) {
            InteractionViewModel.logMessage("DateFormat");
            logThrowable(pe);
        }
    }

    /**
     * Parses in the device's default locale and time zone. It then formats with the SHORT date
     * style for NewPreferenceHelper.LANGUAGE and the device's country, again in the default zone
     * so the day does not move. For a US English setup, "1990-03-05" becomes "3/5/90". A bad value
     * prints its stack trace and is kept.
     */
    public final void formatDefaultDate(UserProfileAttribute userProfileAttribute) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(userProfileAttribute.getValue());
            DateFormatSymbols symbols = DateFormatSymbols.getInstance(new Locale(NewPreferenceHelper.LANGUAGE, HENetworkApp.getInstance().getResources().getConfiguration().locale.getCountry()));
            symbols.setAmPmStrings(new String[]{"AM", "PM"});
            sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, new Locale(NewPreferenceHelper.LANGUAGE, HENetworkApp.getInstance().getResources().getConfiguration().locale.getCountry()));
            sdf.setTimeZone(TimeZone.getDefault());
            String formattedDate = sdf.format(date);
            userProfileAttribute.setValue(formattedDate);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns the data of a successful model, which may be null; in that case flagContent emits
     * nothing. A failed model throws an AppException with the model's message as ERROR_ALERT.
     */
    public final UserData extractUserData(BaseModel<UserData> model) throws Exception {
        if (model.isSuccess()) {
            return model.getData();
        } else {
            throw new AppException(model.getMessage(), ErrorDisplayType.ERROR_ALERT);
        }
    }
}
