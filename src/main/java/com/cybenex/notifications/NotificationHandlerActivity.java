/*
 * Handles a tap or action on a notification, then either records the result for a campaign
 * notification or opens the chat it belongs to. onCreate reads the launch extras into fields and
 * branches on the TYPE extra. For types 1 to 3 it cancels the notification and its group, then
 * either routes through handleCampaignAction or posts a tracking record through
 * sendTrackingRequest. For any other type it cancels the chat notification and calls goToChat. The
 * cancel and open methods read the fields that onCreate fills, so they must run after
 * readIntentExtras and the extra reads. The tracking call runs on an io thread and delivers to the
 * main thread, where trackerObserver finishes the activity on completion.
 */
package com.cybenex.notifications;

import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import app.base.InteractionViewModel;
import app.utils.ContentDateKeys;
import locale.LocaleHelper;
import app.helpers.AppHelper;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.upload.ApiService;
import app.upload.JsonConverter;

import com.cybenex.appactivitytrackor.models.NotificationTracker;
import com.cybenex.appactivitytrackor.models.request.NotificationTrackerRequest;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseModel;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.hechat.activities.ChatNewActivity;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.pushnotification.jsonmodels.CampaignTrackingResult;
import com.cybenex.util.Utilities;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class NotificationHandlerActivity extends BaseActivity
{
    /**
     * Holds getIntent(), assigned in readIntentExtras; onCreate reads the campaign extras from it.
     */
    public Intent intent;
    public Message message;
    public boolean openChatList;
    /**
     * Starts as the "extra_id" extra and is replaced by the "ID" extra on the campaign path; every
     * cancel method cancels this id.
     */
    public int notificationId;
    /**
     * Stays 0 when TYPE is missing, which sends the launch down the chat path. The log labels name
     * 1 continue, 2 later and 3 swipe. openCampaignDetail forwards it as "extra_user_ation".
     */
    public int actionType;
    /**
     * -1 means no group notification to cancel; it is only read from the extras on the campaign
     * path.
     */
    public int groupId;
    /**
     * Only consulted for type 1, where it chooses between running the campaign action and just
     * posting tracking.
     */
    public boolean actionExist;
    /**
     * Read from the "CAMPAIGN_TRACKING_RESULT" extra; handleCampaignAction and openCampaignDetail
     * dereference it without a null check.
     */
    public CampaignTrackingResult campaignTrackingResult;
    @Override
    public boolean shouldShowToast()
    {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_notification_handler;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Applies the stored language before any strings are loaded, so the toast in goToChat uses
        // it.
        LocaleHelper.setLocale(this, NewPreferenceHelper.getLanguage(this));
        try
        {
            Utilities.chatLog(NotificationHandlerActivity.class.getSimpleName(), "start of onCreate method ");
            // Must run first because it assigns intent, which the checks below read.
            readIntentExtras();
            if(intent != null && intent.hasExtra("TYPE"))
            {
                actionType = intent.getIntExtra("TYPE",0);
                actionExist = intent.getBooleanExtra("ACTION_EXIST", false);
            }
            if(actionType == 1 || actionType == 2 || actionType ==3)
            {
                notificationId = intent.getIntExtra("ID", 0);
                // Logs with a default of -1, while the value actually used below defaults to 0.
                Utilities.e("onReceive - campaignId",String.valueOf(intent.getIntExtra("extra_campaign_track_id",-1)));
                if (actionType == 1) {
                    Utilities.chatLog("onReceive - User Action", "CONTINUE_USER_ACTION");
                } else if (actionType == 2) {
                    Utilities.chatLog("onReceive - User Action", "LATER_USER_ACTION");
                } else if (actionType == 3) {
                    Utilities.chatLog("onReceive - User Action", "SWIPE_USER_ACTION");
                }
                // A missing track id becomes 0 and is still sent in the tracking JSON.
                int campaignTrackid=intent.getIntExtra("extra_campaign_track_id", 0);
                groupId = intent.getIntExtra("GROUP_ID",-1);
                campaignTrackingResult = intent.getParcelableExtra("CAMPAIGN_TRACKING_RESULT");
                actionType = intent.getIntExtra("TYPE", 0);
                if (actionType == 1)
                {
                    // Type 1 cancels the notification and group, then either performs the campaign
                    // action (which finishes the activity itself) or records the notification as
                    // opened.
                    cancelNotificationForGroup(NotificationHandlerActivity.this);
                    if(actionExist)
                    {
                        handleCampaignAction(NotificationHandlerActivity.this,campaignTrackid);
                    }
                    else
                        {
                            sendTrackingRequest(true,campaignTrackid);
                        }
                } else if (actionType == 2) {
                    cancelNotificationForGroup(NotificationHandlerActivity.this);
                    sendTrackingRequest(true,campaignTrackid);
                } else if (actionType == 3) {
                    // A swipe goes through cancelNotificationsLegacy and records the notification
                    // with opened set to false.
                    cancelNotificationsLegacy(NotificationHandlerActivity.this);
                    sendTrackingRequest(false,campaignTrackid);
                }

            }else
                {
                    Utilities.chatLog(NotificationHandlerActivity.class.getSimpleName(), "inside  onCreate method chat notification creation block ");
                    // The chat path relies only on the fields from readIntentExtras; groupId stays
                    // at its default here, so the group is found from preferences instead.
                    cancelNotification();
                    goToChat();
                }
            Utilities.chatLog(NotificationHandlerActivity.class.getSimpleName(), "End of onCreate method ");

        } catch (Exception ex) {
            Utilities.chatLog(NotificationHandlerActivity.class.getSimpleName(), "inside  onCreate method exception");
            Utilities.Log(ex);
        }
        finally
        {
            // Collapses the notification shade on Android 9 and below
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
            {
                Utilities.chatLog(NotificationHandlerActivity.class.getSimpleName(), "inside  onCreate method finally block");
                // Sent from the finally block, so it goes out whichever branch ran and even after
                // an exception.
                Intent intent = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                sendBroadcast(intent);
            }
        }
    }

    private void readIntentExtras() {
        intent = getIntent();
        notificationId = intent.getIntExtra("extra_id", 0);
        // May be null when the launch carries no chat message; goToChat and cancelNotification
        // both depend on it.
        message = intent.getParcelableExtra("extra_para_message");
        openChatList = intent.getBooleanExtra("extra_open_chatlist", false);
    }

    /**
     * Notification Cancel procedure
     */
    public final void cancelNotification() {
        try {
            // Clears the cache before the cancel calls.
            LocaleHelper.notificationCache.clear();
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(notificationId);
            // The group id is looked up by the message's room, and -1.0 means no group is stored.
            // If message is null the call throws into the catch, so only notificationId is
            // cancelled.
            if (NewPreferenceHelper.getGroupIdForMessage(NotificationHandlerActivity.this, message.getRoomId()).doubleValue() != -1.0)
                manager.cancel(NewPreferenceHelper.getGroupIdForMessage(NotificationHandlerActivity.this, message.getRoomId()).intValue());

        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Cancels notificationId and, unless groupId is -1, the group summary; failures go to
     * logException.
     */
    public final void cancelNotificationForGroup(Context context)
    {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(notificationId);
            if(groupId != -1)
            {
                manager.cancel(groupId);
            }

        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * Queries the active notifications, then cancels this notification and its group.
     */
    public final void cancelNotificationsLegacy( Context context) {
        // Any exception from the active-notification or channel-group queries jumps to the catch
        // before either cancel call runs.
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarNotification[] allNotifications = mNotificationManager.getActiveNotifications();
                StatusBarNotification lastNotification = allNotifications[0];
                int notificationLastId = lastNotification.getId();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<NotificationChannelGroup> idList = mNotificationManager.getNotificationChannelGroups();
            }
            mNotificationManager.cancel(notificationId);
            if(groupId != -1)
            {
                mNotificationManager.cancel(groupId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Does nothing unless AppHelper.canShare allows it. With openChatList set it opens the chat
     * list and finishes. Otherwise the message must exist and allow sending; if not, a toast is
     * shown and the activity stays open.
     */
    public final void goToChat() throws Exception {
        Utilities.chatLog(NotificationHandlerActivity.class.getSimpleName(), "start  goToChat method ");
        if (AppHelper.canShare(this)) {
            if (openChatList)
            {
                Utilities.chatLog(NotificationHandlerActivity.class.getSimpleName(), "inside  goToChat method called AppContentActivity with chat list inside else");
                Bundle extras = new Bundle();
                AppContentActivity.launchWithFlags(this, Intent.FLAG_ACTIVITY_NEW_TASK, AppContentActivity.ScreenType.CHAT_LIST, extras);
                finish();
            } else {
                if (message != null && message.isCanSend()) {
                    try {
                        Utilities.chatLog(NotificationHandlerActivity.class.getSimpleName(), "inside  goToChat method start");
                        // When this activity is alone in its task, the dashboard is started first
                        // with a cleared task so the chat opens on top of it.
                        if (this.isTaskRoot()) {
                            Utilities.chatLog(NotificationHandlerActivity.class.getSimpleName(), "inside  goToChat method called Dashboard");
                            Intent intent = new Intent(this, DashboardActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ChatNewActivity.Companion.open(this, this.message, null);
                    Utilities.chatLog(NotificationHandlerActivity.class.getSimpleName(), "inside  goToChat method called ChatNewActivity and before finish");
                    finish();
                } else {
                    Toast.makeText(this, "" + getString(StringIds.you_are_not_a_participant), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void reconnectData() {

    }

    @Override
    public Class getViewModelClass() {
        return InteractionViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    // Action types starting with "m-" point to milestones
    public final void handleCampaignAction(Context context, int campaignTrack)
    {
        try
        {
            // A null anywhere in this chain throws into the catch, and the finally block still
            // finishes the activity.
            String actionType = campaignTrackingResult.getCampaignData().getAction().getActionType();
            if (TextUtils.isEmpty(actionType)) {
                openDashboardIfRoot();
                openCampaignDetail(context,campaignTrack);
                return;
            }
            // find() matches "m-" anywhere in the string. For "m-upcoming" the remainder is
            // "upcoming", which goes to the dashboard. "m-42" goes to milestone detail with id
            // "42". "m-abc" falls through to the campaign screen.
            if (Pattern.compile("(m)-").matcher(actionType).find()) {
                String milestoneGroupId = actionType.replace("m-", "");
                if (!TextUtils.isEmpty(milestoneGroupId) && milestoneGroupId.equalsIgnoreCase("upcoming")) {
                    try {
                        // Re-sends extras shaped like this activity's own launch extras (TYPE 1,
                        // ACTION_EXIST true, track id and group id taken from the action), so the
                        // dashboard gets the same action to handle.
                        Intent pushIntent = new Intent(context,DashboardActivity.class);
                        pushIntent.putExtra("CAMPAIGN_TRACKING_RESULT",campaignTrackingResult);
                        pushIntent.putExtra("TYPE",1);
                        pushIntent.putExtra("ACTION_EXIST", true);
                        pushIntent.putExtra("extra_campaign_track_id",campaignTrackingResult.getCampaignData().getAction().getId());
                        pushIntent.putExtra("GROUP_ID", campaignTrackingResult.getCampaignData().getAction().getGroupId());
                        pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(pushIntent);
                    }catch (Exception ex){
                        Utilities.e("Milestone error from Receiver", ex.getMessage());
                    }
                } else {
                    openDashboardIfRoot();
                    String milestoneId = "";
                    // Requires a digit right after "m-"; the whole remainder, not just the digits,
                    // becomes the milestone id.
                    if (Pattern.compile("(m)-\\d").matcher(actionType).find()) {
                        milestoneId = actionType.replace("m-", "");
                        Bundle extras = new Bundle();
                        extras.putString("extra_id", milestoneId);
                        AppContentActivity.launchWithFlags(context, Intent.FLAG_ACTIVITY_NEW_TASK,
                                AppContentActivity.ScreenType.MILESTONE_DETAIL, extras);
                    } else {
                        openCampaignDetail(context,campaignTrack);
                    }
                }
            } else {
                if (TextUtils.isEmpty(actionType)) {
                    openDashboardIfRoot();
                    openCampaignDetail(context,campaignTrack);
                } else {
                    // Submit-style actions are handed to AppHelper with the raw action string
                    // instead of opening the campaign screen.
                    if (AppHelper.isSubmitAction(actionType)){
                        openDashboardIfRoot();
                        AppHelper.handleSubmitActionFromContext(context, actionType);
                    }
                    else {
                        openDashboardIfRoot();
                        openCampaignDetail(context,campaignTrack);
                    }
                }
            }
        } catch (Exception ex) {
            logException(ex);
        }
        finally {
            // finish runs from the finally block whatever branch ran; no tracking request is sent
            // on this path.
            try
            {
                finish();

            }
            catch (Exception ex) {
                Utilities.Log(ex);
            }
        }
    }

    /**
     * Passes the campaign data, the track id and the int actionType field, not the action string
     * from handleCampaignAction.
     */
    public final void openCampaignDetail(Context context,int campaignTracking)
    {
        Bundle extras = new Bundle();
        extras.putParcelable("extra_campaign_data", campaignTrackingResult.getCampaignData());
        extras.putInt("extra_campaign_track_id", campaignTracking);
        extras.putInt("extra_user_ation", actionType);
        AppContentActivity.launchWithFlags(context, Intent.FLAG_ACTIVITY_NEW_TASK,
                AppContentActivity.ScreenType.CAMPAIGN, extras);
    }

    public final void openDashboardIfRoot() {
        try {
            // Only when nothing sits below this activity, so an existing back stack is not
            // cleared.
            if (isTaskRoot()) {
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    public final void sendTrackingRequest(boolean viewed, int campaignTrackId) throws Exception {
        // The JSON string is parsed into the request model and sent as a one-element list.
        NotificationTrackerRequest tracker = JsonConverter.getInstance().fromJson(buildTrackingJson(campaignTrackId, viewed), NotificationTrackerRequest.class);
        List<NotificationTrackerRequest> trackers = new ArrayList<>();
        trackers.add(tracker);
        // map turns a non-success response into an error, and onErrorReturn turns any upstream
        // error into an empty list, so the observer still completes and finishes the activity.
        // Because doOnComplete sits before onErrorReturn, onTrackingFinished does not run on the
        // error path.
        ApiService.getInstance()
                .sendNotificationTracker(trackers)
                .map(this::extractTrackers)
                .doOnSubscribe(this::onTrackingSubscribed)
                .doOnComplete(this::onTrackingFinished)
                .onErrorReturn((e) -> emptyListOnError(e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(trackerObserver);
    }

    /**
     * The viewed parameter drives "opened", while "viewed" is always true. Example: id 57 with
     * viewed false gives sessionId, id 57, viewed true, viewedOn and opened false. JSONObject.put
     * with a null value removes the key, so "openedDateTime" does not appear.
     */
    public final String buildTrackingJson(int campaignTrackingId, boolean viewed) throws Exception {
        JSONObject root = new JSONObject();
        root.put("sessionId", NewPreferenceHelper.getSessionId());
        root.put("id", campaignTrackingId);
        root.put("viewed", true);
        root.put("viewedOn", ContentDateKeys.now());

        if (viewed) {
            root.put("opened", viewed);
            root.put("openedOn", ContentDateKeys.now());
        } else {
            root.put("opened", viewed);
            root.put("openedDateTime", null);
        }
        return root.toString();
    }

    public final List<NotificationTracker> extractTrackers(BaseModel<List<NotificationTracker>> model) throws Exception {
        // Carries the server message in the exception, which onErrorReturn then logs and replaces
        // with an empty list.
        if (!model.isSuccess()) throw new Exception(model.getMessage());
        return model.getData();
    }
    public final void onTrackingSubscribed(Disposable disposable) throws Exception {
        // Runs when the request is subscribed; the matching hide happens only on successful
        // completion.
        setupLoaderHelper();
    }
    public final void onTrackingFinished() throws Exception {
        hideLoader();
    }
    /**
     * Returns a raw empty list so the stream can keep its element type after an error.
     */
    public static List emptyListOnError(Throwable e) throws Exception {
        Utilities.Log(e);
        return new ArrayList<>();
    }
    /**
     * Ignores the returned trackers; its only effect is closing the activity on completion and
     * logging errors that reach it.
     */
    public Observer<List<NotificationTracker>> trackerObserver = new Observer<List<NotificationTracker>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<NotificationTracker> notificationTrackers) {

        }

        @Override
        public void onError(Throwable e) {
            Utilities.Log(e);
        }

        @Override
        public void onComplete() {
            try
            {
                NotificationHandlerActivity.this.finish();
            } catch (Exception ex) {
                Utilities.Log(ex);
            }
        }
    };
}
