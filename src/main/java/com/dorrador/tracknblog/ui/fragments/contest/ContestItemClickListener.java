/*
 * Routes list item clicks from several screens to one handler per screen through a single listener
 * class. Each constructor overload stores the screen it was given in target and fixes a mode
 * number for that screen's type. onItemClick later switches on that number, casts target back to
 * that type and forwards the adapter view, clicked view, position and row id unchanged. Mode and
 * target are final and are set together, so the cast in each branch matches the type the
 * constructor accepted.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.view.View;
import android.widget.AdapterView;

import com.dorrador.tracknblog.ui.fragments.main.CurrentEventsFragment;
import com.dorrador.tracknblog.ui.fragments.main.CurrentLeaguesFragment;
import com.dorrador.tracknblog.ui.fragments.main.DevicesListFragment;
import com.dorrador.tracknblog.ui.fragments.main.SearchFragment;
import com.dorrador.tracknblog.ui.fragments.main.TrainingsFragment;
import com.dorrador.tracknblog.ui.fragments.main.UpcomingEventsFragment;
import com.dorrador.tracknblog.ui.fragments.main.UserEventsFragment;
import com.dorrador.tracknblog.ui.fragments.user.UserListFragment;

public final class ContestItemClickListener implements AdapterView.OnItemClickListener {
    // Selects which fragment handles the item click
    public final int mode;
    /**
     * Holds the screen as Object so one field fits every overload; onItemClick casts it back
     * according to mode.
     */
    public final Object target;


    public ContestItemClickListener(CurrentEventsFragment currentEventsFragment) {
        this.mode = 1;
        this.target = currentEventsFragment;
    }

    public ContestItemClickListener(CurrentLeaguesFragment currentLeaguesFragment) {
        this.mode = 2;
        this.target = currentLeaguesFragment;
    }

    public ContestItemClickListener(DevicesListFragment devicesListFragment) {
        this.mode = 3;
        this.target = devicesListFragment;
    }

    public ContestItemClickListener(SearchFragment searchFragment) {
        this.mode = 4;
        this.target = searchFragment;
    }

    public ContestItemClickListener(TrainingsFragment trainingsFragment) {
        this.mode = 5;
        this.target = trainingsFragment;
    }

    public ContestItemClickListener(UpcomingEventsFragment upcomingEventsFragment) {
        this.mode = 6;
        this.target = upcomingEventsFragment;
    }

    public ContestItemClickListener(UserEventsFragment userEventsFragment) {
        this.mode = 7;
        this.target = userEventsFragment;
    }

    public ContestItemClickListener(UserListFragment userListFragment) {
        this.mode = 8;
        this.target = userListFragment;
    }

    /**
     * Uses mode 0 rather than 9, so contest list clicks take the first switch branch.
     */
    public ContestItemClickListener(ContestListFragment contestListFragment) {
        this.mode = 0;
        this.target = contestListFragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long j) {
        // Some handlers are static and take the screen as their first argument, while others are
        // instance methods; in both cases the same four click values are passed through.
        switch (this.mode) {
            case 0:
                ContestListFragment.onContestItemClick((ContestListFragment) this.target, adapterView, view, position, j);
                return;
            case 1:
                CurrentEventsFragment.runOpenEventItem((CurrentEventsFragment) this.target, adapterView, view, position, j);
                return;
            case 2:
                ((CurrentLeaguesFragment) this.target).openEventLink(adapterView, view, position, j);
                return;
            case 3:
                ((DevicesListFragment) this.target).onDeviceItemClicked(adapterView, view, position, j);
                return;
            case 4:
                ((SearchFragment) this.target).onResultClicked(adapterView, view, position, j);
                return;
            case 5:
                TrainingsFragment.onTrainingItemClick((TrainingsFragment) this.target, adapterView, view, position, j);
                return;
            case 6:
                ((UpcomingEventsFragment) this.target).handleItemClick(adapterView, view, position, j);
                return;
            case 7:
                ((UserEventsFragment) this.target).onEventItemClick(adapterView, view, position, j);
                return;
            // Mode 8 reaches this branch because no case matches it; the constructors only ever
            // set modes 0 to 8, so no other value arrives here.
            default:
                UserListFragment.handleItemClick((UserListFragment) this.target, adapterView, view, position, j);
                return;
        }
    }
}
