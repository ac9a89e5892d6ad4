/*
 * Lets one focus listener serve a TrainingDoneFragment or a ProfileEditFragment. Each constructor
 * stores the target and a matching action code, and each focus change is forwarded to that target
 * with the view and focus flag unchanged.
 */
package com.dorrador.tracknblog.ui.fragments.tracker;

import android.view.View;

import com.dorrador.tracknblog.ui.fragments.user.ProfileEditFragment;

// Forwards focus changes to the owner given at construction.
public final class TrackerFocusChangeListener implements View.OnFocusChangeListener {
    public final Object target;
    public final int action;

    public TrackerFocusChangeListener(TrainingDoneFragment fragment) {
        this.action = 0;
        this.target = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Action 0 comes only from the TrainingDoneFragment constructor and 1 only from the
        // ProfileEditFragment one, so each cast matches the object stored in target.
        switch(this.action) {
            case 0:
                ((TrainingDoneFragment)this.target).hideKeyboardOnFocusLost(view, hasFocus);
                return;
            default:
                ProfileEditFragment.onFieldFocusChanged((ProfileEditFragment)this.target, view, hasFocus);
                return;
        }
    }

    public TrackerFocusChangeListener(ProfileEditFragment fragment) {
        this.action = 1;
        this.target = fragment;
    }
}
