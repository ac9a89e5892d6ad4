/*
 * Lets any of three callbacks be handed over as a plain Runnable. Each constructor stores its
 * argument in target and fixes selector to 0, 1 or 2, and run casts target back to the matching
 * type by that selector.
 */
package com.dorrador.tracknblog.service;

// Runs one of the BaseLocationService callbacks, picked by the constructor used
public final class DispatchRunnable implements java.lang.Runnable {
    public final int selector;
    public final java.lang.Object target;

    public DispatchRunnable(BaseLocationService.Connector connector) {
        this.selector = 0;
        this.target = connector;
    }

    public DispatchRunnable(BaseLocationService locationService) {
        this.selector = 1;
        this.target = locationService;
    }

    public DispatchRunnable(BaseLocationService.GPSFixTimerTask fixTimerTask) {
        this.selector = 2;
        this.target = fixTimerTask;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                ((BaseLocationService.Connector) this.target).notifyServerStatus();
                return;
            case 1:
                ((BaseLocationService) this.target).disconnectSender();
                return;
            // Any selector other than 0 or 1 comes here, so this branch relies on only the third
            // constructor setting 2.
            default:
                ((BaseLocationService.GPSFixTimerTask) this.target).restartLocationUpdates();
                return;
        }
    }
}
