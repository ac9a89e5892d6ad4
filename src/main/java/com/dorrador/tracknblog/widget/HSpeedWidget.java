/*
 * Shows the horizontal speed of the latest location fix with the kph suffix. The Otto handler only
 * stores the fix, and calculateValue turns it into text.
 */
package com.dorrador.tracknblog.widget;

import android.text.SpannableString;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.utils.Ignore;
import com.squareup.otto.Subscribe;

public class HSpeedWidget extends Widget {

    public String currentValue;

    private static final String END_STRING = App.getContext().getString(R.string.suffix_kph);
    private static final String NAME = App.getContext().getString(R.string.widget_speed);
    private static final int COLOR = R.color.widget_speed;

    @Ignore
    private transient LocationWithSpeed location;

    public HSpeedWidget() {
        super(NAME, WIDGET_H_SPEED, "&#58897;", COLOR);
        calculateValue();
    }

    @Override
    public void calculateValue() {
        super.calculateValue();
        // getHSpeed() is shown exactly as returned, with no rounding or scaling; with no fix the
        // text is "0".
        currentValue = location != null ? String.valueOf(location.getHSpeed()) : String.valueOf(0);
        value = currentValue + END_STRING;
    }

    @Override
    public Object getRealValue() {
        // This returns a String, the displayed number with the suffix stripped from value, not a
        // numeric type.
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
