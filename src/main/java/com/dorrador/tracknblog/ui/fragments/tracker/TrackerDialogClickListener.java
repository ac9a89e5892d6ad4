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
        // Action 0 goes to askForConfirmation, and any other value goes to listForSettings. The
        // dialog and button index are passed on unchanged.
        switch(this.action) {
            case 0:
                TrackerFragment.askForConfirmation(this.fragment, dialog, which);
                return;
            default:
                TrackerFragment.listForSettings(this.fragment, dialog, which);
                return;
        }
    }
}
