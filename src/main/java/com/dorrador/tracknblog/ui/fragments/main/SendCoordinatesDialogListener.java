package com.dorrador.tracknblog.ui.fragments.main;

import android.content.DialogInterface;

/**
 * Button handler of the SendCoordinatesFragment "GPS is off" dialog. Selector 0 (Yes) opens the
 * location settings and any other value (No) closes the screen.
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
                this.fragment.switchOn.onClick(dialog, which);
                break;
            default:
                this.fragment.finishActivity();
        }
    }
}
