package com.dorrador.tracknblog.ui.fragments.main;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Routes a swipe refresh to UserEventsFragment. Selector 0 calls onListRefresh, and any other
 * value calls onEmptyRefresh.
 */
public final class UserEventsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final int selector;
    public final UserEventsFragment fragment;

    public UserEventsRefreshListener(UserEventsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        switch (selector) {
            case 0:
                UserEventsFragment.onListRefresh(fragment);
                break;
            default:
                UserEventsFragment.onEmptyRefresh(fragment);
        }
    }
}
