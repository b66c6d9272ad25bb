/*
 * Builds notifications but leaves posting them to the caller. A plain notification opens the
 * welcome screen with a back stack built for it. An unread notification raises a stored counter
 * and opens either the welcome screen or the message list.
 */
package com.obvetec.app.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.obvetec.app.R;
import com.obvetec.app.loginphase.WelcomeActivity;
import com.obvetec.app.mainphase.messages.MessageListActivity;

public class NotificationHelper {

    public static int NOTIFICATION_ID = 1;

    private static int sUnreadCounter = 0;

    /**
     * TaskStackBuilder places WelcomeActivity's declared parent activities beneath it, so Back
     * from the opened screen passes through them. FLAG_UPDATE_CURRENT with request code 0 replaces
     * the extras of a matching PendingIntent that already exists.
     */
    public static Notification buildNotification(Context context, String messageText,
                                                 String tickerText) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.smalliconnotify)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(messageText);

        builder.setTicker(tickerText);

        Intent resultIntent = new Intent(context, WelcomeActivity.class);


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);



        stackBuilder.addParentStack(WelcomeActivity.class);



        stackBuilder.addNextIntent(resultIntent);


        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        builder.setContentIntent(resultPendingIntent);

        Notification n = builder.build();
        return n;
    }

    public static Notification buildUnreadNotification(Context context,
                                                       String messageText,
                                                       String tickerText, boolean isOnWelcome) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.smalliconnotify)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(messageText);

        // The counter lives in preferences and so survives restarts. Each call adds one, so a
        // stored 2 shows 3 and stores 3, and nothing in this class resets it.
        int number = PreferencesHelper.getIntPref(context,
                "pref_unread_notification_number", 0);

        number = number + 1;


        PreferencesHelper.putIntPref(context, "pref_unread_notification_number", number);

        builder.setTicker(tickerText);

        builder.setNumber(number);

        // Auto-cancel removes the notification when the user taps it.
        builder.setAutoCancel(true);
        builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131558405"));

        Intent resultIntent = isOnWelcome ?
                new Intent(context, WelcomeActivity.class) :
                new Intent(context, MessageListActivity.class);

        // Flags 0 with request code 1 reuse a matching PendingIntent that already exists,
        // unchanged. The two targets differ by component, so each gets its own PendingIntent.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        1,
                        resultIntent,
                        0
                );

        builder.setContentIntent(resultPendingIntent);

        Notification n = builder.build();
        return n;
    }
}
