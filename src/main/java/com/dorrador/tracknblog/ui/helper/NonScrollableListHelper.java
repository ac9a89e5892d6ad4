package com.dorrador.tracknblog.ui.helper;

import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Shows every item of an adapter in a LinearLayout, for short lists inside a scrolling screen.
 * Each fill removes all children and requests fresh views with a null convertView.
 */
public class NonScrollableListHelper {

    public BaseAdapter adapter;
    public LinearLayout layout;

    public NonScrollableListHelper(LinearLayout layout, BaseAdapter adapter) {
        this.layout = layout;
        this.adapter = adapter;
    }

    public void fillList() {
        layout.removeAllViews();
        int length = adapter.getCount();
        for (int i = 0; i < length; ++i) {
            layout.addView(adapter.getView(i, null, layout));
        }
    }
}
