/*
 * Backs a reward screen. It seeds the reward from the launch bundle, then loads reward details,
 * claims a reward and loads the user's profile through ApiService. Each request runs on the io
 * scheduler and is checked or reshaped in a map step that throws MessageException or AppException
 * on a bad response. Results reach one of three observer fields on the main thread, and those
 * observers post them into LiveData. Errors are wrapped and posted to the inherited errorToast or
 * errorDialog, while one shared surveyStatus tracks loading for all three requests.
 */
package app.rewards.viewmodel;

import app.base.InteractionViewModel;

import app.helpers.AppHelper;
import app.helpers.StringIds;

import app.upload.ApiService;
import app.upload.LoadingState2;

import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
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
import com.cybenex.base.model.UserData;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.rewards.new_models.ClaimRewardRequest;
import com.cybenex.rewards.new_models.Reward;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class RewardViewModel extends InteractionViewModel {
    /**
     * Holds the application context taken from the passed activity; the response checks use it
     * only to look up the no_data_found string.
     */
    public Context activity;
    /**
     * Receives the claimed reward once claimRewardObserver accepts a successful response with
     * data.
     */
    public MutableLiveData<Reward> claimResult;
    /**
     * Holds the reward shown on screen, first from the bundle and later from fetchReward results.
     */
    public MutableLiveData<Reward> reward;

    public boolean dataLoaded = false;
    /**
     * Receives the processed profile from userDataObserver; nothing is posted when the profile
     * request fails.
     */
    public MutableLiveData<UserData> userData;

    public RewardViewModel(Application application, Activity activity, Bundle bundle) {
        super(application);
        this.activity = activity.getApplicationContext();
        claimResult = new MutableLiveData<>();
        reward = new MutableLiveData<>();
        userData = new MutableLiveData<>();

        // The reward is read from the bundle under EXTRA_REWARD_DATA only when the key is present
        // and its value is non-null; postValue means observers see it after a hop to the main
        // thread, not during the constructor.
        if (bundle != null && bundle.containsKey("EXTRA_REWARD_DATA")) {
            if (bundle.getParcelable("EXTRA_REWARD_DATA") != null) {
                reward.postValue(bundle.getParcelable("EXTRA_REWARD_DATA"));
            }
        }
    }

    public LiveData<Reward> getClaimResult() {
        return claimResult;
    }

    /**
     * Claim failures go to the inherited errorDialog, while detail and profile failures go to
     * errorToast, so the screen can show them differently.
     */
    public LiveData<Throwable> getClaimError() {
        return errorDialog;
    }

    public LiveData<Throwable> getError() {
        return errorToast;
    }

    public MutableLiveData<UserData> getUserData() {
        return userData;
    }

    public LiveData<Reward> getReward() {
        return reward;
    }

    /**
     * All three requests post to the same surveyStatus, so its value reflects whichever request
     * started or finished most recently.
     */
    public LiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    /**
     * Runs from doOnSubscribe, which sits upstream of subscribeOn and so may run on an io thread;
     * postValue is used because LiveData's setValue only works on the main thread.
     */
    public final void onClaimLoadingStarted(@NonNull Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onClaimLoadingCompleted() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void onDetailLoadingStarted(@NonNull Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onDetailLoadingCompleted() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    private void onUserDataLoadingStarted(@NonNull Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void onUserDataLoadingCompleted() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Rejects a null, unsuccessful or data-less reward response with the same no_data_found
     * message. Throwing inside map turns the item into an error, which is then handled by
     * onErrorReturn in fetchReward.
     */
    private BaseModel<Reward> checkRewardResponse(BaseModel<Reward> response) throws Exception {
        if (response == null) {
            throw new MessageException(activity.getResources().getString(StringIds.no_data_found), ErrorDisplayType.ERROR_VIEW);
        } else if (!response.isSuccess()) {
            throw new MessageException(activity.getResources().getString(StringIds.no_data_found), ErrorDisplayType.ERROR_VIEW);
        } else if (response.getData() == null) {
            throw new MessageException(activity.getResources().getString(StringIds.no_data_found), ErrorDisplayType.ERROR_VIEW);
        }

        return response;
    }

    /**
     * Same checks as checkRewardResponse, but throws AppException marked ERROR_ALERT for the claim
     * flow's dialog.
     */
    private BaseModel<Reward> checkRewardAlertResponse(BaseModel<Reward> response) throws Exception {
        if (response == null) {
            throw new AppException(activity.getResources().getString(StringIds.no_data_found), ErrorDisplayType.ERROR_ALERT);
        } else if (!response.isSuccess()) {
            throw new AppException(activity.getResources().getString(StringIds.no_data_found), ErrorDisplayType.ERROR_ALERT);
        } else if (response.getData() == null) {
            throw new AppException(activity.getResources().getString(StringIds.no_data_found), ErrorDisplayType.ERROR_ALERT);
        }

        return response;
    }

    // Turns each attribute's raw JSON value into a display string and copies name and title into the user data.
    private BaseModel<UserData> processUserDataResponse(BaseModel<UserData> response) throws Exception {
        // Built on each call with the PostProcessingEnabler factory, and reused for every
        // attribute conversion below.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();
        // Validation mirrors checkRewardResponse; only a successful response carrying data is
        // processed further.
        if (response == null) {
            throw new MessageException(activity.getResources().getString(StringIds.no_data_found), ErrorDisplayType.ERROR_VIEW);
        } else if (!response.isSuccess()) {
            throw new MessageException(activity.getResources().getString(StringIds.no_data_found), ErrorDisplayType.ERROR_VIEW);
        } else if (response.getData() == null) {
            throw new MessageException(activity.getResources().getString(StringIds.no_data_found), ErrorDisplayType.ERROR_VIEW);
        }

        // Each attribute's raw JSON value falls into one of three branches: primitive, object or
        // array. Attributes whose JSON value is null skip straight to refresh and setProcessed.
        if (response.getData().getProfileAttributes() != null && !response.getData().getProfileAttributes().isEmpty()) {
            for (int i = 0; i < response.getData().getProfileAttributes().size(); i++) {
                if (response.getData().getProfileAttributes().get(i).getJsonValue() != null) {
                    JsonElement jsonElement = gson.toJsonTree(response.getData().getProfileAttributes().get(i).getJsonValue());
                    // For a primitive such as the string "Ann", the display value becomes "Ann".
                    // The keys firstname, lastname and title, matched ignoring case, also copy the
                    // attribute's getValue into the matching user-data field.
                    if (!(jsonElement instanceof JsonArray) && !(jsonElement instanceof JsonObject)) {
                        response.getData().getProfileAttributes().get(i).setDisplayValue(jsonElement.getAsString());
                        if (!TextUtils.isEmpty(response.getData().getProfileAttributes().get(i).getKey()) && response.getData().getProfileAttributes().get(i).getKey().equalsIgnoreCase("firstname")) {
                            response.getData().setFirstName(response.getData().getProfileAttributes().get(i).getValue());
                        }
                        if (!TextUtils.isEmpty(response.getData().getProfileAttributes().get(i).getKey()) && response.getData().getProfileAttributes().get(i).getKey().equalsIgnoreCase("lastname")) {
                            response.getData().setLastName(response.getData().getProfileAttributes().get(i).getValue());
                        }
                        if (!TextUtils.isEmpty(response.getData().getProfileAttributes().get(i).getKey()) && response.getData().getProfileAttributes().get(i).getKey().equalsIgnoreCase("title")) {
                            response.getData().setTitle(response.getData().getProfileAttributes().get(i).getValue());
                        }
                    } else if (!(jsonElement instanceof JsonArray)) {
                        // An object under a report-role key is read as a UserData. Its first and
                        // last names are combined by Utilities.getUserName into the display value,
                        // and the user object itself becomes the value.
                        if (AppHelper.isReportRole(response.getData().getProfileAttributes().get(i).getKey())) {
                            UserData reportManager = gson.fromJson(jsonElement, UserData.class);
                            if (reportManager != null) {
                                response.getData().getProfileAttributes().get(i).setProcessed(true);
                                response.getData().getProfileAttributes().get(i).setUser(reportManager);
                                response.getData().getProfileAttributes().get(i).setDisplayValue(Utilities.getUserName(reportManager.getFirstName(), reportManager.getLastName()));
                                response.getData().getProfileAttributes().get(i).setValue(reportManager);
                            }
                        } else {
                            // Any other object is read as a nested UserProfileAttribute; only a
                            // primitive inner value replaces the display value, otherwise the
                            // display value is left unchanged.
                            UserProfileAttribute userProfileAttribute = gson.fromJson(jsonElement, UserProfileAttribute.class);
                            jsonElement = gson.toJsonTree(userProfileAttribute.getJsonValue());
                            if (jsonElement != null && !(jsonElement instanceof JsonArray) && !(jsonElement instanceof JsonObject) && !(jsonElement instanceof JsonNull)) {
                                response.getData().getProfileAttributes().get(i).setDisplayValue(jsonElement.getAsString());
                            }
                        }
                    } else {
                        JsonArray jsonArray = jsonElement.getAsJsonArray();
                        UserProfileAttribute[] userProfileAttributes = null;

                        // A malformed array is logged and leaves userProfileAttributes null, so no
                        // joined text is built.
                        try {
                            userProfileAttributes = gson.fromJson(jsonArray.toString(), UserProfileAttribute[].class);
                        } catch (JsonSyntaxException e) {
                            logThrowable(e);
                        }

                        // Primitive inner values are joined with commas and no spaces, skipping
                        // arrays, objects and nulls; inner values "A", null and "B" give "A,B".
                        String items = "";
                        if (userProfileAttributes != null && userProfileAttributes.length > 0) {
                            for (UserProfileAttribute item : userProfileAttributes) {
                                jsonElement = gson.toJsonTree(item.getJsonValue());
                                if (!(jsonElement instanceof JsonArray) && !(jsonElement instanceof JsonObject) && !(jsonElement instanceof JsonNull)) {
                                    if (TextUtils.isEmpty(items)) {
                                        items = jsonElement.getAsString();
                                    } else {
                                        items += "," + jsonElement.getAsString();
                                    }
                                }
                            }
                        }

                        // An empty result, including an array with no primitive inner values,
                        // keeps the previous display value.
                        if (!TextUtils.isEmpty(items)) {
                            response.getData().getProfileAttributes().get(i).setDisplayValue(items);
                        }
                    }
                }

                // Runs for every attribute, including those with a null JSON value, so each one
                // ends up refreshed and marked processed.
                response.getData().getProfileAttributes().get(i).refresh();
                response.getData().getProfileAttributes().get(i).setProcessed(true);
            }
        }

        return response;
    }

    /**
     * A null options map is replaced by an empty HashMap before the request is made.
     */
    public void fetchReward(String id, Map<String, String> options) {
        ApiService.getInstance().getReward(id, options == null ? new java.util.HashMap<>() : options)
                .doOnSubscribe(disposable -> onDetailLoadingStarted(disposable))
                .doFinally(() -> onDetailLoadingCompleted())
                .subscribeOn(Schedulers.io())
                .map(rewardResponse -> checkRewardResponse(rewardResponse))
                .onErrorReturn(new Function<Throwable, BaseModel<Reward>>() {
                    @Override
                    public BaseModel<Reward> apply(final Throwable throwable) throws Exception {
                        // Any error from the request or from checkRewardResponse is wrapped as
                        // ERROR_VIEW and posted to errorToast.
                        errorToast.postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW));
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rewardDetailObserver);
    }

    /**
     * Same pipeline shape as fetchReward, but the response is checked by checkRewardAlertResponse
     * and failures are wrapped as ERROR_ALERT for errorDialog.
     */
    public void claimReward(ClaimRewardRequest request) {
        ApiService.getInstance().claimReward(request)
                .doOnSubscribe(disposable -> onClaimLoadingStarted(disposable))
                .doFinally(() -> onClaimLoadingCompleted())
                .subscribeOn(Schedulers.io())
                .map(rewardAlertResponse -> checkRewardAlertResponse(rewardAlertResponse))
                .onErrorReturn(new Function<Throwable, BaseModel<Reward>>() {
                    @Override
                    public BaseModel<Reward> apply(final Throwable throwable) throws Exception {
                        errorDialog.postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT));
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(claimRewardObserver);
    }

    /**
     * Loads the profile through getProfileEditPermission; processUserDataResponse reshapes the
     * attributes on the io thread before userDataObserver sees them.
     */
    public void fetchUserData() {
        ApiService.getInstance().getProfileEditPermission()
                .doOnSubscribe(disposable -> onUserDataLoadingStarted(disposable))
                .doFinally(() -> onUserDataLoadingCompleted())
                .subscribeOn(Schedulers.io())
                .map(userDataBaseModel -> processUserDataResponse(userDataBaseModel))
                .onErrorResumeNext(new Function<Throwable, Observable<BaseModel<UserData>>>() {
                    @Override
                    public Observable<BaseModel<UserData>> apply(final Throwable throwable) throws Exception {
                        // After posting the wrapped throwable, the empty Observable completes the
                        // stream, so userDataObserver gets only onComplete and userData keeps its
                        // old value.
                        errorToast.postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW));
                        return Observable.empty();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userDataObserver);
    }

    /**
     * Turns the selected options of DROPDOWN, CHOICE and RADIO attributes into each attribute's
     * value before publishing the profile; attributes of other types keep their value.
     */
    public Observer<BaseModel<UserData>> userDataObserver = new Observer<BaseModel<UserData>>() {
        @Override
        public void onSubscribe(@NonNull Disposable disposable) {
            // Registering the subscription lets the inherited disposables container dispose of it.
            disposables.add(disposable);
        }

        @Override
        public void onNext(@NonNull BaseModel<UserData> userData) {
            if (userData != null && userData.isSuccess() && userData.getData() != null) {
                if (userData.getData().getProfileAttributes() != null && !userData.getData().getProfileAttributes().isEmpty()) {
                    for (UserProfileAttribute attribute : userData.getData().getProfileAttributes()) {
                        // For DROPDOWN, every selected option overwrites the value, so the last
                        // selected one wins: option 3 unselected and options 7 and 9 selected give
                        // value 9.
                        if (attribute.getType().equalsIgnoreCase("DROPDOWN")) {
                            if (attribute.getOptions() != null && !attribute.getOptions().isEmpty()) {
                                for (UserProfileAttribute profileAttribute : attribute.getOptions()) {
                                    if (profileAttribute.isSelected()) {
                                        attribute.setValue(profileAttribute.getId());
                                    }
                                }
                            }
                        } else if (attribute.getType().equalsIgnoreCase("CHOICE")) {
                            // For CHOICE, all selected ids are collected in option order; ids 2
                            // and 5 selected give [2, 5], and no selection sets an empty list.
                            if (attribute.getOptions() != null && !attribute.getOptions().isEmpty()) {
                                ArrayList<Integer> values = new ArrayList<>();
                                for (UserProfileAttribute profileAttribute : attribute.getOptions()) {
                                    if (profileAttribute.isSelected()) {
                                        values.add(profileAttribute.getId());
                                    }
                                }

                                attribute.setValue(values);
                            }
                        } else if (attribute.getType().equalsIgnoreCase("RADIO")) {
                            // For RADIO, null options are skipped and the selected option's id
                            // becomes the value; if several are selected, the last one wins.
                            if (attribute.getOptions() != null && !attribute.getOptions().isEmpty()) {
                                for (UserProfileAttribute option : attribute.getOptions()) {
                                    if (option != null) {
                                        if (option.isSelected()) {
                                            option.setSelected(true);
                                            attribute.setValue(option.getId());
                                        } else {
                                            option.setSelected(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Posted only for a successful response with data; the attributes have been
                // updated in place before publishing.
                RewardViewModel.this.userData.postValue(userData.getData());
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            // Errors are normally consumed by onErrorResumeNext in fetchUserData; any that still
            // reach this observer are posted to errorToast unwrapped.
            errorToast.postValue(e);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Publishes a claim to claimResult only when the response is successful and carries data;
     * failures are reported earlier, in the claimReward pipeline.
     */
    public Observer<BaseModel<Reward>> claimRewardObserver = new Observer<BaseModel<Reward>>() {
        @Override
        public void onSubscribe(@NonNull Disposable disposable) {
            disposables.add(disposable);
        }

        @Override
        public void onNext(@NonNull BaseModel<Reward> rewardResponse) {
            if (rewardResponse != null && rewardResponse.isSuccess() && rewardResponse.getData() != null) {
                claimResult.postValue(rewardResponse.getData());
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Publishes fetched details to reward, replacing any value taken from the bundle, only when
     * the response is successful and has data.
     */
    public Observer<BaseModel<Reward>> rewardDetailObserver = new Observer<BaseModel<Reward>>() {
        @Override
        public void onSubscribe(@NonNull Disposable disposable) {
            disposables.add(disposable);
        }

        @Override
        public void onNext(@NonNull BaseModel<Reward> rewardResponse) {
            if (rewardResponse != null && rewardResponse.isSuccess() && rewardResponse.getData() != null) {
                reward.postValue(rewardResponse.getData());
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };
}
