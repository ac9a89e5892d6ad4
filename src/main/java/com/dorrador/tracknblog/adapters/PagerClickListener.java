package com.dorrador.tracknblog.adapters;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Calls showNextPage for mode 0 and showPreviousPage for any other mode, passing the pager and
 * clicked view.
 */
public final class PagerClickListener implements View.OnClickListener {
    public final int mode;
    public final ViewPager pager;

    public PagerClickListener(ViewPager viewPager, int mode) {
        this.mode = mode;
        this.pager = viewPager;
    }

    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                UserActionsAdapter.showNextPage(this.pager, view);
                return;
            default:
                UserActionsAdapter.showPreviousPage(this.pager, view);
                return;
        }
    }
}
