/*
 * Drives a comment screen: it loads pages of comments, one comment with its replies, and pages of
 * users, and it posts, edits, likes, deletes, flags and translates comments and replies through
 * ApiService. Each public action builds one RxJava chain. The chain posts LOADING to loadState or
 * secondaryState when subscribed. A handle or parse method unwraps the BaseModel response and
 * throws on an unsuccessful result. Most chains turn a failure into a wrapped error on the
 * inherited errorToast plus a placeholder value. Each chain runs on the io scheduler and delivers
 * on the main thread to a shared Observer field, which copies results into the LiveData fields the
 * screen reads; commentCount, hasMore and hasMoreUsers change as a side effect of parsing, and
 * setFeedContext should run before any load.
 */
package app.comments;

import static app.errors.ErrorDisplayType.ERROR_ALERT;
import static app.errors.ErrorDisplayType.ERROR_NONE;
import static app.errors.ErrorDisplayType.ERROR_TOAST;
import static app.errors.ErrorDisplayType.ERROR_VIEW;

import app.base.InteractionViewModel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.CommentReplies;
import com.cybenex.content.new_models.DeletedComment;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.content.new_models.Request.FlagRequest;
import com.cybenex.content.new_models.Request.LikeRequest;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.Translation;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import locale.LocaleHelper;

import org.json.JSONObject;

import app.upload.LoadingState2;
import app.upload.ApiService;
import app.upload.JsonConverter;

import retrofit2.HttpException;

import app.errors.MessageException;
import app.errors.SimpleMessageException;
import app.errors.AppException;
import app.errors.WrappedException;

import com.cybenex.R;

import app.comment.reply.CommentFragment;

/**
 * Extends InteractionViewModel, which supplies errorToast, logThrowable and getApplication; every
 * chain below reports its failures through errorToast.
 */
public class CommentViewModel extends InteractionViewModel {
    /**
     * Busy state for writes: posting, editing and liking comments or replies post LOADING here,
     * and post LOADING_COMPLETED when their chain ends.
     */
    public MutableLiveData<LoadingState2> loadState = new MutableLiveData<>();
    /**
     * Busy state for reads and other actions: loading comments, replies and users, plus flagging,
     * deleting and translating.
     */
    public MutableLiveData<LoadingState2> secondaryState = new MutableLiveData<>();
    /**
     * Read by buildEmptyMessage for the name in the milestone empty text when canPost is set, so
     * it must be non-null by then.
     */
    public UserData user;
    /**
     * Holds the last text produced by buildEmptyMessage and is overwritten on each call.
     */
    public String emptyMessage="";
    /**
     * Compared with CommentFragment.MilestoneKind.MILESTONE.getCode() to choose the empty text and
     * to treat an HTTP 409 on load as an empty feed.
     */
    public int feedType;
    public boolean canPost;
    /**
     * Set from the pagination next flag by parseComments and by handleSingleComment.
     */
    public boolean hasMore;
    /**
     * Set from the pagination next flag by parseUserList.
     */
    public boolean hasMoreUsers;
    public boolean canLike;
    /**
     * Holds the application context taken in the constructor; it is passed to formatText and
     * formatTime.
     */
    public Context activity;

    /**
     * Count shown by the screen: set from pagination totals on load, from the returned item after
     * a post, edit or like, and lowered by one after a comment delete.
     */
    public MutableLiveData<Integer> commentCount = new MutableLiveData<>();
    public MutableLiveData<List<Comment>> comments = new MutableLiveData<>();
    public MutableLiveData<Comment> singleComment = new MutableLiveData<>();
    public MutableLiveData<Comment> commentUpdate = new MutableLiveData<>();
    public MutableLiveData<CommentReplies> repliesUpdate = new MutableLiveData<>();
    public MutableLiveData<DeletedComment> deletedComment = new MutableLiveData<>();
    public MutableLiveData<List<UserData>> userList = new MutableLiveData<>();

    public MutableLiveData<Comment> flaggedComment = new MutableLiveData<>();
    public MutableLiveData<BaseModel<Translation>> translation = new MutableLiveData<>();

    /**
     * Posts every delete result, including the empty DeletedComment that the delete chains return
     * after a failure.
     */
    public Observer<DeletedComment> deletedCommentObserver = new Observer<DeletedComment>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(DeletedComment deleted) {
            // No id check here, unlike the comment and reply observers.
            deletedComment.postValue(deleted);
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };
    /**
     * Shared by likeComment, handleUpdateComment and handlePostComment.
     */
    public Observer<Comment> commentObserver = new Observer<Comment>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Comment comment) {
            // Items whose id is 0 are dropped rather than posted to commentUpdate.
            if (comment.getId()!=0)
                commentUpdate.postValue(comment);
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Shared by likeReplies, handleUpdateReplies and handlePostReplies, with the same non-zero id
     * check as commentObserver.
     */
    public Observer<CommentReplies> repliesObserver = new Observer<CommentReplies>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(CommentReplies commentReplies) {
                if (commentReplies.getId()!=0)
                    repliesUpdate.postValue(commentReplies);
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    public Observer<List<UserData>> userListObserver = new Observer<List<UserData>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<UserData> users) {
            // Empty lists are not posted, so the previous user list stays in place. loadUserList
            // turns failures into an empty list, so a failed page also leaves the list unchanged.
            if (users.isEmpty())
                return;
            userList.postValue(users);
        }

        @Override
        public void onError(Throwable e) {
            logThrowable(e);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Receives handleLoadComment results and drops those whose id is 0.
     */
    public Observer<Comment> singleCommentObserver = new Observer<Comment>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Comment comment) {
            if (comment.getId()!=0)
                singleComment.postValue(comment);
        }

        @Override
        public void onError(Throwable e) {
            logThrowable(e);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Receives each page from handleLoadComments.
     */
    public Observer<List<Comment>> commentsObserver = new Observer<List<Comment>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<Comment> comments) {
            // A null or empty page still posts an empty list, so the screen clears, and it also
            // posts the empty-state text as an ERROR_VIEW message to show in place of the list.
            if (comments!=null && comments.size()>0)
                CommentViewModel.this.comments.postValue(comments);
            else{
                CommentViewModel.this.comments.postValue(new ArrayList<Comment>());
                CommentViewModel.this.errorToast.postValue(new SimpleMessageException(buildEmptyMessage(), ERROR_VIEW));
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

    /**
     * handleFlagComment has no onErrorReturn, so its failures, including the AppException from
     * handleFlagResult, arrive at onError here and are shown as an alert.
     */
    public Observer<Comment> flagObserver = new Observer<Comment>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Comment comment) {
            // Posts the unwrapped flag result as returned, with no id check.
            flaggedComment.postValue(comment);
        }

        @Override
        public void onError(Throwable e) {
            WrappedException throwable = new WrappedException(e, ERROR_ALERT);
            errorToast.postValue(throwable);
        }

        @Override
        public void onComplete() {

        }
    };
    /**
     * translateComment also has no onErrorReturn; onError posts the failure with ERROR_NONE and
     * then the same blank Translation that translateOrDefault builds, so translation receives a
     * value on every outcome.
     */
    public Observer<BaseModel<Translation>> translationObserver = new Observer<BaseModel<Translation>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<Translation> translationModel) {
            // Receives either the successful model or the blank default from translateOrDefault.
            translation.postValue(translationModel);
        }

        @Override
        public void onError(Throwable e) {
            WrappedException throwable = new WrappedException(e, ERROR_NONE);
            errorToast.postValue(throwable);
            BaseModel<Translation> defaultBaseModel= new BaseModel<>();
            Translation defaultTranslation=new Translation();
            defaultTranslation.setTranslatedText("");
            defaultTranslation.setStatus(0);
            defaultTranslation.setSourceLanguage("");
            defaultBaseModel.setData(defaultTranslation);
            translation.postValue(defaultBaseModel);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Keeps only the activity's application context. It applies the language saved in
     * NewPreferenceHelper to the application, so strings loaded later use it.
     */
    public CommentViewModel(Application application, Activity activity) {
        super(application);
        this.activity=activity.getApplicationContext();
        LocaleHelper.setLocale(application, NewPreferenceHelper.getLanguage(application));
    }

    /**
     * Call this before any load, because buildEmptyMessage and the 409 handling read these values.
     */
    public void setFeedContext(int feedType, boolean canPost, boolean canLike,UserData user) {
        this.feedType = feedType;
        this.canPost = canPost;
        this.canLike = canLike;
        this.user=user;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean hasMoreUsers() {
        return hasMoreUsers;
    }

    /**
     * On failure the like is reverted locally instead of an error being reported.
     */
    public void likeComment(final Comment comment, int parentId, int commentId, LikeRequest request) {
        ApiService.getInstance().likeComment(parentId, commentId, request)
                 .doOnSubscribe(disposable -> onLikeCommentStart(disposable))
                .doFinally(() -> onLikeCommentEnd())
                .map(commentBaseModel -> handleCommentResult(commentBaseModel))
                .onErrorReturn(new Function<Throwable, Comment>() {
                    @Override
                    public Comment apply(Throwable throwable) throws Exception {
                        // Flips the liked flag and moves the count to match the new flag. Example:
                        // liked true with 6 likes becomes liked false with 5, and liked false with
                        // 5 becomes liked true with 6. The comment then reaches commentObserver as
                        // if the server had returned it.
                        comment.setLiked(!comment.isLiked());
                        comment.setLikeCount(comment.isLiked()? comment.getLikeCount() + 1 : comment.getLikeCount() - 1);
                        return comment;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentObserver);
    }

    /**
     * Does the same as likeComment for replies, going through handleRepliesResult and
     * repliesObserver.
     */
    public void likeReplies(CommentReplies reply, int parentId, int commentId, LikeRequest request) {
        ApiService.getInstance().replyLikeComment(parentId, commentId, request)
                .doOnSubscribe(disposable -> onLikeRepliesStart(disposable))
                .doFinally(() -> onLikeRepliesEnd())
                .map(commentBaseModel -> handleRepliesResult(commentBaseModel))
                .onErrorReturn(new Function<Throwable, CommentReplies>() {
                    @Override
                    public CommentReplies apply(Throwable throwable) throws Exception {
                        // Same local toggle as in likeComment: a liked reply with 3 likes becomes
                        // unliked with 2.
                        reply.setLiked(!reply.isLiked());
                        reply.setLikeCount(reply.isLiked()? reply.getLikeCount() + 1 : reply.getLikeCount() - 1);
                        return reply;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(repliesObserver);
    }

    /**
     * Unwraps with handleDeleteReplyResult, which also lowers commentCount by one on success. A
     * failure shows a toast and still sends an empty DeletedComment to deletedCommentObserver.
     */
    public void handleDeleteComment(int postId) {
        ApiService.getInstance().deleteCommentFromContentAction(postId)
                .doOnSubscribe(disposable -> onDeleteStart(disposable))
                .doFinally(() -> onDeleteEnd())
                .map(response -> handleDeleteReplyResult(response))
                .onErrorReturn(new Function<Throwable, DeletedComment>() {
                    @Override
                    public DeletedComment apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(throwable, ERROR_TOAST);
                        CommentViewModel.this.errorToast.postValue(wrappedException);
                        return new DeletedComment();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deletedCommentObserver);
    }

    /**
     * Unwraps with handleDeleteResult, which leaves commentCount unchanged; failures are handled
     * as in handleDeleteComment.
     */
    public void handleDeleteReplies(int postId, int commentId) {
        ApiService.getInstance().replyDeleteComment(postId, commentId)
                .doOnSubscribe(disposable -> onDeleteReplyStart(disposable))
                .doFinally(() -> onDeleteReplyEnd())
                .map(response -> handleDeleteResult(response))
                .onErrorReturn(new Function<Throwable, DeletedComment>() {
                    @Override
                    public DeletedComment apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(throwable, ERROR_TOAST);
                        CommentViewModel.this.errorToast.postValue(wrappedException);
                        return new DeletedComment();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deletedCommentObserver);
    }

    /**
     * Loads one comment with its replies; commentId is also passed to onLoadCommentsStart as its
     * page value.
     */
    public void handleLoadComment(int postId, int commentId) {
        ApiService.getInstance().getCommentReplies(postId, commentId)
                .doOnSubscribe(disposable -> onLoadCommentsStart(commentId,disposable))
                .doFinally(() -> onLoadCommentsEnd())
                .map(response -> handleSingleComment(response))
                .onErrorReturn(new Function<Throwable, Comment>() {
                    @Override
                    public Comment apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException;
                        // A 409 on a milestone feed is shown as the plain empty-comments text
                        // instead of the server error, and every other failure is wrapped as it
                        // is. Both use ERROR_VIEW, and a new Comment goes on to
                        // singleCommentObserver.
                        if (throwable instanceof HttpException && ((HttpException) throwable).code() == HttpURLConnection.HTTP_CONFLICT && feedType == CommentFragment.MilestoneKind.MILESTONE.getCode()) {
                            wrappedException = new WrappedException(new AppException(getApplication().getString(R.string.empty_msg_comments), ERROR_VIEW), ERROR_VIEW);
                        } else {
                            wrappedException = new WrappedException(throwable, ERROR_VIEW);
                        }
                        CommentViewModel.this.errorToast.postValue(wrappedException);
                        return new Comment();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(singleCommentObserver);
    }

    /**
     * Page 0 shows the loading state, and later pages load without it. There is no doFinally here:
     * LOADING_COMPLETED comes from doOnComplete, which still runs after a failure because
     * onErrorReturn ends the stream normally.
     */
    public void handleLoadComments(int postId, int page) {
        ApiService.getInstance().getComments(postId, page)
                .doOnSubscribe(disposable -> onLoadRepliesStart(page, disposable))
                .map(comments -> parseComments(comments))
                .onErrorReturn(new Function<Throwable, List<Comment>>() {
                    @Override
                    public List<Comment> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException;
                        // Uses the same 409 handling for milestone feeds as handleLoadComment. It
                        // also catches the SimpleMessageException that parseComments throws for an
                        // empty page, so an empty page posts its message here and, through the
                        // returned empty list, again from commentsObserver.
                        if (throwable instanceof HttpException && ((HttpException) throwable).code() == HttpURLConnection.HTTP_CONFLICT && feedType == CommentFragment.MilestoneKind.MILESTONE.getCode()) {
                            wrappedException = new WrappedException(new AppException(getApplication().getString(R.string.empty_msg_comments), ERROR_VIEW), ERROR_VIEW);
                        } else {
                            wrappedException = new WrappedException(throwable, ERROR_VIEW);
                        }
                        CommentViewModel.this.errorToast.postValue(wrappedException);
                        // The empty list still reaches commentsObserver, which clears the shown
                        // list.
                        return new ArrayList<Comment>();
                    }
                })
                .doOnComplete(() -> onLoadRepliesEnd())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentsObserver);
    }

    /**
     * Builds the FlagRequest lazily on the io thread, sends it, and unwraps the reply with
     * handleFlagResult; the loading state starts when the chain is subscribed.
     */
    public void handleFlagComment(int postId, String flag, int commentId) {
        Observable.fromCallable(buildFlagCallable(flag, commentId))
                .flatMap(new Function<FlagRequest, ObservableSource<BaseModel<Comment>>>() {
                    @Override
                    public ObservableSource<BaseModel<Comment>> apply(FlagRequest request) throws Exception {
                        // fromCallable emits exactly one request, so flatMap makes one flag call.
                        return ApiService.getInstance().flagComment(postId, request);
                    }
                })
                .doOnSubscribe(disposable -> onFlagStart(disposable) )
                .doFinally(() -> onFlagEnd() )
                .map(response -> handleFlagResult(response))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(flagObserver);

    }

    /**
     * Sends the current language code from buildTranslateParams; an unsuccessful response becomes
     * a blank Translation in translateOrDefault.
     */
    public void translateComment(int parentId, int commentId) {
        Map<String, String> translateParams = buildTranslateParams();
        ApiService.getInstance().getTranslation(parentId, commentId, translateParams)
                .doOnSubscribe(disposable -> onTranslateStart(disposable))
                .doFinally(() -> onTranslateEnd())
                .map(translationBaseModel ->translateOrDefault(translationBaseModel))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(translationObserver);
    }

    /**
     * Fills the given JSON object in place and converts it to a FlagRequest through JsonConverter,
     * so reusing the same object would carry earlier keys over.
     */
    public static FlagRequest buildFlagRequest(String flag, JSONObject object, int selectedId) throws Exception {
        // The comment key is left out when flag is null or empty, while flagged and type are
        // always set. Example: flag "x" with selectedId 7 gives comment "x", flagged true and type
        // 7.
        if (!TextUtils.isEmpty(flag))
            object.put("comment", flag);
        object.put("flagged", true);
        object.put("type", selectedId);
        return JsonConverter.getInstance().fromJson(object.toString(), FlagRequest.class);
    }

    /**
     * Edits a comment. On success handleCommentResult updates commentCount and formats the
     * returned comment; on failure a toast is posted and a new Comment goes to commentObserver.
     */
    public void handleUpdateComment(int postId, int commentId, CommentRequest request) {
        ApiService.getInstance().commentDetails(postId, commentId, request)
                .doOnSubscribe(disposable -> onUpdateCommentStart(disposable))
                .doFinally(() -> onUpdateCommentEnd())
                .map(response -> handleCommentResult(response))
                .onErrorReturn(new Function<Throwable, Comment>() {
                    @Override
                    public Comment apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(throwable, ERROR_TOAST);
                        CommentViewModel.this.errorToast.postValue(wrappedException);
                        return new Comment();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentObserver);

    }

    /**
     * Edits a reply through the same unwrap, toast and observer path as handlePostReplies.
     */
    public void handleUpdateReplies(int postId, int commentId, int replyId, CommentRequest request) {
        ApiService.getInstance().editReplyComment(postId, commentId, replyId, request)
                .doOnSubscribe(disposable -> onUpdateReplyStart(disposable))
                .doFinally(() -> onUpdateReplyEnd())
                .map(response -> handleRepliesResult(response))
                .onErrorReturn(new Function<Throwable, CommentReplies>() {
                    @Override
                    public CommentReplies apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(throwable, ERROR_TOAST);
                        CommentViewModel.this.errorToast.postValue(wrappedException);
                        return new CommentReplies();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(repliesObserver);
    }

    /**
     * Adds a reply; handleRepliesResult sets commentCount from the parent's reply count when the
     * response includes the parent.
     */
    public void handlePostReplies(int postId, int commentId, CommentRequest request) {
        ApiService.getInstance().addReplyComment(postId, commentId, request)
                .doOnSubscribe(disposable -> onPostRepliesStart(disposable))
                .doFinally(() -> onPostRepliesEnd())
                .map(response -> handleRepliesResult(response))
                .onErrorReturn(new Function<Throwable, CommentReplies>() {
                    @Override
                    public CommentReplies apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(throwable, ERROR_TOAST);
                        CommentViewModel.this.errorToast.postValue(wrappedException);
                        return new CommentReplies();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(repliesObserver);
    }

    /**
     * Adds a top-level comment to the item with this id; commentCount then follows the count
     * carried by the returned comment.
     */
    public void handlePostComment(int id, CommentRequest request) {
        ApiService.getInstance().addComment(id, request)
                .doOnSubscribe(disposable -> onPostCommentStart(disposable))
                .doFinally(() -> onPostCommentEnd())
                .map(response -> handleCommentResult(response))
                .onErrorReturn(new Function<Throwable, Comment>() {
                    @Override
                    public Comment apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(throwable, ERROR_TOAST);
                        CommentViewModel.this.errorToast.postValue(wrappedException);
                        return new Comment();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentObserver);
    }

    /**
     * Loads one page of the user list. Only a 401 is shown, as an alert. Every other
     * failure becomes an empty list, which userListObserver drops without posting.
     */
    public void loadUserList(String id, int page) {
        // Only id and page are sent; the other five arguments are passed as null.
        ApiService.getInstance().getUsers(id, page, null, null, null, null, null)
                .doOnSubscribe(disposable -> onLoadUsersStart(disposable))
                .doFinally(() -> onLoadUsersEnd())
                .map(response -> parseUserList(response))
                .onErrorReturn(new Function<Throwable, List<UserData>>() {
                    @Override
                    public List<UserData> apply(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException && ((HttpException) throwable).code()==HttpURLConnection.HTTP_UNAUTHORIZED){
                            WrappedException wrappedException = new WrappedException(throwable, ERROR_ALERT);
                            CommentViewModel.this.errorToast.postValue(wrappedException);
                        }
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userListObserver);
    }

    /**
     * Turns an unsuccessful flag response into an AppException shown as an alert. The exception
     * reaches flagObserver.onError because the flag chain has no onErrorReturn.
     */
    public final Comment handleFlagResult(BaseModel<Comment> instance) throws Exception {
        if (!instance.isSuccess())
            throw new AppException(instance.getMessage(),ERROR_ALERT);
        return instance.getData();
    }

    /**
     * Only checks success; unlike handleDeleteReplyResult, it does not touch commentCount.
     */
    public final DeletedComment handleDeleteResult(BaseModel<DeletedComment> instance) throws Exception {
        if (!instance.isSuccess())
            throw new AppException(instance.getMessage(),ERROR_TOAST);
        return instance.getData();
    }

    public final DeletedComment handleDeleteReplyResult(BaseModel<DeletedComment> instance) throws Exception {
        if (!instance.isSuccess())
            throw new AppException(instance.getMessage(),ERROR_TOAST);
        // setValue and this read of getValue must run on the main thread, but this method runs on
        // the io thread, so the change is scheduled there. Example: a count of 4 becomes 3, and
        // with no count yet it becomes 0.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (commentCount!=null && commentCount.getValue()!=null)
            commentCount.setValue(commentCount.getValue()-1);
            else
                commentCount.setValue(0);
        });
        return instance.getData();
    }

    /**
     * Shared by posting, editing and liking comments.
     */
    public final Comment handleCommentResult(BaseModel<Comment> instance) throws Exception {
        if (!instance.isSuccess())
            throw new AppException(instance.getMessage(),ERROR_TOAST);

        // The returned comment's own count is used when present; without data the current count
        // goes up by one, so 9 becomes 10.
        if (instance.getData()!=null)
            commentCount.postValue(instance.getData().getCommentCount());
        else
            commentCount.postValue(commentCount.getValue()+1);
        if (instance.getData()!=null) {
            // Formats the returned comment with the true flag, while loaded lists and single loads
            // use false.
            instance.getData().formatText(activity, true);
            instance.getData().formatTime(activity, true);
        }
        return instance.getData();
    }

    /**
     * Shared by posting, editing and liking replies.
     */
    public final CommentReplies handleRepliesResult(BaseModel<CommentReplies> instance) throws Exception {
        if (!instance.isSuccess())
            throw new AppException(instance.getMessage(),ERROR_TOAST);

        // With a parent in the response the count becomes the parent's reply count. Otherwise the
        // current count goes up by one, or becomes 1 when no count is set yet.
        if (instance.getData()!=null && instance.getData().getParent()!=null)
            commentCount.postValue(instance.getData().getParent().getReplyCount());
        else
            commentCount.postValue(commentCount.getValue()!=null ? commentCount.getValue()+1 : 1);

        if (instance.getData()!=null) {
            instance.getData().formatText(activity, true);
            instance.getData().formatTime(activity, true);
        }
        return instance.getData();
    }

    public MutableLiveData<CommentReplies> getRepliesUpdate() {
        return repliesUpdate;
    }

    public MutableLiveData<Comment> getCommentUpdate() {
        return commentUpdate;
    }


    public MutableLiveData<LoadingState2> getLoadState() {
        return loadState;
    }
    public MutableLiveData<LoadingState2> getSecondaryState() {
        return secondaryState;
    }

    public MutableLiveData<List<Comment>> getComments() {
        return comments;
    }

    public MutableLiveData<Integer> getCommentCount() {
        return commentCount;
    }

    public MutableLiveData<Throwable> getErrors() {
        return errorToast;
    }

    public MutableLiveData<List<UserData>> getUserList() {
        return userList;
    }

    public MutableLiveData<Comment> getSingleComment() {
        return singleComment;
    }

    public MutableLiveData<DeletedComment> getDeletedComment() {
        return deletedComment;
    }

    public MutableLiveData<Comment> getFlaggedComment() {
        return flaggedComment;
    }

    public MutableLiveData<BaseModel<Translation>> getTranslation() {
        return translation;
    }


    /**
     * On failure throws a MessageException with the empty_data text, which loadUserList turns into
     * an empty list. getPagination is read without a null check, so a successful response needs
     * pagination.
     */
    public final List<UserData> parseUserList(BaseModel<List<UserData>> listBaseModel) throws Exception {
        if (!listBaseModel.isSuccess())
            throw new MessageException(getApplication().getResources().getString(R.string.empty_data), ERROR_NONE);
        hasMoreUsers=listBaseModel.getPagination().getNext();
        return listBaseModel.getData();
    }

    /**
     * On success, hasMore and commentCount are taken from the pagination before the data is
     * examined. An unsuccessful response returns an empty list without raising any error.
     */
    private List<Comment> parseComments(BaseModel<List<Comment>> listBaseModel) throws Exception {
        if (listBaseModel.isSuccess()) {
            hasMore = listBaseModel.getPagination().getNext();
            commentCount.postValue(listBaseModel.getPagination().getTotalRecords());

            // An empty page is signalled by throwing rather than returning, so it passes through
            // onErrorReturn in handleLoadComments.
            if (listBaseModel.getData() != null &&listBaseModel.getData().isEmpty()){
                    throw new SimpleMessageException(buildEmptyMessage(),ERROR_VIEW);
            }

            if (listBaseModel.getData() != null && listBaseModel.getData().size()>0) {
                for (int i = 0; i < listBaseModel.getData().size(); i++) {
                    // Each item is formatted in place with the false flag before the list is
                    // handed on.
                    listBaseModel.getData().get(i).formatText(activity, false);
                    listBaseModel.getData().get(i).formatTime(activity, false);
                }
            }else
                commentCount.postValue(0);
            return listBaseModel.getData();
        }
        return new ArrayList<Comment>();
    }

    /**
     * Unwraps handleLoadComment's response, and any unsuccessful result becomes the empty-state
     * message. Pagination is optional here, unlike in parseComments.
     */
    public final Comment handleSingleComment(BaseModel<Comment> listBaseModel) throws Exception {
        if (!listBaseModel.isSuccess()) {
            throw new SimpleMessageException( buildEmptyMessage(),ERROR_VIEW);
        }
        if (listBaseModel.getPagination() != null) {
            hasMore = listBaseModel.getPagination().getNext();
            commentCount.postValue(listBaseModel.getPagination().getTotalRecords());
        }
        if (listBaseModel.getData() != null ) {
            listBaseModel.getData().formatText(activity, false);
            listBaseModel.getData().formatTime(activity, false);
        }
        return listBaseModel.getData();
    }

    /**
     * Picks the empty-state text, starting from empty_msg_comments. A milestone feed where the
     * user can post gets the wish text, a space and the user's name, or the user name when the
     * name is empty. Any other feed where the user can post gets empty_msg_wish_can_comment.
     * Without canPost, the default stays for both feed kinds.
     */
    public String buildEmptyMessage(){
        emptyMessage  = getApplication().getString(R.string.empty_msg_comments);
        if  (feedType == CommentFragment.MilestoneKind.MILESTONE.getCode()){
            if (canPost){
                 emptyMessage  = getApplication().getString(R.string.empty_msg_wish_can_wish) + " "
                         + (TextUtils.isEmpty(user.getName()) || user.getName().equalsIgnoreCase("")?user.getUserName() : user.getName());
            }
        }
        else {
            if (canPost) {
                emptyMessage = getApplication().getString(R.string.empty_msg_wish_can_comment);
            }
        }
        return emptyMessage;
    }

    /**
     * An unsuccessful response is replaced by a Translation with empty text, status 0 and an empty
     * source language, so the failed model itself is not passed on.
     */
    public final BaseModel<Translation> translateOrDefault(BaseModel<Translation> translationBaseModel) throws Exception {
        if(!translationBaseModel.isSuccess()) {
            BaseModel<Translation> defaultBaseModel= new BaseModel<>();
            Translation defaultTranslation=new Translation();
            defaultTranslation.setTranslatedText("");
            defaultTranslation.setStatus(0);
            defaultTranslation.setSourceLanguage("");
            defaultBaseModel.setData(defaultTranslation);
            return defaultBaseModel;
        }
        else
            return translationBaseModel;
    }

    /**
     * Sends only langCode, read from NewPreferenceHelper.languageCode at call time.
     */
    public final Map<String,String> buildTranslateParams() {
        Map<String,String> params= new HashMap<>();
        params.put("langCode",NewPreferenceHelper.languageCode);
        return params;
    }

    /**
     * The JSONObject is created now but filled only when the callable runs, which the flag chain
     * does on subscription on the io thread; commentId is written under the type key.
     */
    public final Callable<FlagRequest> buildFlagCallable(String flag, int commentId) {
        final JSONObject object = new JSONObject();
        return () -> buildFlagRequest(flag, object, commentId);
    }


    /**
     * Each start hook posts LOADING and each end hook posts LOADING_COMPLETED. The Disposable
     * parameter exists to fit doOnSubscribe and is not kept.
     */
    public final void onPostCommentStart(Disposable disposable) throws Exception {
        loadState.postValue(LoadingState2.LOADING);
    }

    public final void onPostCommentEnd() throws Exception {
        loadState.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void onPostRepliesStart(Disposable disposable) throws Exception {
        loadState.postValue(LoadingState2.LOADING);
    }

    public final void onPostRepliesEnd() throws Exception {
        this.loadState.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void onUpdateCommentStart(Disposable disposable) throws Exception {
        loadState.postValue(LoadingState2.LOADING);
    }

    public final void onUpdateCommentEnd() throws Exception {
        loadState.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void onUpdateReplyStart(Disposable disposable) throws Exception {
        loadState.postValue(LoadingState2.LOADING);
    }

    public final void onUpdateReplyEnd() throws Exception {
        loadState.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * User pages use secondaryState, like the other reads.
     */
    public final void onLoadUsersStart(Disposable disposable) throws Exception {
        secondaryState.postValue(LoadingState2.LOADING);
    }

    public final void onLoadUsersEnd() throws Exception {
        secondaryState.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Used by handleLoadComments: only page 0 shows the loading state, while onLoadRepliesEnd
     * completes it on every page.
     */
    public final void onLoadRepliesStart(int page, Disposable disposable) throws Exception {
        if(page==0)
            secondaryState.postValue(LoadingState2.LOADING);
    }

    public final void onLoadRepliesEnd() throws Exception {
        secondaryState.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * handleLoadComment passes its second argument, the callers' page of replies, so LOADING is
     * posted only for the first page. LOADING_COMPLETED is posted either way.
     */
    public final void onLoadCommentsStart(int page, Disposable disposable) throws Exception {
        if(page==0)
            secondaryState.postValue(LoadingState2.LOADING);
    }

    public final void onLoadCommentsEnd() throws Exception {
        secondaryState.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Flag, delete and translate hooks all share secondaryState.
     */
    public final void onFlagStart(Disposable disposable) throws Exception {
        secondaryState.postValue(LoadingState2.LOADING);
    }

    public final void onFlagEnd() throws Exception {
        secondaryState.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Like hooks use loadState, the same state as posting and editing.
     */
    public final void onLikeCommentStart(Disposable disposable) throws Exception {
        loadState.postValue(LoadingState2.LOADING);
    }

    public final void onLikeCommentEnd() throws Exception {
        loadState.postValue(LoadingState2.LOADING_COMPLETED);
    }


    public final void onLikeRepliesStart(Disposable disposable) throws Exception {
        loadState.postValue(LoadingState2.LOADING);
    }

    public final void onLikeRepliesEnd() throws Exception {
        loadState.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void onDeleteReplyStart(Disposable disposable) throws Exception {
        secondaryState.postValue(LoadingState2.LOADING);
    }

    /**
     * The reply and comment delete hooks post the same values, so the screen cannot tell the two
     * deletes apart by state.
     */
    public final void onDeleteReplyEnd() throws Exception {
        secondaryState.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void onDeleteStart(Disposable disposable) throws Exception {
        secondaryState.postValue(LoadingState2.LOADING);
    }

    public final void onDeleteEnd() throws Exception {
        secondaryState.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void onTranslateStart(Disposable disposable) throws Exception {
        secondaryState.postValue(LoadingState2.LOADING);
    }

    public final void onTranslateEnd() throws Exception {
        secondaryState.postValue(LoadingState2.LOADING_COMPLETED);
    }
}
