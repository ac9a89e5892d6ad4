package com.dorrador.tracknblog.ui.fragments.track;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shared instances: kind 0 consumes touches, as TrackFragment's preview map does, and any other kind
 * lets them through, as TrackerFragment's slide text does.
 */
public final class TrackTouchListener implements View.OnTouchListener {
    public final int kind;

    public static final TrackTouchListener TRACK_FRAGMENT_TOUCH = new TrackTouchListener(0);

    public static final TrackTouchListener TRACKER_FRAGMENT_TOUCH = new TrackTouchListener(1);

    public TrackTouchListener(final int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        switch (kind) {

            case 0:
            return true;

            default:
            return false;

        }
    }
}
