/*
 * Backs a profile-editing screen: it fetches the user's profile, the country list and a country's
 * states through ApiService, and sends profile edits after encrypting selected personal attribute
 * values. Each request subscribes on the io scheduler and runs its response through a parse method
 * that checks it and turns raw attribute values into display text. The result then goes to one of
 * the public Observer fields on the main thread, and that observer posts it into LiveData. All
 * four request kinds share the activeLoads counter and the inherited surveyStatus, so the loading
 * state turns completed only when the last running request ends. Failures are wrapped and posted
 * to the inherited errorToast, except save failures, which go to errorEvent.
 */
package app.usergroups;

import app.base.InteractionViewModel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.LiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.newmodels.EncryptionKeyModel;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.models.CountryCode;
import com.cybenex.settings.models.EditProfileRequestModel;
import com.cybenex.settings.models.StateModel;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import app.helpers.AppHelper;
import app.helpers.StringIds;

import app.upload.ApiService;
import app.upload.LoadingState2;

import app.errors.MessageException;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;

import crypto.Encryptor;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ProfileViewModel extends InteractionViewModel {

    public Application application;
    /**
     * Holds the application context taken from the Activity passed in, not the Activity itself.
     * The parse methods read their string resources through it.
     */
    public Context activity;
    /**
     * Receives the profile returned by a successful save, through saveProfileObserver.
     */
    public MutableLiveData<UserData> userData;
    /**
     * Receives the profile from loadUserProfile once userDataObserver has filled in the selected
     * option values. It is exposed through getUpdatedUser.
     */
    public MutableLiveData<UserData> updatedUserData;
    public MutableLiveData<List<CountryCode>> countries;
    public MutableLiveData<List<StateModel>> states;
    /**
     * Names of the loaded states in order, with blank names skipped, so its positions need not
     * match those in states.
     */
    public MutableLiveData<List<String>> stateNames;
    /**
     * Only save failures land here, as alert-type WrappedExceptions. Every other failure goes to
     * the inherited errorToast.
     */
    public MutableLiveData<Throwable> errorEvent = new MutableLiveData<>();
    /**
     * Number of requests that have subscribed but not yet finished. Each show*Loading method
     * increments it and each hide*Loading method decrements it.
     */
    private final AtomicInteger activeLoads = new AtomicInteger();

    /**
     * Only creates empty LiveData holders; nothing is fetched until one of the load methods or
     * updateProfile is called.
     */
    public ProfileViewModel(@NonNull Application application, @NonNull Activity activity, @NonNull Bundle bundle) {
        super(application);
        this.application = application;
        this.activity = activity.getApplicationContext();
        this.userData = new MutableLiveData<>();
        this.updatedUserData = new MutableLiveData<>();
        this.countries = new MutableLiveData<>();
        this.states = new MutableLiveData<>();
        this.stateNames = new MutableLiveData<>();
    }

    //Get user data from network call
    public void loadUserProfile() {

        // Loading is marked on subscribe and cleared in doFinally, which runs on success, error or
        // disposal, so the shared counter stays balanced for this request.
        ApiService.getInstance()
                .getProfileEditPermission()
                .doOnSubscribe(this::showUserLoading)
                .doFinally(this::hideUserLoading)
                .subscribeOn(Schedulers.io())
                .map(this::parseUserProfile)
                .onErrorResumeNext(new Function<Throwable, Observable<BaseModel<UserData>>>() {
                    @Override
                    public Observable<BaseModel<UserData>> apply(Throwable throwable) throws Exception {
                        WrappedException error = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        getUserDataError().postValue(error);
                        // Any failure above this point, including a MessageException thrown by
                        // parseUserProfile, has just been posted to errorToast as an error-view
                        // error. Ending with an empty stream means userDataObserver then receives
                        // only onComplete for it.
                        return Observable.empty();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userDataObserver);
    }

    //Get updated user data after updating user from network call
    public void updateProfile(EditProfileRequestModel request) {

        // Because && binds tighter than ||, this holds when request is non-null and has at least
        // one attribute, or when it is non-null and has details or settings. Otherwise nothing is
        // sent and no loading state is posted.
        if (request != null && request.getAttributes() != null && request.getAttributes().size() > 0 ||
                request != null && (request.getDetails() != null || request.getSettings() != null)) {

            // The encryption key is fetched first and the update is chained after it with flatMap.
            // The update is sent after the key response whatever that response holds.
            ApiService.getInstance().getEncryptionKey(NewPreferenceHelper.encryptionKeyId)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function<BaseModel<EncryptionKeyModel>, Observable<BaseModel<UserData>>>() {
                        @Override
                        public Observable<BaseModel<UserData>> apply(BaseModel<EncryptionKeyModel> encrytionKeyModelBaseModel) throws Exception {

                            // Without a non-empty key, the request is sent with its attribute
                            // values unchanged and none flagged encrypted.
                            if (encrytionKeyModelBaseModel != null && encrytionKeyModelBaseModel.getData() != null &&
                                    !TextUtils.isEmpty(encrytionKeyModelBaseModel.getData().getKey())) {

                                if (request != null && request.getAttributes() != null && request.getAttributes().size() > 0) {

                                    // The request's attributes are changed in place, so the
                                    // caller's EditProfileRequestModel holds the encrypted values
                                    // afterwards.
                                    for (int i = 0; i < request.getAttributes().size(); i++) {

                                        // Only the listed keys qualify, compared ignoring case,
                                        // and only with a non-empty String value. For example, key
                                        // "Email" with a non-empty string is encrypted, while
                                        // "email" with a numeric value or an empty string is left
                                        // as is.
                                        String attributeName = request.getAttributes().get(i).getKey();
                                        // Personal attribute values are sent encrypted with the server-provided key
                                        if (!TextUtils.isEmpty(attributeName) && (attributeName.equalsIgnoreCase("firstname") ||
                                                attributeName.equalsIgnoreCase("lastname") ||
                                                attributeName.equalsIgnoreCase("email") ||
                                                attributeName.equalsIgnoreCase("title") ||
                                                attributeName.equalsIgnoreCase("employeeid") ||
                                                attributeName.equalsIgnoreCase("birthdate") ||
                                                attributeName.equalsIgnoreCase("phone") ||
                                                attributeName.equalsIgnoreCase("hiredate") ||
                                                attributeName.equalsIgnoreCase("preferredname")) &&
                                                request.getAttributes().get(i).getValue() != null && request.getAttributes().get(i).getValue() instanceof String &&
                                                !TextUtils.isEmpty((String) request.getAttributes().get(i).getValue())) {

                                            String encryptedValue = Encryptor.encrypt((String) request.getAttributes().get(i).getValue(), encrytionKeyModelBaseModel.getData().getKey());
                                            // The value is swapped and flagged encrypted only when
                                            // encryption yields a non-empty string. Otherwise the
                                            // plain value stays and the flag is left untouched.
                                            if (!TextUtils.isEmpty(encryptedValue)) {
                                                request.getAttributes().get(i).setValue(encryptedValue);
                                                request.getAttributes().get(i).setEncrypted(true);
                                            }
                                        }
                                    }
                                }
                            }

                            return ApiService.getInstance().updateUserProfile(request);
                            }
                        })
                        .doOnSubscribe(this::showUpdateLoading)
                        .doFinally(this::hideUpdateLoading)
                        .map(this::parseUpdatedUser)
                        .onErrorReturn(new Function<Throwable, BaseModel<UserData>>() {
                            @Override
                            public BaseModel<UserData> apply(Throwable throwable) throws Exception {
                                // Failures of the key fetch, the update call or parseUpdatedUser
                                // reach this point and are posted to errorEvent as alert-type
                                // errors. The loading hooks sit below flatMap, so one LOADING span
                                // covers both the key fetch and the update.
                                WrappedException error = new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT);
                                errorEvent.postValue(error);
                                return null;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(saveProfileObserver);

        }
    }

    //get list of countries from network call
    public void loadCountries(String phone) {

        ApiService.getInstance()
                .getAllCountries(phone)
                .doOnSubscribe(this::showCountriesLoading)
                .doFinally(this::hideCountriesLoading)
                .map(this::parseCountries)
                .onErrorReturn(new Function<Throwable, List<CountryCode>>() {
                    @Override
                    public List<CountryCode> apply(Throwable throwable) throws Exception {
                        // A failure, including the toast-type MessageException from
                        // parseCountries, is posted to errorToast as an error-view error, and the
                        // stream carries on with an empty list.
                        WrappedException error = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        getCountriesError().postValue(error);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(countriesObserver);
    }

    //Get states from server
    public void loadStates(String countryCode) {

        ApiService.getInstance()
                .getAllStates(countryCode)
                .doOnSubscribe(this::showStatesLoading)
                .doFinally(this::hideStatesLoading)
                .map(this::parseStates)
                .onErrorReturn(new Function<Throwable, List<StateModel>>() {
                    @Override
                    public List<StateModel> apply(Throwable throwable) throws Exception {
                        // Same handling as for countries: the error goes to errorToast and an
                        // empty list follows, which statesObserver ignores.
                        WrappedException error = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        getStatesError().postValue(error);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(statesObserver);

    }

    /**
     * surveyStatus is shared by all four loads, and is set to completed only once none of them
     * is still running.
     */
    public LiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    public LiveData<UserData> getUpdatedUser() {
        return updatedUserData;
    }

    public MutableLiveData<Throwable> getErrorEvent() {
        return errorEvent;
    }

    public LiveData<Throwable> getErrorState() {
        // errorToast is inherited. The private user, countries and states error getters below also
        // return it, so this one stream reports failures of all three loads.
        return errorToast;
    }

    public MutableLiveData<List<CountryCode>> getCountriesLiveData() {
        return countries;
    }

    public MutableLiveData<UserData> getUserDataLiveData() {
        return userData;
    }

    //get states live data
    public MutableLiveData<List<StateModel>> getStatesLiveData() {
        return states;
    }

    //get state names live data
    public MutableLiveData<List<String>> getStateNamesLiveData() {
        return stateNames;
    }

    //function that show loading for countries data
    public final void showCountriesLoading(Disposable disposable) throws Exception {
        // Increments before posting LOADING. postValue allows the call from whichever thread runs
        // the subscription.
        activeLoads.incrementAndGet();
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    //function that hide loading after countries data loaded
    public final void hideCountriesLoading() throws Exception {
        // Completion is posted only when this decrement brings the shared count to zero or below.
        // For example, with countries and states both running the count is 2. Countries finishing
        // leaves 1 and posts nothing, then states finishing reaches 0 and posts LOADING_COMPLETED.
        if (activeLoads.decrementAndGet() <= 0) {
            surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
        }
    }

    //function that show loading for user data
    public final void showUserLoading(Disposable disposable) throws Exception {
        // Shares activeLoads with the other requests, so a running profile load keeps the state at
        // LOADING.
        activeLoads.incrementAndGet();
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    //function that hide loading after user data loaded
    public final void hideUserLoading() throws Exception {
        // Posts completion only if no other request is still counted.
        if (activeLoads.decrementAndGet() <= 0) {
            surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
        }
    }

    //function that show loading for updated user data
    public final void showUpdateLoading(Disposable disposable) throws Exception {
        // Counts the whole save, from the key fetch through the update response.
        activeLoads.incrementAndGet();
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    //function that hide loading after updated user data loaded
    public final void hideUpdateLoading() throws Exception {
        // Same zero check as the other hide methods; a save ending while states are still loading
        // leaves the state at LOADING.
        if (activeLoads.decrementAndGet() <= 0) {
            surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
        }
    }

    /**
     * Counterpart of showCountriesLoading for the states request.
     */
    public final void showStatesLoading(Disposable disposable) throws Exception {
        activeLoads.incrementAndGet();
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    //function that hide loading after states loaded
    public final void hideStatesLoading() throws Exception {
        // Reaches completion only when states was the last running request.
        if (activeLoads.decrementAndGet() <= 0) {
            surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
        }
    }

    //Parse states response
    public final List<StateModel> parseStates(BaseModel<List<StateModel>> response) throws Exception {
        // An unsuccessful response becomes a toast-type MessageException whose text is the
        // empty_message string formatted with the title_users string. A successful response yields
        // its data list as it is.
        if (!response.isSuccess()) {
            String message = getApplication().getResources().getString(StringIds.title_users);
            throw new MessageException(getApplication().getResources().getString(StringIds.empty_message, message), ErrorDisplayType.ERROR_TOAST);
        }
        return response.getData();
    }

    //Parse countries response
    private List<CountryCode> parseCountries(BaseModel<List<CountryCode>> response) throws Exception {
        // Same rule as parseStates, applied to the country list.
        if (!response.isSuccess()) {
            String message = getApplication().getResources().getString(StringIds.title_users);
            throw new MessageException(getApplication().getResources().getString(StringIds.empty_message, message), ErrorDisplayType.ERROR_TOAST);
        }
        return response.getData();
    }

    //Parse updated user response
    public final BaseModel<UserData> parseUpdatedUser(BaseModel<UserData> response) throws Exception {

        // A Gson with the PostProcessingEnabler factory registered is built on each call. It turns
        // attribute values into JSON trees and reads nested users and attributes back out of them.
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new PostProcessingEnabler())
                .create();

        // A null or unsuccessful response gives a generic alert message. A successful response
        // without data surfaces the server's own message instead.
        if (response == null) {
            throw new MessageException(activity.getResources().getString(StringIds.something_went_wrong), ErrorDisplayType.ERROR_ALERT);
        } else if (!response.isSuccess()) {
            throw new MessageException(activity.getResources().getString(StringIds.something_went_wrong), ErrorDisplayType.ERROR_ALERT);
        } else if (response.getData() == null) {
            throw new MessageException(response.getMessage(), ErrorDisplayType.ERROR_ALERT);
        }

        // Each attribute with a non-null value gets its display text from that value, chosen by
        // its JSON shape. A primitive is shown as its string, an object as a nested user's name or
        // nested value, and an array as comma-joined values.
        if (response.getData().getProfileAttributes() != null && !response.getData().getProfileAttributes().isEmpty()) {
            for (int i = 0; i < response.getData().getProfileAttributes().size(); i++) {
                if (response.getData().getProfileAttributes().get(i).getValue() != null) {
                    JsonElement jsonElement = gson.toJsonTree(response.getData().getProfileAttributes().get(i).getValue());
                    // For primitive values the display string also overwrites the top-level first
                    // name, last name or title when the attribute has that name, compared ignoring
                    // case.
                    if (!(jsonElement instanceof JsonArray) && !(jsonElement instanceof JsonObject)) {
                        response.getData().getProfileAttributes().get(i).setDisplayValue(jsonElement.getAsString());
                        if (!TextUtils.isEmpty(response.getData().getProfileAttributes().get(i).getName()) &&
                                response.getData().getProfileAttributes().get(i).getName().equalsIgnoreCase("firstname")) {
                            response.getData().setFirstName(response.getData().getProfileAttributes().get(i).getDisplayValue());
                        }
                        if (!TextUtils.isEmpty(response.getData().getProfileAttributes().get(i).getName()) &&
                                response.getData().getProfileAttributes().get(i).getName().equalsIgnoreCase("lastname")) {
                            response.getData().setLastName(response.getData().getProfileAttributes().get(i).getDisplayValue());
                        }
                        if (!TextUtils.isEmpty(response.getData().getProfileAttributes().get(i).getName()) &&
                                response.getData().getProfileAttributes().get(i).getName().equalsIgnoreCase("title")) {
                            response.getData().setTitle(response.getData().getProfileAttributes().get(i).getDisplayValue());
                        }
                    } else if (jsonElement instanceof JsonObject) {
                        // Report-role attributes are read as a UserData and shown as that user's
                        // full name. Any other object is read as a UserProfileAttribute, and its
                        // inner value is shown only when it is a primitive.
                        if (AppHelper.isReportRole(response.getData().getProfileAttributes().get(i).getName())) {
                            UserData profileUser = gson.fromJson(jsonElement, UserData.class);
                            if (profileUser != null) {
                                response.getData().getProfileAttributes().get(i).setUser(profileUser);
                                response.getData().getProfileAttributes().get(i).setDisplayValue(Utilities.getUserName(profileUser.getFirstName(), profileUser.getLastName()));
                            }
                        } else {
                            JsonElement nestedElement = gson.toJsonTree(gson.fromJson(jsonElement, UserProfileAttribute.class).getValue());
                            if (nestedElement != null && !(nestedElement instanceof JsonArray) && !(nestedElement instanceof JsonObject) && !(nestedElement instanceof JsonNull)) {
                                response.getData().getProfileAttributes().get(i).setDisplayValue(nestedElement.getAsString());
                            }
                        }
                    } else {
                        // The array is read as UserProfileAttribute entries. A JsonSyntaxException
                        // is logged and leaves the array null, and then no display value is set.
                        UserProfileAttribute[] attributeArray = null;
                        try {
                            attributeArray = gson.fromJson(jsonElement.getAsJsonArray().toString(), UserProfileAttribute[].class);
                        } catch (JsonSyntaxException e) {
                            logThrowable(e);
                        }
                        // Only primitive inner values are joined, in array order. For example,
                        // entries with values "A", an object, null and "B" give "A,B". An empty
                        // result leaves the earlier displayValue in place.
                        String mergeValue = "";
                        if (attributeArray != null && attributeArray.length > 0) {
                            for (UserProfileAttribute element :
                                    attributeArray) {
                                JsonElement nestedElement = gson.toJsonTree(element.getValue());
                                if (!(nestedElement instanceof JsonArray) && !(nestedElement instanceof JsonObject) && !(nestedElement instanceof JsonNull)) {
                                    if (TextUtils.isEmpty(mergeValue)) {
                                        mergeValue = nestedElement.getAsString();
                                    } else {
                                        mergeValue = mergeValue + "," + nestedElement.getAsString();
                                    }
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(mergeValue)) {
                            response.getData().getProfileAttributes().get(i).setDisplayValue(mergeValue);
                        }
                    }
                }
                // Every attribute is marked processed, including those whose value was null and so
                // got no display text.
                response.getData().getProfileAttributes().get(i).setProcessed(true);
            }
        }

        return response;
    }

    //parse user profile data
    private BaseModel<UserData> parseUserProfile(BaseModel<UserData> response) throws Exception {

        // Checks and per-attribute handling follow parseUpdatedUser, with three differences. Every
        // failure here is an error-view "no data found" message, report-role users are also stored
        // as the selected value, and each attribute is refreshed before it is marked processed.
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new PostProcessingEnabler())
                .create();

        if (response != null) {
            if (!response.isSuccess()) {
                throw new MessageException(activity.getResources().getString(StringIds.no_data_found), ErrorDisplayType.ERROR_VIEW);
            }
            if (response.getData() == null) {
                throw new MessageException(activity.getResources().getString(StringIds.no_data_found), ErrorDisplayType.ERROR_VIEW);
            }
        } else {
            throw new MessageException(activity.getResources().getString(StringIds.no_data_found), ErrorDisplayType.ERROR_VIEW);
        }

        if (response.getData().getProfileAttributes() != null && !response.getData().getProfileAttributes().isEmpty()) {
            for (int i = 0; i < response.getData().getProfileAttributes().size(); i++) {
                if (response.getData().getProfileAttributes().get(i).getValue() != null) {
                    JsonElement jsonElement = gson.toJsonTree(response.getData().getProfileAttributes().get(i).getValue());
                    if (!(jsonElement instanceof JsonArray) && !(jsonElement instanceof JsonObject)) {
                        response.getData().getProfileAttributes().get(i).setDisplayValue(jsonElement.getAsString());
                        if (!TextUtils.isEmpty(response.getData().getProfileAttributes().get(i).getName()) &&
                                response.getData().getProfileAttributes().get(i).getName().equalsIgnoreCase("firstname")) {
                            response.getData().setFirstName(response.getData().getProfileAttributes().get(i).getDisplayValue());
                        }
                        if (!TextUtils.isEmpty(response.getData().getProfileAttributes().get(i).getName()) &&
                                response.getData().getProfileAttributes().get(i).getName().equalsIgnoreCase("lastname")) {
                            response.getData().setLastName(response.getData().getProfileAttributes().get(i).getDisplayValue());
                        }
                        if (!TextUtils.isEmpty(response.getData().getProfileAttributes().get(i).getName()) &&
                                response.getData().getProfileAttributes().get(i).getName().equalsIgnoreCase("title")) {
                            response.getData().setTitle(response.getData().getProfileAttributes().get(i).getDisplayValue());
                        }
                    } else if (jsonElement instanceof JsonObject) {
                        if (AppHelper.isReportRole(response.getData().getProfileAttributes().get(i).getName())) {
                            UserData profileUser = gson.fromJson(jsonElement, UserData.class);
                            if (profileUser != null) {
                                response.getData().getProfileAttributes().get(i).setProcessed(true);
                                response.getData().getProfileAttributes().get(i).setUser(profileUser);
                                response.getData().getProfileAttributes().get(i).setDisplayValue(Utilities.getUserName(profileUser.getFirstName(), profileUser.getLastName()));
                                // The nested user also becomes the attribute's selected value,
                                // which parseUpdatedUser does not set.
                                response.getData().getProfileAttributes().get(i).setSelectedValue(profileUser);
                            }
                        } else {
                            JsonElement nestedElement = gson.toJsonTree(gson.fromJson(jsonElement, UserProfileAttribute.class).getValue());
                            if (nestedElement != null && !(nestedElement instanceof JsonArray) && !(nestedElement instanceof JsonObject) && !(nestedElement instanceof JsonNull)) {
                                response.getData().getProfileAttributes().get(i).setDisplayValue(nestedElement.getAsString());
                            }
                        }
                    } else {
                        UserProfileAttribute[] attributeArray = null;
                        try {
                            attributeArray = gson.fromJson(jsonElement.getAsJsonArray().toString(), UserProfileAttribute[].class);
                        } catch (JsonSyntaxException e) {
                            logThrowable(e);
                        }
                        String mergeValue = "";
                        if (attributeArray != null && attributeArray.length > 0) {
                            for (UserProfileAttribute element :
                                    attributeArray) {
                                JsonElement nestedElement = gson.toJsonTree(element.getValue());
                                if (!(nestedElement instanceof JsonArray) && !(nestedElement instanceof JsonObject) && !(nestedElement instanceof JsonNull)) {
                                    if (TextUtils.isEmpty(mergeValue)) {
                                        mergeValue = nestedElement.getAsString();
                                    } else {
                                        mergeValue = mergeValue + "," + nestedElement.getAsString();
                                    }
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(mergeValue)) {
                            response.getData().getProfileAttributes().get(i).setDisplayValue(mergeValue);
                        }
                    }
                }
                // refresh runs on every attribute, whatever the shape of its value, just before it
                // is flagged processed.
                response.getData().getProfileAttributes().get(i).refresh();
                response.getData().getProfileAttributes().get(i).setProcessed(true);
            }
        }

        return response;
    }

    /**
     * Runs on the main thread. Before publishing a loaded profile, it sets each option-based
     * attribute's selected value from its options' selected flags.
     */
    public Observer<BaseModel<UserData>> userDataObserver = new Observer<BaseModel<UserData>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<UserData> user) {

            // A response that is null, unsuccessful or without data is dropped and nothing is
            // posted.
            if (user != null && user.isSuccess() && user.getData() != null) {
                if (user.getData().getProfileAttributes() != null && !user.getData().getProfileAttributes().isEmpty()) {
                    for (UserProfileAttribute attr : user.getData().getProfileAttributes()) {
                        // Types are compared ignoring case. For DROPDOWN the loop keeps going
                        // after a match, so when several options are selected, the id of the last
                        // one wins.
                        if (attr.getType().equalsIgnoreCase("DROPDOWN")) {
                            if (attr.getOptions() != null && !attr.getOptions().isEmpty()) {
                                for (UserProfileAttribute attrOps : attr.getOptions()) {
                                    if (attrOps.isSelected()) {
                                        attr.setSelectedValue(attrOps.getId());
                                    }
                                }
                            }
                        } else if (attr.getType().equalsIgnoreCase("CHOICE")) {
                            if (attr.getOptions() != null && !attr.getOptions().isEmpty()) {
                                // CHOICE collects the ids of all selected options in option order.
                                // For example, options 3, 5 and 8 with 5 and 8 selected give [5,
                                // 8]. An empty list is still set when none is selected.
                                ArrayList<Integer> choiceList = new ArrayList<>();
                                for (UserProfileAttribute attrOps : attr.getOptions()) {
                                    if (attrOps.isSelected()) {
                                        choiceList.add(attrOps.getId());
                                    }
                                }
                                attr.setSelectedValue(choiceList);
                            }
                        } else if (attr.getType().equalsIgnoreCase("RADIO")) {
                            // RADIO also sets each option's checked flag to match its selected
                            // flag, skipping null options. Like DROPDOWN, it keeps the id of the
                            // last selected option.
                            if (attr.getOptions() != null && !attr.getOptions().isEmpty()) {
                                for (UserProfileAttribute attrOps : attr.getOptions()) {
                                    if (attrOps != null) {
                                        if (attrOps.isSelected()) {
                                            attrOps.setChecked(true);
                                            attr.setSelectedValue(attrOps.getId());
                                        } else {
                                            attrOps.setChecked(false);
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
                // The loaded profile is published on updatedUserData, not on userData.
                getUpdatedUserData().postValue(user.getData());
            }
        }

        @Override
        public void onError(Throwable e) {
            // Posts the throwable to errorToast as it is, unlike the WrappedException posted by
            // the fallback in loadUserProfile.
            getUserError().postValue(e);
        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * This getter and the other private error getters below all return the same inherited
     * errorToast.
     */
    private MutableLiveData<Throwable> getUserError() {
        return errorToast;
    }

    private MutableLiveData<Throwable> getUserDataError() {
        return errorToast;
    }

    private MutableLiveData<UserData> getUpdatedUserData() {
        return updatedUserData;
    }

    public Observer<BaseModel<UserData>> saveProfileObserver = new Observer<BaseModel<UserData>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<UserData> user) {

            // Publishes the saved profile to userData. A null response or one without data posts
            // nothing.
            if (user != null && user.getData() != null) {
                userData.postValue(user.getData());
            }
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {

        }
    };

    private MutableLiveData<List<CountryCode>> getCountries() {
        return countries;
    }

    public Observer<List<CountryCode>> countriesObserver = new Observer<List<CountryCode>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<CountryCode> countries) {
            // An empty list, which is also what the failure fallback emits, is not posted, so
            // observers keep the last countries they received.
            if (!countries.isEmpty()) {
                getCountries().postValue(countries);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Only logs the throwable; nothing is posted to the UI from here.
            handleCountriesError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    private MutableLiveData<Throwable> getCountriesError() {
        return errorToast;
    }

    private void handleCountriesError(Throwable error) {
        logThrowable(error);
    }

    public Observer<List<StateModel>> statesObserver = new Observer<List<StateModel>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<StateModel> states) {
            // Nothing is posted for an empty list, so states and stateNames both keep their
            // previous values.
            if (!states.isEmpty()) {
                getStates().postValue(states);
                // Names are built in state order with blank names skipped. For example, states
                // named "A", "" and "C" post ["A", "C"], so position 1 in stateNames holds the
                // state at position 2 in states.
                List<String> statesList = new ArrayList<>();
                for (int i = 0; i < states.size(); i++) {
                    if (!TextUtils.isEmpty(states.get(i).getName())) {
                        statesList.add(states.get(i).getName());
                    }
                }
                getStateNames().postValue(statesList);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Only logs the throwable; the user-facing error was already posted by loadStates.
            handleStatesError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    private MutableLiveData<List<StateModel>> getStates() {
        return states;
    }

    private MutableLiveData<List<String>> getStateNames() {
        return stateNames;
    }

    private MutableLiveData<Throwable> getStatesError() {
        return errorToast;
    }

    private void handleStatesError(Throwable error) {
        logThrowable(error);
    }
}
