/*
 * Posts a chat notification for one incoming message each time the service is started.
 * onStartCommand puts the service in the foreground on API 26 to 31. Through the platform's
 * default handling it then reaches onStart, which reads the message and group key, calls
 * showNotification and stops the service. showNotification sends an
 * "action_notification_triggered" broadcast and rebuilds the Markwon renderer kept in
 * messageRenderer. It then picks a tap target: a broadcast to ChatNotificationHandlerReceiver when
 * the app is in the foreground, or a task stack ending in DashboardActivity when it is not. Below
 * Nougat each message joins LocaleHelper's pending messages and one inbox notification under a
 * fixed id is reposted; from Nougat each message gets its own notification plus a per-room group
 * summary.
 */
package com.cybenex.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.style.StrikethroughSpan;

import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.hechat.new_models.MessageHistory;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.pushnotification.ChatNotificationHandlerReceiver;
import com.cybenex.util.Utilities;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import app.helpers.StringIds;

import locale.LocaleHelper;

import org.commonmark.node.Heading;
import org.commonmark.node.Link;
import org.commonmark.ext.gfm.strikethrough.Strikethrough;
import org.commonmark.node.Code;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.node.Emphasis;

import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.RenderProps;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonSpansFactory;

import notifications.NotificationHelper;
import androidx.core.app.TaskStackBuilder;
import io.noties.markwon.AbstractMarkwonPlugin;

public class HEMessageNotificationService extends Service {
    /**
     * Set to the service itself in onCreate, and every notification step in showNotification uses
     * it, so showNotification depends on onCreate having run.
     */
    public Context context;
    /**
     * Created in onCreate from the application context; it supplies the notification builders and
     * the NotificationManager used to post them.
     */
    public NotificationHelper notificationHelper;

    /**
     * Rebuilt on each showNotification call and read by buildSummaryNotification, so the summary
     * can only be built after showNotification has set it.
     */
    public Markwon messageRenderer;

    /**
     * Source of the per-room summary ids, from 0 to 999, chosen in showNotification.
     */
    public Random random = new Random();

    /**
     * Builds the inbox-style body of the single notification used below Nougat. The summary text
     * counts every message in the list, including the user's own, while the lines show only other
     * people's messages from the last seven.
     */
    public NotificationCompat.Style buildSummaryNotification(
            Context mContext,
            ArrayList<MessageHistory> messages,
            String title,
            int currentUserId
    ) {

        NotificationCompat.InboxStyle
                inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);
        inboxStyle.setSummaryText(messages.size() + " " + mContext.getString(StringIds.new_message));

        // Only the last 7 messages are listed
        int start = 0;
        // With 10 messages, start becomes 3, so indices 3 to 9 are checked; with 7 or fewer, start
        // stays 0 and every message is checked.
        if (messages.size() > 7) {
            start = messages.size() - 7;
        }

        for (int i = start; i < messages.size(); i++) {
            // The renderer returns styled text, and toString keeps only its characters, so the
            // inbox lines are plain text.
            MessageHistory message = messages.get(i);
            // The user's own messages, whose sender is currentUserId, are left out. Messages with
            // no sender are left out too. Any literal "~~" still in the rendered text is removed.
            if (message.getSender() != null
                    && currentUserId != message.getSender().getId()
            )
                inboxStyle.addLine(
                        messageRenderer.toMarkdown(message.getMessage()).toString().replace("~~", "")
                );
        }

        return inboxStyle;
    }

    /**
     * Flattens every list in LocaleHelper.pendingMessages into one new list in the map's iteration
     * order, skipping null or empty lists. showNotification calls it after adding the current
     * message, so its size includes that message.
     */
    public ArrayList<MessageHistory> getPendingMessages() {
        ArrayList<MessageHistory> pendingMessages = new ArrayList<>();
        Iterator myVeryOwnIterator = LocaleHelper.pendingMessages.entrySet().
                iterator();
        while (myVeryOwnIterator.hasNext()) {
            Map.Entry item = (Map.Entry) myVeryOwnIterator.next();
            ArrayList<MessageHistory> messageList = (ArrayList<MessageHistory>) item.getValue();
            if (messageList != null && messageList.size() > 0) {
                pendingMessages.addAll(messageList);
            }
        }
        return pendingMessages;
    }

    /**
     * Sent before anything is built, so listeners get it even when the posting that follows fails.
     */
    public final void sendNotificationBroadcast() {
        Intent intentNotificationfired = new Intent("action_notification_triggered");
        getApplication().sendBroadcast(intentNotificationfired);
    }

    /**
     * groupKey is passed to the per-message builder only from Nougat on. Any exception, from a
     * message without a sender to a launcher class that cannot be loaded, is caught at the end and
     * logged, and whatever was not yet posted is skipped.
     */
    public final void showNotification(MessageHistory message,
                                  String groupKey
    ) {
        try {
            sendNotificationBroadcast();

            // mBuilderSummary stays null below Nougat; it is both built and posted only on Nougat
            // and later.
            NotificationCompat.Builder mBuilder = null,
                    mBuilderSummary = null;
            // Posting time in milliseconds. From Nougat on, its low 32 bits, taken by intValue,
            // serve as both the notification id and the PendingIntent request code, so messages
            // posted in different milliseconds do not replace each other.
            Long dateLong = System.currentTimeMillis();
            int icon = Utilities.getNotificationIcon(context);
            int appIcon = Utilities.getAppIcon(context);
            String title = Utilities.getAppName(context);
            Bitmap largeIcon;
            largeIcon = BitmapFactory.decodeResource(context.getResources(), appIcon);

            // Parcelable copy handed to the tap target as "extra_para_message". getSender must not
            // return null here, or the call throws and nothing is posted.
            Message messageToSend = new Message();
            messageToSend.setRoomId(message.getRoomId());
            messageToSend.setRoomName(message.getRoomName());
            messageToSend.setSenderId(message.getSender().getId());
            messageToSend.setSenderName(message.getSender().getName());
            messageToSend.setSenderImage(message.getSender().getImage());
            messageToSend.setRoomType(message.getRoomType());
            messageToSend.setMessage(message.getMessage());
            messageToSend.setType(message.getType());
            messageToSend.setCanSend(message.isCanSend());
            messageToSend.setSentDate(message.getSentDate());

            // Markdown renderer with some node types turned off and strikethrough drawn as a span
            messageRenderer = Markwon.builder(context)
                    .usePlugin(
                            new AbstractMarkwonPlugin() {
                                @Override
                                public void configureVisitor(MarkwonVisitor.Builder builder) {
                                    // A null handler removes the one registered for each of these
                                    // node types, so the renderer does not apply its usual
                                    // handling for them.
                                    builder
                                            .on(Emphasis.class, null)
                                            .on(Code.class, null)
                                            .on(Link.class, null)
                                            .on(Strikethrough.class, null)
                                            .on(StrongEmphasis.class, null)
                                            .on(Heading.class, null);
                                }

                                @Override
                                public void configureSpansFactory(MarkwonSpansFactory.Builder registry) {
                                    // Strikethrough nodes are mapped to the platform
                                    // StrikethroughSpan.
                                    registry.setFactory(
                                            Strikethrough.class,
                                            (MarkwonConfiguration props, RenderProps args) -> new StrikethroughSpan()
                                    );
                                }
                            }
                    ).build();

            boolean isAppInForeground = Utilities
                    .isAppInForeground(context);

            if (isAppInForeground) {
                // The receiver gets the message copy and its sent date; which notification id to
                // act on and whether to open the chat list are added below per API level.
                Intent messageIntent = new Intent(context, ChatNotificationHandlerReceiver.class);
                messageIntent.putExtra("extra_para_message", messageToSend);
                messageIntent.putExtra("LAST_SEEN_DATE", message.getSentDate());

                // Before Nougat all messages share one inbox-style notification
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                    LocaleHelper.addPendingMessage(message);
                    messageIntent.putExtra("extra_id", NewPreferenceHelper.notificationId);
                    // getPendingMessages now includes this message, so exactly one pending message
                    // opens that chat and two or more open the chat list.
                    if (getPendingMessages().size() == 1) {
                        messageIntent.putExtra("extra_open_chatlist", false);
                    } else {
                        messageIntent.putExtra("extra_open_chatlist", true);
                    }
                } else {
                    messageIntent.putExtra("extra_open_chatlist", false);
                    messageIntent.putExtra("extra_id", dateLong.intValue());
                }

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                    // Fixed request code 1 with FLAG_UPDATE_CURRENT keeps one PendingIntent for
                    // the shared inbox notification and replaces its extras with this message's.
                    PendingIntent intent = PendingIntent
                            .getBroadcast(
                                    context,
                                    1,
                                    messageIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );


                    // getPendingMessages is called twice here, once for the count in the text and
                    // once for the listed lines.
                    mBuilder = notificationHelper.buildInboxNotification(context,
                            title,
                            getPendingMessages().size() + " " + context.getString(StringIds.new_message),
                            icon,
                            largeIcon,
                            buildSummaryNotification(
                                    context,
                                    getPendingMessages(),
                                    title,
                                    NewPreferenceHelper.getUserId()
                            ),
                            intent);
                } else {
                    // The time-based request code keeps each notification's PendingIntent
                    // separate, and FLAG_IMMUTABLE stops its extras from being changed later.
                    PendingIntent intent = PendingIntent
                            .getBroadcast(
                                    context,
                                    dateLong.intValue(),
                                    messageIntent,
                                    PendingIntent.FLAG_IMMUTABLE
                            );

                    mBuilder = notificationHelper.buildMessageNotification(context,
                            groupKey,
                            messageRenderer.toMarkdown(message.getMessage()),
                            icon,
                            message.getThreadId(),
                            intent);

                    // The group summary takes the same rendered text, thread id and tap target as
                    // the message itself; it is posted later under a per-room id.
                    mBuilderSummary = notificationHelper
                            .buildGroupSummaryNotification(context,
                                    icon,
                                    messageRenderer
                                            .toMarkdown(message.getMessage()),
                                    message.getThreadId(),
                                    intent
                            );

                }
            } else {
                // Loads the launcher activity class by name; a name that does not resolve throws
                // ClassNotFoundException, which the catch logs.
                Class<?> c = Class.forName(LocaleHelper.getLauncherClassName(context));

                Intent resultIntent = new Intent(context, c);
                resultIntent.setAction(Intent.ACTION_MAIN);
                resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);


                resultIntent.putExtra("extra_para_message", messageToSend);
                // Brings an existing instance of the launcher activity forward instead of starting
                // another, clearing activities above it.
                resultIntent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                );

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                    LocaleHelper.addPendingMessage(message);
                    // This path puts the id under "ID", where the foreground path uses "extra_id".
                    resultIntent.putExtra("ID", NewPreferenceHelper.notificationId);
                    // As in the foreground path, one pending message opens that chat with its sent
                    // date, and more than one opens the chat list.
                    if (getPendingMessages().size() == 1) {
                        resultIntent.putExtra(
                                "extra_open_chatlist",
                                false
                        );
                        resultIntent.putExtra("IS_FROM_SEARCH", false);
                        resultIntent.putExtra("LAST_SEEN_DATE", message.getSentDate());
                    } else {
                        resultIntent.putExtra(
                                "extra_open_chatlist",
                                true
                        );
                    }
                } else {
                    resultIntent.putExtra(
                            "extra_open_chatlist",
                            false
                    );
                    resultIntent.putExtra("ID", dateLong.intValue());
                    resultIntent.putExtra("IS_FROM_SEARCH", false);
                    resultIntent.putExtra("LAST_SEEN_DATE", message.getSentDate());
                }

                // The stack starts with the launcher intent and its declared parents, and
                // DashboardActivity is added on top, so a tap shows the dashboard with the
                // launcher activity behind it.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

                stackBuilder.addNextIntentWithParentStack(resultIntent);
                // Adds the Intent that starts the Activity to the top of the stack
                Intent hengageIntent = new Intent(context, DashboardActivity.class);

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {

                    // Request code 1 and FLAG_UPDATE_CURRENT give the shared inbox notification
                    // one PendingIntent whose extras follow the latest message.
                    PendingIntent resultPendingIntent = stackBuilder
                            .addNextIntent(hengageIntent)
                            .getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder = notificationHelper.buildInboxNotification(context,
                            title,
                            getPendingMessages().size() + " " + context.getString(StringIds.new_message),
                            icon,
                            largeIcon,
                            buildSummaryNotification(
                                    context,
                                    getPendingMessages(),
                                    title,
                                    NewPreferenceHelper.getUserId()
                            ),
                            resultPendingIntent);
                } else {
                    // Uses the same time-based value as the notification id posted below, with
                    // FLAG_IMMUTABLE.
                    PendingIntent resultPendingIntent = stackBuilder
                            .addNextIntent(hengageIntent)
                            .getPendingIntent(
                                    dateLong.intValue(),
                                    PendingIntent.FLAG_IMMUTABLE
                            );
                    mBuilder = notificationHelper.buildMessageNotification(context,
                            groupKey,
                            messageRenderer.toMarkdown(message.getMessage()),
                            icon,
                            message.getThreadId(),
                            resultPendingIntent);

                    mBuilderSummary = notificationHelper
                            .buildGroupSummaryNotification(context,
                                    icon,
                                    messageRenderer
                                            .toMarkdown(message.getMessage()),
                                    message.getThreadId(),
                                    resultPendingIntent
                            );

                }
            }

            // Below Nougat the fixed NewPreferenceHelper.notificationId makes each post replace
            // the one inbox notification; from Nougat the time-based id adds a new notification
            // each time.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                notificationHelper.getNotificationManager().
                        notify(
                                NewPreferenceHelper.notificationId,
                                mBuilder.build()
                        );
            } else {
                notificationHelper.getNotificationManager()
                        .notify(
                                dateLong.intValue(),
                                mBuilder.build()
                        );
            }

            // Runs on exactly the API levels where mBuilderSummary was built.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // A random id from 0 to 999 is stored for the room when it has none yet. The
                // summary is then posted under the id read back.
                if (NewPreferenceHelper.getSummaryNotificationId(context, message.getRoomId()) == -1) {
                    NewPreferenceHelper.saveSummaryNotificationId(context, message.getRoomId(), random.nextInt(1000));
                }

                if (NewPreferenceHelper.getSummaryNotificationId(context, message.getRoomId()) != -1) {
                    notificationHelper
                            .getNotificationManager()
                            .notify(
                                    NewPreferenceHelper.getSummaryNotificationId(context, message.getRoomId()).intValue(),
                                    mBuilderSummary.build()
                            );
                }
            }
        } catch (Exception e) {
            // Failures are only logged; the trigger broadcast may already have been sent by then.
            Utilities.Log(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses any bind request.
        return null;
    }

    @Override
    public void onCreate() {
        // Sets the fields showNotification needs; the platform runs onCreate before any start
        // callback.
        context = this;
        notificationHelper = new NotificationHelper(
                getApplicationContext()
        );

        // On API 26 to 31 a foreground notification with id 51 is posted right away;
        // onStartCommand repeats the same call on each start.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            super.startForeground(51, notificationHelper
                    .buildForegroundNotification(context, "Title", "Body").build());
        }

        // Applies the saved language so strings such as new_message are read in it.
        LocaleHelper.setLocale(context, NewPreferenceHelper.getLanguage(context));
    }

    @Override
    public void onDestroy() {
        this.stopSelf();
    }

    /**
     * Service's default onStartCommand calls this callback, so it runs on every start through
     * onStartCommand's call to super.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent posts nothing, but the service still stops itself.
        if (intent != null) {
            // A missing "extra_para_message" gives null, and showNotification then throws on it
            // and logs the exception.
            MessageHistory message = intent
                    .getParcelableExtra("extra_para_message");
            String className = intent.getStringExtra("extra_class_name");
            String groupKey = intent.getStringExtra("extra_label");
            showNotification(
                    message,
                    groupKey
            );
        }
        // Stops the service once this one message is handled.
        this.stopSelf();
    }

    /**
     * Repeats the foreground call for each start before handing off to the default handling, which
     * calls onStart and returns the start mode.
     */
    @Override
    public int onStartCommand(
            Intent intent,
            int flags,
            int startId
    ) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            super.startForeground(51, notificationHelper
                    .buildForegroundNotification(context, "Title", "Body").build());
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
