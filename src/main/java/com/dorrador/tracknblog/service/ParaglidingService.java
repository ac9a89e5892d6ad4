package com.dorrador.tracknblog.service;

import android.content.Context;

/**
 * The live tracker the free-fly screen and the contest screen start: a foreground location
 * service, started with the extra "currentMode" (1 competition, 2 free fly).
 */
public class ParaglidingService extends BaseLocationService {

    private static boolean running;

    /**
     * True from the service's creation until tracking is stopped or the service is destroyed.
     */
    public static boolean isLiveTrackerRunning(Context context) {
        return running;
    }

    @Override
    public void onCreate() {
        running = true;
        super.onCreate();
    }

    @Override
    public void stopLiveTracking() {
        running = false;
        super.stopLiveTracking();
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }
}
