/*
 * Carries a TrainingDoneFragment and a fixed index, so that one Runnable class can post any of
 * eight static tasks of that fragment. Both fields are set in the constructor.
 */
package com.dorrador.tracknblog.ui.fragments.tracker;

// Runs the TrainingDoneFragment task chosen by the action index.
public final class TrainingDoneRunnable implements Runnable {
    public final int action;
    public final TrainingDoneFragment fragment;

    @Override
    public final void run() {
        // Indexes 0 to 6 run discardTracking, drawTrackGPS, loadSocialWidgets, saveTrackTraining,
        // resetSocialAdapter, setListHeight and addImagePhotos. Every other value, negative or
        // large, runs refreshTrainingViews.
        switch (this.action) {
            case 0:
                TrainingDoneFragment.discardTracking(this.fragment);
                return;
            case 1:
                TrainingDoneFragment.drawTrackGPS(this.fragment);
                return;
            case 2:
                TrainingDoneFragment.loadSocialWidgets(this.fragment);
                return;
            case 3:
                TrainingDoneFragment.saveTrackTraining(this.fragment);
                return;
            case 4:
                TrainingDoneFragment.resetSocialAdapter(this.fragment);
                return;
            case 5:
                TrainingDoneFragment.setListHeight(this.fragment);
                return;
            case 6:
                TrainingDoneFragment.addImagePhotos(this.fragment);
                return;
            default:
                TrainingDoneFragment.refreshTrainingViews(this.fragment);
                return;
        }
    }

    public TrainingDoneRunnable(TrainingDoneFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
}
