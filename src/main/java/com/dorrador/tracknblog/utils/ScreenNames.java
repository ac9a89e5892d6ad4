package com.dorrador.tracknblog.utils;

/**
 * The analytics name of a screen: its class name without the "Fragment" or "Activity" ending,
 * e.g. TrackFragment gives "Track".
 */
public class ScreenNames {

    public static String getName(Class<?> screenClass) {
        String name = screenClass.getSimpleName();
        if (name.endsWith("Fragment")) {
            name = name.substring(0, name.length() - "Fragment".length());
        } else if (name.endsWith("Activity")) {
            name = name.substring(0, name.length() - "Activity".length());
        }
        return name;
    }
}
