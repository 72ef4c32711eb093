/*
 * Queues tracking work for a campaign notification and sends it in the background: both static
 * entry points enqueue the intent under job id 148, onHandleWork reads the campaign id and open
 * flag, buildTrackingJson turns them into JSON, and that JSON is converted into a one-element
 * request list sent to the API. Any failure is logged and dropped, with no retry.
 */
package com.cybenex.pushnotification;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.upload.ApiService;
import app.upload.JsonConverter;
import app.utils.ContentDateKeys;

import com.cybenex.appactivitytrackor.models.request.NotificationTrackerRequest;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the tracking of a campaign notification that was handled outside the app's screens:
 * extra_is_open true marks it opened (the campaign's action runs elsewhere), false marks it
 * dismissed. Both mark it viewed.
 */
public class ActionHandlerService extends JobIntentService {

    public static void handleAction(Context context, Intent intent) {
        // JobIntentService expects one job id per service class, so both entry points use the same
        // id.
        enqueueWork(context, ActionHandlerService.class, 148, intent);
    }

    public static void startActionHandler(Context context, Intent intent) {
        enqueueWork(context, ActionHandlerService.class, 148, intent);
    }

    @Override
    public void onHandleWork(Intent intent) {
        try {
            List<NotificationTrackerRequest> trackers = new ArrayList<>();
            // Missing extras fall back to id 0 and opened false, so an intent without extras sends
            // a dismissed record for id 0.
            trackers.add(JsonConverter.getInstance().fromJson(buildTrackingJson(intent.getIntExtra("extra_campaign_track_id", 0), intent.getBooleanExtra("extra_is_open", false)), NotificationTrackerRequest.class));
            // blockingFirst holds the worker thread until the call emits, so a failed call throws
            // here and ends up in the catch.
            ApiService.getInstance().sendNotificationTracker(trackers).blockingFirst();
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    public static String buildTrackingJson(int campaignTrackingId, boolean opened) throws Exception {
        JSONObject root = new JSONObject();
        root.put("sessionId", NewPreferenceHelper.getSessionId());
        root.put("id", campaignTrackingId);
        root.put("viewed", true);
        root.put("viewedOn", ContentDateKeys.now());
        root.put("opened", opened);
        // A dismissal therefore carries viewedOn but no openedOn; the two timestamps come from
        // separate now() calls.
        if (opened) root.put("openedOn", ContentDateKeys.now());
        return root.toString();
    }
}
