/*
 * Shows one track, either its details or its comments, inside PageActivity's frame. getStartIntent
 * packs the track, the user, an edit flag and a mode, and onCreate reads them back. MODE_COMMENT
 * opens TrackCommentFragment; MODE_TRAINING opens TrackFragment with the edit flag.
 */
package com.dorrador.tracknblog.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.fragments.track.TrackCommentFragment;
import com.dorrador.tracknblog.ui.fragments.track.TrackFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;

public class TrainingActivity extends PageActivity {
    public static final String MODE_TRAINING = "training";
    public static final String MODE_COMMENT = "comment";


    /**
     * Defaults the mode to MODE_TRAINING, so callers get the track details view.
     */
    public static Intent getStartIntent(Context context, Track training, User user, boolean canEdit) {
        return getStartIntent(context, training, user, canEdit, MODE_TRAINING);
    }

    public static Intent getStartIntent(Context context, Track training, User user, boolean canEdit, String mode) {
        Intent intent = new Intent(context, TrainingActivity.class);
        // Track and User go in as Serializable extras and are read back with getSerializableExtra,
        // so both model classes must stay Serializable.
        intent.putExtra("training", training);
        intent.putExtra("user", user);
        intent.putExtra("canEdit", canEdit);
        intent.putExtra("mode", mode);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Track training = (Track) intent.getSerializableExtra("training");
        User user = (User) intent.getSerializableExtra("user");
        boolean canEdit = intent.getBooleanExtra("canEdit", false);
        String mode = intent.getStringExtra("mode");
        // Only the two mode constants place a fragment; any other string leaves the frame empty.
        // canEdit matters only to TrackFragment.
        switch (mode) {
            case MODE_COMMENT:
                FragmentResolver.changeFragment(TrackCommentFragment.getInstance(training, user), false, this);
                break;
            case MODE_TRAINING:
                FragmentResolver.changeFragment(TrackFragment.getInstance(training, user, canEdit), false, this);
                break;
        }
    }
}
