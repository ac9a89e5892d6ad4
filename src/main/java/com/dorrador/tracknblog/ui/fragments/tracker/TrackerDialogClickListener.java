package com.dorrador.tracknblog.ui.fragments.tracker;

import android.content.DialogInterface;

// Routes dialog button clicks to the TrackerFragment handler chosen by the action index.
public final class TrackerDialogClickListener implements DialogInterface.OnClickListener {
    public final TrackerFragment fragment;
    public final int action;

    public TrackerDialogClickListener(TrackerFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Action 0 confirms the stop, and any other value opens the location settings. The
        // dialog and button index are passed on unchanged.
        switch(this.action) {
            case 0:
                this.fragment.confirmStopTracker(dialog, which);
                return;
            default:
                this.fragment.openLocationSettings(dialog, which);
                return;
        }
    }
}
