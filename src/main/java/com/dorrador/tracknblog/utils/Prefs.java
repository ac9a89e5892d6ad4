package com.dorrador.tracknblog.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrador.tracknblog.App;
import com.google.android.gms.maps.GoogleMap;

/**
 * Small settings kept between runs: the map type last chosen on a map screen.
 */
public class Prefs {

    private static final String PREFS_NAME = "Prefs";
    private static final String KEY_MAP_TYPE = "map_type";

    private static SharedPreferences getPrefs() {
        return App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveMapType(int mapType) {
        getPrefs().edit().putInt(KEY_MAP_TYPE, mapType).apply();
    }

    /**
     * The normal map until a type was saved.
     */
    public static int getMapType() {
        return getPrefs().getInt(KEY_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
    }
}
