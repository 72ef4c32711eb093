/*
 * Turns incoming Firebase data messages into Android notifications and pushes refreshed device
 * tokens to registration. onMessageReceived parses the "message" JSON string. Chat payloads go to
 * createNotificationForChat, which stores or deletes the chat in both repositories and, unless the
 * chat is muted, calls showNotificationForChat. Every other type copies campaign fields into
 * instance fields, which sendCampaignNotification packs into a CampaignTrackingResult for
 * showCampaignNotification. appContext, notificationHelper, textFormatter and the campaign fields
 * are shared instance state, so appContext must be set first (onMessageReceived does this).
 * Optional keys that are absent leave the previous value of their field in place.
 */
package com.cybenex.pushnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.hechat.new_models.MessageHistory;
import com.cybenex.notifications.NotificationHandlerActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.pushnotification.jsonmodels.CampaignTrackingData;
import com.cybenex.pushnotification.jsonmodels.CampaignTrackingInfo;
import com.cybenex.pushnotification.jsonmodels.CampaignTrackingResult;
import com.cybenex.util.Utilities;

import app.account.ApiHolder;
import app.account.NotificationRegistrar;
import app.chat2.ChatRepository;
import app.chat2.ChatRepository2;
import app.helpers.AppHelper;
import app.helpers.StringIds;
import app.upload.JsonConverter;
import notifications.NotificationHelper;
import locale.LocaleHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import org.commonmark.node.Heading;
import org.commonmark.node.Link;
import org.commonmark.ext.gfm.strikethrough.Strikethrough;
import org.commonmark.node.Code;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.node.Emphasis;

import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonSpansFactory;

/**
 * The public fields below carry one campaign message from the parsing in onMessageReceived to
 * sendCampaignNotification, or hold helpers that the show methods read.
 */
public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    /**
     * Campaign text taken from campaign.message. It becomes the body of the campaign notification.
     */
    public String message;
    /**
     * Taken from campaign "thread-id" and passed as the thread id to each campaign notification
     * builder.
     */
    public String threadId;
    /**
     * Taken from campaign "collapse-id". When it is non-empty, showCampaignNotification parses it
     * as the integer notification id, so later campaigns with the same collapse id replace the
     * earlier notification.
     */
    public String collapseId;
    /**
     * Stays 0 until a payload sets it. Any value other than -1, 0 included, makes
     * showCampaignNotification build and post a group notification under this number.
     */
    public int collapseGroupId;
    /**
     * Selects between the action branch and the simple branch in showCampaignNotification.
     */
    public boolean actionExists;
    /** The campaign's "action" (e.g. "m-upcoming", "k-submit"); null when it carries none. */
    public CampaignTrackingData.Action action;
    /**
     * Only a true value leads to a campaign notification. It is set from each campaign payload and
     * cleared after posting.
     */
    public boolean campaignTriggered = false;
    /**
     * Created again just before each show path runs. Both show methods read it without checking
     * for null.
     */
    public NotificationHelper notificationHelper;
    /**
     * Set to the service itself at the start of onMessageReceived. Every builder and PendingIntent
     * uses it as its context.
     */
    public Context appContext;
    /**
     * Null until the first showNotificationForChat call builds it. buildInboxStyle dereferences
     * it.
     */
    public Markwon textFormatter;

    /**
     * Entry point for each data message. It reads the message, type, alert and title keys from the
     * data map, parses "message" as JSON, fills the campaign fields for non-chat types, and then
     * dispatches.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            // This must be done before any notification method runs, because they all build
            // intents and helpers from appContext.
            appContext = this;
            String msg = "";
            Map<String, String> data = message.getData();
            // A missing "message" key yields "", and new JSONObject("") throws below. A payload
            // without "message" is therefore dropped in the catch block, chat payloads included.
            msg = data.containsKey("message") ? data.get("message") : "";
            String type = data.containsKey("type") ? data.get("type") : "";
            String alert = data.containsKey("alert") ? data.get("alert") : "";
            String title = data.containsKey("title") ? data.get("title") : "";

            // Parsing happens before the type check, so even a chat payload must be a valid JSON
            // object or nothing is shown.
            JSONObject jsonObject = new JSONObject(msg);
            Utilities.e("GCMM MEESSAGE", jsonObject.toString());
            // Stays 0 for chat. For campaigns it becomes campaignTrackID, which is stored as the
            // tracking id and is not used as the notification id.
            int id = 0;
            // The chat branch reads nothing from the JSON. The raw string is handed on whole to
            // createNotificationForChat.
            if (type != null && type.equalsIgnoreCase("chat")){
                // chat payloads carry no campaign data
            }else if (type != null && type.equalsIgnoreCase("socialChannel")){
                // Only the socialChannel branch initialises ApiHolder. Apart from that, its
                // parsing matches the branch below.
                ApiHolder.initialize(getApplicationContext());
                // campaignTriggered, campaign, campaignTrackID, message and actionExists are
                // required, and their getters throw if they are absent. collapseGroupId, thread-id,
                // collapse-id and action are optional.
                campaignTriggered = jsonObject.getBoolean("campaignTriggered");
                JSONObject campaignJSONObject = jsonObject.getJSONObject("campaign");
                // A non-integer value throws JSONException, which is caught at the end of the
                // method.
                id = campaignJSONObject.getInt("campaignTrackID");
                // Checked with has() so that a payload without the key keeps whatever value the
                // field already held.
                if(campaignJSONObject.has("collapseGroupId"))
                    collapseGroupId = campaignJSONObject.getInt("collapseGroupId");
                this.message = campaignJSONObject.getString("message");
                if (campaignJSONObject.has("thread-id")) {
                    threadId = campaignJSONObject.getString("thread-id");
                }
                if (campaignJSONObject.has("collapse-id")) {
                    collapseId = campaignJSONObject.getString("collapse-id");
                }
                actionExists = campaignJSONObject.getBoolean("actionExists");
                // optString with a null default passes null to the converter when the campaign has
                // no "action" key.
                action = JsonConverter.getInstance().fromJson(campaignJSONObject.optString("action", null), CampaignTrackingData.Action.class);
                Utilities.i("GCM_ID", jsonObject.toString());
            }else {
                // Handles every type other than chat and socialChannel, including an empty or
                // missing type.
                campaignTriggered = jsonObject.getBoolean("campaignTriggered");
                JSONObject campaignJSONObject = jsonObject.getJSONObject("campaign");
                id = campaignJSONObject.getInt("campaignTrackID");
                if(campaignJSONObject.has("collapseGroupId"))
                    collapseGroupId = campaignJSONObject.getInt("collapseGroupId");
                this.message = campaignJSONObject.getString("message");
                if (campaignJSONObject.has("thread-id")) {
                    threadId = campaignJSONObject.getString("thread-id");
                }
                if (campaignJSONObject.has("collapse-id")) {
                    collapseId = campaignJSONObject.getString("collapse-id");
                }
                actionExists = campaignJSONObject.getBoolean("actionExists");
                action = JsonConverter.getInstance().fromJson(campaignJSONObject.optString("action", null), CampaignTrackingData.Action.class);
                Utilities.i("GCM_ID", jsonObject.toString());
            }
            // Dispatch happens after parsing. Chat receives the raw JSON string and the "title"
            // value, which createNotificationForChat uses as the notification title.
            if (type != null && type.equalsIgnoreCase("chat")) {
                Utilities.chatLog(MyFirebaseInstanceIDService.class.getSimpleName() + " campaignTriggered flag ", "Before createNotificationForChat(msg, title) call");
                createNotificationForChat(msg, title);
                Utilities.chatLog(MyFirebaseInstanceIDService.class.getSimpleName() + " campaignTriggered flag ", "After createNotificationForChat(msg, title) call");
            }else {
                // A campaign payload with campaignTriggered false is parsed but shows nothing.
                if (campaignTriggered) {
                    Utilities.chatLog(MyFirebaseInstanceIDService.class.getSimpleName() + " campaignTriggered flag ", "Before sendNotification(id) call");
                    // The id passed here is campaignTrackID. The notification id is chosen later
                    // from collapse-id or the clock.
                    sendCampaignNotification(id);
                    Utilities.chatLog(MyFirebaseInstanceIDService.class.getSimpleName() + " campaignTriggered flag ", "After sendNotification(id) call");
                    // Cleared after posting so the flag does not stay true on this instance.
                    campaignTriggered = false;
                }

            }
        } catch (Exception e) {
            // Parse errors, missing required keys and converter failures end here, and the message
            // is dropped with no notification.
            e.printStackTrace();
            Utilities.Log(e);
        }

    }

    /**
     * Called with a new FCM registration token.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Utilities.e("onTokenRefresh", token);
        // The token is kept in the static preference field and then persisted, so it is saved even
        // when it is not sent.
        NewPreferenceHelper.deviceToken = token;
        NewPreferenceHelper.saveSettings(this);
        // The token is sent to the server only when the device is already registered. Otherwise it
        // is just stored locally.
        if (NewPreferenceHelper.isRegistered)
            NotificationRegistrar.sendRegistration(this.getApplicationContext(), NotificationRegistrar.buildRegisterModel(token));
    }

    /**
     * message is the raw chat JSON and alert is the payload title. Any failure is logged and
     * swallowed, so onMessageReceived continues normally.
     */
    public final void createNotificationForChat(String message, String alert) {
        try {
            Utilities.chatLog(MyFirebaseInstanceIDService.class.getSimpleName(), "start of createNotificationForChat() method ");
            // When canShare is false the chat message is neither stored nor shown.
            if (AppHelper.canShare(this.getApplicationContext())) {
                // Parses the chat JSON into a MessageHistory. Its canSend and muted flags drive
                // the rest of the method.
                MessageHistory messageHistory = JsonConverter.getInstance().fromJson(message, MessageHistory.class);
                // canSend true saves the message in both repositories. false removes the whole
                // room, by room id, from both.
                if (messageHistory.isCanSend()) {
                    ChatRepository.getInstance().saveMessage(this.getApplicationContext(), messageHistory);
                    ChatRepository2.getInstance().addChatMessage(this.getApplicationContext(), messageHistory);
                } else {
                    ChatRepository.getInstance().deleteMessage(this.getApplicationContext(), messageHistory.getRoomId());
                    ChatRepository2.getInstance().deleteChatRoom(this.getApplicationContext(), messageHistory.getRoomId());
                }
                Utilities.e("onNewMessage_From_Notification", message);
                // Storage above happens even for muted chats. Only the notification is suppressed.
                if (!messageHistory.isMuted()) {
                    // A fresh helper is created here because showNotificationForChat uses
                    // notificationHelper without creating one.
                    notificationHelper = new NotificationHelper(appContext.getApplicationContext());
                    showNotificationForChat(messageHistory, alert);
                }



            }
            Utilities.chatLog(MyFirebaseInstanceIDService.class.getSimpleName(), "End of createNotificationForChat() method ");
        }catch (Exception ex){
            Utilities.Log(ex);
        }
    }





    /**
     * Source of the per-room summary ids picked in showNotificationForChat, in the range 0 to 999.
     */
    public Random random = new Random();
    /**
     * Snapshots the campaign instance fields into a new CampaignTrackingResult, with id stored as
     * the campaign track id, and passes it to showCampaignNotification. It must run after
     * onMessageReceived has filled those fields.
     */
    public final void sendCampaignNotification(int id) {
        notificationHelper = new NotificationHelper(appContext.getApplicationContext());

        CampaignTrackingResult campaignTrackingResult = new CampaignTrackingResult();
        CampaignTrackingData data = new CampaignTrackingData();
        CampaignTrackingInfo campaignTrackUserInput = new CampaignTrackingInfo();

        campaignTrackUserInput.setMessage(message);
        campaignTrackUserInput.setThreadId(threadId);
        campaignTrackUserInput.setCollapseId(collapseId);
        campaignTrackUserInput.setCollapseGroupId(collapseGroupId);
        campaignTrackUserInput.setCampaignTrackId(id);
        campaignTrackUserInput.setActionExists(actionExists);
        // Success is always true because the result is built locally rather than returned by a
        // server.
        campaignTrackingResult.setSuccess(true);
        data.setInfo(campaignTrackUserInput);
        data.setAction(action);
        campaignTrackingResult.setData(data);

        showCampaignNotification(campaignTrackingResult);
    }

    /**
     * Builds a campaign notification in one of four ways, depending on whether an action exists
     * and whether the app is in the foreground. It then posts the notification and, when
     * collapseGroupId is not -1, a group notification. Tap, swipe and cancel intents carry TYPE 1,
     * 2 and 3 together with ID, GROUP_ID and the campaign track id. Any exception is logged and
     * nothing is posted.
     */
    public final void showCampaignNotification(CampaignTrackingResult campaignTrackingResult) {

        try {
            int id = 0;
            Notification notification = null, notificationGroup = null;
            int notificationIcon = Utilities.getNotificationIcon(appContext);
            String appName = Utilities.getAppName(appContext);
            // Despite the variable name, this reads the collapse id, not the campaign track id.
            String campaignTrackId = campaignTrackingResult.getData().getInfo().getCollapseId();
            if (!TextUtils.isEmpty(campaignTrackId)) {
                // A collapse id of "42" gives notification id 42. A non-numeric value throws
                // NumberFormatException, which the catch below swallows, so nothing is posted.
                id = Integer.valueOf(campaignTrackId);
            } else {
                // The millisecond clock is cast to int, keeping its low 32 bits, so the result may
                // be negative. Each campaign without a collapse id gets its own id and does not
                // replace earlier ones.
                id = (int) System.currentTimeMillis();
            }
            if (campaignTrackingResult.getData().getInfo().isActionExists()) {
                // In the foreground, tap, swipe and cancel all open NotificationHandlerActivity.
                // Only the tap intent carries the full tracking result and ACTION_EXIST.
                if (Utilities.isAppInForeground(appContext)) {
                    Intent bodyTapIntent = new Intent(appContext, NotificationHandlerActivity.class);
                    bodyTapIntent.putExtra("TYPE", 1);
                    bodyTapIntent.putExtra("ID", id);
                    bodyTapIntent.putExtra("extra_campaign_track_id", campaignTrackingResult.getData().getInfo().getCampaignTrackId());
                    bodyTapIntent.putExtra("GROUP_ID", campaignTrackingResult.getData().getInfo().getCollapseGroupId());
                    bodyTapIntent.putExtra("CAMPAIGN_TRACKING_RESULT", campaignTrackingResult);
                    bodyTapIntent.putExtra("ACTION_EXIST", true);

                    // Request codes of t, t+1 and t+2 keep the three PendingIntents distinct.
                    // Intents that differ only in extras would otherwise match the same
                    // PendingIntent.
                    PendingIntent pendingIntentTap = PendingIntent.getActivity(appContext, (int) System.currentTimeMillis(), bodyTapIntent, PendingIntent.FLAG_IMMUTABLE);
                    Intent bodySwipeIntent = new Intent(appContext, NotificationHandlerActivity.class);
                    bodySwipeIntent.putExtra("TYPE", 2);
                    bodySwipeIntent.putExtra("ID", id);
                    bodySwipeIntent.putExtra("extra_campaign_track_id", campaignTrackingResult.getData().getInfo().getCampaignTrackId());
                    bodySwipeIntent.putExtra("GROUP_ID", campaignTrackingResult.getData().getInfo().getCollapseGroupId());


                    PendingIntent intentSwipe = PendingIntent.getActivity(appContext, (int) System.currentTimeMillis() + 1, bodySwipeIntent, PendingIntent.FLAG_IMMUTABLE);

                    Intent cancelIntent = new Intent(appContext, NotificationHandlerActivity.class);
                    cancelIntent.putExtra("TYPE", 3);
                    cancelIntent.putExtra("ID", id);
                    cancelIntent.putExtra("GROUP_ID", campaignTrackingResult.getData().getInfo().getCollapseGroupId());
                    cancelIntent.putExtra("extra_campaign_track_id", campaignTrackingResult.getData().getInfo().getCampaignTrackId());

                    PendingIntent intentCancel = PendingIntent.getActivity(appContext, (int) System.currentTimeMillis() + 2, cancelIntent, PendingIntent.FLAG_IMMUTABLE);


                    // Below Android N no group is built, and the notification is marked as
                    // ungrouped with false.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        notification = notificationHelper.buildCampaignNotification(appContext, appName, campaignTrackingResult.getData().getInfo().getMessage(), campaignTrackingResult.getData().getInfo().getThreadId(), notificationIcon, false, intentSwipe, pendingIntentTap, intentCancel);
                    } else {
                        boolean isGroupNotificationRequired = false;
                        // Any group id other than -1 adds a group notification whose tap intent is
                        // the same as the body tap.
                        if (campaignTrackingResult.getData().getInfo().getCollapseGroupId() != -1) {
                            isGroupNotificationRequired = true;
                            notificationGroup = notificationHelper.buildCampaignGroupNotification(appContext, campaignTrackingResult.getData().getInfo().getThreadId(), campaignTrackingResult.getData().getInfo().getMessage(), notificationIcon, pendingIntentTap);
                        }

                        notification = notificationHelper.buildCampaignNotification(appContext, appName, campaignTrackingResult.getData().getInfo().getMessage(), campaignTrackingResult.getData().getInfo().getThreadId(), notificationIcon, isGroupNotificationRequired, intentSwipe, pendingIntentTap, intentCancel);

                    }
                } else {
                        /*
                        Open app
                         */

                    Class mainActivity = Class.forName(LocaleHelper.getMainActivityName(appContext));
                    // In the background, the tap opens the main activity named by LocaleHelper
                    // rather than the handler activity. A failed class lookup above throws
                    // straight to the outer catch.
                    Intent bodyTapIntent1 = new Intent(appContext, mainActivity);
                    bodyTapIntent1.putExtra("CAMPAIGN_TRACKING_RESULT", campaignTrackingResult);
                    bodyTapIntent1.putExtra("TYPE", 1);
                    bodyTapIntent1.putExtra("ACTION_EXIST", true);
                    bodyTapIntent1.putExtra("ID", id);
                    bodyTapIntent1.putExtra("extra_campaign_track_id", campaignTrackingResult.getData().getInfo().getCampaignTrackId());
                    bodyTapIntent1.putExtra("GROUP_ID", campaignTrackingResult.getData().getInfo().getCollapseGroupId());
                    // SINGLE_TOP reuses the main activity when it is already on top instead of
                    // stacking a new copy.
                    bodyTapIntent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(appContext);
                    // The parent stack declared for the activity is placed under it, so Back from
                    // the opened screen follows that chain.
                    stackBuilder.addNextIntentWithParentStack(bodyTapIntent1);
                    PendingIntent pendingIntentTap = stackBuilder.getPendingIntent((int) System.currentTimeMillis(), PendingIntent.FLAG_IMMUTABLE);
                    // The variable is reused. The tap PendingIntent above has already been built
                    // from the previous intent.
                    bodyTapIntent1 = new Intent(appContext, NotificationHandlerActivity.class);
                    bodyTapIntent1.putExtra("CAMPAIGN_TRACKING_RESULT", campaignTrackingResult);
                    bodyTapIntent1.putExtra("TYPE", 2);
                    bodyTapIntent1.putExtra("ID", id);
                    bodyTapIntent1.putExtra("extra_campaign_track_id", campaignTrackingResult.getData().getInfo().getCampaignTrackId());
                    bodyTapIntent1.putExtra("GROUP_ID", campaignTrackingResult.getData().getInfo().getCollapseGroupId());

                    // This carries TYPE 2 and pendingIntentCancel below carries TYPE 3, so both
                    // land in the same argument slots as in the foreground branch.
                    PendingIntent pendingIntentSwipe = PendingIntent.getActivity(appContext, (int) System.currentTimeMillis(), bodyTapIntent1, PendingIntent.FLAG_IMMUTABLE);
                    bodyTapIntent1 = new Intent(appContext, NotificationHandlerActivity.class);
                    bodyTapIntent1.putExtra("TYPE", 3);
                    bodyTapIntent1.putExtra("extra_campaign_track_id", campaignTrackingResult.getData().getInfo().getCampaignTrackId());
                    bodyTapIntent1.putExtra("ID", id);
                    bodyTapIntent1.putExtra("GROUP_ID", campaignTrackingResult.getData().getInfo().getCollapseGroupId());

                    // The cancel request code is the clock plus one, which keeps it apart from the
                    // swipe intent built just before.
                    PendingIntent pendingIntentCancel = PendingIntent.getActivity(appContext, (int) System.currentTimeMillis() + 1, bodyTapIntent1, PendingIntent.FLAG_IMMUTABLE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        // Argument order is swipe, tap, cancel, which is the same slot order as in
                        // the foreground branch.
                        notification = notificationHelper.buildCampaignNotification(appContext, appName, campaignTrackingResult.getData().getInfo().getMessage(), campaignTrackingResult.getData().getInfo().getThreadId(), notificationIcon, false, pendingIntentSwipe, pendingIntentTap, pendingIntentCancel);
                    } else {
                        boolean isGroupNotificationRequired = false;
                        if (campaignTrackingResult.getData().getInfo().getCollapseGroupId() != -1) {
                            isGroupNotificationRequired = true;
                            notificationGroup = notificationHelper.buildCampaignGroupNotification(appContext, campaignTrackingResult.getData().getInfo().getThreadId(), campaignTrackingResult.getData().getInfo().getMessage(), notificationIcon, pendingIntentTap);
                        }
                        notification = notificationHelper.buildCampaignNotification(appContext, appName, campaignTrackingResult.getData().getInfo().getMessage(), campaignTrackingResult.getData().getInfo().getThreadId(), notificationIcon, isGroupNotificationRequired, pendingIntentSwipe, pendingIntentTap, pendingIntentCancel);

                    }
                }
            } else {
                // Without an action only two intents are built: the body tap (TYPE 1, ACTION_EXIST
                // false) and a TYPE 3 cancel.
                if (Utilities.isAppInForeground(appContext)) {
                        /*
                        Action Buttons should not be visible
                         */
                    Intent bodyTapIntent = new Intent(appContext, NotificationHandlerActivity.class);
                    bodyTapIntent.putExtra("TYPE", 1);
                    bodyTapIntent.putExtra("CAMPAIGN_TRACKING_RESULT", campaignTrackingResult);
                    bodyTapIntent.putExtra("ACTION_EXIST", false);
                    bodyTapIntent.putExtra("ID", id);
                    bodyTapIntent.putExtra("extra_campaign_track_id", campaignTrackingResult.getData().getInfo().getCampaignTrackId());
                    bodyTapIntent.putExtra("GROUP_ID", campaignTrackingResult.getData().getInfo().getCollapseGroupId());
                    PendingIntent pendingIntentTap = PendingIntent.getActivity(appContext, (int) System.currentTimeMillis(), bodyTapIntent, PendingIntent.FLAG_IMMUTABLE);

                    /*
                        Set up pending intent of cancel button
                     */
                    Intent cancelIntent = new Intent(appContext, NotificationHandlerActivity.class);
                    cancelIntent.putExtra("TYPE", 3);
                    cancelIntent.putExtra("extra_campaign_track_id", campaignTrackingResult.getData().getInfo().getCampaignTrackId());
                    cancelIntent.putExtra("ID", id);
                    cancelIntent.putExtra("GROUP_ID", campaignTrackingResult.getData().getInfo().getCollapseGroupId());

                    // Despite its name, pendingIntentSwipe holds the TYPE 3 cancel intent, and it
                    // fills the slot after the tap in buildSimpleCampaignNotification.
                    PendingIntent pendingIntentSwipe = PendingIntent.getActivity(appContext, (int) System.currentTimeMillis() + 1, cancelIntent, PendingIntent.FLAG_IMMUTABLE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        notification = notificationHelper.buildSimpleCampaignNotification(appContext, appName, campaignTrackingResult.getData().getInfo().getMessage(), campaignTrackingResult.getData().getInfo().getThreadId(), false, notificationIcon, pendingIntentTap, pendingIntentSwipe);
                    } else {
                        boolean isGroupNotificationRequired = false;
                        if (campaignTrackingResult.getData().getInfo().getCollapseGroupId() != -1) {
                            isGroupNotificationRequired = true;
                            // The simple group notification takes the thread id and tap intent but
                            // not the message text.
                            notificationGroup = notificationHelper.buildSimpleCampaignGroup(appContext, campaignTrackingResult.getData().getInfo().getThreadId(), notificationIcon, pendingIntentTap);
                        }
                        notification = notificationHelper.buildSimpleCampaignNotification(appContext, appName, campaignTrackingResult.getData().getInfo().getMessage(), campaignTrackingResult.getData().getInfo().getThreadId(), isGroupNotificationRequired, notificationIcon, pendingIntentTap, pendingIntentSwipe);
                    }
                } else {
                        /*
                        Open app
                         */
                    Class<?> mainClass = null;
                    try {
                        // On ClassNotFoundException the trace is printed and mainClass stays null.
                        mainClass = Class.forName(LocaleHelper.getMainActivityName(appContext));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    Intent bodyTapIntent1 = new Intent(appContext, mainClass);
                    bodyTapIntent1.putExtra("TYPE", 1);
                    bodyTapIntent1.putExtra("CAMPAIGN_TRACKING_RESULT", campaignTrackingResult);
                    bodyTapIntent1.putExtra("ACTION_EXIST", false);
                    bodyTapIntent1.putExtra("ID", id);
                    bodyTapIntent1.putExtra("extra_campaign_track_id", campaignTrackingResult.getData().getInfo().getCampaignTrackId());
                    bodyTapIntent1.putExtra("GROUP_ID", campaignTrackingResult.getData().getInfo().getCollapseGroupId());
                    bodyTapIntent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(appContext);
                    // addParentStack followed by addNextIntent places the declared parent chain
                    // below the main-activity intent, giving the same stack as
                    // addNextIntentWithParentStack.
                    stackBuilder.addParentStack(mainClass);
                    stackBuilder.addNextIntent(bodyTapIntent1);
                    PendingIntent pendingIntentTap = stackBuilder.getPendingIntent((int) System.currentTimeMillis(), PendingIntent.FLAG_IMMUTABLE);



                        /*
                        Set up pending intent of cancel button
                     */
                    bodyTapIntent1 = new Intent(appContext, NotificationHandlerActivity.class);
                    bodyTapIntent1.putExtra("TYPE", 3);
                    bodyTapIntent1.putExtra("extra_campaign_track_id", campaignTrackingResult.getData().getInfo().getCampaignTrackId());
                    bodyTapIntent1.putExtra("ID", id);
                    bodyTapIntent1.putExtra("GROUP_ID", campaignTrackingResult.getData().getInfo().getCollapseGroupId());
                    // The cancel intent reuses the variable. It carries TYPE 3 and is passed where
                    // the other branches pass their cancel or swipe intent.
                    PendingIntent pendingIntentSwipe1 = PendingIntent.getActivity(appContext, (int) System.currentTimeMillis(), bodyTapIntent1, PendingIntent.FLAG_IMMUTABLE);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        notification = notificationHelper.buildSimpleCampaignNotification(appContext, appName, campaignTrackingResult.getData().getInfo().getMessage(), campaignTrackingResult.getData().getInfo().getThreadId(), false, notificationIcon, pendingIntentTap, pendingIntentSwipe1);
                    } else {
                        boolean isGroupNotificationRequired = false;
                        if (campaignTrackingResult.getData().getInfo().getCollapseGroupId() != -1) {
                            isGroupNotificationRequired = true;
                            notificationGroup = notificationHelper.buildSimpleCampaignGroup(appContext, campaignTrackingResult.getData().getInfo().getThreadId(), notificationIcon, pendingIntentTap);
                        }
                        notification = notificationHelper.buildSimpleCampaignNotification(appContext, appName, campaignTrackingResult.getData().getInfo().getMessage(), campaignTrackingResult.getData().getInfo().getThreadId(), isGroupNotificationRequired, notificationIcon, pendingIntentTap, pendingIntentSwipe1);

                    }
                }
            }

            // Posting under the same id replaces any existing notification with that id. This is
            // how a repeated collapse id updates one entry.
            notificationHelper.getNotificationManager().notify(id, notification);
            // The group notification goes out under collapseGroupId itself, so campaigns that
            // share a group id update one group entry.
            if (campaignTrackingResult.getData().getInfo().getCollapseGroupId() != -1)
                notificationHelper.getNotificationManager().notify(campaignTrackingResult.getData().getInfo().getCollapseGroupId(), notificationGroup);


        }catch (Exception e){
            Utilities.Log(e);

        }

    }

    /**
     * Flattens every room's cached history from LocaleHelper.historyByRoom into one list in the
     * map's iteration order, skipping null and empty lists. A new list is returned on each call.
     */
    public ArrayList<MessageHistory> getAllMessages() {
        ArrayList<MessageHistory> messages = new ArrayList<>();
        for (Map.Entry<Object, ArrayList<MessageHistory>> entry : LocaleHelper.historyByRoom.entrySet()) {
            ArrayList<MessageHistory> roomMessages = entry.getValue();
                if(roomMessages != null && roomMessages.size() > 0)
                    messages.addAll(roomMessages);
        }
        return messages;
    }

    /**
     * Shows at most the last 7 messages, while the summary counts all of them. With 10 messages,
     * startIndex is 3 and lines come from indices 3 to 9, under a summary starting with "10".
     * Entries with no sender or sender id, and those whose sender id equals currentUserId, still
     * use up a slot but add no line.
     */
    public NotificationCompat.Style buildInboxStyle(Context context, ArrayList<MessageHistory> allMessages, String messageTitle, int currentUserId) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // The title line is the app name when called from showNotificationForChat.
        inboxStyle.setBigContentTitle(messageTitle);
        inboxStyle.setSummaryText(allMessages.size() + " " + context.getString(StringIds.new_message));
        int startIndex = 0;
        if (allMessages.size() > 7) {
            startIndex = allMessages.size() - 7;
        }
        for (int i = startIndex; i < allMessages.size(); i++) {
            MessageHistory msgToDisplay = allMessages.get(i);
            // The check skips a null sender before reading its id, so the id lookup cannot hit a
            // null sender.
            if (msgToDisplay.getSender() == null || currentUserId == msgToDisplay.getSender().getId())
                continue;

            // Renders the message through textFormatter, with the emphasis, code, link,
            // strikethrough, strong-emphasis and heading visitors removed, and keeps the plain
            // string.
            String msg = textFormatter.toMarkdown(msgToDisplay.getMessage()).toString();
            // Removes any literal double tildes left in the rendered line.
            inboxStyle.addLine(msg.replace("~~",""));
        }

        return inboxStyle;
    }



    /**
     * messageHistory is the parsed chat and message is the payload title. Below Android N, every
     * cached chat message is shown in one inbox notification under a fixed id. From N on, each
     * message gets its own notification plus a summary for its room. Failures are logged and
     * nothing further is posted.
     */
    public final void showNotificationForChat(MessageHistory messageHistory, String message) {
        try {
            Utilities.chatLog(MyFirebaseInstanceIDService.class.getSimpleName(), "start of showNotificationForChat method ");
            // The in-app broadcast goes out before anything is built, so it is sent even if
            // building fails later.
            broadcastNotificationTriggered();
            // Milliseconds, despite the name. intValue keeps the low 32 bits, and the result
            // serves as both notification id and extra_id from Android N on.
            Long inSecond = System.currentTimeMillis();
            NotificationCompat.Builder builder = null;
            NotificationCompat.Builder summaryBuilder = null;
            int notificationIcon = Utilities.getNotificationIcon(appContext);
            int notificationLargeIcon = Utilities.getAppIcon(appContext);
            String appName = Utilities.getAppName(appContext);
            // The app icon is decoded into a Bitmap for the large icon, which is used only by the
            // pre-N inbox notification.
            Bitmap bm = BitmapFactory.decodeResource(appContext.getResources(), notificationLargeIcon);
            // The chat is copied into a Message that travels to NotificationHandlerActivity as
            // extra_para_message. A chat with no sender throws here and ends in the catch.
            Message coreMessage = new Message();
            coreMessage.setRoomId(messageHistory.getRoomId());
            coreMessage.setRoomName(messageHistory.getRoomName());
            coreMessage.setSenderId(messageHistory.getSender().getId());
            coreMessage.setSenderName(messageHistory.getSender().getName());
            coreMessage.setRoomImage(messageHistory.getSender().getProfileImage());
            coreMessage.setRoomType(messageHistory.getRoomType());
            coreMessage.setMessage(messageHistory.getMessage());
            coreMessage.setType(messageHistory.getType());
            coreMessage.setCanSend(messageHistory.isCanSend());
            coreMessage.setSentDate(messageHistory.getSentDate());

            // Rebuilt for every chat notification. The configureSpansFactory hook maps Strikethrough
            // to a StrikethroughSpan, and it must be ready before buildInboxStyle or
            // buildMessageNotification runs.
            textFormatter = Markwon.builder(appContext)
                    .usePlugin(new AbstractMarkwonPlugin() {
                        @Override
                        public void configureVisitor(MarkwonVisitor.Builder builder) {
                            // Removing the visitors for these node types means formatting in chat
                            // text does not produce the styling those visitors would add.
                            builder.on(Emphasis.class, null)
                                    .on(Code.class, null)
                                    .on(Link.class, null)
                                    .on(Strikethrough.class, null)
                                    .on(StrongEmphasis.class,null)
                                    .on(Heading.class, null);
                        }

                        @Override
                        public void configureSpansFactory(MarkwonSpansFactory.Builder builder) {
                            // Strikethrough nodes map to the platform StrikethroughSpan.
                            builder.setFactory(Strikethrough.class, (configuration, props) -> new StrikethroughSpan());
                        }
                    })
                    .build();
            Intent intentContinue;
            Utilities.chatLog(MyFirebaseInstanceIDService.class.getSimpleName(), "inside of showNotificationForChat method before intentContinue");
            intentContinue = new Intent(appContext, NotificationHandlerActivity.class);
            intentContinue.putExtra("extra_para_message", coreMessage);
            intentContinue.putExtra("LAST_SEEN_DATE", messageHistory.getSentDate());
            // CLEAR_TOP removes activities above an existing NotificationHandlerActivity instead
            // of adding another copy.
            intentContinue.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // The message is cached before getAllMessages is consulted. extra_open_chatlist is
                // false when exactly one message is held and true when there are more.
                LocaleHelper.cacheHistory(messageHistory);
                // Pre-N chats share chatNotificationId, so each new message replaces the single
                // inbox notification and the intent points at that id.
                intentContinue.putExtra("extra_id", NewPreferenceHelper.chatNotificationId);
                if (getAllMessages().size() == 1)
                    intentContinue.putExtra("extra_open_chatlist", false);
                else
                    intentContinue.putExtra("extra_open_chatlist", true);
            } else {
                // From N on, extra_id equals the per-message notification id posted below.
                intentContinue.putExtra("extra_open_chatlist", false);
                intentContinue.putExtra("extra_id", inSecond.intValue());
            }
            Utilities.chatLog(MyFirebaseInstanceIDService.class.getSimpleName(), "inside of showNotificationForChat method after intentContinue");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // A fixed request code of 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                // replaces its extras with the latest message.
                pendingIntent = PendingIntent.getActivity(appContext, 1, intentContinue, PendingIntent.FLAG_UPDATE_CURRENT);
                // With three cached messages the content text is "3 " followed by the new_message
                // string, and the inbox lines come from buildInboxStyle.
                builder = notificationHelper.buildInboxNotification(appContext, appName, getAllMessages().size() + " " + appContext.getString(StringIds.new_message), notificationIcon, bm, buildInboxStyle(appContext, getAllMessages(), appName, NewPreferenceHelper.getUserId()), pendingIntent);
                Utilities.chatLog(MyFirebaseInstanceIDService.class.getSimpleName(), "inside of showNotificationForChat method only builder created");
            } else {
                // A random request code gives each message its own PendingIntent, so earlier
                // notifications keep their own extras.
                pendingIntent = PendingIntent.getActivity(appContext, new Random().nextInt(), intentContinue, PendingIntent.FLAG_IMMUTABLE);
                builder = notificationHelper.buildMessageNotification(appContext, message, textFormatter.toMarkdown(messageHistory.getMessage()), notificationIcon, messageHistory.getThreadId(), pendingIntent);
                // The summary shares the message's thread id and tap intent. summaryBuilder is
                // built only on this path.
                summaryBuilder = notificationHelper.buildGroupSummaryNotification(appContext, notificationIcon, textFormatter.toMarkdown(messageHistory.getMessage()), messageHistory.getThreadId(), pendingIntent);
                Utilities.chatLog(MyFirebaseInstanceIDService.class.getSimpleName(), "inside of showNotificationForChat method builder & Summary builder created");
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Pre-N posting always uses the same id, so only one chat notification is visible.
                notificationHelper.getNotificationManager().notify(NewPreferenceHelper.chatNotificationId, builder.build());
            } else {
                notificationHelper.getNotificationManager().notify(inSecond.intValue(), builder.build());
            }
            // summaryBuilder is non-null only on Android N and later, which is why the summary is
            // posted only here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // A random id from 0 to 999 is stored for the room when it has none yet, and the
                // summary is posted under that stored id.
                if (NewPreferenceHelper.getRoomNotificationId(appContext, messageHistory.getRoomId()).doubleValue() == -1.0)
                    NewPreferenceHelper.setRoomNotificationId(appContext, messageHistory.getRoomId(), random.nextInt(1000));
                if (NewPreferenceHelper.getRoomNotificationId(appContext, messageHistory.getRoomId()).doubleValue() != -1.0)
                notificationHelper.getNotificationManager().notify(NewPreferenceHelper.getRoomNotificationId(appContext, messageHistory.getRoomId()).intValue(), summaryBuilder.build());
            }

            Utilities.chatLog(MyFirebaseInstanceIDService.class.getSimpleName(), "end of showNotificationForChat method ");
        } catch (Exception e) {
            Utilities.Log(e);
            Utilities.chatLog(MyFirebaseInstanceIDService.class.getSimpleName(), "inside exception of showNotificationForChat method ");
        }
    }

    /**
     * Sends the action_notification_triggered broadcast. setPackage limits delivery to receivers
     * inside this app's own package.
     */
    public final void broadcastNotificationTriggered() {
        Intent broadcastIntent = new Intent("action_notification_triggered");
        broadcastIntent.setPackage(getApplication().getPackageName());
        getApplication().sendBroadcast(broadcastIntent);
    }

}
