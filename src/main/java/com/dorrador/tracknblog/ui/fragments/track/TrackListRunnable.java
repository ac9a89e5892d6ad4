/*
 * Delays a call that hands two values to one of three fragments, so the call can run later as a
 * Runnable. Each constructor records the type of fragment it got as a kind number. run uses that
 * number to cast the stored target back and pick the method to call.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.app.ProgressDialog;

import com.dorrador.tracknblog.ui.fragments.tracker.TrackerFragment;

import java.util.List;

public final class TrackListRunnable implements Runnable {
    public final int kind;

    public final List list;

    /**
     * target holds the fragment given to the constructor. extra holds a second List for kinds 0
     * and 1 and a ProgressDialog for kind 2, which matches the casts in run.
     */
    public final Object extra, target;

    public TrackListRunnable(final TrackFragment trackFragment, final List list_, final List list__) {
        super();
        kind = 0;
        this.target = trackFragment;
        this.list = list_;
        this.extra = list__;
    }

    public TrackListRunnable(final TrackPathFragment trackPathFragment, final List list_, final List list__) {
        super();
        kind = 1;
        this.target = trackPathFragment;
        this.list = list_;
        this.extra = list__;
    }

    public TrackListRunnable(final TrackerFragment trackerFragment, final List list_, final ProgressDialog progressDialog) {
        super();
        kind = 2;
        this.target = trackerFragment;
        this.list = list_;
        this.extra = progressDialog;
    }

    @Override
    public final void run() {
        switch (kind) {

            case 0:
            ((TrackFragment)target).handlePreviewPath(this.list, (List)this.extra);
            return;

            case 1:
            ((TrackPathFragment)target).drawOfflinePath(this.list, (List)this.extra);
            return;

            default:
            ((TrackerFragment)target).startStatsAndEdit(this.list, (ProgressDialog)this.extra);
            return;

        }
    }
}
