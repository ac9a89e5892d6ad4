/*
 * Bundles a TrackPathFragment with an integer index, so that a single Runnable class can post any
 * of four static fragment tasks. Both fields are fixed at construction.
 */
package com.dorrador.tracknblog.ui.fragments.track;

// Runs the TrackPathFragment task chosen by the action index.
public final class TrackPathRunnable implements Runnable {
    public final int action;

    public TrackPathRunnable(TrackPathFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    public final TrackPathFragment fragment;

    @Override
    public final void run() {
        // Indexes 0 to 2 run loadPoints, closeLoadingDialog and addPlayButton. Every other value,
        // negative or large, falls through to putInfo.
        switch (this.action) {
            case 0:
                TrackPathFragment.loadPoints(this.fragment);
                return;
            case 1:
                TrackPathFragment.closeLoadingDialog(this.fragment);
                return;
            case 2:
                TrackPathFragment.addPlayButton(this.fragment);
                return;
            default:
                TrackPathFragment.putInfo(this.fragment);
                return;
        }
    }
}
