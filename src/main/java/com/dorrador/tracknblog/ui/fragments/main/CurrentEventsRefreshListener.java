package com.dorrador.tracknblog.ui.fragments.main;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Routes a swipe refresh to CurrentEventsFragment. Selector 0 calls onListRefresh, and any other
 * value calls onEmptyRefresh.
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
                CurrentEventsFragment.onListRefresh(fragment);
                break;
            default:
                CurrentEventsFragment.onEmptyRefresh(fragment);
        }
    }
}
