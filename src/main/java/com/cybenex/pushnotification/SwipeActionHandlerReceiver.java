/*
 * Handles a broadcast from a campaign notification. It cancels that notification and its group
 * notification, and then starts ActionHandlerService for the campaign with extra_is_open set to
 * false. onReceive stores the ID and GROUP_ID extras in fields that cancelNotifications reads, so
 * the fields must be set before cancelling. Missing extras default to id 0, track id 0 and group
 * -1, and group -1 skips the group cancel. On Android P and below, it always broadcasts
 * CLOSE_SYSTEM_DIALOGS at the end, which collapses the notification shade.
 */
package com.cybenex.pushnotification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.cybenex.util.Utilities;

public class SwipeActionHandlerReceiver extends BroadcastReceiver {
    /**
     * Either -1, meaning there is no group notification to cancel, or the id the group
     * notification was posted under.
     */
    public int groupId;
    /**
     * Id of the notification to cancel, taken from the ID extra and defaulting to 0.
     */
    public int notificationId;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            notificationId = intent.getIntExtra("ID", 0);
            int campaignTrackingId = intent.getIntExtra("extra_campaign_track_id", 0);
            groupId = intent.getIntExtra("GROUP_ID", -1);
            Utilities.e("SwipeActionHandlerReceiver - onReceive", String.valueOf(campaignTrackingId));
            // Cancelling runs before the service starts. An exception in either step skips the
            // rest but still reaches finally.
            cancelNotifications(context);
            openActionHandler(context, campaignTrackingId);
        } catch (Exception e) {
            Utilities.Log(e);
        } finally {
            // Runs whether or not handling failed.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
            }
        }
    }

    /**
     * Starts ActionHandlerService through its startActionHandler helper with the campaign track
     * id, and with extra_is_open false to mark this as a non-open action.
     */
    public final void openActionHandler(Context context, int campaignTrackingId) {
        Utilities.e("goToActionHandlerService", String.valueOf(campaignTrackingId));
        Intent actionIntent = new Intent(context, ActionHandlerService.class);
        actionIntent.putExtra("extra_campaign_track_id", campaignTrackingId);
        actionIntent.putExtra("extra_is_open", false);
        ActionHandlerService.startActionHandler(context, actionIntent);
    }

    public final void cancelNotifications(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarNotification[] notificationArray = notificationManager.getActiveNotifications();
                if (notificationArray.length > 0) {
                    notificationArray[0].getId();
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.getNotificationChannelGroups();
            }
            // Cancels the campaign notification, and then its group notification when GROUP_ID was
            // supplied. Errors are only printed.
            notificationManager.cancel(notificationId);
            if (groupId != -1)
                notificationManager.cancel(groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
