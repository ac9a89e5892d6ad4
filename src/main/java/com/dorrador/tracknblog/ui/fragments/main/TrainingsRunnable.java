package com.dorrador.tracknblog.ui.fragments.main;

/**
 * Runs one TrainingsFragment step. Selector 0 refreshes after the DB load, 1 reloads the offline
 * trainings, 2 builds the merged list, and any other value loads everything from the DB.
 */
public final class TrainingsRunnable implements Runnable {
    public final int selector;
    public final TrainingsFragment fragment;

    public TrainingsRunnable(TrainingsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                TrainingsFragment.onLoadedRefresh(fragment);
                break;
            case 1:
                TrainingsFragment.loadOfflineFromDbTask(fragment);
                break;
            case 2:
                TrainingsFragment.buildUnitedTracks(fragment);
                break;
            default:
                TrainingsFragment.loadFromDbTask(fragment);
        }
    }
}
