package com.dorrador.tracknblog.ui.fragments.main;

import android.content.DialogInterface;

/**
 * Choice handler of the SettingsFragment interval dialogs. Selector 0 takes the free-flight
 * interval and any other value the competition interval, passing dialog and which through
 * unchanged.
 */
public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final int selector;
    public final SettingsFragment fragment;

    public SettingsDialogListener(SettingsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.selector) {
            case 0:
                SettingsFragment.freeFlyIntervalChosen(this.fragment, dialog, which);
                break;
            default:
                SettingsFragment.compIntervalChosen(this.fragment, dialog, which);
        }
    }
}
