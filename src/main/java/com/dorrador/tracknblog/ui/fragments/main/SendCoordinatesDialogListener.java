package com.dorrador.tracknblog.ui.fragments.main;

import android.content.DialogInterface;

/**
 * Dialog button handler for SendCoordinatesFragment. Selector 0 confirms and any other value
 * cancels, passing dialog and which through unchanged.
 */
public final class SendCoordinatesDialogListener implements DialogInterface.OnClickListener {
    public final int selector;
    public final SendCoordinatesFragment fragment;

    public SendCoordinatesDialogListener(SendCoordinatesFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.selector) {
            case 0:
                SendCoordinatesFragment.onDialogConfirm(this.fragment, dialog, which);
                break;
            default:
                SendCoordinatesFragment.onDialogCancel(this.fragment, dialog, which);
        }
    }
}
