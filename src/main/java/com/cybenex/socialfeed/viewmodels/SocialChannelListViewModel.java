package com.cybenex.socialfeed.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.upload.ApiService;
import api.ViewState;

import app.base.InteractionViewModel;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.SocialChannelModel;

import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;

import hq.k_2;

import java.util.ArrayList;
import java.util.HashMap;

import kq.b_2;

import mq.f_2;

import strings.ResStringPlain;

/**
 * Loads the list of social channels.
 */
public class SocialChannelListViewModel extends InteractionViewModel {
    /**
     * searchQuery picks which empty-result message parseChannelList throws. hasMore reflects the
     * pagination of the last successful page.
     */
    public String searchQuery;
    public boolean hasMore;
    public MutableLiveData<BaseModel<ArrayList<SocialChannelModel>>> channelListResult;
    public Activity activity;
    public SocialChannelListViewModel(Application application, Activity activity, Bundle bundle) {
        super(application);
        this.activity = activity;
        channelListResult=new MutableLiveData<>();
    }

    public LiveData<BaseModel<ArrayList<SocialChannelModel>>> getChannelListResult() {
        return channelListResult;
    }

    public MutableLiveData<ViewState> getViewState() {
        return surveyStatus;
    }

    public MutableLiveData<Throwable> getErrors() {
        return errorToast;
    }

    public boolean hasMoreItems() {
        return hasMore;
    }


    public final void showLoading(final b_2 d) throws Exception {
        surveyStatus.l(ViewState.LOADING);
    }

    public final void hideLoading()
            throws Exception {
        surveyStatus.l(ViewState.LOADING_COMPLETED);
    }

    /**
     * Success with non-null data returns the response unchanged. hasMore is updated only when
     * pagination is present. Null data or failure throws MessageException for in-view display: the
     * generic empty-channels text with no search, or the empty-list text with one.
     */
    private BaseModel<ArrayList<SocialChannelModel>> parseChannelList(BaseModel<ArrayList<SocialChannelModel>> response) throws Exception {
        String socialChannels = activity.getResources().getString(ResStringPlain.social_channels);
        if (response.isSuccess()) {
            if (response.getData() != null) {
                if (response.getPagination() != null) {
                    hasMore = response.getPagination().nextPageAvailable();
                }
                return response;
            } else {
                if (TextUtils.isEmpty(searchQuery))
                    throw new MessageException(activity.getResources().getString(ResStringPlain.empty_message, socialChannels), ErrorDisplayType.ERROR_VIEW);
                else
                    throw new MessageException(activity.getResources().getString(ResStringPlain.content_list_empty_message), ErrorDisplayType.ERROR_VIEW);
            }
        } else {
            if (TextUtils.isEmpty(searchQuery))
                throw new MessageException(activity.getResources().getString(ResStringPlain.empty_message, socialChannels), ErrorDisplayType.ERROR_VIEW);
            else
                throw new MessageException(activity.getResources().getString(ResStringPlain.content_list_empty_message), ErrorDisplayType.ERROR_VIEW);
        }
    }

    public k_2<BaseModel<ArrayList<SocialChannelModel>>> channelListObserver = new k_2<BaseModel<ArrayList<SocialChannelModel>>>() {
        @Override
        public void b(b_2 d) {
        }

        @Override
        public void e(final BaseModel<ArrayList<SocialChannelModel>> response) {
            // Responses with null data are not published to channelListResult.
            if (response.getData() != null) {
                channelListResult.l(response);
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
     * params must not be null, and a "search" value must be a String. searchQuery is set before
     * the request because parseChannelList reads it. Without the key it is reset to "" so a new
     * load does not reuse an older query.
     */
    public void loadChannels(HashMap<String, Object> params) {
        if (params.containsKey("search"))
            searchQuery = (String) params.get("search");
        else
            searchQuery = "";
        ApiService.getInstance().getSocialChannels(params)
                .l(disposable -> {
                    showLoading(disposable);
                })
                .j(() -> {
                    hideLoading();
                })
                .I(br.a_2.b())
                .y(data -> parseChannelList(data))
                .B(new f_2<Throwable, BaseModel<ArrayList<SocialChannelModel>>>() {
                    @Override
                    public BaseModel<ArrayList<SocialChannelModel>> apply(Throwable throwable) throws Exception {
                        // Load failures are wrapped for in-view display and posted to errorToast.
                        Throwable ex = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.l(ex);
                        return null;
                    }
                })
                .z(jq.a_2.a())
                .a(channelListObserver);
    }
}
