/*
 * Each incoming push with a data payload becomes a PushNotification via
 * `ActionNotification.fromData`. `postNotification` wraps it in a PendingIntent for MainActivity
 * and posts it with the app label as title. A shared atomic counter supplies both the notification
 * id and the PendingIntent request code.
 */
package com.dorrador.tracknblog.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.models.ActionNotification;
import com.dorrador.tracknblog.models.PushNotification;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.utils.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives push messages, turns each message's data into a PushNotification and posts a
 * notification that opens MainActivity with it as the "notify" extra.
 */
public class PushMessagingService extends FirebaseMessagingService {

    public static final String EXTRA_NOTIFY = "notify";
    /**
     * Each push gets its own notification id and request code, so earlier ones stay and keep
     * their own data.
     */
    private static final AtomicInteger nextId = new AtomicInteger(8000);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message whose data map is empty produces no notification here.
        if (remoteMessage.getData().isEmpty()) {
            return;
        }
        postNotification(ActionNotification.fromData(remoteMessage.getData()));
    }

    public void postNotification(PushNotification notify) {
        // A thread-safe counter: the first push gets 8001, the next 8002, and so on.
        int id = nextId.incrementAndGet();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(EXTRA_NOTIFY, notify);
        // With CLEAR_TOP and SINGLE_TOP, a running MainActivity has the screens above it cleared
        // and receives this intent in onNewIntent rather than being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions; UPDATE_CURRENT
        // only replaces extras of an intent with the same request code, which the unique id
        // prevents.
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // BigTextStyle lets a long resolved text expand instead of being cut to one line.
        String text = notify.resolve();
        // On Android 8 and later the channel with this id must already exist, or the notification
        // is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Utils.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(getApplicationInfo().labelRes))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
