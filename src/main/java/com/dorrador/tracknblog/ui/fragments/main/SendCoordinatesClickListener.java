package com.dorrador.tracknblog.ui.fragments.main;

import android.view.View;

/**
 * Click handler for SendCoordinatesFragment. Selector 0 sends, 1 shares, and any other value calls
 * onCloseClick with the clicked view.
 */
public final class SendCoordinatesClickListener implements View.OnClickListener {
    public final int selector;
    public final SendCoordinatesFragment fragment;

    public SendCoordinatesClickListener(SendCoordinatesFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch(this.selector) {
            case 0:
                SendCoordinatesFragment.onSendClick(this.fragment, v);
                break;
            case 1:
                SendCoordinatesFragment.onShareClick(this.fragment, v);
                break;
            default:
                SendCoordinatesFragment.onCloseClick(this.fragment, v);
        }
    }
}
