/*
 * Shows statistic tiles from a list of StatsViewHelper entries, each with an icon-font glyph, an
 * upper-cased title, a value and an optional right-hand image loaded from a URL. getCount limits
 * the list to MIN_COUNT entries until showAll is set. That lets a caller present a collapsed list
 * and expand it later.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.ui.helper.StatsViewHelper;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StatsAdapter extends BaseAdapter {
    public List<StatsViewHelper> statsList;
    /**
     * setShowAll only stores the flag, so the caller must call notifyDataSetChanged for the row
     * count to change.
     */
    public boolean showAll;

    public LayoutInflater inflater;

    public static final int MIN_COUNT = 2;

    /**
     * Divides by the display's scaled density, so 30 px at a scaled density of 3.0 gives 10 sp.
     */
    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px/scaledDensity;
    }

    public StatsAdapter(Context context, List<StatsViewHelper> statsList) {
        inflater = LayoutInflater.from(context);
        this.statsList = statsList;
    }

    /**
     * The value comes straight from the entry's getType.
     */
    public int getColumnsCount(int position) {
        return ((StatsViewHelper) getItem(position)).getType();
    }

    @Override
    public int getCount() {
        // With five stats, the collapsed count is 2; with one stat it is 1; with showAll set it is
        // 5.
        if (showAll)
            return statsList.size();
        else {
            if (statsList.size() > MIN_COUNT)
                return MIN_COUNT;
            else
                return statsList.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return statsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = inflater.inflate(R.layout.stats_view_training, viewGroup, false);

        TextView imgTrack;
        TextView txtTitle;
        TextView txtValue;
        ImageView iconRight;

        imgTrack = (TextView) v.findViewById(R.id.img_widget_icon);
        txtTitle = (TextView) v.findViewById(R.id.txt_title);
        txtValue = (AppCompatTextView) v.findViewById(R.id.txt_value);

        txtTitle.getTextSize();

        iconRight = (ImageView) v.findViewById(R.id.img_country_flag);

        StatsViewHelper stats = (StatsViewHelper) getItem(i);

        txtTitle.setText(stats.getTitle().toUpperCase());
        txtValue.setText(stats.getValue());
        imgTrack.setTypeface(RetinaIconsFont.getInstance());
        // The icon string is parsed as HTML so that character entities become the glyph for the
        // icon font; a null or empty icon leaves the layout's default text.
        if (!TextUtils.isEmpty(stats.getWidget().getIcon()))
            imgTrack.setText(Html.fromHtml(stats.getWidget().getIcon()));
        // getColor on the widget supplies a colour resource ID, resolved through the application
        // context.
        imgTrack.setTextColor(App.getContext().getResources().
                        getColor(stats.getWidget().getColor()));

        // The right icon becomes visible and is loaded only when a URL is present.
        if(stats.getRightIcon() != null) {
            iconRight.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(stats.getRightIcon(),
                    iconRight);
        }

        return v;
    }

    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }
}
