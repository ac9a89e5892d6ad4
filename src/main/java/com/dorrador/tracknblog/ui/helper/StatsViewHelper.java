/*
 * Turns a track's recorded statistics into an ordered list of display entries. Each entry pairs a
 * Widget with a formatted value, a title and a layout width of one or two columns. getHelpersList
 * walks the Stat fields in a fixed order and adds an entry only for values that are present and,
 * for numbers, non-zero, so the list length varies from track to track. Constructors take the
 * title either from a string resource or from the widget's own name, and some also set the
 * widget's color and icon before storing it.
 */
package com.dorrador.tracknblog.ui.helper;

import android.text.SpannableString;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.widget.AltWidget;
import com.dorrador.tracknblog.widget.AvgSpeedWidget;
import com.dorrador.tracknblog.widget.CaloriesWidget;
import com.dorrador.tracknblog.widget.DistanceOtherWidget;
import com.dorrador.tracknblog.widget.DurationWidget;
import com.dorrador.tracknblog.widget.HSpeedWidget;
import com.dorrador.tracknblog.widget.VSpeedWidget;
import com.dorrador.tracknblog.widget.Widget;

import java.util.ArrayList;
import java.util.List;

public class StatsViewHelper {

    /**
     * Layout width for entries meant to span two columns; entries built without a type keep
     * ONE_COLUMN.
     */
    public static final int TWO_COLUMNS = 2;

    private static final int ONE_COLUMN = 1;
    private Widget widget;
    /**
     * Text already formatted by the Stat getters; it is stored here through a constructor or
     * setValue.
     */
    private SpannableString value;
    private String title;
    /**
     * Flag picture URL for location entries. It stays null for every other entry, and for start or
     * end locations whose country is missing.
     */
    private String rightIcon;
    private int type = ONE_COLUMN;

    /**
     * Returns null when the track has no Stat object, which callers must tell apart from an empty
     * list; an empty list results when every field is absent or zero. Entries appear in the order
     * of the checks below, so reordering them changes the display order. For example, a track with
     * duration 3600 and distance 0.0 yields a duration entry but no distance entry.
     */
    public static List<StatsViewHelper> getHelpersList(Track track, Sport sport) {

        Stat stats = track.getStats();
        if (stats == null) {
            return null;
        }
        ArrayList<StatsViewHelper> helpers = new ArrayList<>();
        StatsViewHelper widgetHelper;

        // Each numeric stat is skipped when null or exactly zero. The boxed value is unboxed only
        // after the null check, so the order of the && operands matters.
        Integer duration = stats.getDuration();
        if (duration != null && duration != 0) {
            helpers.add(new StatsViewHelper(new DurationWidget(), stats.getDurationSpannable(), R.string.training_duration));
        }

        Double distance = stats.getDistance();
        if (distance != null && distance != 0) {
            // With no title resource given, the title comes from the widget's own name.
            helpers.add(new StatsViewHelper(new DistanceOtherWidget(), stats.getDistanceSpannable()));
        }

        Double maxSpeed = stats.getMaxSpeed();
        if (maxSpeed != null && maxSpeed != 0) {
            helpers.add(new StatsViewHelper(new HSpeedWidget(), stats.getMaxSpeedSpannable(), R.string.widget_max_speed, "&#58894;", R.color.widget_max_speed));
        }
        String xcIcon;

        // The XC type entry is added whenever a type string exists, even one getXCTypeIcon does
        // not recognise; in that case its icon is an empty string.
        if (stats.getXcType() != null) {
            xcIcon = getXCTypeIcon(stats);
            helpers.add(new StatsViewHelper(new DistanceOtherWidget(), stats.getXcTypeSpannable(), R.string.widget_xc_type, xcIcon, R.color.widget_xc_type, TWO_COLUMNS));
        }

        Double xcDistance = stats.getXcDistance();
        if (xcDistance != null && xcDistance != 0) {
            // XC distance reuses the XC type's icon, so its icon is empty when the type is missing
            // or unrecognised.
            xcIcon = getXCTypeIcon(stats);
            helpers.add(new StatsViewHelper(new DistanceOtherWidget(), stats.getXcDistanceSpannable(), R.string.xc_distance, xcIcon, R.color.widget_xc_distance, TWO_COLUMNS));
        }

        Integer xcDuration = stats.getXcDuration();
        if (xcDuration != null && xcDuration != 0) {
            helpers.add(new StatsViewHelper(new AltWidget(), stats.getXcDurationSpannable(), R.string.widget_xc_duration, "&#58913;", R.color.widget_xc_duration));
        }

        Double avgXCSpeed = stats.getAvgXCSpeed();
        if (avgXCSpeed != null && avgXCSpeed != 0) {
            helpers.add(new StatsViewHelper(new AvgSpeedWidget(), stats.getXcAverageSpeedSpannable(), R.string.widget_xc_avg_speed));
        }

        if (stats.getTakeoffLocation() != null) {
            // The literal 2 is the same value as TWO_COLUMNS. The flag URL is built from the
            // takeoff country's code after construction.
            widgetHelper = new StatsViewHelper(new DistanceOtherWidget(), stats.getTakeOffLocSpannable(), R.string.widget_take_off_loc, "&#58909;", R.color.widget_take_off_loc, 2);
            widgetHelper.setRightIcon(UrlResolver.getFlagPicUrl(stats.getTakeoffCountry().getCode()));
            helpers.add(widgetHelper);
        }

        if (stats.getLandingLocation() != null) {
            widgetHelper = new StatsViewHelper(new DistanceOtherWidget(), stats.getLandingLocSpannable(), R.string.landing_loc, "&#58909;", R.color.widget_landing_loc, TWO_COLUMNS);
            widgetHelper.setRightIcon(UrlResolver.getFlagPicUrl(stats.getLandingCountry().getCode()));
            helpers.add(widgetHelper);
        }

        if (stats.getTakeoffTime() != null) {
            // Takeoff and landing times are formatted with the track's timezone, which is passed
            // through to the Stat getter.
            helpers.add(new StatsViewHelper(new AltWidget(), stats.getTakeoffTimeSpannable(track.getTimezone()), R.string.widget_take_off_time, "&#58908;", R.color.widget_take_off_time, TWO_COLUMNS));
        }

        if (stats.getLandingTime() != null) {
            helpers.add(new StatsViewHelper(new AltWidget(), stats.getLandingTimeSpannable(track.getTimezone()), R.string.widget_landing_time, "&#58907;", R.color.widget_landing_time, TWO_COLUMNS));
        }

        Double openDistance = stats.getOpenDistance();
        if (openDistance != null && openDistance != 0) {
            helpers.add(new StatsViewHelper(new AltWidget(), stats.getOpenDistanceSpannable(), R.string.widget_open_distance, "&#58899;", R.color.widget_xc_type));
        }

        Double takeoffAsl = stats.getTakeoffAsl();
        if (takeoffAsl != null && takeoffAsl != 0) {
            helpers.add(new StatsViewHelper(new AltWidget(), stats.getTakeoffAslSpannable(), R.string.widget_take_off_asl, "&#58901;", R.color.widget_take_off_asl, TWO_COLUMNS));
        }

        Double landingAsl = stats.getLandingAsl();
        if (landingAsl != null && landingAsl != 0) {
            helpers.add(new StatsViewHelper(new AltWidget(), stats.getLandingAslSpannable(), R.string.widget_landing_asl, "&#58901;", R.color.widget_landing_asl, TWO_COLUMNS));
        }

        Double maxAgl = stats.getMaxAgl();
        if (maxAgl != null && maxAgl != 0) {
            helpers.add(new StatsViewHelper(new AltWidget(), stats.getMaxAglSpannable(), R.string.widget_max_agl, "&#58906;", R.color.widget_max_agl));
        }

        Double altitudeGained = stats.getAltitudeGained();
        if (altitudeGained != null && altitudeGained!= 0) {
            helpers.add(new StatsViewHelper(new AltWidget(), stats.getAltGainedSpannable(), R.string.widget_alt_gained, "&#58891;", R.color.widget_total_alt_gain));
        }

        Double maxAsl = stats.getMaxAsl();
        if (maxAsl != null && maxAsl != 0) {
            helpers.add(new StatsViewHelper(new AltWidget(), stats.getMaxAslSpannable(), R.string.widget_max_asl, "&#58905;", R.color.widget_max_asl));
        }

        Double minAsl = stats.getMinAsl();
        if (minAsl != null && minAsl != 0) {
            helpers.add(new StatsViewHelper(new AltWidget(), stats.getMinAslSpannable(), R.string.widget_min_asl, "&#58893;", R.color.widget_min_asl));
        }

        Double maxVario = stats.getMaxVario();
        if (maxVario != null && maxVario != 0) {
            helpers.add(new StatsViewHelper(new VSpeedWidget(), stats.getMaxVarioSpannable(), R.string.widget_max_vario, "&#58904;", R.color.widget_max_vario));
        }

        Double minVario = stats.getMinVario();
        if (minVario != null && minVario != 0) {
            helpers.add(new StatsViewHelper(new VSpeedWidget(), stats.getMinVarioSpannable(), R.string.widget_min_vario, "&#58892;", R.color.widget_min_vario));
        }

        Double avgSpeed = stats.getAvgSpeed();
        if (avgSpeed != null && avgSpeed != 0) {
            helpers.add(new StatsViewHelper(new AvgSpeedWidget(), stats.getAverageSpeedSpannable()));
        }

        Double minAgl = stats.getMinAgl();
        if (minAgl != null && minAgl != 0) {
            helpers.add(new StatsViewHelper(new AltWidget(), stats.getMinAglSpannable(), R.string.widget_min_agl));
        }

        Integer turnLeft = stats.getTurnLeft();
        if (turnLeft != null && turnLeft != 0) {
            helpers.add(new StatsViewHelper(new AltWidget(), stats.getTurnLeftSpannable(), R.string.widget_turn_left, "&#58994;", R.color.widget_left_turns));
        }

        Integer turnRight = stats.getTurnRight();
        if (turnRight != null && turnRight != 0) {
            helpers.add(new StatsViewHelper(new AltWidget(), stats.getTurnRightSpannable(), R.string.widget_turn_right, "&#58995;", R.color.widget_right_turns));
        }

        Integer calories = stats.getCalories();
        if (calories != null && calories != 0) {
            // CaloriesWidget is constructed with 0 and 0.0; the entry's value text comes from
            // getCaloriesSpannable.
            helpers.add(new StatsViewHelper(new CaloriesWidget(0, 0.0), stats.getCaloriesSpannable(), R.string.calories));
        }

        Double totalUphill = stats.getTotalUphill();
        if (totalUphill != null && totalUphill != 0) {
            helpers.add(new StatsViewHelper(new AltWidget(), stats.getTotalUphillSpannable(), R.string.widget_total_uphill, "&#58886;", R.color.widget_total_uphill));
        }

        Double totalDownhill = stats.getTotalDownhill();
        if (totalDownhill != null && totalDownhill != 0) {
            helpers.add(new StatsViewHelper(new AltWidget(), stats.getTotalDownhillSpannable(), R.string.widget_total_downhill, "&#58887;", R.color.widget_total_downhill));
        }

        if (stats.getStartLocation() != null) {
            widgetHelper = new StatsViewHelper(new DistanceOtherWidget(), stats.getStartLocSpannable(), R.string.widget_start_loc, "&#58909;", R.color.widget_take_off_loc, 2);
            // Unlike takeoff and landing, start and end locations check the country first, so
            // rightIcon stays null when the country is missing.
            if (stats.getStartCountry() != null)
            {widgetHelper.setRightIcon(UrlResolver.getFlagPicUrl(stats.getStartCountry().getCode()));}
            helpers.add(widgetHelper);
        }

        if (stats.getEndLocation() != null) {
            widgetHelper = new StatsViewHelper(new DistanceOtherWidget(), stats.getEndLocSpannable(), R.string.widget_end_loc, "&#58909;", R.color.widget_landing_loc, 2);
            if (stats.getEndCountry() != null)
            {widgetHelper.setRightIcon(UrlResolver.getFlagPicUrl(stats.getEndCountry().getCode()));}
            helpers.add(widgetHelper);
        }

        return helpers;
    }

    /**
     * Maps an XC type string to an icon code string by exact, case-sensitive matching. For
     * example, "FAI_triangle" gets the empty default.
     */
    public static String getXCTypeIcon(Stat stat) {
        String xcIcon;
        // Switching on a null String throws NullPointerException, so a null type is mapped to the
        // empty string first.
        switch (stat.getXcType() == null ? "" : stat.getXcType()) {
            case "fai_triangle":
                xcIcon = "&#58890;";
                break;
            case "flat_triangle":
                xcIcon = "&#58889;";
                break;
            case "turnpoint_flight":
                xcIcon = "&#58898;";
                break;
            case "open_distance":
                xcIcon = "&#58899;";
                break;
            case "out_and_return":
                xcIcon = "&#58900;";
                break;
            // A missing type, or any type not listed above, falls through to this default value.
            default:
                xcIcon = "";
                break;
        }
        return xcIcon;
    }

    /**
     * Private: only getHelpersList sets the flag URL, and it does so after construction.
     */
    private void setRightIcon(String rightIcon) {this.rightIcon = rightIcon;}

    public String getRightIcon() {return rightIcon;}

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public SpannableString getValue() {
        return value;
    }

    public Widget getWidget() {
        return widget;
    }

    public void setValue(SpannableString value) {
        this.value = value;
    }

    /**
     * Replacing the widget does not carry over the color and icon that a constructor set on the
     * previous one.
     */
    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    /**
     * Constructors that take a title resource resolve it through the application context at
     * construction time, so App.getContext() must already be available; the title is then kept as
     * a plain string.
     */
    private StatsViewHelper(Widget widget, SpannableString value, int titleId) {
        this.widget = widget;
        this.value = value;

        title = App.getContext().getString(titleId);
    }

    /**
     * Sets a column type but leaves the widget's color and icon untouched.
     */
    public StatsViewHelper(Widget widget, SpannableString value, int titleId, int type) {
        this.widget = widget;
        this.value = value;

        title = App.getContext().getString(titleId);
        this.type = type;
    }

    /**
     * Sets color and icon on the given widget itself, so one widget instance must not be shared
     * between entries; getHelpersList creates a new one for each.
     */
    private StatsViewHelper(Widget widget, SpannableString value, int titleId, String iconCode, int colorResId) {
        this.widget = widget;
        widget.setColor(colorResId);
        widget.setIcon(iconCode);
        this.value = value;

        title = App.getContext().getString(titleId);
    }

    /**
     * Same as the icon-and-color constructor, plus a column type; every call in getHelpersList
     * passes 2.
     */
    private StatsViewHelper(Widget widget, SpannableString value, int titleResId, String iconCode, int colorResId, int type) {
        this.widget = widget;
        widget.setColor(colorResId);
        widget.setIcon(iconCode);
        this.value = value;
        this.type = type;

        title = App.getContext().getString(titleResId);
    }

    /**
     * Takes the title from the widget's name instead of a string resource; type stays ONE_COLUMN,
     * and the widget's color and icon are not set here.
     */
    private StatsViewHelper(Widget widget, SpannableString value) {
        this.widget = widget;
        this.value = value;

        title = widget.getName();
    }
}
