package com.dorrador.tracknblog.ui.fragments.tracker;

import android.content.DialogInterface;

import com.firebase.ui.auth.ui.email.RecoverPasswordActivity;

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
        // Each constructor sets the action to match its target's type, so the cast below always
        // matches. Action 0 belongs to TrackerSocialFragment.
        switch(this.action) {
            case 0:
                TrackerSocialFragment.onLinkDialogDismissed((TrackerSocialFragment)this.target, dialog);
                return;
            default:
                RecoverPasswordActivity.a((RecoverPasswordActivity)this.target, dialog);
                return;
        }
    }

    /**
     * This overload fixes the action at 1, so dismissals go to the default branch.
     */
    public TrackerDismissListener(RecoverPasswordActivity activity) {
        super();
        this.action = 1;
        this.target = activity;
    }
}
