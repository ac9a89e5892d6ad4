/*
 * Reports a screen view to Google Analytics: the name looked up for the given class is set on the
 * tracker, then a screen-view hit built with no extra fields is sent.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import com.dorrador.tracknblog.utils.ScreenNames;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class ScreenViewTracker {

  public static void sendScreenView(Class<?> fClass, Tracker tracker) {
    String screenName = ScreenNames.getName(fClass);
    tracker.setScreenName(screenName);
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }
}
