package approvals;

import android.app.Application;

import androidx.annotation.NonNull;

import app.base.InteractionViewModel;
import app.upload.ApiService;
import app.upload.JsonConverter;

import com.cybenex.appactivitytrackor.models.request.NotificationTrackerRequest;
import com.cybenex.dashboard.newmodels.notificationmodels.Notification;
import com.cybenex.pushnotification.ActionHandlerService;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports notifications as viewed (PATCH notification/multiple-view): the rows scrolled into view
 * in the notifications list, and a campaign opened from a notification.
 */
public class ApprovalsViewModel extends InteractionViewModel {

    public ApprovalsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Marks the given rows viewed (not opened).
     */
    public void markViewed(List<Notification> notifications) {
        try {
            List<NotificationTrackerRequest> trackers = new ArrayList<>();
            for (Notification notification : notifications) {
                trackers.add(toTracker(notification.getId(), false));
            }
            send(trackers);
        } catch (Exception e) {
            logThrowable(e);
        }
    }

    /**
     * Marks one campaign notification viewed; viewed true also marks it opened, as
     * NotificationHandlerActivity does.
     */
    public void loadApprovals(int campaignTrackId, boolean viewed) {
        try {
            List<NotificationTrackerRequest> trackers = new ArrayList<>();
            trackers.add(toTracker(campaignTrackId, viewed));
            send(trackers);
        } catch (Exception e) {
            logThrowable(e);
        }
    }

    private NotificationTrackerRequest toTracker(int id, boolean opened) throws Exception {
        return JsonConverter.getInstance().fromJson(ActionHandlerService.buildTrackingJson(id, opened), NotificationTrackerRequest.class);
    }

    private void send(List<NotificationTrackerRequest> trackers) {
        if (trackers.isEmpty()) {
            return;
        }
        ApiService.getInstance().sendNotificationTracker(trackers)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> { }, this::logThrowable);
    }
}
