package com.dorrador.tracknblog.ui.fragments.main;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Routes a swipe refresh to UpcomingEventsFragment. Selector 0 drops the error snackbar and
 * refreshes, and any other value just refreshes.
 */
public final class UpcomingEventsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final int selector;
    public final UpcomingEventsFragment fragment;

    public UpcomingEventsRefreshListener(UpcomingEventsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        switch (selector) {
            case 0:
                fragment.resetSnackbarAndRefresh();
                break;
            default:
                fragment.refresh();
        }
    }
}
