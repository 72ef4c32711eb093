/*
 * Backs a rewards screen with three separate request flows: the reward list, claiming a reward,
 * and the user profile. Each flow subscribes on the io thread and checks or reshapes the response
 * in map. Its error handler posts failures to LiveData, and an observer on the main thread posts
 * the result to the flow's own LiveData. The list and profile flows share the inherited
 * surveyStatus and errorToast. The claim flow reports through this class's own loadingState and
 * error. Profile attributes are reshaped twice: JSON values become display strings in
 * processUserDataResponse, then userDataObserver turns selected options into values.
 */
package app.rewards.viewmodel;

import app.base.InteractionViewModel;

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

import app.helpers.AppHelper;
import app.helpers.StringIds;
import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.SyncException;
import app.errors.WrappedException;
import app.upload.ApiService;
import app.upload.LoadingState2;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RewardsViewModel extends InteractionViewModel {

    /**
     * Set from the pagination of the last reward list that passed validation. The claim and
     * profile flows never change it.
     */
    public boolean hasMore = false;

    public MutableLiveData<ArrayList<Reward>> rewardList;

    public MutableLiveData<Reward> reward;
    public MutableLiveData<Reward> selectedReward;

    public MutableLiveData<UserData> userData;

    /**
     * Loading state of the claim flow only. The list and profile flows use the inherited
     * surveyStatus.
     */
    public MutableLiveData<LoadingState2> loadingState = new MutableLiveData<>();
    /**
     * Errors of the claim flow only, wrapped as ERROR_ALERT. List and profile errors go to
     * errorToast instead.
     */
    public MutableLiveData<Throwable> error = new MutableLiveData<>();
    public Context activity;

    /**
     * Name inserted into the empty-list description. If the arguments gave none or an empty one,
     * it defaults to the rewards_title string at the first validation.
     */
    public String label;

    public RewardsViewModel(@NonNull Application application, Activity activity, Bundle args) {
        super(application);
        this.activity = activity.getApplicationContext();
        rewardList = new MutableLiveData<>();
        reward = new MutableLiveData<>();
        selectedReward = new MutableLiveData<>();
        userData = new MutableLiveData<>();

        // Without the extra_label argument, label stays null until validateRewardsResponse fills
        // in the default.
        if (args != null && args.containsKey("extra_label")) {
            this.label = args.getString("extra_label");

        }
    }

    public MutableLiveData<Throwable> getError(){
        return error;
    }

    public LiveData<ArrayList<Reward>> getRewardList() {
        return rewardList;
    }

    public LiveData<Reward> getReward() {
        return reward;
    }


    public MutableLiveData<LoadingState2> getLoadingState() {
        return loadingState;
    }

    /**
     * Shared by the list and profile flows, so an observer cannot tell which request failed.
     */
    public LiveData<Throwable> getErrorLiveData(){
        return errorToast;
    }

    public MutableLiveData<UserData> getUserData() {
        return userData;
    }

    /**
     * Shared by the list and profile flows. A claim in progress does not show here.
     */
    public LiveData<LoadingState2> getLoadingLiveData(){
        return surveyStatus;
    }

    /**
     * A null, unsuccessful or data-less response is rejected with one SyncException whose
     * description is the no__reward string formatted with label. Only a response that passes all
     * checks updates hasMore.
     */
    private BaseModel<ArrayList<Reward>> validateRewardsResponse(BaseModel<ArrayList<Reward>> baseModel)
            throws Exception {

        if (TextUtils.isEmpty(label)){
            label = activity.getApplicationContext().getResources().getString(StringIds.rewards_title);
        }

        if (baseModel == null) {
            throw new SyncException(activity.getResources().getString(StringIds.no_In_house_Rewards_to_display),
                    ErrorDisplayType.ERROR_VIEW,
                    activity.getResources().getString(StringIds.no__reward,label));
        }
        if (!baseModel.isSuccess()) {
            throw new SyncException(activity.getResources().getString(StringIds.no_In_house_Rewards_to_display),
                    ErrorDisplayType.ERROR_VIEW,
                    activity.getResources().getString(StringIds.no__reward,label));
        }
        if (baseModel.getData() == null) {
            throw new SyncException(activity.getResources().getString(StringIds.no_In_house_Rewards_to_display),
                    ErrorDisplayType.ERROR_VIEW,
                    activity.getResources().getString(StringIds.no__reward,label));
        }

        hasMore = baseModel.getPagination().getNext();
        return baseModel;
    }

    /**
     * Claim failures use ERROR_ALERT rather than the error view. A null response carries no
     * message, while an unsuccessful or data-less one carries the server's message from
     * getMessage.
     */
    public final BaseModel<Reward> validateClaimResponse(BaseModel<Reward> baseModel)
            throws Exception {

        if (baseModel == null) {
            throw new AppException(ErrorDisplayType.ERROR_ALERT);
        }
        if (!baseModel.isSuccess()) {
            throw new AppException(baseModel.getMessage(), ErrorDisplayType.ERROR_ALERT);
        }
        if (baseModel.getData() == null) {
            throw new AppException(baseModel.getMessage(), ErrorDisplayType.ERROR_ALERT);
        }
        return baseModel;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    ////////// CLAIM A REWARD /////////////
    public void claimReward(ClaimRewardRequest request) {
        // Loading goes to loadingState, not surveyStatus, so observers of the list's loading state
        // are not affected by a claim in progress.
        ApiService.getInstance().claimReward(request)
                .doOnSubscribe(mDisposable -> showLoadingForClaim(mDisposable))
                .doFinally(this::hideLoadingForClaim)
                .subscribeOn(Schedulers.io())
                .map(baseModel -> validateClaimResponse(baseModel))
                .onErrorReturn(new Function<Throwable, BaseModel<Reward>>() {
                    @Override
                    public BaseModel<Reward> apply(Throwable throwable) throws Exception {
                        // publish the error so observers of getError() receive it
                        error.postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT));

                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rewardObserver);
    }

    /**
     * Only onNext() does work. onError is empty, so failures reach the UI only through the error
     * handler in claimReward.
     */
    public Observer<BaseModel<Reward>> rewardObserver = new Observer<BaseModel<Reward>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<Reward> reward) {
            if (reward != null && reward.isSuccess() && reward.getData() != null) {
                // Qualified with RewardsViewModel.this because the parameter named reward shadows
                // the field.
                RewardsViewModel.this.reward.postValue(reward.getData());
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    public final void showLoadingForClaim(Disposable mDisposable) throws Exception {
        loadingState.postValue(LoadingState2.LOADING);
    }

    public final void hideLoadingForClaim() throws Exception {
        loadingState.postValue(LoadingState2.LOADING_COMPLETED);
    }


    ////////// REWARDS /////////////
    public void loadRewards(int filterType) {
        // filterType is passed straight to getRewards. The chain has the same shape as
        // claimReward, but loading goes to surveyStatus and failures go to errorToast as
        // ERROR_VIEW errors.
        ApiService.getInstance().getRewards(filterType)
                .doOnSubscribe(mDisposable -> showRewardsLoading(mDisposable))
                .doFinally(this::hideRewardsLoading)
                .subscribeOn(Schedulers.io())
                .map(baseModel -> validateRewardsResponse(baseModel))
                .onErrorReturn(new Function<Throwable, BaseModel<ArrayList<Reward>>>() {
                    @Override
                    public BaseModel<ArrayList<Reward>> apply(Throwable throwable) throws Exception {
                        rewardsErrorLiveData().postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW));
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rewardsObserver);
    }

    /**
     * Posts the whole list on each success, replacing the previous one. No pages are merged.
     */
    public Observer<BaseModel<ArrayList<Reward>>> rewardsObserver = new Observer<BaseModel<ArrayList<Reward>>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<ArrayList<Reward>> rewards) {
            if (rewards != null && rewards.isSuccess() && rewards.getData() != null) {
                rewardListLiveData().postValue(rewards.getData());
            }

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    public final void showRewardsLoading(Disposable mDisposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideRewardsLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    ////////// USER_PROFILE /////////////
    public void loadUserData() {
        // Unlike the other flows, failures are handled with onErrorResumeNext returning an empty
        // Observable. After an error the stream completes without onNext, and doFinally still
        // clears the loading state.
        ApiService.getInstance().getProfileEditPermission()
                .doOnSubscribe(mDisposable -> showUserDataLoading(mDisposable))
                .doFinally(this::hideUserDataLoading)
                .subscribeOn(Schedulers.io())
                .map(baseModel -> processUserDataResponse(baseModel))
                .onErrorResumeNext(new Function<Throwable, Observable<BaseModel<UserData>>>() {
                    @Override
                    public Observable<BaseModel<UserData>> apply(Throwable throwable) throws Exception {
                        userDataErrorLiveData().postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW));
                        return Observable.empty();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userDataObserver);
    }


    /**
     * Runs on the main thread after processUserDataResponse. It turns each attribute's selected
     * options into that attribute's value before posting the UserData. Attributes of other types
     * pass through unchanged.
     */
    public Observer<BaseModel<UserData>> userDataObserver = new Observer<BaseModel<UserData>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<UserData> userData) {

            if (userData != null && userData.isSuccess() && userData.getData() != null) {
                if (userData.getData().getProfileAttributes() != null && !userData.getData().getProfileAttributes().isEmpty()) {

                    for (UserProfileAttribute attribute : userData.getData().getProfileAttributes()) {

                        // Type names are compared ignoring case. For a dropdown, each selected
                        // option overwrites the value, so with options 3 and 7 both selected, in
                        // that order, the value ends as 7.
                        if (attribute.getType().equalsIgnoreCase("DROPDOWN")){

                            if (attribute.getOptions() != null && !attribute.getOptions().isEmpty()){
                                for (UserProfileAttribute nestedAttribute : attribute.getOptions()){
                                    if (nestedAttribute.isSelected()){
                                        attribute.setValue(nestedAttribute.getId());
                                    }
                                }
                            }

                        }else if (attribute.getType().equalsIgnoreCase("CHOICE")){
                            // A choice attribute gets a list of the ids of all its selected
                            // options, such as [2, 5]. With none selected it gets an empty list,
                            // as long as its options list is not empty.
                            if (attribute.getOptions() != null && !attribute.getOptions().isEmpty()){
                                ArrayList<Integer> options = new ArrayList<>();
                                for (UserProfileAttribute nestedAttribute : attribute.getOptions()){
                                    if (nestedAttribute.isSelected()){
                                        options.add(nestedAttribute.getId());

                                    }
                                }
                                attribute.setValue(options);
                            }

                        }else if (attribute.getType().equalsIgnoreCase("RADIO")){
                            // A radio attribute skips null options and writes each option's
                            // selected flag back unchanged. Like a dropdown, it takes the id of
                            // the last selected option.
                            if (attribute.getOptions() != null && !attribute.getOptions().isEmpty()){
                                for (UserProfileAttribute nestedAttribute : attribute.getOptions()){
                                    if (nestedAttribute != null){
                                        if (nestedAttribute.isSelected()){
                                            nestedAttribute.setSelected(true);
                                            attribute.setValue(nestedAttribute.getId());
                                        }else {
                                            nestedAttribute.setSelected(false);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
                // Posted for any successful response with data, whether or not it has attributes.
                userDataLiveData().postValue(userData.getData());
            }

        }

        @Override
        public void onError(Throwable e) {
            // Upstream failures are turned into an empty stream in loadUserData, so they do not
            // arrive here. This handler posts to the same errorToast.
            profileErrorLiveData().postValue(e);
        }

        @Override
        public void onComplete() {
        }
    };

    public final void showUserDataLoading(Disposable mDisposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideUserDataLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }


    private MutableLiveData<UserData> userDataLiveData() {
        return userData;
    }

    private MutableLiveData<ArrayList<Reward>> rewardListLiveData() {
        return rewardList;
    }

    private MutableLiveData<Throwable> rewardsErrorLiveData() {
        return errorToast;
    }

    private MutableLiveData<Throwable> userDataErrorLiveData() {
        return errorToast;
    }

    private MutableLiveData<Throwable> profileErrorLiveData() {
        return errorToast;
    }

    /**
     * Checks the profile response like the other flows do. On the io thread it then turns each
     * attribute's JSON value into a display string, or into a parsed user, so the observer
     * receives attributes ready to show.
     */
    public final BaseModel<UserData> processUserDataResponse(BaseModel<UserData> model)
            throws Exception {
        // Built on every call with PostProcessingEnabler registered, and used for every conversion
        // below.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();

        if (model == null) {
            throw new MessageException(activity.getResources().getString(StringIds.no_data_found), ErrorDisplayType.ERROR_VIEW);
        }
        if (!model.isSuccess()) {
            throw new MessageException(activity.getResources().getString(StringIds.no_data_found), ErrorDisplayType.ERROR_VIEW);
        }
        if (model.getData() == null) {
            throw new MessageException(activity.getResources().getString(StringIds.no_data_found), ErrorDisplayType.ERROR_VIEW);
        }

        if (model.getData().getProfileAttributes() != null
                && !model.getData().getProfileAttributes().isEmpty()) {
            for (int i = 0; i < model.getData().getProfileAttributes().size(); i++) {
                JsonElement jsonElement = null;
                // Attributes with a null JSON value skip all conversion but are still refreshed
                // and marked processed below.
                if (model.getData().getProfileAttributes().get(i).getJsonValue() != null) {
                    jsonElement = gson.toJsonTree(model.getData().getProfileAttributes().get(i).getJsonValue());

                    // A scalar value becomes the display string directly. Attributes named
                    // firstname, lastname or title, in any case, also copy that string onto the
                    // UserData.
                    if (!(jsonElement instanceof JsonArray) && !(jsonElement instanceof JsonObject)) {
                        model.getData().getProfileAttributes().get(i).setDisplayValue(jsonElement.getAsString());
                        if (!TextUtils.isEmpty(model.getData().getProfileAttributes().get(i).getName())
                                && model.getData().getProfileAttributes().get(i).getName().equalsIgnoreCase("firstname")) {
                            model.getData().setFirstName(model.getData().getProfileAttributes().get(i).getDisplayValue());
                        }
                        if (!TextUtils.isEmpty(model.getData().getProfileAttributes().get(i).getName())
                                && model.getData().getProfileAttributes().get(i).getName().equalsIgnoreCase("lastname")) {
                            model.getData().setLastName(model.getData().getProfileAttributes().get(i).getDisplayValue());
                        }
                        if (!TextUtils.isEmpty(model.getData().getProfileAttributes().get(i).getName())
                                && model.getData().getProfileAttributes().get(i).getName().equalsIgnoreCase("title")) {
                            model.getData().setTitle(model.getData().getProfileAttributes().get(i).getDisplayValue());
                        }
                    } else if (!(jsonElement instanceof JsonArray)) {
                        // For a report role, an object value is parsed as a UserData. It is stored
                        // as the attribute's user and value and shown as the name built from its
                        // first and last names.
                        if (AppHelper.isReportRole(model.getData().getProfileAttributes().get(i).getName())) {
                            //Parse the attribute and update the value
                            UserData reportManager = gson.fromJson(jsonElement, UserData.class);
                            if (reportManager != null) {
                                model.getData().getProfileAttributes().get(i).setProcessed(true);
                                model.getData().getProfileAttributes().get(i).setUser(reportManager);
                                model.getData().getProfileAttributes().get(i).
                                        setDisplayValue(Utilities.
                                                getUserName(reportManager.getFirstName(),
                                                        reportManager.getLastName()));
                                model.getData().getProfileAttributes().get(i).setValue(reportManager);
                            }
                        } else {
                            // Other object values are read as a nested attribute, and its own
                            // scalar value becomes the display string. A nested array, object or
                            // null leaves the display value as it was.
                            UserProfileAttribute profileAttribute = gson.fromJson(jsonElement, UserProfileAttribute.class);
                            JsonElement json = gson.toJsonTree(profileAttribute.getJsonValue());
                            if (json != null && !(json instanceof JsonArray) &&
                                    !(json instanceof JsonObject) && !(json instanceof JsonNull)) {
                                String value = json.getAsString();
                                model.getData().getProfileAttributes().get(i).setDisplayValue(value);
                            }
                        }
                    } else {
                        UserProfileAttribute[] attributes = null;

                        try {
                            // A malformed array is logged and leaves attributes null, so no
                            // display value is set.
                            attributes = gson.fromJson(jsonElement.getAsJsonArray().toString(), UserProfileAttribute[].class);

                        } catch (JsonSyntaxException e) {
                            logThrowable(e);
                        }
                        // The scalar values of the array's elements are joined with commas, and
                        // non-scalar elements are skipped. For example, elements valued "A", an
                        // object and "B" give "A,B". An empty first string adds no leading comma,
                        // because value is still empty when the next one is read.
                        String value = "";
                        if (attributes != null && attributes.length > 0) {
                            for (UserProfileAttribute attribute : attributes) {
                                JsonElement json = gson.toJsonTree(attribute.getJsonValue());
                                if (!(json instanceof JsonArray) &&
                                        !(json instanceof JsonObject) && !(json instanceof JsonNull)) {
                                    if (TextUtils.isEmpty(value)) {
                                        value = json.getAsString();

                                    } else {
                                        value += ("," + json.getAsString());
                                    }
                                }

                            }

                        }
                        // An array with no scalar values leaves the earlier display value in
                        // place.
                        if (!TextUtils.isEmpty(value)) {
                            model.getData().getProfileAttributes().get(i).setDisplayValue(value);
                        }

                    }
                }

                // Runs for every attribute, whatever branch ran above, so each one ends with
                // processed set to true.
                model.getData().getProfileAttributes().get(i).refresh();
                model.getData().getProfileAttributes().get(i).setProcessed(true);

            }
        }
        return model;
    }
}
