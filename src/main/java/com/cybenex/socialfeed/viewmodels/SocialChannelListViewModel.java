/*
 * Loads social channels from ApiService for a list screen. loadChannels records the search term
 * and runs the request on the io scheduler, posting LOADING and LOADING_COMPLETED to surveyStatus.
 * Each response passes through parseChannelList: a success with data updates hasMore and reaches
 * channelListObserver, which posts it to channelListResult. A failure or an empty result becomes a
 * MessageException, which onErrorReturn wraps as ERROR_VIEW and posts to errorToast. The getters
 * expose these LiveData objects and the paging flag to the view.
 */
package com.cybenex.socialfeed.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.upload.ApiService;
import app.upload.LoadingState2;

import app.base.InteractionViewModel;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.SocialChannelModel;

import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import app.helpers.StringIds;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the list of social channels.
 */
public class SocialChannelListViewModel extends InteractionViewModel {
    /**
     * Set by every loadChannels call and read by parseChannelList to choose its empty message. A
     * missing "search" key stores "", and a null value is treated by TextUtils.isEmpty the same
     * way.
     */
    public String searchQuery;
    /**
     * Copied from the pagination's next flag of a successful response. When pagination is absent
     * it keeps its previous value, and it starts as false.
     */
    public boolean hasMore;
    public MutableLiveData<BaseModel<ArrayList<SocialChannelModel>>> channelListResult;
    /**
     * Holds the application context rather than the activity, and is used only for resource
     * strings in parseChannelList.
     */
    public Context activity;
    public SocialChannelListViewModel(Application application, Activity activity, Bundle bundle) {
        super(application);
        this.activity = activity.getApplicationContext();
        channelListResult=new MutableLiveData<>();
    }

    public LiveData<BaseModel<ArrayList<SocialChannelModel>>> getChannelListResult() {
        return channelListResult;
    }

    public MutableLiveData<LoadingState2> getViewState() {
        return surveyStatus;
    }

    public MutableLiveData<Throwable> getErrors() {
        return errorToast;
    }

    public boolean hasMoreItems() {
        return hasMore;
    }


    /**
     * Runs from doOnSubscribe, which subscribeOn moves onto the io scheduler, so postValue is used
     * instead of setValue. The disposable argument is not used here.
     */
    public final void showLoading(final Disposable d) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideLoading()
            throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Gets its result by checking success and data together. Only a successful response with
     * non-null data is returned. Every other case throws, and onErrorReturn turns that exception
     * into a view error. With an empty search the message is empty_message formatted with the
     * "social channels" string; with a search term it is content_list_empty_message.
     */
    private BaseModel<ArrayList<SocialChannelModel>> parseChannelList(BaseModel<ArrayList<SocialChannelModel>> response) throws Exception {
        String socialChannels = activity.getResources().getString(StringIds.social_channels);
        if (response.isSuccess()) {
            if (response.getData() != null) {
                if (response.getPagination() != null) {
                    hasMore = response.getPagination().getNext();
                }
                return response;
            } else {
                if (TextUtils.isEmpty(searchQuery))
                    throw new MessageException(activity.getResources().getString(StringIds.empty_message, socialChannels), ErrorDisplayType.ERROR_VIEW);
                else
                    throw new MessageException(activity.getResources().getString(StringIds.content_list_empty_message), ErrorDisplayType.ERROR_VIEW);
            }
        } else {
            if (TextUtils.isEmpty(searchQuery))
                throw new MessageException(activity.getResources().getString(StringIds.empty_message, socialChannels), ErrorDisplayType.ERROR_VIEW);
            else
                throw new MessageException(activity.getResources().getString(StringIds.content_list_empty_message), ErrorDisplayType.ERROR_VIEW);
        }
    }

    /**
     * Registers each subscription in the inherited disposables collection and publishes only
     * responses whose data is non-null. Errors have already been converted by onErrorReturn
     * upstream, so onError and onComplete do nothing.
     */
    public Observer<BaseModel<ArrayList<SocialChannelModel>>> channelListObserver = new Observer<BaseModel<ArrayList<SocialChannelModel>>>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onNext(final BaseModel<ArrayList<SocialChannelModel>> response) {
            if (response.getData() != null) {
                channelListResult.postValue(response);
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
     * params is sent unchanged to getSocialChannels. Only its "search" entry is read here, and it
     * must hold a String, or the cast fails.
     */
    public void loadChannels(HashMap<String, Object> params) {
        if (params.containsKey("search"))
            searchQuery = (String) params.get("search");
        else
            searchQuery = "";
        ApiService.getInstance().getSocialChannels(params)
                .doOnSubscribe(disposable -> {
                    showLoading(disposable);
                })
                .doOnComplete(() -> {
                    hideLoading();
                })
                .subscribeOn(Schedulers.io())
                .map(data -> parseChannelList(data))
                .onErrorReturn(new Function<Throwable, BaseModel<ArrayList<SocialChannelModel>>>() {
                    @Override
                    public BaseModel<ArrayList<SocialChannelModel>> apply(Throwable throwable) throws Exception {
                        Throwable ex = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.postValue(ex);
                        hideLoading();
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channelListObserver);
    }
}
