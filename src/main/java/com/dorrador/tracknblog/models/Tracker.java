/*
 * Gson model of this device's tracker registration, named by the JSON keys shown. Static helpers
 * keep one Tracker as JSON in the default SharedPreferences under a single key. saveInPref writes
 * it through TempSaver, getTrackerPref reads it back or gives null, and clearTracker removes it.
 * genDeviceID drops the stored record each time it makes a new random UUID, and genTrackerId turns
 * such an ID into a tracker ID.
 */
package com.dorrador.tracknblog.models;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.utils.TempSaver;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class Tracker {
    public static final String APP13 = "app13";
    private static final String TOKEN_PREF = "trackerObj";
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("user")
    @Expose
    private Long owner;
    @SerializedName("device_type")
    @Expose
    private String deviceType;
    @SerializedName("device_id")
    @Expose
    private String deviceId;
    @SerializedName("id")
    @Expose
    private String trackerId;
    @SerializedName("model")
    @Expose
    private String model;
    @SerializedName("version")
    @Expose
    private String version;
    @Expose
    @SerializedName("notification_id")
    private String pushID;

    public static void clearTracker() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SharedPreferences.Editor edit = pref.edit();
        // A null value removes the key, which getTrackerPref then reports as no saved tracker.
        // apply writes the change in the background.
        edit.putString(TOKEN_PREF, null);
        edit.apply();
    }

    public static String genDeviceID() {
        clearTracker();
        return UUID.randomUUID().toString();
    }

    public static String genTrackerId(String devId) {
        // For example, a device ID "abc" becomes "app13-abc".
        return APP13 + "-" + devId;
    }

    public static Tracker getTrackerPref() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        String prefTracker = pref.getString(TOKEN_PREF, null);
        // Returns null when nothing is stored; otherwise TempSaver turns the JSON back into a
        // Tracker.
        return prefTracker!=null? TempSaver.getObject(prefTracker, Tracker.class):null;
    }

    public static void saveInPref(Tracker tracker) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SharedPreferences.Editor edit = pref.edit();
        // Overwrites any earlier tracker under the same key, since only one is kept.
        edit.putString(TOKEN_PREF, TempSaver.getJson(tracker));
        edit.apply();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public Long getOwner() {
        return owner;
    }

    public String getPushID() {
        return pushID;
    }

    public String getTrackerId() {
        return trackerId;
    }

    public String getVersion() {
        return version;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    public void setTrackerId(String trackerId) {
        this.trackerId = trackerId;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
