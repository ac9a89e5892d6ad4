/*
 * Displays the static check-in instructions layout opened from CheckInFragment, titles the
 * activity with the instructions header and reports a screen view to the analytics tracker on each
 * start.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.google.android.gms.analytics.Tracker;

public class CheckInInstructionsFragment extends Fragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host activity must be a BaseActivity or this cast throws; the title is set before
        // the superclass call.
        BaseActivity activity = (BaseActivity) getActivity();
        activity.setTitle(R.string.check_in_instructions_header);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_check_in_instructions,
                container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity lifecycleActivity = getActivity();
        Tracker t = ((App) lifecycleActivity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        // No screen view is sent when the tracker is null.
        if (t != null) {
            ScreenViewTracker.sendScreenView(CheckInInstructionsFragment.class, t);
        }
    }
}
