package com.dorrador.tracknblog.ui.activities;

import android.view.View;

/**
 * One listener per MainActivity button, with kind choosing the handler. Meaningful kinds are 0 to
 * 8. Any other value, negative included, behaves like 8 and calls onBtnMenuClick.
 */
public final class MainClickListener implements View.OnClickListener {
    public final int kind;

    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View p0) {
        switch (kind) {
            case 0:
                MainActivity.onNewsTabClick(activity, p0);
                break;
            case 1:
                MainActivity.onFeedTabClick(activity, p0);
                break;
            case 2:
                MainActivity.onSportsTabClick(activity, p0);
                break;
            case 3:
                MainActivity.onCompetitionTabClick(activity, p0);
                break;
            case 4:
                MainActivity.onEventTabClick(activity, p0);
                break;
            case 5:
                MainActivity.openFeedPage(activity, p0);
                break;
            case 6:
                MainActivity.onBackMenuClick(activity, p0);
                break;
            case 7:
                MainActivity.onBtnBackClick(activity, p0);
                break;
            default:
                MainActivity.onBtnMenuClick(activity, p0);
                break;
        }
    }
}
