/*
 * Runs four ApiService flows with the same shape. Each subscribes on io, runs a validate or parse
 * step in map that throws a typed exception, and uses onErrorReturn to post the failure and emit a
 * placeholder. It then observes on main with an Observer that posts only successful data. Three
 * flows show and hide the shared surveyStatus loading state; loadLanguages does not.
 * parseProfileAttributes also turns each profile attribute's raw value into a display string and
 * copies recognised keys into UserData fields, while loadCachedUser reads stored user data
 * synchronously.
 */
package com.cybenex.dashboard.viewmodels;

import app.base.InteractionViewModel;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.AppException;
import app.errors.WrappedException;
import app.helpers.AppHelper;
import app.upload.ApiService;
import app.upload.LoadingState2;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.cybenex.app.model.RequestKeyModel;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.models.Language;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import java.util.HashMap;
import java.util.List;

/**
 * Screen model for user profiles. It loads the language list, the current user and a user by id,
 * and sends profile updates. Each flow reports failures through its own error channel: toast-type
 * errors on errorMessage, alerts on errorAlert, inline errors on errorView.
 */
public class UserProfileViewModel extends InteractionViewModel {
    /**
     * Written only by languagesObserver, and only with a non-empty list.
     */
    public MutableLiveData<List<Language>> languagesLiveData;
    /**
     * Fed by loadUserById through userByIdObserver, with attributes already expanded by
     * parseProfileAttributes.
     */
    public MutableLiveData<UserData> userLiveData;
    /**
     * Receives ERROR_VIEW failures from loadUserById only.
     */
    public MutableLiveData<Throwable> errorView;
    /**
     * Set only by loadCachedUser from stored preferences, never from a network response.
     */
    public MutableLiveData<UserData> cachedUserLiveData;
    /**
     * Set only after a successful update; a failed update leaves the last successful result in
     * place.
     */
    public MutableLiveData<BaseModel> updateResultLiveData;
    /**
     * Receives ERROR_ALERT failures from loadUserData only; alert-type failures from updateUser go
     * to errorMessage instead.
     */
    public MutableLiveData<Throwable> errorAlert;
    /**
     * Fed by loadUserData through userObserver after validateUserResponse, without the attribute
     * parsing that loadUserById applies.
     */
    public MutableLiveData<UserData> profileLiveData;
    /**
     * loadCachedUser only checks this for null; it reads preferences through the Context it is
     * passed.
     */
    public Application application;
    /**
     * Starts true, turns false when a non-empty language list is delivered, and returns to true
     * whenever loadLanguages fails. getLanguagesPending therefore reports true before the first
     * success and after any failure.
     */
    public boolean languagesPending = true;

    public UserProfileViewModel(@NonNull Application application) {
        super(application);
        this.errorAlert = new MutableLiveData<>();
        this.errorView = new MutableLiveData<>();
        this.application = application;
        this.userLiveData = new MutableLiveData<>();
        this.cachedUserLiveData = new MutableLiveData<>();
        this.languagesLiveData = new MutableLiveData<>();
        this.profileLiveData = new MutableLiveData<>();
        this.updateResultLiveData = new MutableLiveData<>();
    }

    public Observer<BaseModel<List<Language>>> languagesObserver = new Observer<BaseModel<List<Language>>>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(BaseModel<List<Language>> listBaseModel) {
            try {
                // These checks repeat validateLanguagesResponse, so the placeholder BaseModel from
                // onErrorReturn posts nothing unless it reports success with a non-empty list.
                if (listBaseModel != null && listBaseModel.isSuccess() && listBaseModel.getData() != null && !listBaseModel.getData().isEmpty()) {
                    languagesLiveData.postValue(listBaseModel.getData());
                    languagesPending = false;
                }
            } catch (Exception ex) {
                logThrowable(ex);
            }
        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Bound to loadUserById; its result goes to userLiveData, not profileLiveData.
     */
    public Observer<BaseModel<UserData>> userByIdObserver = new Observer<BaseModel<UserData>>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(BaseModel<UserData> userDataBaseModel) {
            // The same success-and-data guard filters out the placeholder that loadUserById emits
            // after a failure.
            if (userDataBaseModel != null && userDataBaseModel.isSuccess() && userDataBaseModel.getData() != null) {
                userLiveData.postValue(userDataBaseModel.getData());
            }
        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Bound to loadUserData; its result goes to profileLiveData.
     */
    public Observer<BaseModel<UserData>> userObserver = new Observer<BaseModel<UserData>>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(BaseModel<UserData> userDataBaseModel) {
            if (userDataBaseModel != null && userDataBaseModel.isSuccess() && userDataBaseModel.getData() != null) {
                profileLiveData.postValue(userDataBaseModel.getData());
            }
        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Only a successful update reaches updateResultLiveData. updateUser reports failures on
     * errorMessage.
     */
    public Observer<BaseModel> updateUserObserver = new Observer<BaseModel>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(BaseModel baseModel) {
            if (baseModel != null && baseModel.isSuccess()) {
                updateResultLiveData.postValue(baseModel);
            }
        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onComplete() {

        }
    };

    public void loadLanguages() {
        // The doOnSubscribe and doFinally hooks are empty, so loading languages never touches
        // surveyStatus. subscribeOn applies to the whole upstream wherever it sits, so the request
        // and validateLanguagesResponse both run on io.
        ApiService.getInstance().getAppLanguages().doOnSubscribe
                (
                        disposable ->
                        {

                        }
                )
                .doFinally(
                        () ->
                        {

                        }
                )
                .subscribeOn(Schedulers.io())
                .map
                        (
                                this::validateLanguagesResponse
                        )
                .onErrorReturn(
                        new Function<Throwable, BaseModel<List<Language>>>() {
                            @Override
                            public BaseModel<List<Language>> apply(Throwable throwable) throws Exception {
                                WrappedException exception = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                                errorMessage.postValue(exception);
                                // Reached on any failure, including a successful response with an
                                // empty list, which validateLanguagesResponse turns into an error.
                                languagesPending = true;
                                return new BaseModel<>();
                            }
                        }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(languagesObserver);
    }

    public void loadUserData(String userId) {
        // Sends userId to updateUserLanguageCode and delivers the checked user to profileLiveData.
        // Failures surface as ERROR_ALERT on errorAlert, while loading is shown for the whole
        // request.
        ApiService.getInstance().updateUserLanguageCode(userId).doOnSubscribe(disposable -> showUserLoading(disposable)).doFinally(() -> hideUserLoading()).subscribeOn(Schedulers.io()).map(this::validateUserResponse).onErrorReturn(
                new Function<Throwable, BaseModel<UserData>>() {
                    @Override
                    public BaseModel<UserData> apply(Throwable throwable) throws Exception {
                        WrappedException exception = new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT);
                        errorAlert.postValue(exception);
                        return new BaseModel<>();
                    }
                }
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(userObserver);
    }

    public void loadUserById(int userId) {
        // The int id is sent as its decimal string together with a new empty map. The response is
        // checked and its attributes expanded by parseProfileAttributes before userLiveData
        // receives it.
        ApiService.getInstance().getUserData(String.valueOf(userId), new HashMap<>()).doOnSubscribe(disposable -> showUserByIdLoading(disposable)).doFinally(() -> hideUserByIdLoading()).subscribeOn(Schedulers.io()).map(this::parseProfileAttributes).onErrorReturn(
                new Function<Throwable, BaseModel<UserData>>() {
                    @Override
                    public BaseModel<UserData> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorView.postValue(wrappedException);
                        return new BaseModel<>();
                    }
                }
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(userByIdObserver);
    }

    /**
     * errorMessage carries both ERROR_TOAST failures from loadLanguages and ERROR_ALERT failures
     * from updateUser.
     */
    public LiveData<Throwable> getErrors() {
        return errorMessage;
    }

    public LiveData<Throwable> getErrorViewLiveData() {
        return errorView;
    }

    public MutableLiveData<Throwable> getAlertErrorLiveData() {
        return errorAlert;
    }

    public LiveData<List<Language>> getLanguages() {
        return languagesLiveData;
    }

    public LiveData<UserData> getUserLiveData() {
        return userLiveData;
    }

    public LiveData<BaseModel> getUpdateLiveData() {
        return updateResultLiveData;
    }

    public LiveData<UserData> getProfileLiveData() {
        return profileLiveData;
    }

    public LiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    /**
     * Runs synchronously on the calling thread. Nothing is posted when application is null, when
     * no user is stored, or when reading throws, in which case only the stack trace is printed.
     */
    public void loadCachedUser(Context context) {

        try {
            if (application != null) {
                UserData cachedUser = NewPreferenceHelper.getUserData(context);
                if (cachedUser != null) {
                    if (cachedUserLiveData != null) {
                        cachedUserLiveData.postValue(cachedUser);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean getLanguagesPending() {
        return languagesPending;
    }

    /**
     * Every show/hide pair below writes the same surveyStatus. The Disposable parameter
     * matches the doOnSubscribe callback signature.
     */
    private void showUpdateLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    /**
     * All flows write the same surveyStatus, so with overlapping requests the last post wins. One
     * request finishing can mark loading complete while another is still running.
     */
    private void hideUpdateLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    private void showUserLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void hideUserLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    private void showUserByIdLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void hideUserByIdLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * A null model throws MessageException with no message. An unsuccessful response, or a null or
     * empty list, throws with the server message as ERROR_TOAST. A passing model is returned
     * unchanged.
     */
    private BaseModel<List<Language>> validateLanguagesResponse(BaseModel<List<Language>> listBaseModel) throws Exception {

        if (listBaseModel == null) {
            throw new MessageException();
        } else if (!listBaseModel.isSuccess()) {
            throw new MessageException(listBaseModel.getMessage(), ErrorDisplayType.ERROR_TOAST);
        } else if (listBaseModel.getData() == null || listBaseModel.getData().isEmpty()) {
            throw new MessageException(listBaseModel.getMessage(), ErrorDisplayType.ERROR_TOAST);
        }

        return listBaseModel;
    }

    /**
     * Same three checks as validateLanguagesResponse but typed ERROR_ALERT. Any non-null data
     * passes, with no check on its fields.
     */
    private BaseModel<UserData> validateUserResponse(BaseModel<UserData> userDataBaseModel) throws Exception {
        if (userDataBaseModel == null) {
            throw new MessageException(ErrorDisplayType.ERROR_ALERT);
        } else if (!userDataBaseModel.isSuccess()) {
            throw new MessageException(userDataBaseModel.getMessage(), ErrorDisplayType.ERROR_ALERT);
        } else if (userDataBaseModel.getData() == null) {
            throw new MessageException(userDataBaseModel.getMessage(), ErrorDisplayType.ERROR_ALERT);
        }
        return userDataBaseModel;
    }

    /**
     * Validates like validateUserResponse but typed ERROR_VIEW, then rewrites each profile
     * attribute of the same model in place before returning it. The Gson instance is built on each
     * call with the PostProcessingEnabler adapter factory. It both turns a raw value into a
     * JsonElement and reads that element back as model types.
     */
    private BaseModel<UserData> parseProfileAttributes(BaseModel<UserData> userDataBaseModel) throws Exception {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();

        if (userDataBaseModel == null) {
            throw new MessageException(ErrorDisplayType.ERROR_VIEW);
        } else if (!userDataBaseModel.isSuccess()) {
            throw new MessageException(userDataBaseModel.getMessage(), ErrorDisplayType.ERROR_VIEW);
        } else if (userDataBaseModel.getData() == null) {
            throw new MessageException(userDataBaseModel.getMessage(), ErrorDisplayType.ERROR_VIEW);
        } else if (userDataBaseModel.getData().getProfileAttributes() != null && !userDataBaseModel.getData().getProfileAttributes().isEmpty()) {
            // Each attribute is handled by the JSON kind of its value; attributes whose value is
            // null skip straight to refresh().
            for (int i = 0; i < userDataBaseModel.getData().getProfileAttributes().size(); i++) {
                if (userDataBaseModel.getData().getProfileAttributes().get(i).getValue() != null) {
                    // An attribute value is either a nested object, an array of attributes or a plain value
                    JsonElement jsonElement = gson.toJsonTree(userDataBaseModel.getData().getProfileAttributes().get(i).getValue());
                    // Object value handling: for keys AppHelper.isReportRole accepts, the object is
                    // read as UserData and shown as that user's name. Otherwise it is read as a
                    // nested attribute.
                    if (jsonElement instanceof JsonObject) {
                        if (AppHelper.isReportRole(userDataBaseModel.getData().getProfileAttributes().get(i).getKey())) {
                            UserData userData = gson.fromJson(jsonElement, UserData.class);
                            if (userData != null) {
                                userDataBaseModel.getData().getProfileAttributes().get(i).setUser(userData);
                                userDataBaseModel.getData().getProfileAttributes().get(i).setDisplayValue(Utilities.getUserName(userData.getFirstName(), userData.getLastName()));
                            }
                        } else {
                            UserProfileAttribute profileAttribute = gson.fromJson(jsonElement, UserProfileAttribute.class);
                            JsonElement subJsonElement = gson.toJsonTree(profileAttribute.getValue());
                            // Only a primitive nested value is shown, so a nested value of the
                            // number 5 gives display value "5". A nested object, array or null
                            // leaves the display value as it was.
                            if (subJsonElement != null && !(subJsonElement instanceof JsonArray) && !(subJsonElement instanceof JsonObject) && !(subJsonElement instanceof JsonNull)) {
                                userDataBaseModel.getData().getProfileAttributes().get(i).setDisplayValue(subJsonElement.getAsString());
                            }
                        }

                    } else if (jsonElement instanceof JsonArray) {
                        // A JsonSyntaxException is logged and leaves the array null, so this
                        // attribute keeps its current display value.
                        UserProfileAttribute[] profileAttributes = null;
                        try {
                            profileAttributes = gson.fromJson(jsonElement.getAsJsonArray().toString(), UserProfileAttribute[].class);
                        } catch (JsonSyntaxException jsonSyntaxException) {
                            logThrowable(jsonSyntaxException);
                        }

                        // Joins primitive nested values with a bare comma and skips objects,
                        // arrays and nulls. Nested values "Red", an object and "Blue" give
                        // "Red,Blue". An empty join string counts as not yet started, so values ""
                        // and "B" give "B".
                        String profileValues = "";

                        if (profileAttributes != null && profileAttributes.length > 0) {
                            for (UserProfileAttribute attribute : profileAttributes) {
                                JsonElement subJsonElement = gson.toJsonTree(attribute.getValue());
                                if (!(subJsonElement instanceof JsonArray) && !(subJsonElement instanceof JsonObject) && !(subJsonElement instanceof JsonNull)) {
                                    if (TextUtils.isEmpty(profileValues)) {
                                        profileValues = subJsonElement.getAsString();
                                    } else {
                                        profileValues = profileValues + "," + subJsonElement.getAsString();
                                    }
                                }
                            }
                        }

                        // An array with no primitive values leaves the display value untouched
                        // rather than setting it empty.
                        if (!TextUtils.isEmpty(profileValues)) {
                            userDataBaseModel.getData().getProfileAttributes().get(i).setDisplayValue(profileValues);
                        }
                    } else {
                        // A primitive is shown as its string form, so the number 42 becomes "42".
                        // The key checks below ignore case, so "EmployeeId" or "EMPLOYEEID" both
                        // copy that string into UserData. A key that matches none of them sets
                        // only the display value.
                        userDataBaseModel.getData().getProfileAttributes().get(i).setDisplayValue(jsonElement.getAsString());
                        if (!TextUtils.isEmpty(userDataBaseModel.getData().getProfileAttributes().get(i).getKey()) && userDataBaseModel.getData().getProfileAttributes().get(i).getKey().equalsIgnoreCase("firstname")) {
                            userDataBaseModel.getData().setFirstName(userDataBaseModel.getData().getProfileAttributes().get(i).getDisplayValue());
                        }
                        if (!TextUtils.isEmpty(userDataBaseModel.getData().getProfileAttributes().get(i).getKey()) && userDataBaseModel.getData().getProfileAttributes().get(i).getKey().equalsIgnoreCase("lastname")) {
                            userDataBaseModel.getData().setLastName(userDataBaseModel.getData().getProfileAttributes().get(i).getDisplayValue());
                        }

                        if (!TextUtils.isEmpty(userDataBaseModel.getData().getProfileAttributes().get(i).getKey()) && userDataBaseModel.getData().getProfileAttributes().get(i).getKey().equalsIgnoreCase("preferredname")) {
                            userDataBaseModel.getData().setPreferredName(userDataBaseModel.getData().getProfileAttributes().get(i).getDisplayValue());
                        }

                        if (!TextUtils.isEmpty(userDataBaseModel.getData().getProfileAttributes().get(i).getKey()) && userDataBaseModel.getData().getProfileAttributes().get(i).getKey().equalsIgnoreCase("bio")) {
                            userDataBaseModel.getData().setBio(userDataBaseModel.getData().getProfileAttributes().get(i).getDisplayValue());
                        }
                        if (!TextUtils.isEmpty(userDataBaseModel.getData().getProfileAttributes().get(i).getKey()) && userDataBaseModel.getData().getProfileAttributes().get(i).getKey().equalsIgnoreCase("email")) {
                            userDataBaseModel.getData().setEmail(userDataBaseModel.getData().getProfileAttributes().get(i).getDisplayValue());
                        }
                        if (!TextUtils.isEmpty(userDataBaseModel.getData().getProfileAttributes().get(i).getKey()) && userDataBaseModel.getData().getProfileAttributes().get(i).getKey().equalsIgnoreCase("title")) {
                            userDataBaseModel.getData().setTitle(userDataBaseModel.getData().getProfileAttributes().get(i).getDisplayValue());
                        }
                        if (!TextUtils.isEmpty(userDataBaseModel.getData().getProfileAttributes().get(i).getKey()) && userDataBaseModel.getData().getProfileAttributes().get(i).getKey().equalsIgnoreCase("employeeid")) {
                            userDataBaseModel.getData().setEmployeeId(userDataBaseModel.getData().getProfileAttributes().get(i).getDisplayValue());
                        }
                        if (!TextUtils.isEmpty(userDataBaseModel.getData().getProfileAttributes().get(i).getKey()) && userDataBaseModel.getData().getProfileAttributes().get(i).getKey().equalsIgnoreCase("birthdate")) {
                            userDataBaseModel.getData().setBirthDate(userDataBaseModel.getData().getProfileAttributes().get(i).getDisplayValue());
                        }
                        if (!TextUtils.isEmpty(userDataBaseModel.getData().getProfileAttributes().get(i).getKey()) && userDataBaseModel.getData().getProfileAttributes().get(i).getKey().equalsIgnoreCase("phone")) {
                            userDataBaseModel.getData().setPhone(String.valueOf(userDataBaseModel.getData().getProfileAttributes().get(i).getDisplayValue()));
                        }
                    }
                }
                // Called for every attribute, including those with a null value that were not
                // parsed.
                userDataBaseModel.getData().getProfileAttributes().get(i).refresh();
            }
        }
        return userDataBaseModel;
    }

    /**
     * Sends a profile update with loading shown for the whole request. Failures are reported on
     * errorMessage as alert-type errors.
     */
    public void updateUser(RequestKeyModel requestKeyModel) {
        // The whole RequestKeyModel is passed to getRequestKey. validateUpdateResponse accepts any
        // successful BaseModel regardless of what data it carries.
        ApiService.getInstance().getRequestKey(requestKeyModel)
                .doOnSubscribe
                        (
                                disposable -> showUpdateLoading(disposable)
                        )
                .doFinally
                        (
                                () ->
                                {
                                    // doFinally fires on success, error and disposal, so the
                                    // loading state is cleared however the request ends.
                                    hideUpdateLoading();
                                }
                        )
                .subscribeOn(Schedulers.io()).map(this::validateUpdateResponse).onErrorReturn
                        (
                                new Function<Throwable, BaseModel>() {
                                    @Override
                                    public BaseModel apply(Throwable throwable) throws Exception {
                                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT);
                                        errorMessage.postValue(wrappedException);
                                        return null;
                                    }
                                }
                        )
                .observeOn(AndroidSchedulers.mainThread()).subscribe(updateUserObserver);
    }

    /**
     * A null model throws AppException with no message; an unsuccessful one carries the server
     * message. Both are ERROR_ALERT, and onErrorReturn wraps them again with the same type.
     */
    private BaseModel validateUpdateResponse(BaseModel baseModel) throws Exception {
        if (baseModel == null) {
            throw new AppException(ErrorDisplayType.ERROR_ALERT);
        } else if (!baseModel.isSuccess()) {
            throw new AppException(baseModel.getMessage(), ErrorDisplayType.ERROR_ALERT);
        }

        return baseModel;
    }
}
