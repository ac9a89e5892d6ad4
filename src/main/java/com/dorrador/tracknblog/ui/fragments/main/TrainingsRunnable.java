package com.dorrador.tracknblog.ui.fragments.main;

/**
 * Runs one TrainingsFragment update. Selectors 0, 1 and 2 pick a specific update, and any other
 * value calls updateDeletedBase.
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
                TrainingsFragment.updateItemBase(fragment);
                break;
            case 1:
                TrainingsFragment.updateDeletedImages(fragment);
                break;
            case 2:
                TrainingsFragment.updateTracksStatus(fragment);
                break;
            default:
                TrainingsFragment.updateDeletedBase(fragment);
        }
    }
}
