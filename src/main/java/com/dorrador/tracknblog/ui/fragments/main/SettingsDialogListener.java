package com.dorrador.tracknblog.ui.fragments.main;

import android.content.DialogInterface;

/**
 * Dialog button handler for SettingsFragment. Selector 0 confirms and any other value cancels,
 * passing dialog and which through unchanged.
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
                SettingsFragment.onDialogConfirm(this.fragment, dialog, which);
                break;
            default:
                SettingsFragment.onDialogCancel(this.fragment, dialog, which);
        }
    }
}
