/*
 * Holds a single reward claim for a screen and exposes it with the loading state and errors as
 * LiveData. The claim is taken first from the arguments Bundle and can then be replaced by one
 * fetched through claimReward. claimReward posts LOADING on subscribe and validates the response
 * on the io thread. It sends any failure to the inherited errorToast as an ERROR_VIEW error and
 * lets the observer post the claim. doFinally posts LOADING_COMPLETED once the request ends.
 */
package app.rewards.viewmodel;

import app.base.InteractionViewModel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.rewards.new_models.Reward;
import com.cybenex.rewards.new_models.RewardClaim;

import app.helpers.StringIds;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import app.upload.ApiService;
import app.upload.LoadingState2;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RewardClaimViewModel extends InteractionViewModel {
    public boolean hasMore = false;
    public MutableLiveData<Reward> reward;
    public MutableLiveData<RewardClaim> rewardClaim;
    /**
     * Application context, used only to read string resources for validation errors.
     */
    public Context activity;

    public RewardClaimViewModel(@NonNull Application application, Activity activity, Bundle args) {
        super(application);
        this.activity = activity.getApplicationContext();
        reward = new MutableLiveData<>();
        rewardClaim = new MutableLiveData<>();

        // Both checks are needed because the key can be present with a null value, and only a
        // non-null parcelable is posted.
        if (args != null && args.containsKey("EXTRA_REWARD_DATA")) {
            if (args.getParcelable("EXTRA_REWARD_DATA") != null) {
                // postValue queues the value for the main thread, so observers see it after the
                // constructor returns, not at once.
                rewardClaim.postValue((RewardClaim) args.getParcelable("EXTRA_REWARD_DATA"));
            }
        }


    }

    public LiveData<Throwable> getClaimError() {
        return claimErrorLiveData();
    }

    public LiveData<RewardClaim> getRewardClaim() {
        return rewardClaim;
    }

    private MutableLiveData<Throwable> claimErrorLiveData() {
        return errorToast;
    }

    public LiveData<LoadingState2> getLoadingLiveData() {
        return surveyStatus;
    }

    ////////// CLAIM A REWARD /////////////
    public void claimReward(int rewardId) {
        // Fetches through getRewardClaim for the given id. A successful result replaces any claim
        // set from the arguments, and loading goes to the inherited surveyStatus.
        ApiService.getInstance().getRewardClaim(rewardId)
                .doOnSubscribe(mDisposable -> showClaimLoading(mDisposable))
                .doFinally(this::hideClaimLoading)
                .subscribeOn(Schedulers.io())
                .map(baseModel -> validateRewardClaimResponse(baseModel))
                .onErrorReturn(new Function<Throwable, BaseModel<RewardClaim>>() {
                    @Override
                    public BaseModel<RewardClaim> apply(Throwable throwable) throws Exception {
                        claimErrorLiveData().postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW));
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(claimObserver);
    }

    /**
     * Only onNext acts. It overwrites whatever the constructor posted from the arguments.
     */
    public Observer<BaseModel<RewardClaim>> claimObserver = new Observer<BaseModel<RewardClaim>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<RewardClaim> claim) {
            // Repeats the validation checks, so only a successful response with data is posted.
            if (claim != null && claim.isSuccess() && claim.getData() != null) {
                rewardClaimLiveData().postValue(claim.getData());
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
     * Each of the three failures yields the same no_data_found MessageException for the error
     * view, so the message does not tell which check failed.
     */
    private BaseModel<RewardClaim> validateRewardClaimResponse(BaseModel<RewardClaim> baseModel)
            throws Exception {

        if (baseModel == null) {
            throw new MessageException(activity.getResources().getString(StringIds.no_data_found), ErrorDisplayType.ERROR_VIEW);
        }
        if (!baseModel.isSuccess()) {
            throw new MessageException(activity.getResources().getString(StringIds.no_data_found), ErrorDisplayType.ERROR_VIEW);
        }
        if (baseModel.getData() == null) {
            throw new MessageException(activity.getResources().getString(StringIds.no_data_found), ErrorDisplayType.ERROR_VIEW);
        }
        return baseModel;
    }

    public final void showClaimLoading(Disposable mDisposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideClaimLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    private MutableLiveData<RewardClaim> rewardClaimLiveData() {
        return rewardClaim;
    }
}
