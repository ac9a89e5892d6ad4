package com.dorrador.tracknblog.ui.fragments.main;

/**
 * Runs one DevicesListFragment step. Selector 0 shows the loaded devices and attaches the scanner
 * listener, 1 marks a scan started, 2 a scan ended, and any other value loads the saved devices.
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
                this.fragment.attachScannerListener();
                break;
            case 1:
                this.fragment.onScanStarted();
                break;
            case 2:
                this.fragment.onScanEnded();
                break;
            default:
                this.fragment.fetchDevicesFromRepo();
        }
    }
}
