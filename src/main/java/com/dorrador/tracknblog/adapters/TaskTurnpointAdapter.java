/*
 * Renders the turnpoints of a task as list rows showing a type label, a short name and a radius
 * text. The name is cut to its first three characters. For start-of-speed ("ss") and goal
 * turnpoints, the checked_on value is appended to the radius text.
 */
package com.dorrador.tracknblog.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.models.TaskTurnpoint;

import java.util.List;

public class TaskTurnpointAdapter extends BaseAdapter {
    
    private List<TaskTurnpoint> turnpoints;
    
    public LayoutInflater inflater;

    public TaskTurnpointAdapter(List<TaskTurnpoint> turnpoints, FragmentActivity context) {
        this.turnpoints = turnpoints;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return turnpoints.size();
    }

    @Override
    public Object getItem(int i) {
        return turnpoints.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = inflater.inflate(R.layout.task_turnpoint_item, viewGroup, false);

        TaskTurnpoint tp = (TaskTurnpoint) getItem(i);

        TextView txtType = (TextView) v.findViewById(R.id.txt_turnpoint_type),
                txtName = (TextView) v.findViewById(R.id.txt_turnpoint_name),
                txtRadius = (TextView) v.findViewById(R.id.txt_turnpoint_radius);


        // The label comes from getType with the "nice" argument, while the no-argument getType is
        // compared with raw type codes further down.
        txtType.setText(tp.getType("nice"));
        String name = tp.getName();
        // Names longer than three characters are cut, so "Alpha" becomes "Alp", and shorter names
        // are kept whole.
        name = name.substring(0, Math.min(name.length(), 3));
        txtName.setText(name);

        String radius = tp.getRadius("nice");

        // For "ss" and "goal" types, the checked_on value follows after a space, so radius text R
        // with value X becomes "R X".
        if (tp.getType().equals("ss"))
            radius += " " + tp.getChecked_on();

        if (tp.getType().equals("goal"))
            radius += " " + tp.getChecked_on();

        txtRadius.setText(radius);

        return v;
    }

}
