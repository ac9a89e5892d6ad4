/*
 * Sends a view click to one of six screens, two activities and four fragments, picked by the
 * constructor that stored the target. Five cases call a handler on the target with the clicked
 * view. The LeftMenuFragment case builds the user-screen intent itself from the fragment's user
 * field and starts it.
 */
package com.dorrador.tracknblog.ui.activities;

import android.view.View;

import com.dorrador.tracknblog.ui.fragments.main.LeftMenuFragment;
import com.dorrador.tracknblog.ui.fragments.main.UserAroundFragment;
import com.dorrador.tracknblog.ui.fragments.tracker.TrackerFragment;
import com.dorrador.tracknblog.ui.fragments.tracker.TrainingDoneFragment;
import com.dorrador.tracknblog.ui.fragments.user.UserFragment;

/**
 * Shared click listener for six screens. Each constructor fixes kind to match its target type,
 * so every instance built here passes the cast in onClick.
 */
public final class FragmentClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public FragmentClickListener(EventDetailsActivity target) {
        this.kind = 0;
        this.target = target;
    }

    public FragmentClickListener(PageActivity target) {
        this.kind = 1;
        this.target = target;
    }

    public FragmentClickListener(LeftMenuFragment target) {
        this.kind = 2;
        this.target = target;
    }

    public FragmentClickListener(UserAroundFragment target) {
        this.kind = 3;
        this.target = target;
    }

    public FragmentClickListener(TrackerFragment target) {
        this.kind = 4;
        this.target = target;
    }

    public FragmentClickListener(TrainingDoneFragment target) {
        this.kind = 5;
        this.target = target;
    }

    @Override
    public final void onClick(final View p0) {
        // Each kind has its own case; a kind without one does nothing.
        switch (kind) {
            // Kinds 0 and 1 call methods with the same name on different activity types, so each
            // needs its own case for the cast.
            case 0:
                ((EventDetailsActivity) this.target).handleBackClick(p0);
                break;
            case 1:
                ((PageActivity) this.target).handleBackClick(p0);
                break;
            case 2:
                LeftMenuFragment menu = (LeftMenuFragment) this.target;
                // menu.user is read when the click happens, not when the listener is made, so the
                // user shown is whatever the fragment holds at that moment.
                menu.startActivity(UserActivity.getStartIntent(menu.getActivity(), UserFragment.getBundle(menu.user)));
                break;
            case 3:
                ((UserAroundFragment) this.target).onSettingsLinkClick(p0);
                break;
            case 4:
                ((TrackerFragment) this.target).onTakePhotoClick(p0);
                break;
            case 5:
                ((TrainingDoneFragment) this.target).hideKeyboardOnRootClick(p0);
                break;
        }
    }
}
