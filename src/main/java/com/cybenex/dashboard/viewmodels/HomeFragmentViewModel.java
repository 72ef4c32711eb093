/*
 * Home-screen view model that loads the app menu with badge counts, a feed page together with
 * today's milestones and upcoming live events, featured items, leaderboards and social channels,
 * and publishes each result through LiveData fields. Each load method builds an RxJava chain that
 * subscribes on the io scheduler, checks or reshapes the reply with one of the filter, check,
 * parse or map methods, turns failures into a fallback value (cached data when offline) or an
 * error event, and hands the result to one of the observer fields on the main thread. The
 * selection fields are shared: loadChannel and updateChannelMenus write them, and the channel
 * error path and channelObserver read them back. The loading flags are set by the doOnSubscribe
 * and doOnComplete hooks. Leaderboard and channel rows can only be attached after menuLiveData
 * holds a menu list.
 */
package com.cybenex.dashboard.viewmodels;

import app.base.InteractionViewModel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonSyntaxException;
import com.cybenex.app.model.CacheTabsModel;
import com.cybenex.base.BaseModel;
import com.cybenex.base.HENetworkApp;
import com.cybenex.base.model.LeaderboardModel;
import com.cybenex.base.model.SocialChannelDataModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.content.new_models.MilestoneData;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.dashboard.newmodels.menumodels.AppMenuBadgeCount;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.room.AppDatabase;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;

import app.helpers.StringIds;
import locale.LocaleHelper;
import app.upload.ApiService;
import app.upload.LoadingState2;
import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;

import app.cache.CacheFlags;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import disposables.DisposableRegistry;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * errorToast, surveyStatus and logThrowable are used here but not declared in this class, so they
 * come from InteractionViewModel.
 */
public class HomeFragmentViewModel extends InteractionViewModel {

    /**
     * Set in the constructor to the same Application that is passed to the superclass.
     */
    public Application application;

    /**
     * Toggled between LOADING and LOADING_COMPLETED around the featured-item request by
     * onPostsLoadingStart and onPostsLoadingEnd. The constructor replaces this initial instance,
     * so observers must attach after construction.
     */
    public MutableLiveData<LoadingState2> postLoadingEvent = new MutableLiveData<>();

    /**
     * Top-level menu list. leaderboardObserver and channelObserver read this list, and
     * leaderboardObserver changes its items in place.
     */
    public MutableLiveData<ArrayList<AppMenu>> menuLiveData;
    /**
     * Receives only feed pages that hold at least one item; an empty page or an empty fallback
     * model posts nothing here.
     */
    public MutableLiveData<ArrayList<UnifiedFeed>> feedEvent;
    public MutableLiveData<ArrayList<HEFeaturedItem>> featuredEvent;
    /**
     * Written both by milestoneObserver and by the zip combiner in loadFeed. The combiner posts
     * live events and milestones merged into one list.
     */
    public MutableLiveData<ArrayList<MilestoneData>> milestoneEvent;
    /**
     * Posted by onMilestoneStart and onMilestoneEnd around the combined request in loadFeed.
     */
    public MutableLiveData<LoadingState2> milestoneLoadingEvent = new MutableLiveData<>();

    /**
     * Receives feed failures wrapped with ERROR_VIEW whenever the offline cache fallback does not
     * apply.
     */
    public MutableLiveData<Throwable> feedErrorEvent = new MutableLiveData<>();
    /**
     * Receives featured-item failures that happen while the network is available; offline failures
     * use the cache instead.
     */
    public MutableLiveData<Throwable> featuredErrorEvent = new MutableLiveData<>();
    /**
     * Receives the milestone and streaming-event failures from loadFeed. Failures of the channel
     * request itself go to errorToast.
     */
    public MutableLiveData<Throwable> channelErrorEvent = new MutableLiveData<>();

    /**
     * Maps a menu id to a JSON array of AppMenu rows (loader, error, empty or channel rows).
     * updateChannelMenus posts it.
     */
    public MutableLiveData<HashMap<Integer, String>> channelMapLiveData;
    /**
     * Posted true only by updateChannelMenus, when a LOADING request finds no network but cached
     * channels exist. getLoadingFlagEvent exposes it.
     */
    public MutableLiveData<Boolean> channelsEmptyLiveData;

    /**
     * Read once in the constructor. When true, the feed is requested with getUnifiedFeedFeed and
     * parsed with parseFeedResponseWithLog; when false, with getUnifiedFeedContent and
     * parseFeedResponse.
     */
    public boolean newFeedEnabled;
    /**
     * Copied from the pagination's next flag by both parse methods. A reply without pagination
     * leaves the previous value in place.
     */
    public boolean hasNextPage;

    /**
     * Set by feedObserver from the first item of a page at offset 0: the social raw text, or the
     * content or survey title.
     */
    public String searchQuery;

    /**
     * Set by feedObserver to the id of the first item of a page at offset 0, taken from the same
     * nested model as searchQuery.
     */
    public int selectedIndex;
    /**
     * The selected menu, position and view are written together by loadChannel and
     * updateChannelMenus and read back through their getters.
     */
    public AppMenu selectedMenu;
    public View selectedView;
    public int selectedPosition;

    /**
     * Holds the application context taken from the constructor's Activity, not the Activity
     * itself. It is used to read resources and to prepare parsed items.
     */
    public Context activity;
    /**
     * Set true by filterMenuResponse when a menu reply holds a social channel section. Nothing in
     * this class resets it.
     */
    public boolean hasSocialSection;
    /**
     * Set true by filterMenuResponse when a menu reply holds a leaderboard section. Nothing in
     * this class resets it, so later menu loads also start a leaderboard request.
     */
    public boolean hasLeaderboardSection;
    /**
     * Cleared when a successful menu reply is delivered or the offline menu is used. Set true when
     * a menu or badge request fails online.
     */
    public boolean menuLoading=false;
    /**
     * Switched true and false by the feed hooks together with the inherited surveyStatus.
     */
    public boolean feedLoading=true;
    public boolean postsEnabled=true;
    public boolean milestoneEnabled=true;
    public boolean menuEnabled = true;

    /**
     * Posts a menu list to menuLiveData only for a non-null successful reply. Any other reply is
     * ignored, so the previous list stays on screen and menuLoading keeps its value. Both
     * loadMenus and loadChannelBadges deliver here.
     */
    public Observer<BaseModel<ArrayList<AppMenu>>> menuObserver = new Observer<BaseModel<ArrayList<AppMenu>>>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(BaseModel<ArrayList<AppMenu>> response) {
            // Both offline fallbacks (the saved menu and a badge-updated copy) mark their model as
            // successful so that they pass this test.
            if (response!=null && response.isSuccess()) {
                menuLoading=false;
                menuLiveData.postValue(response.getData());
            }
        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onComplete() {

        }
    };



    /**
     * Turns a social channel reply into child menu rows and passes them to updateChannelMenus as
     * either the NO_CHANNELS or the SUCCESS_CHANNEL_LOADING state.
     */
    public Observer<BaseModel<SocialChannelDataModel>> channelObserver = new Observer<BaseModel<SocialChannelDataModel>>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(BaseModel<SocialChannelDataModel> response) {

            AppMenu channelMenu = null;

            // Finds the top-level menu whose id equals the reply's channelId, so the reply is kept
            // under that menu and the children can take its colour. If the lookup throws, for
            // example while menuLiveData holds no list yet, the error is logged and the selected
            // menu is used, with no colour for the children.
            try {
                int channelId = response.getData().getChannelId();

                for (AppMenu item : menuLiveData.getValue()) {

                    if (item != null && channelId == item.getId()) {
                        channelMenu = item;
                        break;
                    }
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }

            // A reply that has no data, or a null or empty channel list, counts as a successful
            // load with nothing to show; it is not treated as an error.
            if (response.getData() == null || response.getData().getChannels() == null || response.getData().getChannels().isEmpty()) {
                //load success with no results
                updateChannelMenus(channelMenu != null ? channelMenu : getSelectedMenu(), getSelectedPosition(),getSelectedView(),ChannelLoadState.NO_CHANNELS.getCode(),null,null);
            } else {


                // Each channel becomes a non-expandable submenu row whose position is its index;
                // for example, three channels give positions 0, 1 and 2. The row also keeps the
                // channel object, its image and its description.
                ArrayList<AppMenu> parsedMenus = new ArrayList<>();
                for (int i = 0; i < response.getData().getChannels().size(); i++) {
                    AppMenu menu = new AppMenu();

                    menu.setTitle(response.getData().getChannels().get(i).getName());
                    menu.setSubMenu(true);
                    // The parent's colour is copied only when the reply's menu was found and has a
                    // colour. Rows built for the fallback selected menu get no colour.
                    if (channelMenu != null && channelMenu.getColor() != null) {
                        menu.setColor(channelMenu.getColor());
                    }
                    menu.setPosition(i);
                    // social channel item
                    menu.setItemType(15);
                    menu.setImage(response.getData().getChannels().get(i).getImage());
                    menu.setExpandable(false);
                    menu.setDescription(response.getData().getChannels().get(i).getDescription());
                    menu.setSocialChannel(response.getData().getChannels().get(i));
                    parsedMenus.add(menu);

                }

                //load success with results
                updateChannelMenus(channelMenu != null ? channelMenu : getSelectedMenu(), getSelectedPosition(),getSelectedView(),ChannelLoadState.SUCCESS_CHANNEL_LOADING.getCode(),null,parsedMenus);
            }

        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onComplete() {

        }
    };



    /**
     * Attaches leaderboard rows as the children of every menu whose item type is 6, and marks each
     * such menu expandable. It does nothing when the list is empty or when menuLiveData does not
     * yet hold a non-empty menu list.
     */
    public Observer<ArrayList<AppMenu>> leaderboardObserver = new Observer<ArrayList<AppMenu>>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(ArrayList<AppMenu> leaders) {
            // filterMenuResponse starts the leaderboard request before menuObserver posts the menu
            // list, so a leaderboard reply that arrives first is dropped by this check.
            if (leaders!=null && !leaders.isEmpty() && menuLiveData!=null && menuLiveData.getValue()!=null && !menuLiveData.getValue().isEmpty()) {

                // The same list object is changed in place and posted again, so observers of
                // menuLiveData see the new submenus on the next delivery.
                ArrayList<AppMenu> menuList = menuLiveData.getValue();

                for (AppMenu menu:menuList) {
                    // leaderboard section
                    if (menu.getItemType() == 6) {

                        menu.setExpandable(true);
                        menu.setSubmenus(leaders);
                    }
                }

                menuLiveData.postValue(menuList);
            }
        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Returns the live list itself. feedObserver clears and refills it, and parseFeedResponse
     * clears it when a page is null or empty.
     */
    public ArrayList<Integer> getPostIdList() {
        return postIdList;
    }

    /**
     * Returns the inherited errorToast. Leaderboard, channel and badge-count failures are posted
     * there too, not only menu failures.
     */
    public  LiveData<Throwable> getMenuErrorEvent() {
        return errorToast;
    }

    /**
     * Ids of up to the first 10 items of the latest page at offset 0, in feed order. Items whose
     * view type is not matched add no id.
     */
    public ArrayList<Integer> postIdList = new ArrayList<>();
    /**
     * Posts non-empty pages to feedEvent. For the first page (offset 0) it also records
     * searchQuery, selectedIndex and the post ids from the items.
     */
    public Observer<BaseModel<ArrayList<UnifiedFeed>>> feedObserver = new Observer<BaseModel<ArrayList<UnifiedFeed>>>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(BaseModel<ArrayList<UnifiedFeed>> response) {

            if(response!=null) {

                if (response.getData() != null && !response.getData().isEmpty()) {
                    feedEvent.postValue(response.getData());
                }

                // Pagination is required, so pages built from the offline cache, which carry no
                // pagination, never change searchQuery, selectedIndex or postIdList.
                if(response.getPagination()!=null && response.getData() != null && !response.getData().isEmpty() && response.getPagination().getOffset()==0) {

                    if(response.getData().get(0)!=null) {
                        // The view type chooses which nested model supplies the title and id. The
                        // parse methods set 8 for social, 0 for content and 9 for survey; 44 is
                        // read from the survey model as well.
                        if(response.getData().get(0).getViewType()==8) {
                            setSearchQuery(response.getData().get(0).getSocialFeed().getRawText());
                            setSelectedIndex(response.getData().get(0).getSocialFeed().getId());
                        } else if(response.getData().get(0).getViewType()==0) {
                            setSearchQuery(response.getData().get(0).getContent().getTitle());
                            setSelectedIndex(response.getData().get(0).getContent().getId());
                        }else if(response.getData().get(0).getViewType()==9) {
                            setSearchQuery(response.getData().get(0).getSurvey().getTitle());
                            setSelectedIndex(response.getData().get(0).getSurvey().getId());
                        }else if(response.getData().get(0).getViewType()==44) {
                            setSearchQuery(response.getData().get(0).getSurvey().getTitle());
                            setSelectedIndex(response.getData().get(0).getSurvey().getId());
                        }



                        //save postIds
                        try {
                            // Clears the list before refilling it, so each first page replaces the
                            // previous ids rather than adding to them.
                            postIdList.clear();
                            // Takes at most 10 items: a page of 25 items gives items 0 to 9, and a
                            // page of 4 items gives all 4.
                            final List<UnifiedFeed> subList = response.getData().subList(0, response.getData().size() < 10 ? response.getData().size() : 10);
                            if (subList != null && subList.size()>0) {
                                for (int i = 0; i < subList.size(); i++) {
                                    if (response.getData().get(i).getViewType()==8) {
                                        postIdList.add(response.getData().get(i).getSocialFeed().getId());
                                    }else if (response.getData().get(i).getViewType()==0) {
                                        postIdList.add(response.getData().get(i).getContent().getId());
                                    }else if (response.getData().get(i).getViewType()==9) {
                                        postIdList.add(response.getData().get(i).getSurvey().getId());
                                    }else if (response.getData().get(i).getViewType()==44) {
                                        postIdList.add(response.getData().get(i).getSurvey().getId());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // An exception, such as a missing nested model, ends the loop. The ids
                            // gathered before it stay in the list.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public void onError(Throwable throwable) {
            reportFeedError(throwable);
        }

        @Override
        public void onComplete() {

        }
    };


    /**
     * Posts the data of a successful non-empty reply. A successful empty reply, or an unsuccessful
     * one, posts an empty list. A successful reply with null data throws inside the try and is
     * only logged, so nothing is posted.
     */
    public Observer<BaseModel<ArrayList<MilestoneData>>> milestoneObserver = new Observer<BaseModel<ArrayList<MilestoneData>>>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(BaseModel<ArrayList<MilestoneData>> response) {

            try {
                if(response!=null) {

                    if (response.isSuccess()) {

                        if (!response.getData().isEmpty()) {
                            milestoneEvent.postValue(response.getData());
                        } else {
                            milestoneEvent.postValue(new ArrayList<>());
                        }

                    } else {
                        milestoneEvent.postValue(new ArrayList<>());
                    }
                }
            } catch (Exception e) {
                reportMilestoneError(e);
            }
        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Follows the same rules as milestoneObserver for featured items. In addition, stream errors
     * that reach onError are logged.
     */
    public Observer<BaseModel<ArrayList<HEFeaturedItem>>> featuredObserver = new Observer<BaseModel<ArrayList<HEFeaturedItem>>>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(BaseModel<ArrayList<HEFeaturedItem>> response) {

            try {
                if(response!=null) {

                    if (response.isSuccess()) {

                        // An empty list is posted instead of nothing so that observers can clear
                        // the featured area.
                        if (!response.getData().isEmpty()) {
                            featuredEvent.postValue(response.getData());
                        } else {
                            featuredEvent.postValue(new ArrayList<>());
                        }

                    } else {
                        featuredEvent.postValue(new ArrayList<>());
                    }
                }
            } catch (Exception e) {
                reportFeaturedError(e);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            reportFeaturedLoadError(throwable);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Only logs a non-empty link under a debug tag. Nothing is posted to LiveData.
     */
    public Observer<String> linkObserver = new Observer<String>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(String link) {

            try {
                if (!TextUtils.isEmpty(link)) {
                    Utilities.logDebug("Test Link", link);
                }
            } catch (Exception e) {
                reportLinkError(e);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            reportLinkLoadError(throwable);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Every LiveData field is created inside one try block. A failure is only logged, so fields
     * after the failing step stay null. Fields that already have initialisers are replaced here.
     */
    public HomeFragmentViewModel(Application application, Activity activity) {
        super(application);

        try {
            this.application = application;

            // Reading the flag once means that a later change of the setting does not affect this
            // instance.
            newFeedEnabled = LocaleHelper.isNewFeedEnabled(getApplication());

            menuLiveData = new MutableLiveData<>();
            feedEvent = new MutableLiveData<>();
            featuredEvent = new MutableLiveData<>();
            milestoneEvent = new MutableLiveData<>();
            feedErrorEvent = new MutableLiveData<>();
            featuredErrorEvent = new MutableLiveData<>();
            channelErrorEvent = new MutableLiveData<>();
            postLoadingEvent = new MutableLiveData<>();
            milestoneLoadingEvent = new MutableLiveData<>();
            channelMapLiveData = new MutableLiveData<>();
            channelsEmptyLiveData = new MutableLiveData<>();
            // Only the application context is kept, so the view model does not hold a reference to
            // the Activity.
            this.activity = activity.getApplicationContext();
        } catch (Exception e) {
            logThrowable(e);
        }
    }



    /**
     * Each report method only passes its throwable to the inherited logThrowable. The separate
     * names mark which observer or step the failure came from.
     */
    private void reportMilestoneError(Throwable throwable) {
        logThrowable(throwable);
    }

    private void reportFeaturedError(Throwable throwable) {
        logThrowable(throwable);
    }

    private void reportFeaturedLoadError(Throwable throwable) {
        logThrowable(throwable);
    }

    private void reportLinkError(Throwable throwable) {
        logThrowable(throwable);
    }

    private void reportLinkLoadError(Throwable throwable) {
        logThrowable(throwable);
    }

    private void reportFeedError(Throwable throwable) {
        logThrowable(throwable);
    }

    /**
     * Used by the non-new-feed path of loadFeedPage. It does the same as onSocialFeedStart,
     * onFeedRefreshStart and onFeedPageStart: it sets feedLoading and posts LOADING to
     * surveyStatus.
     */
    public final void onFeedLoadingStart(Disposable disposable) throws Exception {
        feedLoading=true;
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onFeedLoadingEnd() throws Exception {
        feedLoading=false;
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * A null reply throws a MessageException, which sends loadMenus to its error fallback. A
     * successful reply has its social channel and leaderboard sections prepared in place. An
     * unsuccessful reply gets an empty list and is returned, and menuObserver then ignores it.
     */
    public final BaseModel<ArrayList<AppMenu>> filterMenuResponse(BaseModel<ArrayList<AppMenu>> response) throws Exception {

        if (response==null) {

            throw new MessageException(ErrorDisplayType.ERROR_LOG);
        } else if (response.isSuccess()) {

            if (response.getData()!=null && !response.getData().isEmpty()) {


                for (AppMenu item : response.getData()) {

                    // A social section needs item type 15 and a section type of 4 or 5. It is
                    // reset to show a loader with no children, so its channels are filled in later
                    // through updateChannelMenus.
                    if (item.getItemType()== 15 && (item.getSectionType() == 4
                            || item.getSectionType() == 5)) {
                        // social channel section
                        hasSocialSection=true;
                        item.setShowLoader(true);
                        item.setSubmenus(null);
                        item.setExpandable(true);
                    } else if (item.getItemType()==6) {
                        // leaderboard section
                        hasLeaderboardSection=true;
                        // Leaderboard menus are emptied and marked ranked here;
                        // leaderboardObserver adds the rows later.
                        item.setExpandable(true);
                        item.setRanked(true);
                        item.setSubmenus(null);
                    }
                }

                if (hasLeaderboardSection) {
                    // Runs inside the map step on the io thread. It starts a separate leaderboard
                    // request whose reply goes to leaderboardObserver.
                    loadFeaturedSection();
                }

            }

            return response;
        } else {
            response.setData(new ArrayList<>());
            return response;
        }
    }

    /**
     * Every failure here throws with ERROR_NONE: a null reply, an unsuccessful reply and a
     * successful reply with no items. loadFeaturedItems then uses the cache when offline or posts
     * featuredErrorEvent when online. Non-null items are prepared with the application context
     * before the reply is passed on.
     */
    public final BaseModel<ArrayList<HEFeaturedItem>> checkFeaturedResponse(BaseModel<ArrayList<HEFeaturedItem>> response) throws Exception {

        if (response==null) {

            throw new MessageException(ErrorDisplayType.ERROR_NONE);
        } else if (response.isSuccess()) {

            if (response.getData()!=null && !response.getData().isEmpty()) {

                for (HEFeaturedItem item:response.getData()) {
                    if (item!=null) {
                        item.prepare(activity, true);
                    }
                }


            } else {

                // An empty featured list is treated as an error, so it reaches featuredErrorEvent
                // instead of the empty-list post in featuredObserver.
                throw new MessageException(response.getMessage(), ErrorDisplayType.ERROR_NONE);
            }

            return response;
        } else {

            throw new MessageException(response.getMessage(), ErrorDisplayType.ERROR_NONE);
        }
    }

    /**
     * Passes a successful reply through unchanged. A null reply, or an unsuccessful one with its
     * message, throws with ERROR_LOG and sends loadChannel to its API_ERROR path.
     */
    public final BaseModel<SocialChannelDataModel> checkSocialChannelResponse(BaseModel<SocialChannelDataModel> response) throws Exception {

        if (response==null) {
            throw new MessageException(ErrorDisplayType.ERROR_LOG);
        } else if (response.isSuccess()) {

            return response;
        } else {

            throw new MessageException(response.getMessage(),ErrorDisplayType.ERROR_LOG);
        }
    }

    /**
     * Builds one submenu row per leaderboard entry with item type 6, the entry's rank, avatar,
     * name and description, and its index as position. A null, unsuccessful or empty reply throws
     * with ERROR_LOG.
     */
    public final ArrayList<AppMenu> mapLeaderboardToMenus(BaseModel<ArrayList<LeaderboardModel>> response) throws Exception {

        if (response==null) {
            throw new MessageException(ErrorDisplayType.ERROR_LOG);
        } else if (response.isSuccess()) {

            if (response.getData()!=null && !response.getData().isEmpty()) {

                ArrayList<AppMenu> menus = new ArrayList<>();
                for (int i=0;i<response.getData().size(); i++) {
                    AppMenu menu = new AppMenu();

                    menu.setTitle(response.getData().get(i).getName());
                    menu.setSubMenu(true);
                    menu.setPosition(i);
                    menu.setRank(response.getData().get(i).getRank());
                    // leaderboard item
                    menu.setItemType(6);
                    menu.setExpandable(false);
                    menu.setDescription(response.getData().get(i).getDescription());
                    menu.setAvatar(response.getData().get(i).getAvatar());
                    menus.add(menu);
                }

                return menus;

            } else {

                throw new MessageException(response.getMessage(),ErrorDisplayType.ERROR_LOG);
            }


        } else {

            throw new MessageException(response.getMessage(),ErrorDisplayType.ERROR_LOG);
        }
    }

    /**
     * Feed parser for the new-feed path. It copies pagination and meta into a fresh model and
     * rebuilds each raw item into a typed UnifiedFeed. A null or empty data list throws an
     * ERROR_VIEW MessageException whose text is built from the empty_message and posts_lowercase
     * strings.
     */
    public final BaseModel<ArrayList<UnifiedFeed>> parseFeedResponseWithLog(BaseModel<ArrayList<UnifiedFeed>> response) throws Exception {

        String feedTitle = getApplication().getResources().getString(StringIds.posts_lowercase);
        // The Gson instance registers PostProcessingEnabler, so the typed models below are parsed
        // through that adapter factory.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();
        BaseModel<ArrayList<UnifiedFeed>> finalResponse = new BaseModel<>();

        // This check throws before the pagination branch, so hasNextPage is updated only for
        // replies that carry data.
        if (response.getData()==null) {

            String errorMsg = activity.getResources().getString(StringIds.empty_message,activity.getResources().getString(StringIds.posts_lowercase));
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_VIEW);

        } else if (response.getPagination()!=null){

            hasNextPage = response.getPagination().getNext();

            finalResponse.setPagination(response.getPagination());

        }

        if (response.getMeta()!=null)
            finalResponse.setMeta(response.getMeta());


        // At this point the data is non-null, so this branch only separates an empty list, which
        // throws the same empty-message error, from a list with items.
        if (response.getData()!=null && !response.getData().isEmpty()) {

            ArrayList<UnifiedFeed> finalizedFeedList = new ArrayList<>();

            for (UnifiedFeed feed : response.getData()) {

                // An item that is null, has no raw data, fails the isJsonObject() test or throws at any step
                // is dropped, and the page continues. The result can therefore be shorter than the
                // reply; for example, 10 raw items with 2 failing give 8. A null type throws
                // inside the try and drops only that item.
                if (feed!=null) {
                    JsonElement jsonElement=null;
                    try {
                        if (feed.getData() != null) {

                            // The raw payload is turned back into a JSON tree so it can be read
                            // again as the concrete model that the item's type string chooses.
                            jsonElement = gson.toJsonTree(feed.getData());

                            if (jsonElement != null) {

                                try {
                                    if (jsonElement.isJsonObject()) {

                                        UnifiedFeed unifiedFeed = new UnifiedFeed();

                                        // The type is compared without regard to case, so "social"
                                        // and "SOCIAL" both give view type 8. Any type string
                                        // other than social or survey is parsed as Content with
                                        // view type 0.
                                        if (feed.getType().equalsIgnoreCase("social")) {

                                            SocialFeedDataModel socialFeeditem = gson.fromJson(jsonElement, SocialFeedDataModel.class);
                                            // Unlike parseFeedResponse, this path prepares display
                                            // data for social items and prepares content items
                                            // with the application context.
                                            socialFeeditem.prepareDisplayData();
                                            unifiedFeed.setViewType(8);
                                            unifiedFeed.setSocialFeed(activity, socialFeeditem);
                                        } else if (feed.getType().equalsIgnoreCase("survey")) {

                                            InteractionDetailsModel surveyItem = gson.fromJson(jsonElement, InteractionDetailsModel.class);
                                            unifiedFeed.setViewType(9);
                                            unifiedFeed.setSurvey(surveyItem);
                                        } else {

                                            Content contentItem = gson.fromJson(jsonElement, Content.class);
                                            contentItem.prepare(activity, true);
                                            unifiedFeed.setViewType(0);
                                            unifiedFeed.setContent(contentItem, activity);
                                        }
                                        finalizedFeedList.add(unifiedFeed);
                                    }
                                } catch (JsonSyntaxException e) {

                                    // A JSON syntax error while building one item is printed and
                                    // that item is skipped.
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            finalResponse.setData(finalizedFeedList);

        } else {

            String errorMsg = activity.getResources().getString(StringIds.empty_message,activity.getResources().getString(StringIds.posts_lowercase));
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_VIEW);
        }

        return finalResponse;
    }

    public LiveData<Throwable> getFeaturedErrorEvent() {
        return featuredErrorEvent;
    }

    /**
     * Builds a featured reply from the cache-tabs row: the stored string is decoded with
     * LocaleHelper.decode and parsed as a list of featured items. An empty stored string returns a
     * bare model, and CacheFlags.loaded is set only when cached data is used.
     */
    public final BaseModel<ArrayList<HEFeaturedItem>> getCachedFeaturedResponse() {

        BaseModel<ArrayList<HEFeaturedItem>> finalResponse;
        CacheTabsModel cacheTabsModelItem = AppDatabase.getInstance(HENetworkApp.getInstance()).cacheTabsDao().getCacheTabs();
        if (!"".equals(cacheTabsModelItem.getHomeFeatureFeeds())) {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();

            Type newsFeedType = new TypeToken<ArrayList<HEFeaturedItem>>() {
            }.getType();
            ArrayList<HEFeaturedItem> cachedPosts = new ArrayList<>();
            // The empty list assigned just above is always replaced by the parse result.
            cachedPosts = gson.fromJson(LocaleHelper.decode(cacheTabsModelItem.getHomeFeatureFeeds()), newsFeedType);

            finalResponse = new BaseModel<>();
            finalResponse.setData(cachedPosts);
            finalResponse.setSuccess(true); // featuredObserver shows only a successful reply's items
            CacheFlags.loaded = true;
        } else {

            return new BaseModel<>();
        }

        return finalResponse;
    }

    public LiveData<ArrayList<HEFeaturedItem>> getFeaturedEvent() {
        return featuredEvent;
    }

    /**
     * Feed parser for the non-new-feed path. It works like parseFeedResponseWithLog but clears
     * postIdList before throwing on a null or empty page, uses the empty_message_common and
     * post_or_article strings, does not call the prepare methods, and logs skipped items through
     * logThrowable.
     */
    private BaseModel<ArrayList<UnifiedFeed>> parseFeedResponse(BaseModel<ArrayList<UnifiedFeed>> response) throws Exception {

        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();
        BaseModel<ArrayList<UnifiedFeed>> finalResponse = new BaseModel<>();

        if (response.getData()==null) {

            // Clearing here means a failed first page also removes the previous page's ids.
            postIdList.clear();

            String errorMsg = activity.getResources().getString(StringIds.empty_message_common,activity.getResources().getString(StringIds.post_or_article));
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_VIEW);

        } else if (response.getPagination()!=null){

            hasNextPage = response.getPagination().getNext();

            finalResponse.setPagination(response.getPagination());
        }

        if (response.getMeta()!=null)
            finalResponse.setMeta(response.getMeta());


        // Null data has already thrown above, so only an empty list can reach this throw.
        if (response.getData()==null || response.getData().isEmpty()) {

            postIdList.clear();

            String errorMsg = activity.getResources().getString(StringIds.empty_message_common,activity.getResources().getString(StringIds.post_or_article));
            throw new MessageException(errorMsg, ErrorDisplayType.ERROR_VIEW);
        }

        ArrayList<UnifiedFeed> finalizedFeedList = new ArrayList<>();

        for (UnifiedFeed feed : response.getData()) {

            if (feed!=null) {
                JsonElement jsonElement=null;
                try {
                    if (feed.getData() != null) {

                        jsonElement = gson.toJsonTree(feed.getData());

                        if (jsonElement != null) {

                            try {
                                if (jsonElement.isJsonObject()) {

                                    UnifiedFeed unifiedFeed = new UnifiedFeed();

                                    // The same mapping as the other parser: social gives view type
                                    // 8, survey gives 9, and every other type gives Content with
                                    // view type 0.
                                    if (feed.getType().equalsIgnoreCase("social")) {

                                        SocialFeedDataModel socialFeeditem = gson.fromJson(jsonElement, SocialFeedDataModel.class);
                                        unifiedFeed.setViewType(8);
                                        unifiedFeed.setSocialFeed(activity, socialFeeditem);
                                    } else if (feed.getType().equalsIgnoreCase("survey")) {

                                        InteractionDetailsModel surveyItem = gson.fromJson(jsonElement, InteractionDetailsModel.class);
                                        unifiedFeed.setViewType(9);
                                        unifiedFeed.setSurvey(surveyItem);
                                    } else {

                                        Content contentItem = gson.fromJson(jsonElement, Content.class);
                                        unifiedFeed.setViewType(0);
                                        unifiedFeed.setContent(contentItem, activity);
                                    }
                                    finalizedFeedList.add(unifiedFeed);
                                }
                            } catch (JsonSyntaxException e) {
                                logThrowable(e);
                            }
                        }
                    }
                } catch (Exception e) {
                    logThrowable(e);
                }
            }
        }
        finalResponse.setData(finalizedFeedList);
        return finalResponse;
    }

    /**
     * Builds a feed reply from the stored unified feed string, in the same way as
     * getCachedFeaturedResponse. It does not mark the model successful or add pagination;
     * feedObserver posts its items anyway because it checks only that data is present.
     */
    public final BaseModel<ArrayList<UnifiedFeed>> getCachedFeedResponse() {

        BaseModel<ArrayList<UnifiedFeed>> finalResponse;
        CacheTabsModel cacheTabsModelItem = AppDatabase.getInstance(HENetworkApp.getInstance()).cacheTabsDao().getCacheTabs();
        if (!"".equals(cacheTabsModelItem.getHomeUnifiedFeeds())) {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();

            Type newsFeedType = new TypeToken<ArrayList<UnifiedFeed>>() {
            }.getType();
            ArrayList<UnifiedFeed> cachedPosts = new ArrayList<>();
            cachedPosts = gson.fromJson(LocaleHelper.decode(cacheTabsModelItem.getHomeUnifiedFeeds()), newsFeedType);

            finalResponse = new BaseModel<>();
            finalResponse.setData(cachedPosts);
            CacheFlags.loaded = true;
        } else {

            return new BaseModel<>();
        }

        return finalResponse;
    }

    public MutableLiveData<LoadingState2> getPostLoadingEvent() {
        return postLoadingEvent;
    }

    /**
     * Zips the menu request with the badge-count request, so one combined reply is emitted only
     * after both reply. It then runs filterMenuResponse and delivers to menuObserver. Badge
     * failures become an empty model and never fail the zip, while a menu failure goes to the
     * offline or error fallback below.
     */
    public void loadMenus() {

        Observable.zip(ApiService.getInstance().getAppMenus(), ApiService.getInstance().getMenuBadgeCounts().onErrorReturn(new Function<Throwable, BaseModel<ArrayList<AppMenuBadgeCount>>>() {
            @Override
            public BaseModel<ArrayList<AppMenuBadgeCount>> apply(Throwable throwable) throws Exception {

                return new BaseModel<>();
            }
        }), new BiFunction<BaseModel<ArrayList<AppMenu>>, BaseModel<ArrayList<AppMenuBadgeCount>>, BaseModel<ArrayList<AppMenu>>>() {
            @Override
            public BaseModel<ArrayList<AppMenu>> apply(BaseModel<ArrayList<AppMenu>> response, BaseModel<ArrayList<AppMenuBadgeCount>> counts) throws Exception {
                 // Counts are applied only when both replies are successful and non-empty.
                 // Otherwise the menu reply passes through without badges.
                 if (response.isSuccess() && response.getData()!=null && !response.getData().isEmpty() && counts!=null && counts.isSuccess() && counts.getData()!=null && !counts.getData().isEmpty()) {
                    ArrayList<AppMenu> menus = response.getData();
                    // For each count and each top-level menu: a menu with submenus has only its
                    // submenus matched against the count's channel id, while a menu without
                    // submenus is matched by its own id. For example, a count of 3 for channel 12
                    // sets badge 3 on a submenu whose id is 12.
                    for (int i=0;i<counts.getData().size();i++) {
                        for (int j=0;j<menus.size();j++) {

                            if (menus.get(j).hasSubmenus() && menus.get(j).getSubmenus()!=null && !menus.get(j).getSubmenus().isEmpty()) {
                                for (int k=0;k<menus.get(j).getSubmenus().size();k++) {
                                    if (menus.get(j).getSubmenus().get(k).getId() == counts.getData().get(i).getChannelId()) {
                                        menus.get(j).getSubmenus().get(k).setBadgeCount(counts.getData().get(i).getCount());
                                    }
                                }
                            } else if(menus.get(j).getId() == counts.getData().get(i).getChannelId()) {
                                menus.get(j).setBadgeCount(counts.getData().get(i).getCount());
                            }
                        }
                    }
                 }
                return response;
            }
        }).doOnSubscribe(disposable -> onMenuSubscribe(disposable))
          .doOnSubscribe(disposable -> onMenuRefreshStart(disposable))
          .doOnComplete(() -> onMenuRefreshEnd())
          .map(new Function<BaseModel<ArrayList<AppMenu>>, BaseModel<ArrayList<AppMenu>>>() {
            // A MessageException thrown here is caught by the onErrorReturn that follows.
            public BaseModel<ArrayList<AppMenu>> apply(BaseModel<ArrayList<AppMenu>> response) throws Exception {
                return filterMenuResponse(response);

            }
        }).onErrorReturn(new Function<Throwable, BaseModel<ArrayList<AppMenu>>>() {
            @Override
            public BaseModel<ArrayList<AppMenu>> apply(Throwable throwable) throws Exception {

                // Offline, the menu list saved under "app_dynamic_menu" in preferences is parsed
                // and returned as a successful reply, so menuObserver shows it.
                if (!LocaleHelper.isNetworkAvailable(HENetworkApp.getInstance())) {
                    // offline: fall back to the saved menu
                    menuLoading=false;
                    String newJson = NewPreferenceHelper.getString(HENetworkApp.getInstance(), "app_dynamic_menu");
                    ArrayList<AppMenu> menuList = new Gson().fromJson(newJson, new TypeToken<ArrayList<AppMenu>>(){}.getType());
                    BaseModel<ArrayList<AppMenu>> modelItem = new BaseModel<>();
                    modelItem.setData(menuList);
                    modelItem.setSuccess(true);
                    return modelItem;
                } else {
                    // Online failures post a wrapped ERROR_LOG error to errorToast and leave
                    // menuLoading true.
                    menuLoading=true;
                    WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_LOG);
                    errorToast.postValue(wrappedException);
                }
                return null;

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(menuObserver);
    }

    /**
     * A no-op hook that runs as the first doOnSubscribe action of loadMenus.
     */
    public static void onMenuSubscribe(Disposable disposable) throws Exception {

    }

    public MutableLiveData<HashMap<Integer, String>> getChannelMapEvent() {
        return channelMapLiveData;
    }

    /**
     * Requests featured items, checks them with checkFeaturedResponse and delivers them to
     * featuredObserver. subscribeOn comes after doOnSubscribe, so onPostsLoadingStart runs on the
     * io thread, which is why the loading hooks use postValue.
     */
    public void loadFeaturedItems(Map<String, Object> params) {

        ApiService.getInstance().getContentFeedFeatured(params)
                .doOnSubscribe(disposable -> onPostsLoadingStart(disposable))
                .doOnComplete(() -> onPostsLoadingEnd())
                .subscribeOn(Schedulers.io()).map(new Function<BaseModel<ArrayList<HEFeaturedItem>>, BaseModel<ArrayList<HEFeaturedItem>>>() {
            public BaseModel<ArrayList<HEFeaturedItem>> apply(BaseModel<ArrayList<HEFeaturedItem>> response) throws Exception {
                return checkFeaturedResponse(response);

            }
        }).onErrorReturn(new Function<Throwable, BaseModel<ArrayList<HEFeaturedItem>>>() {
            @Override
            public BaseModel<ArrayList<HEFeaturedItem>> apply(Throwable throwable) throws Exception {

                // When offline, the cached featured list replaces the error. Online failures post
                // to featuredErrorEvent and return an empty model.
                if (!LocaleHelper.isNetworkAvailable(HENetworkApp.getInstance())) {

                    return getCachedFeaturedResponse();
                } else {

                    WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_LOG);
                    featuredErrorEvent.postValue(wrappedException);
                }
                return new BaseModel<>();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(featuredObserver);
    }

    public AppMenu getSelectedMenu() {
        return selectedMenu;
    }

    /**
     * The three onFeatured hooks are no-ops that are attached to the leaderboard request in
     * loadFeaturedSection.
     */
    public static void onFeaturedSubscribe(Disposable disposable) throws Exception {}

    public static void onFeaturedLoading(Disposable disposable) throws Exception {

    }

    public static void onFeaturedTerminate() throws Exception {

    }

    /**
     * Requests leaderboards, maps them into submenu rows and delivers the rows to
     * leaderboardObserver. filterMenuResponse calls this when a menu reply contains a leaderboard
     * section.
     */
    public final void loadFeaturedSection() {

        ApiService.getInstance().getLeaderboards()
                .doOnSubscribe(disposable -> onFeaturedSubscribe(disposable))
                .doOnSubscribe(disposable -> onFeaturedLoading(disposable))
                .doOnComplete(() -> onFeaturedTerminate())
                .subscribeOn(Schedulers.io()).map(new Function<BaseModel<ArrayList<LeaderboardModel>>, ArrayList<AppMenu>>() {
            public ArrayList<AppMenu> apply(BaseModel<ArrayList<LeaderboardModel>> response) throws Exception {
                return mapLeaderboardToMenus(response);
            }
        }).onErrorReturn(new Function<Throwable, ArrayList<AppMenu>>() {
            @Override
            public ArrayList<AppMenu> apply(Throwable throwable) throws Exception {

                WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_LOG);
                // A leaderboard failure is reported through errorToast, the same event that menu
                // failures use.
                errorToast.postValue(wrappedException);
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(leaderboardObserver);
    }

    public MutableLiveData<ArrayList<AppMenu>> getMenuEvent() {
        return menuLiveData;
    }

    /**
     * Pings the URL asynchronously and only logs where it leads. The Location header is logged
     * when present; on success without that header, the URL of the final request that OkHttp made
     * is logged. Nothing is posted to LiveData.
     */
    public void checkRedirect(String originalUrl) {

        Call<Void> call = ApiService.getInstance().ping(originalUrl);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                String finalUrl;
                // The Location header is checked on both branches, so a redirect status that
                // counts as unsuccessful still logs its target.
                if (response.isSuccessful()) {
                    // successful response
                    finalUrl = response.headers().get("Location"); // Get URL from Location header
                    if (finalUrl != null) {
                        Log.d("Redirected URL", finalUrl);
                    } else {
                        // No Location header found; log the final URL
                        finalUrl = response.raw().request().url().toString();
                        Log.d("Final URL", finalUrl);
                    }
                } else {
                    // unsuccessful response
                    finalUrl = response.headers().get("Location");
                    if (finalUrl != null) {
                        Log.d("Redirected URL", finalUrl);
                    } else {
                        Log.e("Error", "Request failed with code " + response.code());
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    public LiveData<Throwable> getChannelErrorEvent() {
        return channelErrorEvent;
    }

    /**
     * Stores the selection first because the error path, and channelObserver when the reply's
     * menu is not found, read it back through the getters. On failure, the API_ERROR state is
     * applied before the error path returns.
     */
    public void loadChannel(AppMenu menu, int position, View view ) {

        this.selectedMenu = menu;
        this.selectedPosition = position;
        this.selectedView = view;

        // The reply for this menu's id goes to channelObserver, which finds the matching top-level
        // menu again through the reply's channelId.
        ApiService.getInstance().getSocialChannel(menu.getId())
                .doOnSubscribe(disposable -> onChannelLoadingStart(disposable))
                .doOnComplete(() -> onChannelLoadingEnd())
                .subscribeOn(Schedulers.io()).map(new Function<BaseModel<SocialChannelDataModel>, BaseModel<SocialChannelDataModel>>() {
            public BaseModel<SocialChannelDataModel> apply(BaseModel<SocialChannelDataModel> response) throws Exception {
                return checkSocialChannelResponse(response);

            }
        }).onErrorReturn(new Function<Throwable, BaseModel<SocialChannelDataModel>>() {
            @Override
            public BaseModel<SocialChannelDataModel> apply(Throwable throwable) throws Exception {

                WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_LOG);
                errorToast.postValue(wrappedException);
                // This runs on the io thread. updateChannelMenus posts with postValue, so it is
                // safe to call from here.
                updateChannelMenus(getSelectedMenu(), getSelectedPosition(),getSelectedView(),ChannelLoadState.API_ERROR.getCode(),null,null);
                return null;

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(channelObserver);
    }

    public LiveData<ArrayList<MilestoneData>> getMilestoneEvent() {
        return milestoneEvent;
    }

    /**
     * The three onChannels hooks are no-ops that are attached to the badge request in
     * loadChannelBadges.
     */
    public static void onChannelsSubscribe(Disposable disposable) throws Exception  {

    }

    public static void onChannelsLoading(Disposable disposable) throws Exception  {

    }

    public static void onChannelsTerminate() throws Exception  {

    }

    /**
     * First-load request that fetches the feed, today's upcoming milestones and upcoming events
     * together. The results are combined only once all three reply. newFeedEnabled chooses between
     * getUnifiedFeedFeed and getUnifiedFeedContent. params must include an "offset" entry, because the error paths read
     * it. The cached fallback is used only offline and only when the offset is "0".
     */
    public void loadFeed(Map<String, Object> params) throws Exception {


        // Built but not subscribed here. It runs only when the zip below subscribes to it.
        Observable<BaseModel<ArrayList<UnifiedFeed>>> feedObservable;
        if (newFeedEnabled) {
            feedObservable = ApiService.getInstance().getUnifiedFeedFeed(params)
                    .doOnSubscribe(disposable -> onSocialFeedStart(disposable))
                    .doOnComplete(() -> onSocialFeedEnd())
                    .map(new Function<BaseModel<ArrayList<UnifiedFeed>>, BaseModel<ArrayList<UnifiedFeed>>>() {
                public BaseModel<ArrayList<UnifiedFeed>> apply(BaseModel<ArrayList<UnifiedFeed>> response) throws Exception {
                    return parseFeedResponseWithLog(response);

                }
            }).onErrorReturn(new Function<Throwable, BaseModel<ArrayList<UnifiedFeed>>>() {
                @Override
                public BaseModel<ArrayList<UnifiedFeed>> apply(Throwable throwable) throws Exception {

                    Log.e("Offset", String.valueOf(params.get("offset")));
                    // The offset is compared as text, so an Integer 0 or the string "0" uses the
                    // cache, while an offset of 20 gives "20" and posts feedErrorEvent instead.
                    if (!LocaleHelper.isNetworkAvailable(HENetworkApp.getInstance()) && params.get("offset").toString().equalsIgnoreCase("0")) {

                        return getCachedFeedResponse();
                    } else {

                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        feedErrorEvent.postValue(wrappedException);
                    }
                    // An empty model is returned so that the zip still emits. feedObserver posts
                    // nothing for it.
                    return new BaseModel<>();
                }
            });
        } else {
             feedObservable = ApiService.getInstance().getUnifiedFeedContent(params)
                     .doOnSubscribe(disposable -> onFeedRefreshStart(disposable))
                     .doOnComplete(() -> onFeedRefreshEnd())
                     .map(new Function<BaseModel<ArrayList<UnifiedFeed>>, BaseModel<ArrayList<UnifiedFeed>>>() {
                public BaseModel<ArrayList<UnifiedFeed>> apply(BaseModel<ArrayList<UnifiedFeed>> response) throws Exception {
                    return parseFeedResponse(response);

                }
            }).onErrorReturn(new Function<Throwable, BaseModel<ArrayList<UnifiedFeed>>>() {
                @Override
                public BaseModel<ArrayList<UnifiedFeed>> apply(Throwable throwable) throws Exception {

                    if (!LocaleHelper.isNetworkAvailable(HENetworkApp.getInstance()) && params.get("offset").toString().equalsIgnoreCase("0")) {

                        return getCachedFeedResponse();
                    } else {

                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        feedErrorEvent.postValue(wrappedException);
                    }
                    return new BaseModel<>();
                }
            });
        }

        // Requests milestones with the TODAY_UPCOMING filter. A failure posts to channelErrorEvent
        // and becomes an empty model, so the zip does not fail.
        Observable<BaseModel<ArrayList<MilestoneData>>> upcomingProgramObservable = ApiService.getInstance().getMilestoneCount(DeepLinkHelper.MilestoneFilter.TODAY_UPCOMING.getValue()).onErrorReturn(new Function<Throwable, BaseModel<ArrayList<MilestoneData>>>() {
            @Override
            public BaseModel<ArrayList<MilestoneData>> apply(Throwable throwable) throws Exception {

                WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_LOG);
                channelErrorEvent.postValue(wrappedException);
                return new BaseModel<>();
            }
        });

        // Filter parameters sent with the upcoming streaming events request.
        HashMap<String, String> filterParams = new HashMap<>();
        filterParams.put("filter","5");
        Observable<BaseModel<ArrayList<Content>>> upcomingVirtualEventsObservable = ApiService.getInstance().getStreamingEvents(true,filterParams).onErrorReturn(new Function<Throwable, BaseModel<ArrayList<Content>>>() {
            @Override
            public BaseModel<ArrayList<Content>> apply(Throwable throwable) throws Exception {

                WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_LOG);
                channelErrorEvent.postValue(wrappedException);
                return new BaseModel<>();
            }
        });

        // Emits only after the milestone, event and feed sources have each emitted. It merges
        // events and milestones into milestoneEvent and passes the feed model on unchanged.
        Observable.zip(upcomingProgramObservable, upcomingVirtualEventsObservable, feedObservable,new Function3<BaseModel<ArrayList<MilestoneData>>, BaseModel<ArrayList<Content>>, BaseModel<ArrayList<UnifiedFeed>>, BaseModel<ArrayList<UnifiedFeed>>>() {
            @Override
            public BaseModel<ArrayList<UnifiedFeed>> apply(BaseModel<ArrayList<MilestoneData>> milestones, BaseModel<ArrayList<Content>> content, BaseModel<ArrayList<UnifiedFeed>> feedModel) throws Exception {

                BaseModel<ArrayList<MilestoneData>> listBaseModel = new BaseModel<>();

                if (listBaseModel.getData() == null) {
                    listBaseModel.setData(new ArrayList<>());
                }

                // Each upcoming event becomes a milestone of the LIVE_EVENT type with the event's
                // id and start date. Events come first, so two events and three milestones give
                // five entries with the events at indexes 0 and 1.
                if (content!=null && content.getData()!=null && content.getData().size()>0) {

                    // upcoming live events are shown as milestones
                    for (int i=0;i<content.getData().size();i++) {

                        MilestoneData data = new MilestoneData();
                        data.setId(content.getData().get(i).getId());
                        data.setDate(content.getData().get(i).getStartDate());
                        data.setType(DeepLinkHelper.CelebrationType.LIVE_EVENT.getValue());
                        listBaseModel.getData().add(data);
                    }
                }

                if (milestones!=null && milestones.getData()!=null && milestones.getData().size()>0) {

                    listBaseModel.getData().addAll(milestones.getData());
                }

                // Nothing is posted when both lists are empty, so milestoneEvent keeps its
                // previous value.
                if (listBaseModel.getData().size()>0) {

                    milestoneEvent.postValue(listBaseModel.getData());
                }

                return feedModel;
            }
        }).doOnSubscribe(disposable -> onMilestoneStart(disposable))
          .doOnComplete(() -> onMilestoneEnd())
          .subscribeOn(Schedulers.io()).onErrorReturn(new Function<Throwable, BaseModel<ArrayList<UnifiedFeed>>>() {
            @Override
            public BaseModel<ArrayList<UnifiedFeed>> apply(Throwable throwable) throws Exception {

                Log.e("Offset", String.valueOf(params.get("offset")));
                if (!LocaleHelper.isNetworkAvailable(HENetworkApp.getInstance()) && params.get("offset").toString().equalsIgnoreCase("0")) {

                    return getCachedFeedResponse();
                } else {

                    WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                    feedErrorEvent.postValue(wrappedException);
                }
                return new BaseModel<>();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(feedObserver);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Runs when the combined request in loadFeed is subscribed; onMilestoneEnd runs when it
     * completes.
     */
    public final void onMilestoneStart(Object disposable) throws Exception  {

        milestoneLoadingEvent.postValue(LoadingState2.LOADING);
        milestoneEnabled=true;
    }

    public final void onMilestoneEnd() throws Exception  {

        milestoneLoadingEvent.postValue(LoadingState2.LOADING_COMPLETED);
        milestoneEnabled=false;
    }

    /**
     * Fetches one feed page alone, with no milestone or event requests, and delivers it straight
     * to feedObserver. The parser and error fallbacks match loadFeed, but the hooks are
     * onFeedPageStart and End on the new-feed path, and onFeedLoadingStart and End otherwise.
     */
    public void loadFeedPage(Map<String, Object> params) throws Exception {


        if (newFeedEnabled) {

            ApiService.getInstance().getUnifiedFeedFeed(params)
                    .doOnSubscribe(disposable -> onFeedPageStart(disposable))
                    .doOnComplete(() -> onFeedPageEnd())
                    .map(new Function<BaseModel<ArrayList<UnifiedFeed>>, BaseModel<ArrayList<UnifiedFeed>>>() {
                public BaseModel<ArrayList<UnifiedFeed>> apply(BaseModel<ArrayList<UnifiedFeed>> response) throws Exception {
                    return parseFeedResponseWithLog(response);

                }
            }).onErrorReturn(new Function<Throwable, BaseModel<ArrayList<UnifiedFeed>>>() {
                @Override
                public BaseModel<ArrayList<UnifiedFeed>> apply(Throwable throwable) throws Exception {

                    Log.e("Offset", String.valueOf(params.get("offset")));
                    // As in loadFeed, the cache is used only offline and only for offset "0";
                    // params must contain "offset".
                    if (!LocaleHelper.isNetworkAvailable(HENetworkApp.getInstance()) && params.get("offset").toString().equalsIgnoreCase("0")) {

                        return getCachedFeedResponse();
                    } else {

                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        feedErrorEvent.postValue(wrappedException);
                    }
                    return new BaseModel<>();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(feedObserver);
        } else {

            ApiService.getInstance().getUnifiedFeedContent(params)
                    .doOnSubscribe(disposable -> onFeedLoadingStart(disposable))
                    .doOnComplete(() -> onFeedLoadingEnd())
                    .map(new Function<BaseModel<ArrayList<UnifiedFeed>>, BaseModel<ArrayList<UnifiedFeed>>>() {
                public BaseModel<ArrayList<UnifiedFeed>> apply(BaseModel<ArrayList<UnifiedFeed>> response) throws Exception {
                    return parseFeedResponse(response);

                }
            }).onErrorReturn(new Function<Throwable, BaseModel<ArrayList<UnifiedFeed>>>() {
                @Override
                public BaseModel<ArrayList<UnifiedFeed>> apply(Throwable throwable) throws Exception {

                    if (!LocaleHelper.isNetworkAvailable(HENetworkApp.getInstance()) && params.get("offset").toString().equalsIgnoreCase("0")) {

                        return getCachedFeedResponse();
                    } else {

                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        feedErrorEvent.postValue(wrappedException);
                    }
                    return new BaseModel<>();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(feedObserver);
        }
    }

    /**
     * Despite its name, this returns channelsEmptyLiveData, which is posted true when cached
     * channels are shown while offline.
     */
    public MutableLiveData<Boolean> getLoadingFlagEvent() {
        return channelsEmptyLiveData;
    }

    /**
     * Applies fresh badge counts to the given menu list and delivers the result to menuObserver as
     * a successful reply. A null, unsuccessful or empty count reply, or any exception in the
     * loops, becomes an AppException that the error handler reports through errorToast.
     */
    public void loadChannelBadges(ArrayList<AppMenu> menuList) {

        ApiService.getInstance().getMenuBadgeCounts()
                .doOnSubscribe(disposable -> onChannelsSubscribe(disposable))
                .doOnSubscribe(disposable -> onChannelsLoading(disposable))
                .doOnComplete(() -> onChannelsTerminate())
                .map(new Function<BaseModel<ArrayList<AppMenuBadgeCount>>, BaseModel<ArrayList<AppMenu>>>() {
            @Override
            public BaseModel<ArrayList<AppMenu>> apply(BaseModel<ArrayList<AppMenuBadgeCount>> modelItem) throws Exception {

                if (modelItem==null) {

                    throw new AppException(ErrorDisplayType.ERROR_LOG);
                } else if (modelItem.isSuccess()) {

                    if (modelItem.getData()!=null && !modelItem.getData().isEmpty()) {

                        BaseModel<ArrayList<AppMenu>> menuModel = new BaseModel<>();
                        // The copy is a new list that holds the same AppMenu objects, so the badge
                        // counts are also set on the caller's items.
                        ArrayList<AppMenu> menus = new ArrayList<>(menuList);

                        try {
                            for (int i=0;i<modelItem.getData().size();i++) {
                                for (int j=0;j<menus.size();j++) {

                                    // Uses the same matching rule as loadMenus: a parent with
                                    // submenus is matched only through its submenus, and any other
                                    // menu by its own id.
                                    if (menus.get(j)!=null && menus.get(j).hasSubmenus() && menus.get(j).getSubmenus()!=null && !menus.get(j).getSubmenus().isEmpty()) {
                                        for (int k=0;k<menus.get(j).getSubmenus().size();k++) {
                                            if (menus.get(j).getSubmenus().get(k).getId() == modelItem.getData().get(i).getChannelId()) {
                                                menus.get(j).getSubmenus().get(k).setBadgeCount(modelItem.getData().get(i).getCount());
                                            }
                                        }
                                    } else if(menus.get(j).getId() == modelItem.getData().get(i).getChannelId()) {
                                        menus.get(j).setBadgeCount(modelItem.getData().get(i).getCount());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // The original exception is replaced by an ERROR_LOG AppException, so
                            // its message is not passed on.
                            throw new AppException(ErrorDisplayType.ERROR_LOG);
                        }

                        menuModel.setData(menus);
                        menuModel.setSuccess(true);
                        return menuModel;
                    } else {
                        throw new AppException(ErrorDisplayType.ERROR_LOG);
                    }
                } else {

                    throw new AppException(ErrorDisplayType.ERROR_LOG);
                }
            }
        }).onErrorReturn(new Function<Throwable, BaseModel<ArrayList<AppMenu>>>() {
            @Override
            public BaseModel<ArrayList<AppMenu>> apply(Throwable throwable) throws Exception {

                // Any badge failure sets menuLoading back to true and posts the wrapped error to
                // errorToast.
                menuLoading=true;
                WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_LOG);
                errorToast.postValue(wrappedException);
                return new BaseModel<>();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(menuObserver);
    }

    /**
     * Returns the inherited surveyStatus, which the feed hooks switch between LOADING and
     * LOADING_COMPLETED.
     */
    public LiveData<LoadingState2> getLoadingEvent() {
        return surveyStatus;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // The shared registry is cleared after the base class has done its own cleanup.
        DisposableRegistry.clear();
    }

    public void setSearchQuery(String searchQuery) {

        this.searchQuery = searchQuery;
    }

    /**
     * A no-op hook that runs when loadChannel subscribes; onChannelLoadingEnd is likewise empty.
     */
    public static void onChannelLoadingStart(Disposable disposable) throws Exception  {

    }

    public static void onChannelLoadingEnd() throws Exception  {

    }

    /**
     * Hook for the new-feed branch of loadFeed. It sets feedLoading and posts LOADING to
     * surveyStatus.
     */
    public final void onSocialFeedStart(Disposable disposable) throws Exception  {
        feedLoading=true;
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onSocialFeedEnd() throws Exception  {
        feedLoading=false;
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Wraps the featured-item request. postsEnabled is true between subscription and completion.
     */
    public final void onPostsLoadingStart(Disposable disposable) throws Exception {
        postsEnabled=true;
        postLoadingEvent.postValue(LoadingState2.LOADING);
    }

    public final void onPostsLoadingEnd() throws Exception {
        postsEnabled=false;
        postLoadingEvent.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Wraps the menu request. menuEnabled is set only here and in onMenuRefreshEnd; no LiveData is
     * posted.
     */
    public final void onMenuRefreshStart(Disposable disposable) throws Exception {
        menuEnabled=true;
    }

    /**
     * doOnComplete sits above the onErrorReturn, so a failed menu request never reaches this hook
     * and menuEnabled stays true.
     */
    public final void onMenuRefreshEnd() throws Exception {
        menuEnabled=false;
    }

    /**
     * Hook for the non-new-feed branch of loadFeed. It does the same as the other feed hooks.
     */
    public final void onFeedRefreshStart(Disposable disposable) throws Exception {
        feedLoading=true;
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onFeedRefreshEnd() throws Exception {
        feedLoading=false;
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Hook for the new-feed path of loadFeedPage.
     */
    public final void onFeedPageStart(Disposable disposable) throws Exception {
        feedLoading=true;
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onFeedPageEnd() throws Exception {
        feedLoading=false;
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public LiveData<Throwable> getFeedErrorEvent() {
        return feedErrorEvent;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public View getSelectedView() {
        return selectedView;
    }

    /**
     * Returns the cached rows for one channel menu id, parsed from channelMap's JSON. A null or
     * empty map, a missing or empty entry (such as the "" stored by NO_CHANNELS), or a parse
     * exception all give an empty list.
     */
    public final ArrayList<AppMenu> parseMenuCache(int channelId, HashMap<Integer,String> channelMap) {

        ArrayList<AppMenu> parsedItems = new ArrayList<>();

        try {
            if (channelMap!=null && channelMap.size()!=0) {

                String savedObject = channelMap.get(channelId);

                if (!TextUtils.isEmpty(savedObject)) {

                    TypeToken<ArrayList<AppMenu>> typeToken=new TypeToken<ArrayList<AppMenu>>(){};
                    parsedItems=new Gson().fromJson(savedObject,typeToken.getType());
                }
            }

        } catch (Exception e) {
        }

        return parsedItems;
    }



    /**
     * Applies one channel load state to the stored rows of a menu and posts channelMapLiveData.
     * LOADING adds a loader row and starts loadChannel when online, or shows an error row when
     * offline with no cached rows. API_ERROR shows an error row only when no rows are cached.
     * SUCCESS stores and saves the channel rows. NO_CHANNELS saves an empty entry and posts a
     * one-entry map with an empty-state row. NETWORK_ERROR has no branch and does nothing.
     */
    public void updateChannelMenus(AppMenu menu, int position, View view, int loadingState,Throwable error,ArrayList<AppMenu> channels) {

        // The selection is overwritten on every call, and the error path reads it back through the
        // getters. A failed reply therefore applies to whichever menu was selected last; the
        // channel observer uses the reply's own menu when it finds it.
        this.selectedMenu = menu;
        this.selectedPosition = position;
        this.selectedView = view;
        // The map comes from preferences and is replaced with an empty map when null, so the code
        // below can add entries to it.
        HashMap<Integer,String> channelMap = NewPreferenceHelper.getChannelMap(getApplication());

        ArrayList<AppMenu> parsedItems = new ArrayList<>();

        if (channelMap==null) {
            channelMap = new HashMap<>();
        }

        if (channelMap.size()>0) {

            // Cached rows for this menu; an empty map skips the parse and leaves an empty list.
            parsedItems=parseMenuCache(menu.getId(),channelMap);
        }



        boolean containsChannels = (parsedItems!=null && parsedItems.size()>0);

        if (loadingState==ChannelLoadState.LOADING.getCode()) {

            if (LocaleHelper.isNetworkAvailable(getApplication())) {

                // loading row
                AppMenu appMenu = new AppMenu();
                appMenu.setViewType(1);
                appMenu.setTitle(getApplication().getString(StringIds.album_loading));
                appMenu.setShowLoader(true);
                // The loader row is put first: three cached channel rows become four rows with the
                // loader at index 0. The LOADING branch updates the map but does not call
                // saveChannelMap.
                parsedItems.add(0, appMenu);
                channelMap.put(menu.getId(), (new Gson().toJson(parsedItems)));

                channelMapLiveData.postValue(channelMap);
                // selectedMenu was set to menu at the top of this method, so this loads the same
                // menu. Its reply calls back here with a final state.
                loadChannel(getSelectedMenu(),position,view);
            } else {

                if (!containsChannels) {

                    // error row
                    AppMenu appMenu = new AppMenu();
                    appMenu.setViewType(2);
                    appMenu.setTitle(getApplication().getString(StringIds.no_internet)+"\n"+getApplication().getString(StringIds.HE_CONNECTION_ERROR_MESSAGE));
                    parsedItems.add(0, appMenu);
                    channelMap.put(menu.getId(), (new Gson().toJson(parsedItems)));
                } else {
                    // When cached channels exist offline, the map is left unchanged and only this
                    // flag is raised.
                    channelsEmptyLiveData.postValue(true);
                }
                channelMapLiveData.postValue(channelMap);
            }
        } else if (loadingState==ChannelLoadState.API_ERROR.getCode()) {

            if (!containsChannels) {

                String errorMessage = getApplication().getString(StringIds.error_msg_channel_api);

                // error row
                AppMenu appMenu = new AppMenu();
                appMenu.setViewType(2);
                // Falls back to the something_went_wrong string when the channel error string is
                // empty.
                appMenu.setTitle(!TextUtils.isEmpty(errorMessage) ? errorMessage : getApplication().getString(StringIds.something_went_wrong));
                parsedItems.add(0, appMenu);
                channelMap.put(menu.getId(), (new Gson().toJson(parsedItems)));
            }


            channelMapLiveData.postValue(channelMap);

        } else if (loadingState==ChannelLoadState.SUCCESS_CHANNEL_LOADING.getCode()) {

            // Replaces any loader or error rows for this menu with the channel rows and saves the
            // whole map to preferences.
            channelMap.put(menu.getId(), (new Gson().toJson(channels)));

            NewPreferenceHelper.saveChannelMap(channelMap,getApplication());

            channelMapLiveData.postValue(channelMap);

        } else if (loadingState==ChannelLoadState.NO_CHANNELS.getCode()) {

            //update channels map live data with empty item

            channelMap.put(menu.getId(), "");
            // The saved map holds "" for this menu, which parseMenuCache later reads as no cached
            // rows.
            NewPreferenceHelper.saveChannelMap(channelMap , getApplication());

            // A separate one-entry map is posted, so observers receive only this menu's empty row
            // and not the other menus' entries from the saved map.
            HashMap<Integer,String> modifiedChannelMap = new HashMap<>();
            ArrayList<AppMenu> newParsedItems = new ArrayList<>();

            AppMenu appMenu = new AppMenu();
            appMenu.setViewType(3);
            appMenu.setTitle(getApplication().getString(StringIds.msg_empty_channel));
            newParsedItems.add(0, appMenu);
            modifiedChannelMap.put(menu.getId(), (new Gson().toJson(newParsedItems)));

            channelMapLiveData.postValue(modifiedChannelMap);
        }

    }

    public LiveData<ArrayList<UnifiedFeed>> getFeedEvent() throws Exception {
        return feedEvent;
    }

    public boolean isPostsEnabled() {
        return postsEnabled;
    }

    public boolean isMenuEnabled() {
        return menuEnabled;
    }

    public boolean isMenuLoading() {
        return menuLoading;
    }

    public boolean isMilestoneEnabled() {
        return milestoneEnabled;
    }

    public boolean isFeedLoading() {
        return feedLoading;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    /**
     * Load states that updateChannelMenus compares by their integer codes 1 to 5. NETWORK_ERROR
     * has no matching branch there.
     */
    public enum ChannelLoadState {

        LOADING(1),
        NETWORK_ERROR(2),
        API_ERROR(3),
        SUCCESS_CHANNEL_LOADING(4),
        NO_CHANNELS(5);

        public int code;
        ChannelLoadState(int code) {

            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns a new array of the five states in declaration order on each call, so callers may
         * change it without affecting other callers.
         */
        public static ChannelLoadState[] all() {

            ChannelLoadState[] all = {
                    LOADING,
                    NETWORK_ERROR,
                    API_ERROR,
                    SUCCESS_CHANNEL_LOADING,
                    NO_CHANNELS
            };
            return all;
        }
    }
}
