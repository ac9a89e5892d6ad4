/*
 * Tracks the highest altitude seen in any stored fix and shows it as a whole number with the metre
 * suffix. The Otto handler stores each fix and calculateValue compares it with the running
 * maximum, so a fix counts only if calculateValue runs while that fix is stored.
 */
package com.dorrador.tracknblog.widget;

import android.text.SpannableString;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.utils.Ignore;
import com.squareup.otto.Subscribe;

import java.util.Locale;

public class MaxAslWidget extends Widget {

    public String currentValue;
    /**
     * Integer.MIN_VALUE marks that no fix has been seen yet, and getRealValue returns it as a
     * double until then.
     */
    public double maxAsl = Integer.MIN_VALUE;

    private static final String END_STRING = App.getContext().getString(R.string.suffix_metre);
    private static final String NAME = App.getContext().getString(R.string.widget_h_asl);
    private static final int COLOR = R.color.widget_max_asl;

    @Ignore
    private transient LocationWithSpeed location;

    public MaxAslWidget() {
        super(NAME, WIDGET_MAX_ASL, "&#58905;", COLOR);
        calculateValue();
    }

    @Override
    public void calculateValue() {
        super.calculateValue();
        // currentValue holds the maximum once a fix has set it; before that it is empty and value
        // is just the suffix.
        if (location != null && location.getAltitude() > maxAsl) {
            // Example: fixes at 120.7 and then 98.0 leave maxAsl at 120.7, which is displayed as
            // 120.
            maxAsl = location.getAltitude();
        }
        if (maxAsl != Integer.MIN_VALUE) {
            currentValue = String.format(Locale.getDefault(), "%d", (int) maxAsl);
        } else {
            currentValue = "";
        }
        value = currentValue + END_STRING;
    }

    public Object getRealValue() {
        return maxAsl;
    }

    @Override
    public SpannableString getSpannableValue() {
        return getSpannable(currentValue, END_STRING);
    }

    public void setLocation(LocationWithSpeed location) {
        this.location = location;
    }

    @Subscribe
    public void onLocationChangedEvent(LocationEvent ev) {
        setLocation(ev.location);
    }

}
