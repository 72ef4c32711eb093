/*
 * Loads user groups from ApiService and exposes the list, the loading state and errors as
 * LiveData. loadUserGroups runs the request on the io scheduler and posts LOADING when it
 * subscribes and LOADING_COMPLETED when it finishes. Each response passes through
 * validateResponse, and any failure becomes a WrappedException posted to the error LiveData.
 * Successful, non-empty lists reach loadObserver on the main thread, which posts them to
 * userGroupsLiveData. validateResponse also supplies a default label and updates hasMore from the
 * response's pagination.
 */
package app.usergroups;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.base.InteractionViewModel;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import app.helpers.StringIds;
import app.upload.ApiService;
import app.upload.LoadingState2;

import com.cybenex.base.BaseModel;
import com.cybenex.settings.models.UserGroupModel;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class UserGroupsViewModel extends InteractionViewModel {

    /**
     * Read from the extra_label argument. validateResponse replaces it with the user_groups string
     * when it is null or empty.
     */
    public String label;
    /**
     * Holds the activity's application context. It is used only to read string resources in
     * validateResponse.
     */
    public Context activity;
    public MutableLiveData<ArrayList<UserGroupModel>> userGroupsLiveData;
    /**
     * Takes the pagination next flag of the latest response that passed validation. A response
     * without pagination, or one that fails validation, leaves it unchanged; it starts false.
     */
    public boolean hasMore;
    /**
     * Receives results on the main thread. onSubscribe tracks the subscription in the inherited
     * disposables collection. onError and onComplete do nothing because loading state and errors
     * are posted further up the chain.
     */
    public Observer<BaseModel<ArrayList<UserGroupModel>>> loadObserver = new Observer<BaseModel<ArrayList<UserGroupModel>>>() {
        @Override
        public void onSubscribe(Disposable disposable) {
            disposables.add(disposable);
        }

        @Override
        public void onNext(BaseModel<ArrayList<UserGroupModel>> responseModel) {
            if (responseModel != null) {
                // Repeats the success and non-empty checks, so a failed or empty response never
                // replaces the list already posted.
                if (responseModel.isSuccess() && responseModel.getData() != null && !responseModel.getData().isEmpty()) {
                    userGroupsLiveDataOf(UserGroupsViewModel.this).postValue(responseModel.getData());
                }
            }
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    };

    public UserGroupsViewModel(Application application, Activity activity, Bundle args) {
        super(application);
        this.activity = activity.getApplicationContext();
        userGroupsLiveData = new MutableLiveData<>();
        // Missing args or a missing extra_label key leave label null until the first validated
        // response defaults it.
        if (args != null) {
            if (args.containsKey("extra_label")) {
                label = args.getString("extra_label");
            }
        }
    }

    public LiveData<Throwable> getErrorLiveData() {
        return errorLiveDataOf(this);
    }

    public LiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    public LiveData<ArrayList<UserGroupModel>> getUserGroups() {
        return userGroupsLiveDataOf(this);
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Static accessor used by the anonymous observer and by getUserGroups, so both reach the same
     * LiveData instance.
     */
    public static MutableLiveData<ArrayList<UserGroupModel>> userGroupsLiveDataOf(UserGroupsViewModel viewModel) {
        return viewModel.userGroupsLiveData;
    }

    /**
     * Runs inside map on the io thread. A null, unsuccessful or empty response becomes a
     * MessageException carrying the empty-group message for the error view, which onErrorReturn
     * then wraps and posts. For example, a successful response with an empty list throws before
     * pagination is read, so hasMore keeps its previous value.
     */
    private BaseModel<ArrayList<UserGroupModel>> validateResponse(BaseModel<ArrayList<UserGroupModel>> response) throws Exception {
        if (TextUtils.isEmpty(label)) {
            label = activity.getResources().getString(StringIds.user_groups);
        }
        if (response == null) {
            throw new MessageException(activity.getResources().getString(StringIds.empty_user_group_message), ErrorDisplayType.ERROR_VIEW);
        } else {
            if (!response.isSuccess()) {
                throw new MessageException(activity.getResources().getString(StringIds.empty_user_group_message), ErrorDisplayType.ERROR_VIEW);
            } else {
                if (response.getData() == null || response.getData().isEmpty())
                    throw new MessageException(activity.getResources().getString(StringIds.empty_user_group_message), ErrorDisplayType.ERROR_VIEW);
            }
            if (response.getPagination() != null) {
                hasMore = response.getPagination().getNext();
            }
        }
        return response;
    }

    /**
     * Exposes the inherited errorToast LiveData, which getErrorLiveData and the error handler in
     * loadUserGroups both use.
     */
    public static MutableLiveData<Throwable> errorLiveDataOf(UserGroupsViewModel viewModel) {
        return viewModel.errorToast;
    }

    /**
     * Invoked through doOnSubscribe. It uses postValue, so it is valid from whichever thread
     * subscribes.
     */
    public final void onLoadStarted(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    /**
     * Invoked through doFinally, so it runs after the source succeeds, fails or is disposed, and
     * the state ends at LOADING_COMPLETED in each case.
     */
    public final void onLoadCompleted() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * The data map is passed unchanged to ApiService.getUserGroups as the request parameters.
     */
    public void loadUserGroups(HashMap<String, Object> data) {
        UserGroupsViewModel viewModel = this;
        // Because map comes after subscribeOn, validation runs on the io thread. observeOn then
        // moves only the delivery to loadObserver onto the main thread.
        ApiService.getInstance()
                .getUserGroups(data)
                .doOnSubscribe(viewModel::onLoadStarted)
                .doFinally(viewModel::onLoadCompleted)
                .subscribeOn(Schedulers.io())
                .map(viewModel::validateResponse)
                .onErrorReturn(new Function<Throwable, BaseModel<ArrayList<UserGroupModel>>>() {
                    @Override
                    public BaseModel<ArrayList<UserGroupModel>> apply(Throwable throwable) throws Exception {
                        // Reports the failure to the error view; no value is emitted
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorLiveDataOf(UserGroupsViewModel.this).postValue(wrappedException);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadObserver);
    }
}
