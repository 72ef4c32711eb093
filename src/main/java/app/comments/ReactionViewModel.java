/*
 * Backs a reactions screen: it pages through the users who liked or celebrated an item and toggles
 * the current user's like on a feed post or a content item. Its settings, namely content type,
 * milestone type, whether liking is allowed, the current like state, a user and the item id, come
 * from the Bundle passed to the constructor. They steer the API calls and the wording used for
 * empty results. Each request runs on the io scheduler, reports progress through the inherited
 * surveyStatus LiveData, and turns failures into a WrappedException posted to the inherited
 * errorToast before ending the stream with a fallback. Both list loads feed likersObserver, and
 * parseUsers turns an unsuccessful list response into a typed exception that carries the
 * empty-view message.
 */
package app.comments;

import app.base.InteractionViewModel;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.Request.LikeRequest;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import io.reactivex.disposables.Disposable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import io.reactivex.functions.Function;

import app.helpers.StringIds;
import app.upload.ApiService;
import app.upload.JsonConverter;
import app.upload.LoadingState2;
import app.errors.AppException;
import app.errors.DismissibleException;
import app.errors.ErrorDisplayType;
import app.errors.RecoverableException;
import app.errors.RetryableException;
import app.errors.WrappedException;

import org.json.JSONObject;

import retrofit2.HttpException;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ReactionViewModel extends InteractionViewModel {
    /**
     * Id of the post or content item sent by both like toggles; it is read from "argument_id" and
     * is 0 when the bundle is null.
     */
    public int argumentId;
    /**
     * parseUsers compares this user's id with the id from NewPreferenceHelper and puts its name in
     * the be-first-to-celebrate prompt; null is handled like a disallowed like.
     */
    public UserData user;
    /**
     * parseUsers compares this with 7 to choose applause wording over like wording.
     */
    public int contentType;
    public boolean hasMore;
    /**
     * Compared with the Birthday and Anniversary celebration values; any other value takes the
     * like or applause path in parseUsers and the plain wrapping path in the error handlers.
     */
    public int milestoneType;
    /**
     * Decides whether an empty result offers a be-first prompt or a plain empty message.
     */
    public boolean canLike;
    /**
     * The toggles send the negation of this value but never change it themselves.
     */
    public boolean isLiked;

    public MutableLiveData<List<UserData>> likers = new MutableLiveData<>();
    /**
     * Receives the pagination total on every successful list page, even when that page's data is
     * empty.
     */
    public MutableLiveData<Integer> likeCount = new MutableLiveData<>();
    public MutableLiveData<Content> content = new MutableLiveData<>();
    public MutableLiveData<SocialFeedDataModel> feedDetails = new MutableLiveData<>();

    public ReactionViewModel(Application application, Bundle bundle) {
        super(application);
        // Without a bundle every setting keeps its Java default: ids and types are 0, flags are
        // false and user is null.
        if (bundle != null) {
            this.contentType = bundle.getInt("CONTENT_TYPE");
            this.milestoneType = bundle.getInt("extra_milestone_type");
            this.canLike = bundle.getBoolean("extra_can_like");
            this.isLiked = bundle.getBoolean("extra_is_liked");
            this.user = bundle.getParcelable("extra_user");
            this.argumentId = bundle.getInt("argument_id");
        }
    }

    public Observer<List<UserData>> likersObserver = new Observer<List<UserData>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<UserData> users) {
            // Both error handlers return empty lists, so this check keeps a failure from replacing
            // the likers already posted.
            if (!users.isEmpty()) {
                getLikersLiveData(ReactionViewModel.this).postValue(users);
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

    // Content
    public Observer<Content> contentObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Content content) {
            // Receives only successful toggles; failures are posted by onErrorResumeNext and end
            // the stream with no item.
            getContentLiveData(ReactionViewModel.this).postValue(content);
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable e) {
        }
    };

    // Feed Details
    public Observer<SocialFeedDataModel> feedObserver = new Observer<SocialFeedDataModel>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(SocialFeedDataModel feed) {
            getFeedLiveData(ReactionViewModel.this).postValue(feed);
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable e) {
        }
    };

    /**
     * Writes the like flag into the given object, which changes it, then converts the object's
     * JSON text to a LikeRequest; with isLike true the object gains like=true before conversion.
     */
    public static LikeRequest buildLikeRequest(JSONObject requestObject, boolean isLike) throws Exception {
        requestObject.put("like", isLike);
        return JsonConverter.getInstance().fromJson(requestObject.toString(), LikeRequest.class);
    }

    public MutableLiveData<Content> getContent() {
        return content;
    }

    public MutableLiveData<Throwable> getError() {
        return errorToast;
    }

    public MutableLiveData<Integer> getLikeCount() {
        return likeCount;
    }

    public MutableLiveData<List<UserData>> getLikers() {
        return likers;
    }

    public UserData getUser() {
        return user;
    }

    public int getContentType() {
        return contentType;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public MutableLiveData<SocialFeedDataModel> getFeedDetails() {
        return feedDetails;
    }

    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    /**
     * Only page 0 raises the loading state, so later pages load without it, but completion clears
     * it for every page. doOnComplete comes after onErrorReturn, whose fallback list also
     * completes the stream, so the state is cleared after a failure too.
     */
    public void loadLikes(int userId, final int page) {
        ApiService.getInstance().getLikes(userId, page)
                .doOnSubscribe(disposable -> {
                    if (page == 0) {
                        getLikesLoadingLiveData(this).postValue(LoadingState2.LOADING);
                    }
                })
                .map(response -> parseUsers(response))
                .onErrorReturn(error -> handleLikesError(error))
                .doOnComplete(() -> hideLikesLoading())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(likersObserver);
    }

    public final void hideLikesLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * A 409 for a birthday or anniversary is replaced with the empty-celebrations message. Any
     * other failure, including the exceptions thrown by parseUsers, is wrapped unchanged for the
     * error view. The returned empty list is dropped by likersObserver.
     */
    public final List<UserData> handleLikesError(Throwable t) throws Exception {
        WrappedException error;
        if (t instanceof HttpException) {
            int code = ((HttpException) t).code();
            if (code == HttpsURLConnection.HTTP_CONFLICT
                    && (milestoneType == DeepLinkHelper.CelebrationType.Birthday.getValue()
                    || milestoneType == DeepLinkHelper.CelebrationType.Anniversary.getValue())) {
                String celebrations = getApplication().getResources().getString(StringIds.celebrations).toLowerCase();
                error = new WrappedException(new AppException(getApplication().getResources().getString(StringIds.empty_message,
                        celebrations), ErrorDisplayType.ERROR_VIEW), ErrorDisplayType.ERROR_VIEW);
            } else {
                error = new WrappedException(t, ErrorDisplayType.ERROR_VIEW);
            }
        } else {
            error = new WrappedException(t, ErrorDisplayType.ERROR_VIEW);
        }
        errorToast.postValue(error);
        return new ArrayList<>();
    }

    /**
     * Follows the same steps as loadLikes, but calls the celebrations endpoint with the extra type
     * argument and uses handleCelebrationsError.
     */
    public void loadCelebrations(int userId, int type, final int page) {
        ApiService.getInstance().getCommentLikes(userId, type, page)
                .doOnSubscribe(disposable -> {
                    if (page == 0) {
                        getCelebrationsLoadingLiveData(this).postValue(LoadingState2.LOADING);
                    }
                })
                .map(response -> parseUsers(response))
                .onErrorReturn(error -> handleCelebrationsError(error))
                .doOnComplete(() -> hideCelebrationsLoading())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(likersObserver);
    }

    public final void hideCelebrationsLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Makes the same decision as handleLikesError and posts to the same errorToast.
     */
    public final List<UserData> handleCelebrationsError(Throwable t) throws Exception {
        WrappedException error;
        if (t instanceof HttpException) {
            int code = ((HttpException) t).code();
            if (code == HttpsURLConnection.HTTP_CONFLICT
                    && (milestoneType == DeepLinkHelper.CelebrationType.Birthday.getValue()
                    || milestoneType == DeepLinkHelper.CelebrationType.Anniversary.getValue())) {
                String celebrations = getApplication().getResources().getString(StringIds.celebrations).toLowerCase();
                error = new WrappedException(new AppException(getApplication().getResources().getString(StringIds.empty_message,
                        celebrations), ErrorDisplayType.ERROR_VIEW), ErrorDisplayType.ERROR_VIEW);
            } else {
                error = new WrappedException(t, ErrorDisplayType.ERROR_VIEW);
            }
        } else {
            error = new WrappedException(t, ErrorDisplayType.ERROR_VIEW);
        }
        errorToast.postValue(error);
        return new ArrayList<>();
    }

    /**
     * On success it records hasMore and the total count before returning the page. Otherwise it
     * always throws: a birthday or anniversary gives a RetryableException, content type 7 gives a
     * RecoverableException, and any other case gives a DismissibleException. In each case the
     * first argument is true only when the be-first prompt is used.
     */
    private List<UserData> parseUsers(BaseModel<List<UserData>> likers) throws Exception {
        if (likers.isSuccess()) {
            hasMore = likers.getPagination().getNext();
            this.likeCount.postValue(likers.getPagination().getTotalRecords());
            return likers.getData();
        }

        if ((milestoneType == DeepLinkHelper.CelebrationType.Birthday.getValue()
                || milestoneType == DeepLinkHelper.CelebrationType.Anniversary.getValue())) {
            // The null check comes before getId, so a missing user never reaches it. For example,
            // with milestone Birthday, canLike true, user id 42 and a stored id of 7, the user's
            // name and the lowercase birthday string are placed in the prompt.
            if (!canLike || user == null || user.getId() == NewPreferenceHelper.getUserId()) {
                String celebrations = getApplication().getResources().getString(StringIds.celebrations).toLowerCase();
                throw new RetryableException(false,
                        getApplication().getResources().getString(StringIds.empty_message, celebrations), ErrorDisplayType.ERROR_VIEW);
            } else {
                throw new RetryableException(true, getApplication().getResources()
                        .getString(StringIds.be_first_celebrate,
                                Utilities.getUserName(user.getName(), ""),
                                milestoneType == DeepLinkHelper.CelebrationType.Birthday.getValue()
                                        ? getApplication().getResources().getString(StringIds.birthday).toLowerCase()
                                        : getApplication().getResources().getString(StringIds.anniversary).toLowerCase()), ErrorDisplayType.ERROR_VIEW);
            }
        } else {
            // content type 7 is applause
            if (contentType == 7) {
                if (canLike) {
                    throw new RecoverableException(true, getApplication().getResources().getString(StringIds.be_first_applaud), ErrorDisplayType.ERROR_VIEW);
                } else {
                    String applause = getApplication().getResources().getString(StringIds.applause).toLowerCase();
                    throw new RecoverableException(false, getApplication().getResources().getString(StringIds.empty_message, applause),
                            ErrorDisplayType.ERROR_VIEW);
                }
            } else {
                // A non-applause item gets the like prompt when liking is allowed; otherwise it
                // gets the empty-likes message.
                if (canLike) {
                    throw new DismissibleException(true, getApplication().getResources().getString(StringIds.be_first_like), ErrorDisplayType.ERROR_VIEW);
                } else {
                    String likes = getApplication().getResources().getString(StringIds.likes).toLowerCase();
                    throw new DismissibleException(false, getApplication().getResources().getString(StringIds.empty_message, likes),
                            ErrorDisplayType.ERROR_VIEW);
                }
            }
        }
    }

    /**
     * The JSON object is created now, but buildLikeRequest runs only when the fromCallable stream
     * is subscribed, so a conversion failure becomes a stream error that reaches
     * onErrorResumeNext.
     */
    private Callable<LikeRequest> createLikeRequest(boolean isLiked) {
        JSONObject requestObject = new JSONObject();
        return () -> buildLikeRequest(requestObject, isLiked);
    }

    // Feed Current User Like/Unlike
    public void setLiked(boolean isLiked) {
        // The toggles only read isLiked, so without a call here a second toggle sends the same
        // like value again.
        this.isLiked = isLiked;
    }

    /**
     * Targets the item whose id came from the bundle.
     */
    public final ObservableSource<BaseModel<SocialFeedDataModel>> postLike(LikeRequest request) throws Exception {
        return ApiService.getInstance().likePost(argumentId, request);
    }

    public final void showLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * An unsuccessful body becomes an AppException with the server message, and onErrorResumeNext
     * then wraps it with ERROR_TOAST as the outer display type.
     */
    public final SocialFeedDataModel parseFeedDetails(BaseModel<SocialFeedDataModel> response) throws Exception {
        if (response.isSuccess()) {
            return response.getData();
        }
        throw new AppException(response.getMessage(), ErrorDisplayType.ERROR_ALERT);
    }

    /**
     * The request is built and sent inside the stream, doOnSubscribe posts LOADING, and doFinally
     * posts LOADING_COMPLETED on success, failure or disposal. With isLiked false the request
     * carries like=true. Errors are posted to errorToast and replaced with an empty Observable, so
     * feedObserver then sees only completion.
     */
    public void toggleFeedLike() {
        Observable.fromCallable(createLikeRequest(!isLiked))
                .flatMap(likeRequest -> postLike(likeRequest))
                .doOnSubscribe(disposable -> showLoading(disposable))
                .doFinally(() -> hideLoading())
                .map(response -> parseFeedDetails(response))
                .onErrorResumeNext(new Function<Throwable, ObservableSource<SocialFeedDataModel>>() {
                    @Override
                    public ObservableSource<SocialFeedDataModel> apply(Throwable throwable) throws Exception {
                        WrappedException error = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                        getFeedErrorLiveData(ReactionViewModel.this).postValue(error);
                        return Observable.empty();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(feedObserver);
    }

    // Content Current User Like/Unlike
    public final ObservableSource<BaseModel<Content>> postContentLike(LikeRequest request) throws Exception {
        return ApiService.getInstance().updateContentLike(argumentId, request);
    }

    public final void showContentLikeLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideContentLikeLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    private Content parseContent(BaseModel<Content> response) throws Exception {
        if (response.isSuccess()) {
            return response.getData();
        } else {
            throw new AppException(response.getMessage(), ErrorDisplayType.ERROR_ALERT);
        }
    }

    /**
     * Follows the same sequence as toggleFeedLike, but sends through updateContentLike and
     * delivers the parsed Content to contentObserver.
     */
    public void toggleContentLike() {
        Observable.fromCallable(createLikeRequest(!isLiked))
                .flatMap(likeRequest -> postContentLike(likeRequest))
                .doOnSubscribe(disposable -> showContentLikeLoading(disposable))
                .doFinally(() -> hideContentLikeLoading())
                .map(response -> parseContent(response))
                .onErrorResumeNext(new Function<Throwable, ObservableSource<Content>>() {
                    @Override
                    public ObservableSource<Content> apply(Throwable throwable) throws Exception {
                        WrappedException error = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                        getContentErrorLiveData(ReactionViewModel.this).postValue(error);
                        return Observable.empty();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentObserver);
    }

    public static MutableLiveData<List<UserData>> getLikersLiveData(ReactionViewModel model) {
        return model.likers;
    }

    public static MutableLiveData<Content> getContentLiveData(ReactionViewModel model) {
        return model.content;
    }

    public static MutableLiveData<SocialFeedDataModel> getFeedLiveData(ReactionViewModel model) {
        return model.feedDetails;
    }

    /**
     * Both loading accessors return surveyStatus, so list loads and like toggles share one loading
     * state.
     */
    public static MutableLiveData<LoadingState2> getLikesLoadingLiveData(ReactionViewModel model) {
        return model.surveyStatus;
    }

    public static MutableLiveData<LoadingState2> getCelebrationsLoadingLiveData(ReactionViewModel model) {
        return model.surveyStatus;
    }

    /**
     * Feed and content toggle errors go to the same errorToast as list errors.
     */
    public static MutableLiveData<Throwable> getFeedErrorLiveData(ReactionViewModel model) {
        return model.errorToast;
    }

    public static MutableLiveData<Throwable> getContentErrorLiveData(ReactionViewModel model) {
        return model.errorToast;
    }
}
