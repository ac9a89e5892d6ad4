/*
 * Holds static helpers that build, post and cancel notifications under two fixed ids, and that
 * format a Location as decimal degrees, degrees-minutes-seconds or UTM. They also throttle update
 * requests with a timestamp kept in default shared preferences, replace a fixed-rate Timer, and
 * list country names in English. The country list and the name-to-code map are filled together on
 * the first getCountries call, so getLocaleCode returns null until that call has been made.
 */
package com.dorrador.tracknblog.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.dorrador.tracknblog.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

import uk.me.jstott.jcoord.LatLng;
import uk.me.jstott.jcoord.UTMRef;

public class Utils {

    /**
     * Magic number for notifications
     */
    public static final int NOTIFICATION_ID = 7526;

    /**
     * Kept apart from NOTIFICATION_ID so the progress notification can be shown and cleared
     * independently of the text notification.
     */
    private static final int NOTIFICATION__PROGRESS_ID = 7527;

    private static String KEY_UUID = "UUID";
    public static String NOTIFICATION_CHANNEL_ID = "com.dorrador.tracknblog";
    /**
     * Used by isNeedUpdateRequest; after converting to milliseconds it is 21,600,000.
     */
    private static final int MIN_HOURS_UPDATE_REQUEST = 6; // minimum interval between update requests, in hours

    public static void clearNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    public static void clearProgressNotification() {
        clearNotification(NOTIFICATION__PROGRESS_ID);
    }

    /**
     * Six decimals in the default locale, so the separator may be a comma, e.g. "48.858400,
     * 2.294500" or "48,858400, 2,294500".
     */
    public static String getDDCoordinates(Location location) {
        return String.format(Locale.getDefault(), "%.6f", location.getLatitude()) + ", "
                + String.format(Locale.getDefault(), "%.6f", location.getLongitude());
    }

    public static String getFormattedLocationInDegree(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // Works in whole arc-seconds. For 48.8584 this gives 175890.24, which rounds to 175890:
        // seconds 175890 % 60 = 30, minutes 2931 % 60 = 51, degrees 175890 / 3600 = 48, so the
        // text is 48°51'30"N.
        double temp = latitude * 3600;

        try {
            int a = (int) Math.round(temp);
            int latSeconds = a % 60;
            int latMinutes = (a / 60) % 60;
            int latHours = a / 3600;

            temp = longitude * 3600;
            a = (int) Math.round(temp);
            int lonSeconds = a % 60;
            int lonMinutes = (a / 60) % 60;
            int lonHours = a / 3600;

            // The direction is taken from the sign of the coordinate before all parts are made
            // positive for display.
            String latDirection = latitude >= 0 ? "N" : "S";
            String lonDirection = longitude >= 0 ? "E" : "W";

            // Java's / and % truncate toward zero, so for a negative coordinate every part is
            // negative. For -33.8688 the parts are -33, -52 and -8, and abs gives 33°52'8"S.
            latHours = Math.abs(latHours);
            lonHours = Math.abs(lonHours);
            latMinutes = Math.abs(latMinutes);
            lonMinutes = Math.abs(lonMinutes);
            latSeconds = Math.abs(latSeconds);
            lonSeconds = Math.abs(lonSeconds);

            return latHours + "\u00B0" + latMinutes + "'" + latSeconds + "\"" + latDirection + " " + lonHours
                    + "\u00B0" + lonMinutes + "'" + lonSeconds + "\"" + lonDirection;
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback gives plain decimals with five places, each padded to eight characters.
            return String.format(Locale.getDefault(), "%8.5f", latitude) + "  "
                    + String.format(Locale.getDefault(), "%8.5f", longitude);
        }
    }

    /**
     * Two lines: the UTM form, then the decimal-degree form.
     */
    public static String getLocationText(Location location) {
        return new StringBuilder("UTM: ")
                .append(getUtmCoordinates(location)).append("\n").append("DD: ")
                .append(getDDCoordinates(location)).toString();
    }

    /**
     * Get notification.
     *
     * @param text the text of notification
     * @param icon notification icon
     */
    public static Notification getNotification(String text, int icon, Class classActivity, boolean autoCancel, int[] flags, Bundle... extras) {
        Context context = App.getContext();
        // The title is always the app's label.
        String title = context.getString(context.getApplicationInfo().labelRes);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text);
        if (!autoCancel) {
            builder.setTicker("");
        }

        Intent notificationIntent = new Intent(context, classActivity);
        // Only the first Bundle is used; any further ones are ignored.
        if (extras != null && extras.length > 0) {
            notificationIntent.putExtras(extras[0]);
        }
        // If the activity is already on top it is reused, and activities above it are cleared,
        // rather than a new instance being stacked.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 1 is also used by postNotificationWithProgress. A PendingIntent that
        // already exists for the same activity is reused, and UPDATE_CURRENT replaces its extras
        // with this intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setAutoCancel(autoCancel);
        builder.setContentIntent(contentIntent);
        final Notification notification = builder.build();
        // Flags are ORed onto the built notification, e.g. FLAG_NO_CLEAR from
        // getNotificationWithText keeps it from being swiped away.
        if (flags != null && flags.length > 0) {
            for (int flag : flags) {
                notification.flags |= flag;
            }
        }
        return notification;
    }

    /**
     * Get notification with text only.
     *
     * @param text the text of notification
     * @param icon notification icon
     */
    public static Notification getNotificationWithText(String text, int icon, Class classActivity, Bundle extras) {
        // Builds a persistent notification: not auto-cancelled and not clearable, so it stays
        // until clearNotification cancels it.
        return getNotification(text, icon, classActivity, false, new int[]{Notification.FLAG_NO_CLEAR}, extras);
    }

    public static String getUtmCoordinates(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        UTMRef utmRef = latLng.toUTMRef();
        // Zone number and latitude band letter, then easting and northing truncated to whole
        // metres.
        return utmRef.getLngZone() + "" + utmRef.getLatZone() + " " + (int) utmRef.getEasting() + " " + (int) utmRef.getNorthing();
    }

    public static void setLastUpdateTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Stored in milliseconds and written asynchronously by apply.
        editor.putLong("lastUpdateTime", DateTime.now().getMillis());
        editor.apply();
    }

    public static boolean isNeedUpdateRequest() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        long lastUpdateTime = prefs.getLong("lastUpdateTime", 0);
        // With no stored value the default of 0 makes this true. Otherwise it becomes true once
        // 21,600,000 ms (six hours) have passed since setLastUpdateTime.
        return lastUpdateTime + MIN_HOURS_UPDATE_REQUEST * 60 * 60 * 1000 < System.currentTimeMillis();
    }

    public static void postNotificationWithProgress(String text, int icon, Class classActivity) {
        final Context context = App.getContext();
        String title = context.getString(context.getApplicationInfo().labelRes);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text);
        builder.setTicker(text);
        // The bar is indeterminate, so the max and value given are not shown.
        builder.setProgress(100, 1, true);

        Intent notificationIntent = new Intent(context, classActivity);
        // Brings an existing instance of the activity to the front instead of starting a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);
        final Notification notification = builder.build();
        // Not clearable by the user; only clearProgressNotification removes it.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION__PROGRESS_ID, notification);
    }

    /**
     * Post notification.
     *
     * @param notification the notification
     */
    public static void postNotificationWithText(Notification notification) {
        NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * A cancelled Timer cannot schedule again, so a new one is always made. The task must not have
     * been scheduled before, because java.util.Timer rejects a TimerTask that was already
     * scheduled or cancelled.
     */
    public static Timer rescheduleTimer(Timer timer, TimerTask task, long delay, long interval) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(task, delay, interval);
        return timer;
    }

    /**
     * Clear notification.
     */
    public static void clearNotification() {
        clearNotification(NOTIFICATION_ID);
    }

    private static Map<String, String> custom = new HashMap<>();
    /**
     * Maps an English country name back to its ISO code. It is filled only by getCountries.
     */
    private static Map<String, String> codes = new HashMap<>();
    private static List<String> countries = new ArrayList<>();

    static {
        custom.put("MK", "North Macedonia");
        custom.put("XK", "Kosovo");
    }

    public static String getCountryName(String isoCode) {
        // The custom names take priority; any other code gets the English display name from
        // Locale.
        if (custom.containsKey(isoCode)) {
            return custom.get(isoCode);
        }
        Locale loc = new Locale("", isoCode);
        return loc.getDisplayCountry(Locale.ENGLISH);
    }

    public static String getLocaleCode(String country) {
        // Returns null for an unknown name, and for every name until getCountries has run.
        return codes.get(country);
    }

    public static List<String> getCountries() {
        // The list is built once and then the same shared list is returned, so changes a caller
        // makes to it persist.
        if (countries.isEmpty()) {

            // Custom entries go in first, so the duplicate check below keeps their codes when
            // Locale produces the same name.
            for (Map.Entry<String, String> entry : custom.entrySet()) {
                countries.add(entry.getValue());
                codes.put(entry.getValue(), entry.getKey());
            }

            // The names are English, whatever the device's language.
            for (String iso : Locale.getISOCountries()) {
                Locale loc = new Locale("", iso);
                String name = loc.getDisplayCountry(Locale.ENGLISH);
                // Blank display names are skipped.
                if (name.trim().length() > 0 && !countries.contains(name)) {
                    countries.add(name);
                    codes.put(name, iso);
                }
            }
            Collections.sort(countries);
        }
        return countries;
    }

}
