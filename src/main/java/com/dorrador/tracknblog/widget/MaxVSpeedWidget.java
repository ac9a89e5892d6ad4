/*
 * Tracks the highest vertical speed among the stored fixes and shows it with one decimal and the
 * mps suffix. The Otto handler only stores each fix, and calculateValue folds it into the running
 * maximum.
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

public class MaxVSpeedWidget extends Widget {

    public String currentValue;
    /**
     * This starts at 0, so descents never raise it, and the display stays 0.0 until a positive
     * vertical speed arrives.
     */
    public double maxVSpeed;

    private static final String END_STRING = App.getContext().getString(R.string.suffix_mps);
    private static final String NAME = App.getContext().getString(R.string.widget_vario);
    private static final int COLOR = R.color.widget_max_vario;

    @Ignore
    private transient LocationWithSpeed location;

    public MaxVSpeedWidget() {
        super(NAME, WIDGET_MAX_V_SPEED, "&#58904;", COLOR);
        calculateValue();
    }

    @Override
    public void calculateValue() {
        super.calculateValue();
        if (location != null) {
            // getVSpeed() is divided by 10, so a raw 25 becomes 2.5, formatted with the default
            // locale's decimal separator.
            double vs = (double) location.getVSpeed() / 10;

            maxVSpeed = vs > maxVSpeed ? vs : maxVSpeed;
        }
        currentValue = String.format(Locale.getDefault(), "%.1f", maxVSpeed);
        value = currentValue + END_STRING;
    }

    public Object getRealValue() {
        return maxVSpeed;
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
