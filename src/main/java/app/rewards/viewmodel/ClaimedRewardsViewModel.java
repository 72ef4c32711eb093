/*
 * Loads the user's claimed rewards one page at a time through ApiService and exposes the page, the
 * loading state, errors and a has-more flag as LiveData for a screen to observe.
 * loadClaimedRewards builds the chain. Loading is shown on subscribe and cleared in doFinally. The
 * response is validated on the io thread, and any failure is posted to the inherited errorToast.
 * Otherwise the observer posts the page's list on the main thread. The loading and error LiveData
 * are fields that come from InteractionViewModel, not from this class.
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
import com.cybenex.rewards.new_models.RewardClaim;

import java.util.ArrayList;

import app.helpers.StringIds;
import app.errors.ErrorDisplayType;
import app.errors.SyncException;
import app.errors.WrappedException;
import app.upload.ApiService;
import app.upload.LoadingState2;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ClaimedRewardsViewModel extends InteractionViewModel {
    /**
     * Taken from the pagination of the last page that passed validation. It stays false until such
     * a page arrives and keeps its old value when a request fails.
     */
    public boolean hasMore = false;

    /**
     * Holds the application context, not the Activity passed in, and is used only to read string
     * resources for error messages.
     */
    public Context activity;

    /**
     * Replaced by each loaded page rather than accumulating pages, so any appending belongs to
     * whoever observes it.
     */
    public MutableLiveData<ArrayList<RewardClaim>> claimedRewards;

    public ClaimedRewardsViewModel(@NonNull Application application, Activity activity, Bundle args) {
        super(application);
        this.activity = activity.getApplicationContext();
        claimedRewards = new MutableLiveData<>();
    }

    public LiveData<ArrayList<RewardClaim>> getClaimedRewards() {
        return claimedRewards;
    }

    /**
     * Same object as the inherited errorToast, so failures of loadClaimedRewards arrive here
     * wrapped as ERROR_VIEW errors.
     */
    public LiveData<Throwable> getClaimedError() {
        return claimedErrorLiveData();
    }

    private MutableLiveData<Throwable> claimedErrorLiveData() {
        return errorToast;
    }



    /**
     * Backed by the inherited surveyStatus, which both loading callbacks below write to.
     */
    public LiveData<LoadingState2> getLoadingLiveData() {
        return surveyStatus;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    ////////// CLAIMED REWARDS /////////////

    public void loadClaimedRewards(int offset) {
        // The offset goes straight to the API, so the caller computes it. doOnSubscribe sits
        // before subscribeOn, so LOADING is posted from the caller's thread at subscription.
        // doFinally posts LOADING_COMPLETED after success, failure or disposal. Because
        // onErrorReturn handles failures, they surface through errorToast, not through the
        // observer's onError.
        ApiService.getInstance().getRewardClaims(offset)
                .doOnSubscribe(mDisposable -> showClaimedRewardsLoading(mDisposable))
                .doFinally(this::hideClaimedRewardsLoading)
                .subscribeOn(Schedulers.io())
                .map(baseModel -> validateClaimedRewardsResponse(baseModel))
                .onErrorReturn(new Function<Throwable, BaseModel<ArrayList<RewardClaim>>>() {
                    @Override
                    public BaseModel<ArrayList<RewardClaim>> apply(Throwable throwable) throws Exception {
                        // Wraps the failure, whether it came from the network or from validation,
                        // as an ERROR_VIEW error for the screen.
                        claimedErrorLiveData().postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW));
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(claimedRewardsObserver);
    }

    /**
     * A single instance reused by every loadClaimedRewards call. The Disposable of each
     * subscription is added to the inherited disposables collection.
     */
    public Observer<BaseModel<ArrayList<RewardClaim>>> claimedRewardsObserver
            = new Observer<BaseModel<ArrayList<RewardClaim>>>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onNext(BaseModel<ArrayList<RewardClaim>> claimedRewards) {
            // Repeats the validation checks, so only a successful response with data reaches the
            // LiveData.
            if (claimedRewards != null && claimedRewards.isSuccess()
                    && claimedRewards.getData() != null) {
                claimedRewardsLiveData().postValue(claimedRewards.getData());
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
     * The Disposable parameter only matches the doOnSubscribe consumer and is not read.
     */
    public final void showClaimedRewardsLoading(Disposable mDisposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);

    }

    public final void hideClaimedRewardsLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);

    }

    private MutableLiveData<ArrayList<RewardClaim>> claimedRewardsLiveData() {
        return claimedRewards;
    }

    /**
     * A null response, an unsuccessful one, or one without data all become the same SyncException,
     * with a title and a description for the error view. Only a response that passes all three
     * checks updates hasMore, so a rejected page leaves the flag unchanged.
     */
    private BaseModel<ArrayList<RewardClaim>> validateClaimedRewardsResponse(BaseModel<ArrayList<RewardClaim>> baseModel)
            throws Exception {

        if (baseModel == null) {
            throw new SyncException(activity.getResources().getString(StringIds.no_claimed_Rewards_data),
                    ErrorDisplayType.ERROR_VIEW,
                    activity.getResources().getString(StringIds.no_claimed_Rewards_description));
        }
        if (!baseModel.isSuccess()) {
            throw new SyncException(activity.getResources().getString(StringIds.no_claimed_Rewards_data),
                    ErrorDisplayType.ERROR_VIEW,
                    activity.getResources().getString(StringIds.no_claimed_Rewards_description));
        }
        if (baseModel.getData() == null) {
            throw new SyncException(activity.getResources().getString(StringIds.no_claimed_Rewards_data),
                    ErrorDisplayType.ERROR_VIEW,
                    activity.getResources().getString(StringIds.no_claimed_Rewards_description));
        }

        hasMore = baseModel.getPagination().getNext();

        return baseModel;
    }
}
