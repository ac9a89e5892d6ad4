package com.dorrador.tracknblog.ui.fragments.main;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Routes a swipe refresh to UserEventsFragment. Both selectors refresh the list, as its swipe and
 * menu handlers do.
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
                fragment.refresh();
                break;
            default:
                fragment.refresh();
        }
    }
}
