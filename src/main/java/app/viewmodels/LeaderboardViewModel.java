/*
 * Loads leaderboard periods and ranked users from ApiService and publishes them through LiveData
 * for the screen. All four load methods build the same RxJava chain: post LOADING, run the request
 * on the io scheduler, validate the reply in map, turn any failure into an ERROR_VIEW error on
 * errorToast, and deliver on the main thread to one of two shared observers. The validators also
 * set hasMore from the reply's pagination and fill emptyMessage lazily, so hasMoreItems() is
 * current once a load has delivered. The loading state, error stream and disposables container are
 * inherited from the base class.
 */
package app.viewmodels;

import app.base.InteractionViewModel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.users.newmodels.LeadeboardPeroidModel;
import com.cybenex.users.newmodels.UserLeaderboard;

import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.NetworkException;
import app.errors.WrappedException;
import app.helpers.StringIds;
import app.upload.ApiService;
import app.upload.LoadingState2;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

public class LeaderboardViewModel extends InteractionViewModel {

    private Context activity;
    private MutableLiveData<UserLeaderboard> leaderboardLiveData;
    private MutableLiveData<LeadeboardPeroidModel> periodLiveData;
    /**
     * Starts false and is written only by the validators from pagination.getNext(). A rejected
     * reply, or one without pagination, leaves the previous value in place.
     */
    private boolean hasMore=false;
    /**
     * This text is carried by every exception the validators throw, so the error view shows the
     * no-users text even when the request itself failed.
     */
    private String emptyMessage;

    public LeaderboardViewModel(Application application, Activity activity, Bundle bundle) {
        super(application);
        this.activity = application;
        leaderboardLiveData = new MutableLiveData<>();
        periodLiveData = new MutableLiveData<>();
        // The empty message is set here only when the bundle has "extra_label". Otherwise it is
        // filled lazily during validation.
        if (bundle != null && bundle.containsKey("extra_label")) {
            emptyMessage = getApplication().getString(StringIds.no_leaderboard_users);
        }
    }

    /**
     * Receives the WrappedException posted by any load that fails or is rejected by validation.
     */
    public LiveData<Throwable> getErrorLiveData() {
        return errorToast;
    }

    public MutableLiveData<LeadeboardPeroidModel> getPeriodLiveDataObservable() {
        return periodLiveData;
    }

    public MutableLiveData<UserLeaderboard> getLeaderboardObservable() {
        return leaderboardLiveData;
    }

    /**
     * All four load methods share this value. Each posts LOADING on subscribe and
     * LOADING_COMPLETED when its chain ends, so overlapping loads drive one indicator.
     */
    public LiveData<LoadingState2> getLoadingStateLiveData() {
        return surveyStatus;
    }
    public boolean hasMoreItems(){
        return hasMore;
    }

    /**
     * The start/complete pairs differ only by name. They use postValue because doOnSubscribe and
     * doFinally sit above subscribeOn(Schedulers.io()) and run on that thread.
     */
    private void onPeriodLoadStart(Disposable disposable) {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void onPeriodLoadComplete() {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }
    private void onLeaderboardLoadStart(Disposable disposable) {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void onLeaderboardLoadComplete() {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }
    private void onLeaderboardRangeStart(Disposable disposable) {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void onLeaderboardRangeComplete() {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }
    private void onLeaderboardUserStart(Disposable disposable) {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void onLeaderboardUserComplete() {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Fetches the periods between from and to. validatePeriodResponse runs inside map, so an
     * invalid reply becomes an error that onErrorReturn posts to errorToast. Valid replies reach
     * periodObserver on the main thread.
     */
    public void loadPeriods(int from, int to) {
        ApiService.getInstance()
                .getLeaderboardPeriods(from, to)
                .doOnSubscribe(this::onPeriodLoadStart)
                .doFinally(this::onPeriodLoadComplete)
                .map(model -> validatePeriodResponse(model))
                .onErrorReturn(new Function<Throwable, BaseModel<LeadeboardPeroidModel>>() {

                    @Override
                    public BaseModel<LeadeboardPeroidModel> apply(Throwable throwable) throws Exception {
                        errorToast.postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW));
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(periodObserver);
    }

    /**
     * Fetches one period's leaderboard starting at from. On failure an empty BaseModel replaces
     * the error, so leaderboardObserver still gets onNext, and it acts on that model only if
     * isSuccess() is true.
     */
    public void loadLeaderboard(int periodId, int from) {
        ApiService.getInstance()
                .getLeaderboard(periodId, from)
                .doOnSubscribe(this::onLeaderboardLoadStart)
                .doFinally(this::onLeaderboardLoadComplete)
                .map(model -> validateLeaderboardResponse(model))
                .onErrorReturn(new Function<Throwable, BaseModel<UserLeaderboard>>() {

                    @Override
                    public BaseModel<UserLeaderboard> apply(Throwable throwable) throws Exception {
                        errorToast.postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW));
                        return new BaseModel<UserLeaderboard>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(leaderboardObserver);
    }

    /**
     * Fetches a period's entries between minRange and maxRange through getLeaderboardByCycle.
     * Validation and error handling match loadLeaderboard, and the result goes to the same
     * observer, replacing whatever loadLeaderboard posted.
     */
    public void loadLeaderboardRange(int periodId, int minRange, int maxRange) {
        ApiService.getInstance()
                .getLeaderboardByCycle(periodId, minRange, maxRange)
                .doOnSubscribe(this::onLeaderboardRangeStart)
                .doFinally(this::onLeaderboardRangeComplete)
                .map(model -> validateLeaderboardResponse(model))
                .onErrorReturn(new Function<Throwable, BaseModel<UserLeaderboard>>() {

                    @Override
                    public BaseModel<UserLeaderboard> apply(Throwable throwable) throws Exception {
                        errorToast.postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW));
                        return new BaseModel<UserLeaderboard>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(leaderboardObserver);
    }
    /**
     * Uses the same request and pipeline as loadLeaderboardRange. Only the loading-state callbacks
     * differ, and they post the same values.
     */
    public void loadLeaderboardUsers(int periodId, int miRange,int maxRange ) {
        ApiService.getInstance()
                .getLeaderboardByCycle(periodId, miRange,maxRange)
                .doOnSubscribe(this::onLeaderboardUserStart)
                .doFinally(this::onLeaderboardUserComplete)
                .map(model -> validateLeaderboardResponse(model))
                .onErrorReturn(new Function<Throwable, BaseModel<UserLeaderboard>>() {

                    @Override
                    public BaseModel<UserLeaderboard> apply(Throwable throwable) throws Exception {
                        errorToast.postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW));
                        return new BaseModel<UserLeaderboard>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(leaderboardObserver);
    }

    /**
     * Adds its Disposable to the base class's disposables and publishes only a non-empty periods
     * list. Its onError and onComplete do nothing; failures are already reported by onErrorReturn
     * before they get here.
     */
    private Observer<BaseModel<LeadeboardPeroidModel>> periodObserver = new Observer<BaseModel<LeadeboardPeroidModel>>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onNext(BaseModel<LeadeboardPeroidModel> leadeboardPeroidModelBaseModel) {

            if (leadeboardPeroidModelBaseModel != null && leadeboardPeroidModelBaseModel.getData()!=null &&  !leadeboardPeroidModelBaseModel.getData().getPeriods().isEmpty()) {
                periodLiveData.postValue(leadeboardPeroidModelBaseModel.getData());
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
     * Shared by loadLeaderboard, loadLeaderboardRange and loadLeaderboardUsers. A successful model
     * with items is posted as is. A successful model with no data or no items posts a fresh empty
     * UserLeaderboard instead.
     */
    private Observer<BaseModel<UserLeaderboard>> leaderboardObserver = new Observer<BaseModel<UserLeaderboard>>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onNext(BaseModel<UserLeaderboard> userLeaderboardBaseModel) {
            if (userLeaderboardBaseModel != null && userLeaderboardBaseModel.isSuccess()) {
                if (userLeaderboardBaseModel.getData()!=null && !userLeaderboardBaseModel.getData().getItems().isEmpty()) {
                    leaderboardLiveData.postValue(userLeaderboardBaseModel.getData());
                } else {
                    leaderboardLiveData.postValue(new UserLeaderboard());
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

    /**
     * Runs on the io thread inside map. It throws a MessageException carrying emptyMessage for a
     * null model, a failed one, missing data, or a null or empty periods list; for example,
     * success with periods [] is thrown, not delivered. Only a reply that passes every check
     * updates hasMore and is returned unchanged.
     */
    public final BaseModel<LeadeboardPeroidModel> validatePeriodResponse(BaseModel<LeadeboardPeroidModel> responseModel) throws Exception {
        if (TextUtils.isEmpty(emptyMessage)) {
            emptyMessage = getApplication().getString(StringIds.no_leaderboard_users);
        }
        if (responseModel == null) {
            throw new MessageException(emptyMessage, ErrorDisplayType.ERROR_VIEW);
        } else if (!responseModel.isSuccess()) {
            throw new MessageException(emptyMessage, ErrorDisplayType.ERROR_VIEW);
        } else if (responseModel.getData() == null) {
            throw new MessageException(emptyMessage, ErrorDisplayType.ERROR_VIEW);
        }
        if(responseModel.getData().getPeriods()==null || responseModel.getData().getPeriods().isEmpty()){
            throw new MessageException(emptyMessage, ErrorDisplayType.ERROR_VIEW);
        }
        if( responseModel.getPagination()!=null){
            hasMore=responseModel.getPagination().getNext();
        }

        return responseModel;
    }

    /**
     * Applies the same checks as validatePeriodResponse to getItems(), but throws
     * NetworkException. A successful page of 10 items with pagination next=true is returned and
     * sets hasMore to true. The same reply with items [] throws, and hasMore keeps its old value.
     */
    public final BaseModel<UserLeaderboard> validateLeaderboardResponse(BaseModel<UserLeaderboard> responseModel) throws Exception {
        if (TextUtils.isEmpty(emptyMessage)) {
            emptyMessage =getApplication().getString(StringIds.no_leaderboard_users);
        }
        if (responseModel == null) {
            throw new NetworkException(emptyMessage, ErrorDisplayType.ERROR_VIEW);
        } else if (!responseModel.isSuccess()) {
            throw new NetworkException(emptyMessage, ErrorDisplayType.ERROR_VIEW);
        } else if (responseModel.getData() == null) {
            throw new NetworkException(emptyMessage, ErrorDisplayType.ERROR_VIEW);
        }
        if(responseModel.getData().getItems()==null || responseModel.getData().getItems().isEmpty()){
            throw new NetworkException(emptyMessage, ErrorDisplayType.ERROR_VIEW);
        }
        if(responseModel.getPagination()!=null){
            hasMore=responseModel.getPagination().getNext();
        }
        return responseModel;
    }

}
