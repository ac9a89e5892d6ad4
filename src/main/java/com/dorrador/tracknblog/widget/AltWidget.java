/*
 * Shows the altitude of the latest location fix as a whole number followed by the metre suffix.
 * The Otto subscriber only stores each LocationEvent's fix, and calculateValue later turns that
 * stored fix into currentValue and value, so the display changes only when calculateValue runs
 * after an event.
 */
package com.dorrador.tracknblog.widget;

import android.text.SpannableString;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.utils.Ignore;
import com.squareup.otto.Subscribe;

public class AltWidget extends Widget {

    public String currentValue;

    /**
     * Resolved once when the class is initialized, so App.getContext() must already return a
     * context the first time this class is used.
     */
    private static final String END_STRING = App.getContext().getString(R.string.suffix_metre);
    private static final String NAME = App.getContext().getString(R.string.widget_h_asl);
    private static final int COLOR = R.color.widget_asl;

    @Ignore
    private transient LocationWithSpeed location;

    public AltWidget() {
        super(NAME, WIDGET_ALT_ASL, "&#58903;", COLOR);
        calculateValue();
    }

    @Override
    public void calculateValue() {
        super.calculateValue();
        // The altitude is truncated toward zero, so 123.9 shows as 123, and with no fix yet the
        // widget shows 0.
        currentValue = String.valueOf(location != null ? (int) location.getAltitude() : 0);
        value = currentValue + END_STRING;
    }

    public Object getRealValue() {
        return value.replaceAll(END_STRING, "");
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
