/*
 * Routes a click to one of TrackFragment's static handlers, picked by an action number fixed when
 * the listener is built. Each instance holds the fragment and the number, and onClick passes the
 * fragment and the clicked view to the matching handler and does nothing else.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.view.View;

public final class TrackFragmentClickListener implements View.OnClickListener {
    /**
     * Set once at construction. Each of 0 to 16 picks one handler, and every other value falls
     * through to the delete handler.
     */
    public final int action;
    /**
     * Passed along with the clicked view because the handlers are static and need the fragment to
     * act on.
     */
    public final TrackFragment fragment;

    public TrackFragmentClickListener(TrackFragment fragment, int actionId) {
        this.action = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Example: a listener built with actionId 13 calls openMapFragment when its view is
        // clicked.
        switch (action) {
            case 0:
                TrackFragment.onPreviewClick(fragment, view);
                return;
            case 1:
                TrackFragment.onLikeClick(fragment, view);
                return;
            case 2:
                TrackFragment.openCommentsFragment(fragment, view);
                return;
            case 3:
                TrackFragment.openImagesFragment(fragment, view);
                return;
            case 4:
                TrackFragment.openDescriptionFragment(fragment, view);
                return;
            case 5:
                TrackFragment.openSettingsFragment(fragment, view);
                return;
            case 6:
                TrackFragment.openShareFragment(fragment, view);
                return;
            case 7:
                TrackFragment.onSaveClick(fragment, view);
                return;
            case 8:
                TrackFragment.onDownloadClick(fragment, view);
                return;
            case 9:
                TrackFragment.onRemoveAdClick(fragment, view);
                return;
            case 10:
                TrackFragment.onBuyClick(fragment, view);
                return;
            case 11:
                TrackFragment.openLikesFragment(fragment, view);
                return;
            case 12:
                TrackFragment.openUserFragment(fragment, view);
                return;
            case 13:
                TrackFragment.openMapFragment(fragment, view);
                return;
            case 14:
                TrackFragment.openPathFragment(fragment, view);
                return;
            case 15:
                TrackFragment.openStatsFragment(fragment, view);
                return;
            case 16:
                TrackFragment.onEditClick(fragment, view);
                return;
            // Any number outside 0 to 16, such as 17 or -1, reaches here and triggers the delete
            // handler.
            default:
                TrackFragment.onDeleteClick(fragment, view);
                return;
        }
    }
}
