package com.dorrador.tracknblog.ui.fragments.main;

/**
 * Runs one DevicesListFragment update. Selectors 0, 1 and 2 pick a specific update, and any other
 * value calls updateEmptyState.
 */
public final class DevicesListRunnable implements Runnable {
    public final int selector;
    public final DevicesListFragment fragment;

    public DevicesListRunnable(DevicesListFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch(this.selector) {
            case 0:
                DevicesListFragment.updateDeviceList(this.fragment);
                break;
            case 1:
                DevicesListFragment.updateScanState(this.fragment);
                break;
            case 2:
                DevicesListFragment.updateConnectionState(this.fragment);
                break;
            default:
                DevicesListFragment.updateEmptyState(this.fragment);
        }
    }
}
