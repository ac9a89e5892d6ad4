package com.dorrador.tracknblog.ui.fragments.tracker;

import android.app.ProgressDialog;

// Runs the TrackerFragment task chosen by the action index with the given progress dialog.
public final class TrackerProgressRunnable implements Runnable {
    public final int action;

    public TrackerProgressRunnable(TrackerFragment fragment, ProgressDialog dialog, int action) {
        this.action = action;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public final TrackerFragment fragment;

    @Override
    public final void run() {
        // Action 0 runs onDiscardTraining, and any other value runs onTrackFinish. Both receive
        // the dialog passed at construction.
        switch(this.action) {
            case 0:
                TrackerFragment.onDiscardTraining(this.fragment, this.dialog);
                return;
            default:
                TrackerFragment.onTrackFinish(this.fragment, this.dialog);
                return;
        }
    }

    public final ProgressDialog dialog;
}
