package com.cybenex.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybenex.notifications.NotificationHandlerActivity;

/**
 * Takes the tap on a chat notification posted while the app is in front (HEMessageNotificationService)
 * and hands it, with its extras, to NotificationHandlerActivity, which opens the chat or the chat list.
 */
public class ChatNotificationHandlerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startActivity(new Intent(context, NotificationHandlerActivity.class).putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
