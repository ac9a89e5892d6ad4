package com.dorrador.tracknblog.adapters;

import android.view.View;
import android.widget.TextView;

import com.dorrador.tracknblog.utils.RetinaIconsFont;

public final class FontViewFinder {

    /**
     * Sets the icon font on currentFontView, then returns the viewId view from parentView.
     */
    public static View findViewWithFont(TextView currentFontView, View parentView, final int viewId) {
        currentFontView.setTypeface(RetinaIconsFont.getInstance());
        return parentView.findViewById(viewId);
    }
}
