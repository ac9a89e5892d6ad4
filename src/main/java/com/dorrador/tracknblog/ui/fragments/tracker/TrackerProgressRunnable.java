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
        // Action 0 runs discardTraining, and any other value runs finishTracking. Both receive
        // the dialog passed at construction.
        switch(this.action) {
            case 0:
                this.fragment.discardTraining(this.dialog);
                return;
            default:
                this.fragment.finishTracking(this.dialog);
                return;
        }
    }

    public final ProgressDialog dialog;
}
