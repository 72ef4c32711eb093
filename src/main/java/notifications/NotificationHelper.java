package notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Builds the app's system notifications: chat messages (single, grouped per thread with a
 * summary, or one inbox-style notification below Android N) and campaign pushes (with or without
 * actions, grouped per thread). All go to one channel named after the app.
 */
public class NotificationHelper {

    public static final String CHANNEL_ID = "notifications";

    private final Context context;
    private final NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /** One chat message, grouped with the other messages of groupKey. */
    public NotificationCompat.Builder buildMessageNotification(Context context, String title, CharSequence text,
                                                               int icon, String groupKey, PendingIntent intent) {
        return builder(context, icon, intent)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setGroup(groupKey);
    }

    /** The summary that stands for the grouped chat messages of groupKey. */
    public NotificationCompat.Builder buildGroupSummaryNotification(Context context, int icon, CharSequence text,
                                                                    String groupKey, PendingIntent intent) {
        return builder(context, icon, intent)
                .setContentText(text)
                .setGroup(groupKey)
                .setGroupSummary(true);
    }

    /** All pending chat messages in one notification (style lists them). */
    public NotificationCompat.Builder buildInboxNotification(Context context, String title, String text, int icon,
                                                             Bitmap largeIcon, NotificationCompat.Style style,
                                                             PendingIntent intent) {
        return builder(context, icon, intent)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(largeIcon)
                .setStyle(style);
    }

    /**
     * A campaign push with an action: tapping opens tapIntent, swiping it away sends swipeIntent
     * and its cancel button sends cancelIntent. With grouped it joins the group of threadId.
     */
    public Notification buildCampaignNotification(Context context, String title, String message, String threadId,
                                                  int icon, boolean grouped, PendingIntent swipeIntent,
                                                  PendingIntent tapIntent, PendingIntent cancelIntent) {
        NotificationCompat.Builder builder = campaignBuilder(context, title, message, threadId, icon, grouped, tapIntent)
                .setDeleteIntent(swipeIntent)
                .addAction(0, context.getString(android.R.string.cancel), cancelIntent);
        return builder.build();
    }

    /** The summary of the grouped campaign pushes of threadId. */
    public Notification buildCampaignGroupNotification(Context context, String threadId, String message, int icon,
                                                       PendingIntent tapIntent) {
        return builder(context, icon, tapIntent)
                .setContentText(message)
                .setGroup(threadId)
                .setGroupSummary(true)
                .build();
    }

    /** A campaign push without actions; swiping it away sends swipeIntent. */
    public Notification buildSimpleCampaignNotification(Context context, String title, String message, String threadId,
                                                        boolean grouped, int icon, PendingIntent tapIntent,
                                                        PendingIntent swipeIntent) {
        return campaignBuilder(context, title, message, threadId, icon, grouped, tapIntent)
                .setDeleteIntent(swipeIntent)
                .build();
    }

    /** The summary of the grouped campaign pushes of threadId without actions. */
    public Notification buildSimpleCampaignGroup(Context context, String threadId, int icon, PendingIntent tapIntent) {
        return builder(context, icon, tapIntent)
                .setGroup(threadId)
                .setGroupSummary(true)
                .build();
    }

    private NotificationCompat.Builder campaignBuilder(Context context, String title, String message, String threadId,
                                                       int icon, boolean grouped, PendingIntent tapIntent) {
        NotificationCompat.Builder builder = builder(context, icon, tapIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        if (grouped) {
            builder.setGroup(threadId);
        }
        return builder;
    }

    private static NotificationCompat.Builder builder(Context context, int icon, PendingIntent intent) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
    }

    /** The ongoing notification of a service that runs in the foreground. */
    public NotificationCompat.Builder buildForegroundNotification(Context context, String title, String text) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(com.cybenex.util.Utilities.getNotificationIcon(context))
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true);
    }
}
