/*
 * Turns the menu items passed to the constructor into recycled item_menu rows that show each
 * item's title.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.ui.fragments.main.LeftMenuFragment;

import java.util.Arrays;
import java.util.List;

/**
 * Rows of the left menu, one per item given, in that order. getItem returns the MenuItem itself.
 */
public class MenuAdapter extends BaseAdapter {

    public List<LeftMenuFragment.MenuItem> items;
    public LayoutInflater inflater;

    public MenuAdapter(Context context, LeftMenuFragment.MenuItem... items) {
        // Arrays.asList wraps the varargs array, so the list has a fixed size. A call with no
        // items gives an empty menu.
        this.items = Arrays.asList(items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, which follow the items' order in the constructor call.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        // Only the title is set, so a reused row just needs new text.
        if (v == null) {
            v = inflater.inflate(R.layout.item_menu, viewGroup, false);
        }
        TextView txtTitle = (TextView) v.findViewById(R.id.txt_title);
        txtTitle.setText(items.get(i).title);
        return v;
    }
}
