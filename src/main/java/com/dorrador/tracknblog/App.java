package com.dorrador.tracknblog;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dorrador.tracknblog.utils.BitmapUtils;
import com.dorrador.tracknblog.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: holds the application context for the static helpers and the analytics
 * trackers, and sets up what every screen needs before the first one opens.
 */
public class App extends Application {

    /**
     * Kinds of analytics tracker. Only the app-wide one is used.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    private static Context context;

    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Repositories, prefs and requests read the context from static code, so it comes first.
        context = getApplicationContext();
        BitmapUtils.initImageLoader(this);
        createNotificationChannel();
    }

    /**
     * Notifications are posted on this channel from screens and services alike; on API 26+ a
     * notification on a channel that does not exist is dropped.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(Utils.NOTIFICATION_CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * One tracker per kind, created on first use.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
            trackers.put(trackerId, tracker);
        }
        return trackers.get(trackerId);
    }
}
