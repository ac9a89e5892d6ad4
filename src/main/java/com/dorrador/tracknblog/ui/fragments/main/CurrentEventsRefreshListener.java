package com.dorrador.tracknblog.ui.fragments.main;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Routes a swipe refresh to CurrentEventsFragment. Selector 0 drops the error snackbar and refreshes,
 * and any other value just refreshes.
 */
public final class CurrentEventsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final int selector;
    public final CurrentEventsFragment fragment;

    public CurrentEventsRefreshListener(CurrentEventsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        switch (selector) {
            case 0:
                CurrentEventsFragment.runClearSnackbarAndRefresh(fragment);
                break;
            default:
                CurrentEventsFragment.runTriggerRefresh(fragment);
        }
    }
}
