package com.dorrador.tracknblog.ui.fragments.tracker;

import android.content.DialogInterface;

// Forwards dialog dismissal to the owner given at construction.
public final class TrackerDismissListener implements DialogInterface.OnDismissListener {
    public final Object target;
    public final int action;

    public TrackerDismissListener(TrackerSocialFragment fragment) {
        this.action = 0;
        this.target = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The constructor sets the action to match its target's type, so the cast below always
        // matches. Action 0 belongs to TrackerSocialFragment.
        switch(this.action) {
            case 0:
                TrackerSocialFragment.onLinkDialogDismissed((TrackerSocialFragment)this.target, dialog);
                return;
        }
    }
}
