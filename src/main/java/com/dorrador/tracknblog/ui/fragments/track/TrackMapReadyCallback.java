/*
 * Receives the Google Map once it is ready and hands it to whichever of three fragments built this
 * callback. The constructor used sets kind to 0, 1 or 2. onMapReady casts the stored target back
 * by that number and calls setupMap, onMapReady or setMap.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import com.dorrador.tracknblog.ui.fragments.tracker.TrainingDoneFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public final class TrackMapReadyCallback implements OnMapReadyCallback {
    public final int kind;

    public final Object target;

    public TrackMapReadyCallback(final TrackFragment trackFragment) {
        super();
        kind = 0;
        this.target = trackFragment;
    }

    public TrackMapReadyCallback(final TrackPathFragment trackPathFragment) {
        super();
        kind = 1;
        this.target = trackPathFragment;
    }

    public TrackMapReadyCallback(final TrainingDoneFragment trainingDoneFragment) {
        super();
        kind = 2;
        target = trainingDoneFragment;
    }

    @Override
    public final void onMapReady(final GoogleMap googleMap) {
        // The casts hold because the same constructor always sets kind and target together.
        switch (kind) {

            case 0:
            ((TrackFragment) target).setupMap(googleMap);
            return;

            case 1:
            ((TrackPathFragment) target).onMapReady(googleMap);
            return;

            default:
            ((TrainingDoneFragment) target).setMap(googleMap);
            return;

        }
    }
}
