package com.dorrador.tracknblog.ui.fragments.main;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Routes a swipe refresh to CurrentLeaguesFragment. Selector 0 drops the error snackbar and refreshes,
 * and any other value just refreshes.
 */
public final class CurrentLeaguesRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final int selector;
    public final CurrentLeaguesFragment fragment;

    public CurrentLeaguesRefreshListener(CurrentLeaguesFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        switch (selector) {
            case 0:
                fragment.clearSnackbarAndRefresh();
                break;
            default:
                fragment.refresh();
        }
    }
}
