/*
 * Passes a switch toggle to one of two owners, and the constructor decides which: the
 * DevicesListFragment constructor sets selector 0 and the TrackerSocialFragment constructor sets
 * 1.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.widget.CompoundButton;

import com.dorrador.tracknblog.ui.fragments.tracker.TrackerSocialFragment;

public final class DevicesTrackerCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int selector;
    public final Object owner;

    public DevicesTrackerCheckedListener(DevicesListFragment owner) {
        this.selector = 0;
        this.owner = owner;
    }

    public DevicesTrackerCheckedListener(TrackerSocialFragment owner) {
        this.selector = 1;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
                                       boolean isChecked) {
        switch (selector) {
            case 0:
                ((DevicesListFragment)owner).onSmartModeSwitched(buttonView, isChecked);
                break;
            default:
                // Any selector other than 0 casts owner to TrackerSocialFragment, which is only
                // sound because the second constructor stored one.
                TrackerSocialFragment.onAskSettingChanged((TrackerSocialFragment)owner, buttonView, isChecked);
        }
    }
}
