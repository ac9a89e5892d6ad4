/*
 * Shows the time elapsed since the widget was created and reports a 0.5-second minimum update time
 * to the base class. calculateValue formats the interval with DateFormat.getTimeDiff and splits
 * that text into a main part and a three-character suffix, so the two can be styled separately.
 */
package com.dorrador.tracknblog.widget;

import android.text.SpannableString;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.utils.DateFormat;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class DurationWidget extends Widget {

    private static final String NAME = App.getContext().getString(R.string.widget_duration);
    private static final int COLOR = R.color.widget_time;
    private static final double MIN_UPDATE_TIME = 0.5;

    public DateTime startTime;
    public Object realValue;
    public String currentValue;
    public String endString;

    public DurationWidget() {
        super(NAME, WIDGET_DURATION, "&#58911;", COLOR);
        startTime = DateTime.now();

        calculateValue();
    }

    @Override
    public double getMinUpdateTimeSec() {
        return MIN_UPDATE_TIME;
    }

    @Override
    public void calculateValue() {
        super.calculateValue();
        DateTime endTime = DateTime.now();
        Interval duration = new Interval(startTime, endTime);

        // realValue holds whole seconds, truncated, so 90,500 ms gives 90.
        realValue = (int) (duration.toDurationMillis() / 1000);
        String time = DateFormat.getTimeDiff(duration);

        // The formatted text must be at least three characters long, or substring throws
        // StringIndexOutOfBoundsException.
        endString = time.substring(time.length() - 3, time.length());
        currentValue = time.substring(0, time.length() - 3);
        value = currentValue + endString;
    }

    @Override
    public Object getRealValue() {
        return realValue;
    }

    @Override
    public SpannableString getSpannableValue() {
        return getSpannable(currentValue, endString);
    }

}
