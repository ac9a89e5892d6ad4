/*
 * Shows the average speed since the widget was constructed: the distance summed between successive
 * fixes, divided by the whole seconds elapsed since startTime. setLocation, fed by the Otto
 * location handler, adds each step's distance, and calculateValue reads that total only when
 * isNeedUpdate() allows it; this class reports a 20-second minimum update time to the base class.
 */
package com.dorrador.tracknblog.widget;

import android.text.SpannableString;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.utils.Ignore;
import com.squareup.otto.Subscribe;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

public class AvgSpeedWidget extends Widget {
    private static final String END_STRING = App.getContext().getString(R.string.suffix_kph);
    private static final String NAME = App.getContext().getString(R.string.avg_speed);
    private static final int MIN_UPDATE_TIME_SEC = 20;
    private static final int COLOR = R.color.widget_avg_speed;
    private DateTime startTime;
    public String currentValue;
    @Ignore
    private transient LocationWithSpeed location, prevLocation;
    private float distance;
    private Object realValue;

    public AvgSpeedWidget() {
        super(NAME, WIDGET_AVG_SPEED, "&#58896;", COLOR);
        startTime = DateTime.now();
        calculateValue();
    }

    @Override
    public double getMinUpdateTimeSec() {
        return MIN_UPDATE_TIME_SEC;
    }

    @Override
    public void calculateValue() {
        if (isNeedUpdate()) {
            super.calculateValue();
            DateTime endTime = DateTime.now();
            int timeSec = Seconds.secondsBetween(startTime, endTime).getSeconds();
            // Zero elapsed seconds gives 0 instead of dividing by zero; secondsBetween truncates,
            // so 1.9 s counts as 1.
            double avg_speed = timeSec != 0 ? (distance / timeSec) : 0;
            realValue = avg_speed;
            // realValue keeps the unscaled rate, while the text is scaled by 3.6 and truncated, so
            // a rate of 5.0 becomes 18.
            currentValue = String.valueOf((int) (avg_speed * 3.6));
            value = currentValue + END_STRING;
        }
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

        // The reference check skips the same fix object delivered twice, so it is not measured
        // against itself; the first fix only seeds prevLocation.
        if (null != prevLocation && null != location && prevLocation != location) {
            final float delta = location.getDistanceTo(prevLocation.getLocation());
            distance += delta;
        }
    }

    @Subscribe
    public void onLocationChangedEvent(LocationEvent ev) {
        setLocation(ev.location);
    }

}
