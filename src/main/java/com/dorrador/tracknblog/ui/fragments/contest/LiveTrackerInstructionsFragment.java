/*
 * Shows a fixed instructions screen for the live tracker: it inflates the layout, sets the
 * activity title and reports a screen view on start.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.google.android.gms.analytics.Tracker;

public class LiveTrackerInstructionsFragment extends Fragment {
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process death.
     */
    public LiveTrackerInstructionsFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host must be a BaseActivity; the title is set before the super call.
        BaseActivity activity = (BaseActivity) getActivity();
        activity.setTitle(R.string.live_tracker_instructions_header);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_live_tracker_instructions, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        Tracker tracker = ((App) getActivity().getApplication()).getTracker(
            App.TrackerName.APP_TRACKER);
        // No screen view is sent when the application has no tracker.
        if (tracker != null) {
            ScreenViewTracker.sendScreenView(LiveTrackerInstructionsFragment.class, tracker);
        }
    }
}
