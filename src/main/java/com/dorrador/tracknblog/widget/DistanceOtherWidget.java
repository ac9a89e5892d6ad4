/*
 * Shows the total distance travelled, summed between consecutive location fixes, divided by 1000
 * and formatted with two decimals and the km suffix. setLocation, called from the Otto location
 * handler, grows the running total, and calculateValue turns it into realValue and display text
 * whenever it is called.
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

public class DistanceOtherWidget extends Widget {
    private static final String NAME = App.getContext().getString(R.string.widget_distance);
    private static final String END_STRING = App.getContext().getString(R.string.suffix_km);
    private static final int COLOR = R.color.widget_dis;
    public String currentValue;
    private float distance;
    @Ignore
    private transient LocationWithSpeed location, prevLocation;
    private Object realValue;

    public DistanceOtherWidget() {
        super(NAME, WIDGET_DISTANCE_OTHER, "&#58912;", COLOR);
        calculateValue();
    }

    @Override
    public void calculateValue() {
        super.calculateValue();
        // Example: an accumulated 1500 gives realValue 1.5 and the text "1.50".
        realValue = (double) distance / 1000;
        // Locale.getDefault() decides the decimal separator, so the text may read "1,50" while
        // realValue stays a number.
        currentValue = String.format(Locale.getDefault(), "%.2f", distance / 1000);
        value = currentValue + END_STRING;
    }

    @Override
    public Object getRealValue() {
        return realValue;
    }

    @Override
    public SpannableString getSpannableValue() {
        return getSpannable(currentValue, END_STRING);
    }

    public void setLocation(LocationWithSpeed location) {
        prevLocation = this.location;
        this.location = location;

        if (null != prevLocation && null != location && prevLocation != location) {
            final float delta = location.getDistanceTo(prevLocation.getLocation());
            // Only a new fix that is a different object adds distance, and the absolute value
            // keeps the total from shrinking.
            distance += Math.abs(delta);
        }
    }

    @Subscribe
    public void onLocationChangedEvent(LocationEvent ev) {
        setLocation(ev.location);
    }

}
