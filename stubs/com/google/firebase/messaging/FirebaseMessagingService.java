/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the service an app extends to
 * receive push messages. Nothing outside calls it here; a test delivers a message
 * by calling onMessageReceived on the created service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
