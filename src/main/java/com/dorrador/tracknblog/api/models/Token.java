/*
 * Holds an auth token that Gson reads from the API's JSON, and keeps it in the app's default
 * SharedPreferences under two keys: the token string and a created flag. An instance writes its
 * values with saveInPref. The static getTokenPref, isCreated and clearToken read or reset those
 * same stored keys without needing an instance, so they see whatever was last saved.
 */
package com.dorrador.tracknblog.api.models;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorrador.tracknblog.App;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Token {

    @Expose
    @SerializedName("token")
    public String token;

    @Expose
    @SerializedName("code")
    public Integer code;

    @Expose
    @SerializedName("created")
    public Boolean created;

    private static final String CREATED_PREF = "created";
    private static final String TOKEN_PREF = "token";

    public Token() {
    }

    public Token(String t) {
        token = t;
    }

    /**
     * Putting a null string removes the key, so getTokenPref then returns its null default, and
     * isCreated returns false; apply writes asynchronously.
     */
    public static void clearToken() {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
        e.putString(TOKEN_PREF, null);
        e.putBoolean(CREATED_PREF, false);
        e.apply();
    }

    public static String getTokenPref() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        return p.getString(TOKEN_PREF, null);
    }

    public static boolean isCreated() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        return p.getBoolean(CREATED_PREF, false);
    }

    public Integer getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public void saveInPref() {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
        e.putString(TOKEN_PREF, token);
        // A created value missing from the JSON is stored as false, which avoids unboxing a null
        // Boolean.
        e.putBoolean(CREATED_PREF, created != null ? created : false);
        e.apply();
    }

    public void setToken(String token) {
        this.token = token;
    }
}
