/*
 * Runs one of two TrackFragment methods, chosen by a kind number fixed at construction: 0 fills
 * the stats table, and any other value reads the preview points.
 */
package com.dorrador.tracknblog.ui.fragments.track;

public final class TrackFragmentRunnable implements Runnable {
    public final int kind;

    public final TrackFragment fragment;

    public TrackFragmentRunnable(final TrackFragment trackFragment, final int kind__) {
        super();
        kind = kind__;
        this.fragment = trackFragment;
    }

    @Override
    public final void run() {
        switch (kind) {

            case 0:
            this.fragment.fillStatsTable();
            return;

            default:
            this.fragment.readPreviewPoints();
            return;

        }
    }
}
