/*
 * A list adapter that shows live Widget values. It keeps one row view per widget id in widgetsMap,
 * so updateWidget(Widget) can refresh a visible row without redrawing the whole list. getView
 * reuses the cached view for an id, or inflates and caches a new one, and then fills it. moveItem
 * reorders the list, saves a copy for sportID through WidgetRepo on a background thread, and
 * clears the cache through notifyDataSetChanged.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.WidgetRepo;
import com.dorrador.tracknblog.widget.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetShowAdapter extends BaseAdapter {

    public List<Widget> widgetList;
    public LayoutInflater inflater;
    public int sportID;
    public Context context;
    /**
     * Entries are added only by getView and are removed by notifyDataSetChanged. Until the list
     * redraws, widgets have no entry and updateWidget skips them.
     */
    public Map<Integer, View> widgetsMap = new HashMap<>();

    public WidgetShowAdapter(List<Widget> widgetList, Context context, int sportID){
        this.widgetList = widgetList;
        inflater = LayoutInflater.from(context);
        this.sportID = sportID;
        this.context = context;
    }

    @Override
    public int getCount() {
        return widgetList.size();
    }

    @Override
    public Object getItem(int i) {
        return widgetList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Widget widget = (Widget) getItem(i);
        // The recycled view argument is ignored. Views are matched by widget id, not by position,
        // so a row keeps its view across calls.
        View widgetView = widgetsMap.get(widget.getId());
        if (widgetView == null){
            widgetView = inflater.inflate(R.layout.stats_view_tracker, viewGroup, false);
            widgetsMap.put(widget.getId(), widgetView);
        }
        updateWidget(widget, widgetView);
        return widgetView;
    }

    public void moveItem(int oldPos, int newPos){
        Widget widget = widgetList.get(oldPos);
        widgetList.remove(oldPos);
        widgetList.add(newPos, widget);

        final List<Widget> widgetsToSave = new ArrayList<>(widgetList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                WidgetRepo.getInstance().saveWidgets(widgetsToSave, sportID);
            }
        }).start();

        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        widgetsMap.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Does nothing when the widget has no cached view, for example right after
     * notifyDataSetChanged and before getView runs again.
     */
    public void updateWidget(Widget widget) {
        View widgetView = widgetsMap.get(widget.getId());
        if (widgetView != null) {
            updateWidget(widget, widgetView);
        }
    }

    private void updateWidget(Widget widgets, View view) {
        if (widgets != null) {
            TextView img_widget_icon = (TextView) view.findViewById(R.id.img_widget_icon);

            // This call applies the icon font to img_widget_icon and returns the title view.
            TextView txt_title = (TextView) FontViewFinder.findViewWithFont(img_widget_icon, view, R.id.txt_title);
            TextView txt_value = (TextView) view.findViewById(R.id.txt_value);
            View blockInfo = view.findViewById(R.id.block_info);

            if (!TextUtils.isEmpty(widgets.getIcon())) {
                img_widget_icon.setText(Html.fromHtml(widgets.getIcon()));
            }
            // widgets.getColor() is a color resource id, and this line resolves it to an ARGB
            // value.
            int color = context.getResources().getColor(widgets.getColor());
            txt_title.setText(widgets.getName().toUpperCase());

            if (widgets.isError()){
                TextView txt_error = (TextView) view.findViewById(R.id.txt_error);
                blockInfo.setVisibility(View.GONE);
                txt_error.setVisibility(View.VISIBLE);
                txt_title.setVisibility(View.GONE);
                txt_value.setVisibility(View.GONE);
                // In the error state the color keeps its RGB but gets alpha 120 of 255. For
                // example, 0xFF2196F3 becomes 0x782196F3.
                int a = 120;
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                color = Color.argb(a, r, g, b);
                txt_error.setText(widgets.getErrorSpannable());
                txt_error.setTextColor(color);
            }else {
                view.findViewById(R.id.txt_error).setVisibility(View.GONE);
                blockInfo.setVisibility(View.VISIBLE);
                txt_title.setVisibility(View.VISIBLE);
                txt_value.setVisibility(View.VISIBLE);
                txt_value.setText(widgets.getSpannableValue());
            }
            // The icon is tinted with the final color, which is the dimmed version in the error
            // case.
            img_widget_icon.setTextColor(color);
        }
    }

}
