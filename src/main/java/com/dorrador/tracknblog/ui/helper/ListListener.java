/*
 * Listens to a list's scroll state and turns the SwipeRefreshLayout given at construction on or
 * off, based on where the first visible row sits.
 */
package com.dorrador.tracknblog.ui.helper;

import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Enables the swipe-to-refresh layout only while the list is idle at its top.
 */
public class ListListener implements AbsListView.OnScrollListener {
    public SwipeRefreshLayout mSwipe;

    public ListListener(SwipeRefreshLayout swipe) {
        mSwipe = swipe;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            View c = absListView.getChildAt(0);
            // The offset is the first visible child's top minus the list's top padding. 0 means
            // the child sits flush with the top, and a list with no children also counts as 0.
            final int offset = c == null ? 0 : c.getTop() - absListView.getPaddingTop();
            if (offset == 0) {
                mSwipe.setEnabled(true);
            } else {
                mSwipe.setEnabled(false);
            }
        } else {
            // Any scroll in progress disables refreshing until the list comes to rest.
            mSwipe.setEnabled(false);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
