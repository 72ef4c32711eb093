/*
 * Holds a content host screen's type and argument bundle, maps that pair to the fragment to show,
 * and loads content details from the API into LiveData. createFragment checks the screen type one
 * branch at a time; where a type supports it, deep-link data in the arguments wins over any model
 * in the bundle. loadContent runs the request on an IO thread and delivers results on the main
 * thread, setting the inherited loading state at start and end. A failed request is posted to
 * errorLiveData and replaced by a blank Content, so contentObserver gets a value rather than an
 * error.
 */
package app.hub.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.base.InteractionViewModel;

import app.comment.reply.ContentDetailFragment;
import app.comment.reply.SpecialContentFragment;
import app.comment.reply.SubmissionTabsFragment;
import app.comment.reply.UserRecognitionsFragment;

import app.rewards.ClaimRewardListFragment;
import app.rewards.RewardDetailsFragment;
import app.rewards.ClaimedRewardListFragment;
import app.rewards.MilestoneFragment;
import app.rewards.RewardDetailsFragment;

import com.cybenex.app.fragments.AboutScreenFragment;
import com.cybenex.app.fragments.ReferralCodeFragment;
import com.cybenex.app.fragments.TermsOfServiceFragment;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.MilestoneData;
import com.cybenex.contentdocument.fragment.ContentDocumentFragment;
import com.cybenex.contentdocument.globaldocument.fragment.GlobalDocumentFragment;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.BookmarksFragment;
import com.cybenex.dashboard.fragments.EditAddressFragment;
import com.cybenex.dashboard.fragments.MilestoneFeedFragment;
import com.cybenex.dashboard.fragments.OrgChartFragment;
import com.cybenex.dashboard.fragments.SettingsFragment;
import com.cybenex.dashboard.fragments.SocialFeedDetailFragment;
import com.cybenex.dashboard.fragments.UserProfileFragment;
import com.cybenex.dashboard.fragments.YourApprovalFragment;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.deeplinking.DeepLinkResolverFragment;
import com.cybenex.display.fragments.CreateDisplayFragment;
import com.cybenex.display.fragments.DisplayListFragment;
import com.cybenex.hechat.fragments.ChatListingFragment;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.app.fragments.AboutScreenFragment;
import com.cybenex.app.fragments.TermsOfServiceFragment;
import com.cybenex.publiccontent.models.PublicAppStyle;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observer;

import disposables.DisposableRegistry;

import io.reactivex.disposables.Disposable;

import polls.PollFragment;
import posts.PostsFragment;

import io.reactivex.functions.Function;

import departmentsearch.SurveySubmissionFragment;

import app.upload.ApiService;
import app.upload.LoadingState2;

import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;

import app.notifications.NotificationConfigurationFragment;
import app.survey.SurveySummaryFragment;

import app.sheet.NewWatchLiveFragment;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ContentViewModel extends InteractionViewModel {
    public Bundle arguments;
    public AppContentActivity.ScreenType contentType;
    public MutableLiveData<Content> loadedContent = new MutableLiveData<>();
    public MutableLiveData<Content> contentLiveData = new MutableLiveData<>();
    public MutableLiveData<Throwable> errorLiveData = new MutableLiveData<>();

    /**
     * The only subscriber of loadContent. It publishes each Content whose id is not -1; the blank
     * Content from onErrorReturn also arrives here and is published only if its id is not -1.
     */
    public Observer<Content> contentObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {

        }

        @Override
        public void onNext(@NonNull Content content) {
            if (content.getId() != -1) {
                contentLiveData.setValue(content);
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            // onErrorReturn turns upstream failures into a value, so this sees only errors raised
            // after it, such as one thrown by the onErrorReturn function itself.
            logThrowable(e);
        }

        @Override
        public void onComplete() {
        }
    };
    public Context activity;

    public ContentViewModel(@NonNull Application application, AppContentActivity.ScreenType contentType, Bundle arguments, Activity activity) {
        super(application);
        this.contentType = contentType;
        this.arguments = arguments;
        // Keeps the application context rather than the Activity, so this ViewModel, which can
        // outlive its activity, holds no activity reference; createFragment uses it to look up the
        // stored user id.
        this.activity = activity.getApplicationContext();

    }

    public Bundle getArguments() {
        return arguments;
    }

    @Nullable
    public Fragment createFragment() throws Exception {
        DeepLinkData deepLinkData = null;
        // Deep-link data is read only when the key is present; otherwise deepLinkData stays null
        // and each branch falls back to its bundled arguments.
        if (getArguments() != null && getArguments().containsKey("extra_deep_link_data")) {
            deepLinkData = getArguments().getParcelable("extra_deep_link_data");
        }
        if (contentType == AppContentActivity.ScreenType.USER_DETAILS) {
            if (deepLinkData != null) {
                return UserProfileFragment.newInstanceFromDeepLink(deepLinkData);
            }
            return UserProfileFragment.newInstanceFromBundle(getArguments());
        } else if (contentType == AppContentActivity.ScreenType.CONTENT_DETAILS) {
            if (deepLinkData != null) {
                // Recognition content goes to SpecialContentFragment, for deep links and for passed content
                // alike.
                if (deepLinkData.getTypeId() == DeepLinkHelper.ContentKind.RECOGNITION.getValue()) {
                    return SpecialContentFragment.newInstanceFromDeepLink(deepLinkData);
                } else {
                    return ContentDetailFragment.newInstanceFromDeepLink(deepLinkData);
                }
            } else {
                // Without a deep link, "extra_content" must be present, because getContentTypeId
                // is called on it without a null check.
                Content content = getArguments().getParcelable("extra_content");
                // getBoolean returns false when the key is absent; the containsKey check below
                // tells that case apart from an explicit false.
                boolean hideOption = getArguments().getBoolean("PUBLIC_CONTENT_HIDE_EXTRA");
                if (content.getContentTypeId() == DeepLinkHelper.ContentKind.RECOGNITION.getValue()) {
                    return SpecialContentFragment.newInstanceForContent(content);
                } else {
                    // The key's presence, not its value, picks the hide variant. An explicit false
                    // still goes through newInstanceWithContent.
                    if (getArguments().containsKey("PUBLIC_CONTENT_HIDE_EXTRA")) {
                        return ContentDetailFragment.newInstanceWithContent(content, hideOption);
                    } else {
                        return ContentDetailFragment.newInstance(content);
                    }
                }
            }

        } else if (contentType == AppContentActivity.ScreenType.SOCIAL_FEED_DETAILS) {
            if (deepLinkData != null) {
                return SocialFeedDetailFragment.newInstanceFromDeepLink(deepLinkData);
            } else {
                SocialFeedDataModel socialFeedDataModel = getArguments().getParcelable("extra_social_feed");
                // The id passed to SocialFeedDetailFragment comes from the bundled model, so
                // "extra_social_feed" must be present.
                return SocialFeedDetailFragment.newInstance(socialFeedDataModel.getId(), socialFeedDataModel);
            }
        } else if (contentType == AppContentActivity.ScreenType.SOCIAL_CHANNEL) {
            // Only deep links whose type matches the channel type name, ignoring case, give a
            // fragment here; any other case leaves this branch and ends at the
            // IllegalStateException below.
            if (deepLinkData != null && deepLinkData.getType().equalsIgnoreCase(DeepLinkHelper.ContentTypeName.Channel.getTypeName())) {
                SocialChannelModel socialChannelModel = new SocialChannelModel();
                socialChannelModel.setUrl(deepLinkData.getUrl());
                return SettingsFragment.newInstance(socialChannelModel);
            }
        } else if (contentType == AppContentActivity.ScreenType.SOCIAL_FEED_LIST) {
            // Needs a non-empty "hashTag" extra; for example, "news" becomes "#news". Otherwise
            // control falls through to the IllegalStateException.
            if (deepLinkData != null && deepLinkData.getExtrasMap() != null
                    && !TextUtils.isEmpty(deepLinkData.getExtrasMap().get("hashTag"))) {
                String value = "#" + deepLinkData.getExtrasMap().get("hashTag");
                return SettingsFragment.newInstance(value, null);
            }
        } else if (contentType == AppContentActivity.ScreenType.CHAT_LIST) {
            return ChatListingFragment.Companion.newInstance();
        } else if (contentType == AppContentActivity.ScreenType.NOTIFICATION_CONFIGURATION) {
            return NotificationConfigurationFragment.newInstance(getArguments().getBoolean("extra_is_from_flow"));
        } else if (contentType == AppContentActivity.ScreenType.LEADER_BOARD_DETAILS) {
            return PollFragment.newInstance(getArguments());
        } else if (contentType == AppContentActivity.ScreenType.SURVEY_SUMMARY) {
            return SurveySummaryFragment.newInstance(getArguments());
        } else if (contentType == AppContentActivity.ScreenType.SURVEY_SUBMISSION) {
            Bundle arguments = getArguments();
            InteractionDetailsModel surveyDetails = arguments.getParcelable("survey_details");
            // "survey_details" must be present. With settings that enable submission tabs, the
            // tabbed screen gets the same Bundle.
            if (surveyDetails.getSettings() != null && surveyDetails.getSettings().hasSubmissionTabs()) {
                return SubmissionTabsFragment.newInstance(arguments);
            } else {
                // This writes into the Bundle this ViewModel holds, not a copy, so the two flags
                // stay in its arguments for any later createFragment call.
                arguments.putBoolean("extra_from_submission_tab", false);
                arguments.putBoolean("extra_from_user_submission", true);
                return SurveySubmissionFragment.newInstance(arguments);
            }
        } else if (contentType == AppContentActivity.ScreenType.REWARD_DETAILS) {
            if (deepLinkData != null) {
                return RewardDetailsFragment.newInstanceFromDeepLink(deepLinkData);
            }
            return RewardDetailsFragment.newInstance(getArguments());
        } else if (contentType == AppContentActivity.ScreenType.CLAIMED_REWARD_DETAILS) {
            return RewardDetailsFragment.newInstance(getArguments());
        } else if (contentType == AppContentActivity.ScreenType.TANGO_REWARD) {
            String url = getArguments().getString("extra_url");
            // A missing "extra_id" gives 0 through getInt.
            return MilestoneFragment.newInstance(getArguments().getInt("extra_id"), url);
        } else if (contentType == AppContentActivity.ScreenType.USER_POSTS) {
            return PostsFragment.newInstance(getArguments());
        } else if (contentType == AppContentActivity.ScreenType.MY_BOOKMARKS) {
            return BookmarksFragment.newInstance(getArguments());
        } else if (contentType == AppContentActivity.ScreenType.USER_APPROVALS) {
            return YourApprovalFragment.newInstance(getArguments());
        } else if (contentType == AppContentActivity.ScreenType.EDIT_ADDRESS) {
            return EditAddressFragment.newInstance(getArguments());
        } else if (contentType == AppContentActivity.ScreenType.AUTH_DISPLAY) {
            return DisplayListFragment.newInstance(getArguments());
        } else if (contentType == AppContentActivity.ScreenType.AUTH_DISPLAY_CREATE) {
            return CreateDisplayFragment.newInstance(getArguments());
        } else if (contentType == AppContentActivity.ScreenType.MY_TEAM) {
            return OrgChartFragment.newInstance(getArguments());
        } else if (contentType == AppContentActivity.ScreenType.USER_RECOGNITIONS) {
            return UserRecognitionsFragment.newInstance(getArguments());
        } else if (contentType == AppContentActivity.ScreenType.CLAIMED_REWARD_LIST) {
            return ClaimedRewardListFragment.newInstance();
        } else if (contentType == AppContentActivity.ScreenType.ABOUT_SCREEN) {
            return AboutScreenFragment.newInstance();
        } else if (contentType == AppContentActivity.ScreenType.PUBLIC_ABOUT_SCREEN) {
            return AboutScreenFragment.newInstance((PublicAppStyle)getArguments().getParcelable("PUBLIC_CONTENT_ABOUT_EXTRA"));
        } else if (contentType == AppContentActivity.ScreenType.TERMS_OF_SERVICE) {
            return com.cybenex.app.fragments.TermsOfServiceFragment.newInstance();
        } else if (contentType == AppContentActivity.ScreenType.PUBLIC_TERMS_OF_SERVICE) {
            return TermsOfServiceFragment.newInstance();
        } else if(contentType == AppContentActivity.ScreenType.REFER_APP) {
            return ReferralCodeFragment.newInstance();
        } else if(contentType == AppContentActivity.ScreenType.REWARD_LIST) {
            return ClaimRewardListFragment.newInstance(getArguments().getString("extra_label"));
        } else if(contentType == AppContentActivity.ScreenType.WATCH_LIVE ){
            return NewWatchLiveFragment.newInstance(getArguments());
        }else if (contentType == AppContentActivity.ScreenType.CONTENT_DOCUMENT) {
            // A missing "extra_user_id" gives -1, so unless the stored user id is also -1, a
            // bundle without it opens ContentDocumentFragment; only a match with the current user
            // opens GlobalDocumentFragment.
            if(getArguments().getInt("extra_user_id", -1) == NewPreferenceHelper.getUserId(activity)) {
                return GlobalDocumentFragment.newInstance(getArguments());
            } else {
                return ContentDocumentFragment .newInstance(getArguments()); }
        }else if (contentType == AppContentActivity.ScreenType.CONTENT_DOCUMENT_DEEP_LINK) {
            return ContentDocumentFragment .newInstance(getArguments());

        }
        else if (contentType == AppContentActivity.ScreenType.MILESTONE_LIST) {
            MilestoneData milestoneData = getArguments().getParcelable("extra_para_message");
            // Without milestone data, the feed is created from a new empty Bundle, and the other
            // arguments are not passed on.
            if (milestoneData != null) {
                return MilestoneFeedFragment.newInstanceForMilestone(milestoneData);
            }
            return MilestoneFeedFragment.newInstance(new Bundle());
        }

        else if(contentType == AppContentActivity.ScreenType.DEEP_LINK_RESOLVER) {
            return DeepLinkResolverFragment.newInstance(getArguments());
        }

        // Reached by any screen type not matched above, and by SOCIAL_CHANNEL or SOCIAL_FEED_LIST
        // when their deep-link conditions fail.
        throw new IllegalStateException("Need to add Fragment that we can Load");
    }

    public LiveData<Throwable> getErrorObservable() {
        return errorLiveData;
    }

    public LiveData<Content> getContentObservable() {
        return contentLiveData;
    }

    public MutableLiveData<LoadingState2> getLoadingState() {
        // surveyStatus is inherited from InteractionViewModel, so this state is shared with
        // anything else in that class that writes it.
        return surveyStatus;
    }

    public final void onRequestStarted(Disposable disposable) throws Exception {
        // Called through doOnSubscribe, which runs on the thread that calls loadContent; setValue
        // needs the main thread, so loadContent must be called from there.
        surveyStatus.setValue(LoadingState2.LOADING);
    }

    public final void onRequestFinished() throws Exception {
        // Called through doFinally after the stream ends; it sits after observeOn, so it runs on
        // the main thread.
        surveyStatus.setValue(LoadingState2.LOADING_COMPLETED);
    }

    private Content unwrapContent(BaseModel<Content> contentBaseModel) throws Exception {
        // A response the server marks unsuccessful becomes an AppException carrying the server
        // message; onErrorReturn then wraps it for errorLiveData.
        if (!contentBaseModel.isSuccess()) {
            throw new AppException(contentBaseModel.getMessage(), ErrorDisplayType.ERROR_ALERT);
        }
        return contentBaseModel.getData();
    }

    public void loadContent(String type, Map<String, String> extras) {
        // A null map becomes an empty one, so the API always receives a map.
        if (extras == null) {
            extras = new HashMap<String, String>();
        }

        // Everything after observeOn, including map, onErrorReturn and the observer, runs on the
        // main thread, which is why errorLiveData.setValue is allowed inside onErrorReturn.
        ApiService.getInstance().getContentDetails(type, extras)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> onRequestStarted(disposable))
                .doFinally(() -> onRequestFinished())
                .map(new Function<BaseModel<Content>, Content>() {
                    @Override
                    public Content apply(BaseModel<Content> contentBaseModel) throws Exception {
                        return unwrapContent(contentBaseModel);
                    }
                }).onErrorReturn(new Function<Throwable, Content>() {
                    @Override
                    public Content apply(Throwable throwable) throws Exception {
                        errorLiveData.setValue(new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT));
                        // Returning a blank Content ends the stream normally, so contentObserver
                        // gets onNext and then onComplete instead of onError.
                        return new Content();
                    }
                })
                .subscribe(contentObserver);
    }

    public void setArguments(Bundle arguments) {
        // Replaces what createFragment reads next; nothing else is recomputed.
        this.arguments = arguments;
    }

    public void setContentType(AppContentActivity.ScreenType contentType) {
        // Only later createFragment calls see the new type; a fragment already made is unchanged.
        this.contentType = contentType;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Clears the shared DisposableRegistry when this ViewModel is torn down.
        DisposableRegistry.clear();
        Utilities.d("Clear", "API call cleared");
    }
}
