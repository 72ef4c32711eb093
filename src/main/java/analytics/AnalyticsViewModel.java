package analytics;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;

import com.cybenex.appactivitytrackor.models.request.ActivityTrackerRequest;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import app.upload.ApiService;
import app.utils.ContentDateKeys;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Records what the user does (POST user/activity): single events such as "app-share" or
 * "content-link-click", and the items of a list that scrolled into view. Failures are only
 * logged.
 */
public class AnalyticsViewModel extends AndroidViewModel {

    public static final String ACTIVITY_CONTENT_VIEW = "content-view";

    private final CompositeDisposable disposables = new CompositeDisposable();

    public AnalyticsViewModel(Application application) {
        super(application);
    }

    /** One event of activityType, about contentId when it is not empty. */
    public void trackEvent(String contentId, String activityType) {
        ActivityTrackerRequest request = newRequest(activityType);
        if (!TextUtils.isEmpty(contentId)) {
            request.setContentId(contentId);
        }
        List<ActivityTrackerRequest> requests = new ArrayList<>();
        requests.add(request);
        send(requests);
    }

    /**
     * A view of each item (Content, UnifiedFeed or SocialFeedDataModel) shown in the list of
     * source; query is the search text the list was found with, "" when none.
     */
    public void trackViews(List<?> items, String source, String query) {
        List<ActivityTrackerRequest> requests = new ArrayList<>();
        for (Object item : items) {
            Integer id = idOf(item);
            if (id == null) {
                continue;
            }
            ActivityTrackerRequest request = newRequest(ACTIVITY_CONTENT_VIEW);
            request.setContentId(String.valueOf(id));
            request.setSource(source);
            if (!TextUtils.isEmpty(query)) {
                request.setSearchText(query);
            }
            requests.add(request);
        }
        if (!requests.isEmpty()) {
            send(requests);
        }
    }

    private static Integer idOf(Object item) {
        if (item instanceof Content) {
            return ((Content) item).getId();
        } else if (item instanceof UnifiedFeed) {
            UnifiedFeed feed = (UnifiedFeed) item;
            // A feed row counts as the content or social post it carries.
            return idOf(feed.getContent() != null ? feed.getContent() : feed.getSocialFeed());
        } else if (item instanceof SocialFeedDataModel) {
            return ((SocialFeedDataModel) item).getId();
        }
        return null;
    }

    private ActivityTrackerRequest newRequest(String activityType) {
        ActivityTrackerRequest request = new ActivityTrackerRequest();
        request.setUserId(NewPreferenceHelper.getUserId(getApplication()));
        request.setActivityType(activityType);
        request.setTimestamp(ContentDateKeys.currentTimestamp());
        request.setSessionId(NewPreferenceHelper.getSessionId());
        request.setDeviceId(NewPreferenceHelper.getDeviceId(getApplication()));
        return request;
    }

    private void send(List<ActivityTrackerRequest> requests) {
        disposables.add(ApiService.getInstance().sendActivityTracker(requests)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                }, Utilities::Log));
    }

    @Override
    protected void onCleared() {
        disposables.clear();
        super.onCleared();
    }
}
