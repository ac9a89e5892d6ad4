/*
 * Wires the edit and copy buttons of TrackerSocialFragment to its static bridge methods, using an
 * index chosen at construction.
 */
package com.dorrador.tracknblog.ui.fragments.tracker;

import android.view.View;

// Routes clicks to the TrackerSocialFragment handler chosen by the action index.
public final class TrackerSocialClickListener implements View.OnClickListener {
    public final int action;
    public final TrackerSocialFragment fragment;

    public TrackerSocialClickListener(TrackerSocialFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 opens the link-editing dialog through onEditLinkClick. Every other value copies
        // and shares the link through shareLink.
        switch(this.action) {
            case 0:
                TrackerSocialFragment.onEditLinkClick(this.fragment, view);
                return;
            default:
                TrackerSocialFragment.shareLink(this.fragment, view);
                return;
        }
    }
}
