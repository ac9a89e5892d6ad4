/*
 * Spinner adapter for strings: the closed spinner shows the selected string in a custom
 * icon-and-text layout, while the drop-down keeps ArrayAdapter's default rows built from resId.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorrador.tracknblog.R;

import java.util.List;

public class GenderAdapter extends ArrayAdapter<String> {

    public LayoutInflater inflater;

    public GenderAdapter(Context ctx, int resId, List<String> objs) {
        super(ctx, resId, objs);
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public View getDropDownView(int position, View contentView, ViewGroup parent) {
        return super.getDropDownView(position, contentView, parent);
    }

    @Override
    public View getView(int position, View item, ViewGroup parent) {
        item = inflater.inflate(R.layout.img_text_male, parent, false);
        TextView txtIco = (TextView) item.findViewById(R.id.pic);
        // The text goes on the view returned here, found with R.id.name, not on the pic view
        // itself.
        txtIco = (TextView) FontViewFinder.findViewWithFont(txtIco, item, R.id.name);
        txtIco.setText(getItem(position));
        return item;
    }
}
