package com.dorrador.tracknblog.ui.fragments.track;

import android.view.MotionEvent;
import android.view.View;

import com.dorrador.tracknblog.ui.fragments.tracker.TrackerFragment;

/**
 * Shared instances: kind 0 passes touches to TrackFragment.consumeTouch, and any other kind to
 * TrackerFragment.ignoreTouch.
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
            return TrackFragment.consumeTouch(view, event);

            default:
            return TrackerFragment.ignoreTouch(view, event);

        }
    }
}
