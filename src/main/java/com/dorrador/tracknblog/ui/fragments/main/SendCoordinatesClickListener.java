package com.dorrador.tracknblog.ui.fragments.main;

import android.view.View;

/**
 * Click handler for the SendCoordinatesFragment buttons. Selector 0 chooses the coordinate format,
 * 1 edits the message, and any other value shares the position.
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
                this.fragment.showLocationTypeChooser();
                break;
            case 1:
                this.fragment.showMessageEditor();
                break;
            default:
                this.fragment.send();
        }
    }
}
