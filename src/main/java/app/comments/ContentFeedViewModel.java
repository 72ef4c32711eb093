/*
 * Drives a paged feed screen. The constructor reads the screen's mode, poster, label, user and
 * category filters from the launch Bundle. loadContents and loadFeatured then pick an ApiService
 * request by menuType, run it on the io scheduler and deliver the result on the main thread. Each
 * response passes through processContents or processFeatured, which either returns the list or
 * throws an exception carrying the text to show. Loading state, empty state, server message, sorts
 * and hasMore are shared fields that the view reads after each page, and loadExternalShare follows
 * the same shape with a circular indicator.
 */
package app.comments;

import app.base.InteractionViewModel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import app.helpers.StringIds;
import locale.LocaleHelper;
import app.upload.ApiService;
import app.upload.LoadingState2;
import app.errors.MessageException;
import app.errors.ErrorDisplayType;
import app.errors.ValidationException;
import app.errors.AppException;
import app.errors.WrappedException;
import app.errors.PaymentException;
import app.errors.StorageException;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ContentFeedViewModel extends InteractionViewModel {
    /**
     * Receives each non-empty page of contents; empty pages are never posted, so the view keeps
     * whatever it last received.
     */
    private MutableLiveData<List<Content>> contentsLiveData;
    /**
     * Set from the response's isEmpty flag on every non-null response, whether or not the request
     * succeeded.
     */
    private MutableLiveData<Boolean> emptyState;
    /**
     * Updated only when the response carries a non-empty message, so an earlier message otherwise
     * stays in place.
     */
    private MutableLiveData<String> messageLiveData;
    private MutableLiveData<List<HEFeaturedItem>> featuredLiveData;
    private MutableLiveData<ExternalShare> externalShareLiveData;
    /**
     * Replaced by the sort options of each successful response that carries them, and null until
     * the first such response.
     */
    private ArrayList<Sort> sorts;
    private Sort primarySort;
    private Sort secondarySort;
    /**
     * Cleared at the start of each loadContents and set again only when a page with data arrives.
     */
    private boolean hasMore;
    /**
     * Selects the request in loadContents and loadFeatured and the error wording in
     * processContents. Values 2, 5, 9, 10 and 12 have their own branches, and any other value
     * falls back to the type 4 content request.
     */
    private int menuType;
    /**
     * Read with getInt, so it is 0, not null, when the Bundle lacks the key.
     */
    private Integer postedBy;
    private String label;
    private String userName;
    private ArrayList<Integer> categories;
    /**
     * Comma-joined form of categories, so [3, 7] becomes "3,7"; it stays null when no list was
     * passed.
     */
    private String categoryIds;
    /**
     * Kept as text and left null when the Bundle value is -1 or missing; processContents tests
     * these with isEmpty to tell whether a user filter is active.
     */
    private String contentFilter;
    private String contentFilterUserId;
    /**
     * The application context is stored rather than the activity, and it is handed to each
     * Content's prepare.
     */
    private Context activity;

    /**
     * Every key is read without a check, so bundle and activity must both be non-null.
     */
    public ContentFeedViewModel(@NonNull Application application, Bundle bundle, Activity activity) {
        super(application);
        contentsLiveData = new MutableLiveData<>();
        emptyState = new MutableLiveData<>();
        messageLiveData = new MutableLiveData<>();
        featuredLiveData = new MutableLiveData<>();
        externalShareLiveData = new MutableLiveData<>();
        primarySort = null;
        secondarySort = null;
        this.activity = activity.getApplicationContext();
        // Applies the saved language before any resources are read.
        LocaleHelper.setLocale(application, NewPreferenceHelper.getLanguage(application));
        menuType = bundle.getInt("extra_menu_type");
        postedBy = bundle.getInt("extra_posted_by");
        label = bundle.getString("extra_label");
        userName = bundle.getString("extra_user_name");
        // The -1 default marks an absent value; an explicitly stored -1 is treated the same way.
        int contentFilter = bundle.getInt("extra_content_filter", -1);
        int contentFilterUserId = bundle.getInt("extra_content_filter_userid", -1);
        // The Serializable must be a list of integers or absent; absent leaves categoryIds null.
        categories = (ArrayList<Integer>) bundle.getSerializable("extra_categories");
        categoryIds = null;
        if (categories != null) {
            categoryIds = TextUtils.join(",", categories);
        }
        if (contentFilter != -1) {
            this.contentFilter = String.valueOf(contentFilter);
        }
        if (contentFilterUserId != -1) {
            this.contentFilterUserId = String.valueOf(contentFilterUserId);
        }
    }

    /**
     * Records a share of content id on the server and posts the returned share data to
     * externalShareLiveData. The circular indicator is posted on subscribe and cleared in
     * doFinally on both success and error. A failed response reaches shareObserver.onError.
     */
    public void loadExternalShare(int id) throws Exception {
        ApiService.getInstance()
        .updateContentShare(id)
        .doOnSubscribe(disposable -> showCircularLoading(disposable))
        .doFinally(() -> hideCircularLoading())
        .map(model -> processShare(model))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(shareObserver);
    }
    
    /**
     * Requests one page. Sort applies only outside menu type 2, while filter and userId apply only
     * to menu type 2. For example, menuType 2 with sort 3, filter 1 and userId 0 sends only
     * filter=1. Page 0 also shows the full loading state.
     */
    public void loadContents(int pageIndex, int sort, int filter, int userId) {
        // Cleared first so that isHasMore reads false while the page is in flight and after any
        // failure.
        hasMore = false;
        HashMap<String, String> optionsMap = new HashMap<>();
        if (sort != -1 && menuType != 2) {
            optionsMap.put("sort", String.valueOf(sort));
        }
        if (filter != -1 && menuType == 2) {
            optionsMap.put("filter", String.valueOf(filter));
        }
        if (userId != 0 && menuType == 2) {
            optionsMap.put("userId", String.valueOf(userId));
        }
        // The default request for menu types without their own branch is content of type 4.
        Observable<BaseModel<List<Content>>> observable = ApiService.getInstance().getContent(pageIndex, 4, postedBy, optionsMap, categoryIds);
        if (menuType == 9) {
            observable = ApiService.getInstance().getContent(pageIndex, 4, postedBy, optionsMap, categoryIds);
        } else if (menuType == 2) {
            observable = ApiService.getInstance().getEvents(pageIndex, postedBy, optionsMap, categoryIds);
        } else if (menuType == 5) {
            observable = ApiService.getInstance().getContent(pageIndex, 1, postedBy, optionsMap, categoryIds);
        } else if (menuType == 10) {
            observable = ApiService.getInstance().getProductList(pageIndex, 0, postedBy, optionsMap, categoryIds);
        } else if (menuType == 12) {
            // With a user filter, menu 12 requests that user's recognitions narrowed by
            // contentFilter; otherwise it requests all recognitions.
            if (contentFilterUserId != null) {
                observable = ApiService.getInstance().getUserRecognitions(contentFilterUserId, pageIndex, postedBy, optionsMap, contentFilter);
            }
            else{
                observable = ApiService.getInstance().getRecognitions(pageIndex, 0, postedBy, optionsMap);
            }
        }
        // onErrorReturn sits after map, so anything processContents throws, including the
        // empty-page messages, is posted to errorToast as an ERROR_VIEW error. The error is then
        // replaced by an empty list, which contentsObserver ignores.
        observable.doOnSubscribe(disposable -> showLoading(pageIndex, disposable))
                .doFinally(() -> hideLoading())
                .map(model -> processContents(model))
                .onErrorReturn(new Function<Throwable, List<Content>>() {
                    @Override
                    public List<Content> apply(Throwable throwable) throws Exception {
                        errorToast.postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW));
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentsObserver);
    }

    /**
     * Ignores empty lists, so the empty list substituted by onErrorReturn never replaces the
     * contents already shown.
     */
    private Observer<List<Content>> contentsObserver = new Observer<List<Content>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<Content> contents) {
            if (!contents.isEmpty()) {
                contentsLiveData.postValue(contents);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors reaching here are only logged and nothing is posted to the view.
            onContentError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    private void onContentError(Throwable e) {
        logThrowable(e);
    }

    /**
     * Unwraps a successful share response. Otherwise it throws with the server message tagged
     * ERROR_TOAST, which shareObserver turns into a toast.
     */
    private ExternalShare processShare(BaseModel<ExternalShare> model) throws Exception {
        if (model.isSuccess()) {
            return model.getData();
        }
        throw new AppException(model.getMessage(), ErrorDisplayType.ERROR_TOAST);
    }

    public MutableLiveData<List<Content>> getContents() {
        return contentsLiveData;
    }

    // Returns the page's contents; an empty or failed response is signalled by throwing an exception with the message to show.
    private List<Content> processContents(BaseModel<List<Content>> baseModel) throws Exception {
        // map runs before observeOn, so this executes on the io thread and reapplies the saved
        // language before the empty-state strings below are looked up.
        LocaleHelper.setLocale(getApplication(), NewPreferenceHelper.getLanguage(getApplication()));
        if (baseModel != null) {
            // Empty state and message are posted before success is checked, so they update for
            // failed responses too.
            emptyState.postValue(baseModel.isEmpty());
            if (!TextUtils.isEmpty(baseModel.getMessage())) {
                messageLiveData.postValue(baseModel.getMessage());
            }
        }
        if (baseModel.isSuccess()) {
            if (baseModel.getSorts() != null) {
                setSorts(baseModel.getSorts());
            }
            if (baseModel.getData() != null && !baseModel.getData().isEmpty()) {
                // A successful page with data must carry pagination; its next flag decides whether
                // another page exists.
                hasMore = baseModel.getPagination().getNext();
                for (int i = 0; i < baseModel.getData().size(); i++) {
                    // Each item is prepared with the application context before it reaches the UI.
                    baseModel.getData().get(i).prepare(activity, true);
                }
                return baseModel.getData();
            } else {
                // For a successful but empty page, the wording depends on whose feed it is. If the
                // filtered user id, say 15, equals the logged-in id 15, menu 12 with contentFilter
                // "1" gives empty_message_self_recognitions, any other contentFilter gives the
                // received variant, and other menus give empty_message_self_posts.
                if (!TextUtils.isEmpty(contentFilterUserId)) {
                    int contentFilterUserId = Integer.parseInt(this.contentFilterUserId);
                    if (contentFilterUserId != -1 && contentFilterUserId == NewPreferenceHelper.getUserId(getApplication().getApplicationContext())) {
                        if (menuType != 12) {
                            throw new MessageException(getApplication().getResources().getString(StringIds.empty_message_self_posts), ErrorDisplayType.ERROR_VIEW);
                        } else {
                            // Menu 12 with a user filter expects contentFilter to be set as well,
                            // since it is parsed here.
                            if (Integer.parseInt(contentFilter) == 1) {
                                throw new MessageException(getApplication().getResources().getString(StringIds.empty_message_self_recognitions), ErrorDisplayType.ERROR_VIEW);
                            } else {
                                throw new MessageException(getApplication().getResources().getString(StringIds.empty_message_self_recognitions_received), ErrorDisplayType.ERROR_VIEW);
                            }
                        }
                    } else if (contentFilterUserId != -1) {
                        if (menuType != 12) {
                            throw new MessageException(getApplication().getResources().getString(StringIds.empty_message_common, getApplication().getResources().getString(StringIds.recognitions)), ErrorDisplayType.ERROR_VIEW);
                        } else {
                            // A blank name becomes an empty string before the other user's name is
                            // formatted into the message.
                            if (TextUtils.isEmpty(userName)) {
                                userName = "";
                            }
                            if (Integer.parseInt(contentFilter) == 1) {
                                throw new MessageException(getApplication().getResources().getString(StringIds.empty_message_recognitions_others, Utilities.getUserName(userName, "")), ErrorDisplayType.ERROR_VIEW);
                            } else {
                                throw new MessageException(getApplication().getResources().getString(StringIds.empty_message_recognitions_received_others, Utilities.getUserName(userName, "")), ErrorDisplayType.ERROR_VIEW);
                            }
                        }
                    }
                }
                // Reached when no user filter is set; the screen's label fills the generic empty
                // message.
                throw new MessageException(getApplication().getResources().getString(StringIds.empty_message_common, label), ErrorDisplayType.ERROR_VIEW);
            }
        } else {
            // A failed response uses the same user-based wording as an empty one. The exception is
            // another user's non-recognition feed, which gets a StorageException with a title and
            // a description.
            if (!TextUtils.isEmpty(contentFilterUserId)) {
                int contentFilterUserId = Integer.parseInt(this.contentFilterUserId);
                if (contentFilterUserId != -1 && contentFilterUserId == NewPreferenceHelper.getUserId(getApplication().getApplicationContext())) {
                    if (menuType != 12) {
                        throw new MessageException(getApplication().getResources().getString(StringIds.empty_message_self_posts), ErrorDisplayType.ERROR_VIEW);
                    } else {
                        if (Integer.parseInt(contentFilter) == 1) {
                            throw new MessageException(getApplication().getResources().getString(StringIds.empty_message_self_recognitions), ErrorDisplayType.ERROR_VIEW);
                        } else {
                            throw new MessageException(getApplication().getResources().getString(StringIds.empty_message_self_recognitions_received), ErrorDisplayType.ERROR_VIEW);
                        }
                    }
                } else if (contentFilterUserId != -1) {
                    if (menuType != 12) {
                        throw new StorageException(getApplication().getResources().getString(StringIds.no_data_common, getApplication().getResources().getString(StringIds.recognition_small)), ErrorDisplayType.ERROR_VIEW, getApplication().getResources().getString(StringIds.no_data_description_content, getApplication().getResources().getString(StringIds.recognition_small)));
                    } else {
                        if (TextUtils.isEmpty(userName)) {
                            userName = "";
                        }
                        if (Integer.parseInt(contentFilter) == 1) {
                            throw new MessageException(getApplication().getResources().getString(StringIds.empty_message_recognitions_others, Utilities.getUserName(userName, "")), ErrorDisplayType.ERROR_VIEW);
                        } else {
                            throw new MessageException(getApplication().getResources().getString(StringIds.empty_message_recognitions_received_others, Utilities.getUserName(userName, "")), ErrorDisplayType.ERROR_VIEW);
                        }
                    }
                }
            }
            // Without a user filter, the exception type follows the menu type. Menu 2 gets
            // ValidationException, menu 12 gets StorageException, and 9 and all other values get
            // PaymentException, each with a title and description built from label.
            if (menuType == 2) {
                throw new ValidationException(getApplication().getResources().getString(StringIds.no_data_common, label), ErrorDisplayType.ERROR_VIEW, getApplication().getResources().getString(StringIds.no_data_description_content, label));
            } else if (menuType == 9) {
                throw new PaymentException(getApplication().getResources().getString(StringIds.no_data_common, label), ErrorDisplayType.ERROR_VIEW, getApplication().getResources().getString(StringIds.no_data_description_content, label));
            } else if (menuType == 12) {
                throw new StorageException(getApplication().getResources().getString(StringIds.no_data_common, label), ErrorDisplayType.ERROR_VIEW, getApplication().getResources().getString(StringIds.no_data_description_content, label));
            } else {
                throw new PaymentException(getApplication().getResources().getString(StringIds.no_data_common, label), ErrorDisplayType.ERROR_VIEW, getApplication().getResources().getString(StringIds.no_data_description_content, label));
            }
        }
    }

    /**
     * Exposes the loading state inherited from the base class, which carries both the list and the
     * circular indicator states.
     */
    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    public MutableLiveData<Boolean> getEmptyState() {
        return emptyState;
    }

    public MutableLiveData<String> getMessage() {
        return messageLiveData;
    }

    // Only the first page shows the loading indicator.
    private void showLoading(int index, Disposable disposable) throws Exception {
        if (index == 0) {
            surveyStatus.postValue(LoadingState2.LOADING);
        }
    }

    /**
     * Runs in doFinally for every page, so completion is posted even for later pages that never
     * posted LOADING.
     */
    private void hideLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Used only by loadExternalShare, which blocks the screen with a circular indicator instead of
     * the list loading state.
     */
    private void showCircularLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.CIRCULAR_LOADING);
    }

    private void hideCircularLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.CIRCULAR_LOADING_COMPLETED);
    }

    public MutableLiveData<Throwable> getErrors() {
        return errorToast;
    }

    public MutableLiveData<List<HEFeaturedItem>> getFeaturedItems() {
        return featuredLiveData;
    }

    public MutableLiveData<ExternalShare> getExternalShare() {
        return externalShareLiveData;
    }

    /**
     * Fetches featured items for the current menu type, defaulting to type 4. Any failure,
     * including an empty list, becomes an empty list that featuredObserver still posts, so the
     * featured section is cleared.
     */
    public void loadFeatured(int pageIndex) {
        Observable<BaseModel<List<HEFeaturedItem>>> observable = ApiService.getInstance().getContentFeatured(4, postedBy, categoryIds);
        if (menuType == 9) {
            observable = ApiService.getInstance().getContentFeatured(4, postedBy, categoryIds);
        } else if (menuType == 2) {
            observable = ApiService.getInstance().getContentFeatured(2, postedBy, categoryIds);
        } else if (menuType == 5) {
            observable = ApiService.getInstance().getContentFeatured(1, postedBy, categoryIds);
        } else if (menuType == 10) {
            observable = ApiService.getInstance().getProductFeatured(0, postedBy, categoryIds);
        } else if (menuType == 12) {
            observable = ApiService.getInstance().getRecognitionFeatured(0, postedBy);
        }
        observable.map(model -> processFeatured(model))
                .onErrorReturn(new Function<Throwable, List<HEFeaturedItem>>() {
                    @Override
                    public List<HEFeaturedItem> apply(Throwable throwable) throws Exception {
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(featuredObserver);
    }

    /**
     * Both exceptions are tagged ERROR_NONE, and loadFeatured's onErrorReturn swallows them
     * without showing anything.
     */
    private List<HEFeaturedItem> processFeatured(BaseModel<List<HEFeaturedItem>> model) throws Exception {
        if (model.isSuccess()) {
            if (model.getData() != null && !model.getData().isEmpty()) {
                return model.getData();
            }
            throw new MessageException(getApplication().getResources().getString(StringIds.empty_data), ErrorDisplayType.ERROR_NONE);
        }
        throw new AppException(model.getMessage(), ErrorDisplayType.ERROR_NONE);
    }

    /**
     * Posts any non-null list, including the empty list substituted on error.
     */
    private Observer<List<HEFeaturedItem>> featuredObserver = new Observer<List<HEFeaturedItem>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<HEFeaturedItem> contents) {
            if (contents != null) {
                featuredLiveData.postValue(contents);
            }
        }

        @Override
        public void onError(Throwable e) {
            onFeaturedError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    private void onFeaturedError(Throwable e) {
        logThrowable(e);
    }

    private Observer<ExternalShare> shareObserver = new Observer<ExternalShare>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(ExternalShare externalShare) {
            externalShareLiveData.postValue(externalShare);
        }

        @Override
        public void onError(Throwable e) {
            // loadExternalShare has no onErrorReturn, so server and network failures arrive here
            // and are shown as a toast.
            errorToast.postValue(new WrappedException(e, ErrorDisplayType.ERROR_TOAST));
        }

        @Override
        public void onComplete() {

        }
    };

    public ArrayList<Sort> getSorts() {
        return sorts;
    }

    /**
     * processContents calls this from the io thread with each successful response's sorts.
     */
    public void setSorts(ArrayList<Sort> sorts) {
        this.sorts = sorts;
    }

    public Sort getPrimarySort() {
        return primarySort;
    }

    public void setPrimarySort(Sort primarySort) {
        this.primarySort = primarySort;
    }

    public Sort getSecondarySort() {
        return secondarySort;
    }

    public void setSecondarySort(Sort secondarySort) {
        this.secondarySort = secondarySort;
    }

    /**
     * Returns -1 when no sort is chosen, which matches the value loadContents treats as no sort.
     */
    public int getPrimarySortId() {
        if (primarySort != null) {
            return primarySort.getId();
        }
        return -1;
    }

    public int getSecondarySortId() {
        if (secondarySort != null) {
            return secondarySort.getId();
        }
        return -1;
    }

    /**
     * True only when the last page loaded had data and its pagination reported a next page.
     */
    public boolean isHasMore() {
        return hasMore;
    }

    public Integer getPostedBy() {
        return postedBy;
    }
}
