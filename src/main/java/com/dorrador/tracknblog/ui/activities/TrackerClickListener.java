/*
 * Forwards a TrackerActivity click by kind. 0 goes to onSnackbarDismissClick, and every other
 * value, negative ones included, goes to onBackButtonClick.
 */
package com.dorrador.tracknblog.ui.activities;

import android.view.View;

public final class TrackerClickListener implements View.OnClickListener {
    public final int kind;

    public final TrackerActivity activity;

    public TrackerClickListener(TrackerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View p0) {
        switch (kind) {
            case 0:
                activity.onSnackbarDismissClick(p0);
                break;
            default:
                activity.onBackButtonClick(p0);
                break;
        }
    }
}
