/*
 * Loads display groups from the API and publishes them through LiveData, together with a loading
 * state and errors. fetchGroups asks for up to 30 groups with an empty search, runs the call on
 * the io scheduler, unwraps the response in parseGroups and hands the list to groupsObserver on
 * the main thread. Network and parse failures become a WrappedException posted to errorToast plus
 * an empty list, which groupsObserver skips, so groupsLiveData keeps its last value. Loading state
 * goes to surveyStatus when the request is subscribed and when it completes, on the error path
 * too. The constructor applies the stored language to the application's locale.
 */
package com.cybenex.content.adminOption;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.upload.ApiService;
import app.upload.LoadingState2;
import app.base.InteractionViewModel;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import app.helpers.StringIds;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import locale.LocaleHelper;

import com.cybenex.base.BaseModel;
import com.cybenex.display.model.DisplayGroupModel;
import com.cybenex.preferences.NewPreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisplayGroupViewModel extends InteractionViewModel {

    /**
     * Taken from the pagination "next" flag of the last successful response; left unchanged when a
     * response has no pagination.
     */
    public boolean hasMorePages;
    public MutableLiveData<List<DisplayGroupModel>> groupsLiveData = new MutableLiveData<>();

    public DisplayGroupViewModel(Application application) {
        super(application);
        LocaleHelper.setLocale(getApplication(), NewPreferenceHelper.getLanguage(getApplication()));
    }


    public void fetchGroups() {
        HashMap<String, Object> filters = new HashMap<>();
        // Only a limit is sent, with no page or offset, so each call fetches the same first page.
        filters.put("limit", 30);

        SearchString searchString = new SearchString();
        searchString.setSearch("");

        // doOnSubscribe sits upstream of subscribeOn, so onLoadingStarted runs on the io thread.
        ApiService.getInstance().getDisplayGroups(searchString, filters).doOnSubscribe(this::onLoadingStarted)
                .map(this::parseGroups)
                .onErrorReturn(new Function<Throwable, List<DisplayGroupModel>>() {
                    @Override
                    public List<DisplayGroupModel> apply(Throwable throwable) throws Exception {
                        WrappedException e = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.postValue(e);
                        return new ArrayList<>();
                    }
                }).doOnComplete(this::onLoadingCompleted)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groupsObserver);
    }

    /**
     * A successful response returns its data list. If that list is null, RxJava's map rejects the
     * null and the stream ends in the onErrorReturn branch.
     */
    private List<DisplayGroupModel> parseGroups(BaseModel<List<DisplayGroupModel>> productModelBaseModel) throws Exception {
        if (productModelBaseModel.isSuccess()) {
            if (productModelBaseModel.getPagination() != null) {
                hasMorePages = productModelBaseModel.getPagination().getNext();
            }
            return productModelBaseModel.getData();
        } else {
            // The message is the empty_message string with the title_users string filled in as its
            // argument.
            String title = getApplication().getResources().getString(StringIds.title_users);
            throw new MessageException(getApplication().getResources().getString(StringIds.empty_message, title), ErrorDisplayType.ERROR_VIEW);
        }

    }

    public Observer<List<DisplayGroupModel>> groupsObserver = new Observer<List<DisplayGroupModel>>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(List<DisplayGroupModel> productModels) {
            // Empty lists, including the fallback from onErrorReturn, are not posted, so observers
            // keep the previous list.
            if (!productModels.isEmpty()) {
                groupsLiveData.postValue(productModels);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Reached only if something fails after onErrorReturn, since that operator already
            // absorbs upstream errors.
            logThrowable(e);
        }

        @Override
        public void onComplete() {
        }
    };

    public MutableLiveData<List<DisplayGroupModel>> getGroupsData() {
        return groupsLiveData;
    }
    public MutableLiveData<Throwable> getErrorData() {
        return errorToast;
    }

    public MutableLiveData<LoadingState2> getStateData() {
        return surveyStatus;
    }

    /**
     * Matches the Consumer<Disposable> shape that doOnSubscribe expects. postValue is used because
     * this runs off the main thread.
     */
    public final void onLoadingStarted(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onLoadingCompleted() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }
}
