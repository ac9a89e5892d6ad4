package com.dorrador.tracknblog.ui.fragments.main;

import android.view.View;

/**
 * Click handler for SettingsFragment. Selector 0 is the free-flight interval button, and any other
 * value the competition interval button.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final int selector;
    public final SettingsFragment fragment;

    public SettingsClickListener(SettingsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.selector) {
            case 0:
                SettingsFragment.freeFlyIntervalClicked(this.fragment, v);
                break;
            default:
                SettingsFragment.compIntervalClicked(this.fragment, v);
        }
    }
}
