package com.dorrador.tracknblog.ui.fragments.main;

import com.dorrador.tracknblog.db.models.SmartBluetooth;

/**
 * Forwards a device event to DevicesListFragment. Selector 0 adds the device, 1 updates it, and
 * any other value removes it.
 */
public final class DevicesBluetoothRunnable implements Runnable {
    public final int selector;
    public final DevicesListFragment fragment;
    public final SmartBluetooth device;

    public DevicesBluetoothRunnable(DevicesListFragment fragment, SmartBluetooth device, int selector) {
        this.selector = selector;
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                DevicesListFragment.onDeviceAdded(this.fragment, device);
                break;
            case 1:
                DevicesListFragment.onDeviceUpdated(this.fragment, device);
                break;
            default:
                DevicesListFragment.onDeviceRemoved(this.fragment, device);
        }
    }
}
