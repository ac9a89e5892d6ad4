/*
 * Binds a list of Sport objects to recycled item_sport cells. IconsHelper draws the icon into a
 * TextView, and the title is set beside it.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.ui.helper.IconsHelper;

import java.util.List;

/**
 * Cells of one page of the sports grid: the sport's icon in its colour ring and its title.
 */
public class CurrentSportsAdapter extends BaseAdapter {

    public List<Sport> sports;
    public LayoutInflater inflater;

    public CurrentSportsAdapter(Context context, List<Sport> sports) {
        this.sports = sports;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return sports.size();
    }

    @Override
    public Object getItem(int i) {
        return sports.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Item ids are sport ids rather than positions, so a cell keeps its id when the list is
        // reordered.
        return sports.get(i).getSportId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        if (v == null) {
            v = inflater.inflate(R.layout.item_sport, viewGroup, false);
        }
        Sport sport = sports.get(i);
        TextView icon = (TextView) v.findViewById(R.id.img_sport_icon);
        TextView title = (TextView) v.findViewById(R.id.txt_sport_name);
        // Icon and title are set on every call, because a reused cell still holds the previous
        // sport.
        IconsHelper.setSportIcon(sport, icon);
        title.setText(sport.getTitle());
        return v;
    }
}
