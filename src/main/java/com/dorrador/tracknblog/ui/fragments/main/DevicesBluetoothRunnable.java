package com.dorrador.tracknblog.ui.fragments.main;

import com.dorrador.tracknblog.db.models.SmartBluetooth;

/**
 * Forwards a device event to DevicesListFragment. Selector 0 is a connected device (added when not
 * listed yet), 1 a new value, and any other value a disconnected device.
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
                this.fragment.applyDeviceConnected(device);
                break;
            case 1:
                this.fragment.applyDeviceValueChange(device);
                break;
            default:
                this.fragment.applyDeviceDisconnected(device);
        }
    }
}
