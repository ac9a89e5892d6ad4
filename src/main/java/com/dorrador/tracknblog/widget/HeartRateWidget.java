/*
 * Shows the heart rate carried by HeartRateEvents, or an error message when the sensor is not
 * connected. The Otto handler only stores the latest rate and status. calculateValue chooses
 * between the numeric display and the error state, so a change appears only after the next
 * calculateValue call.
 */
package com.dorrador.tracknblog.widget;

import android.content.Context;
import android.text.SpannableString;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.HeartRateEvent;
import com.squareup.otto.Subscribe;

public class HeartRateWidget extends Widget {

    private static final int COLOR = R.color.widget_cal;
    private static final String END_STRING = App.getContext().getString(R.string.suffix_bpm);
    private static final String NAME = App.getContext().getString(R.string.widget_heartrate);

    /**
     * These are the connection states kept in status. Only CONNECTED shows a reading, and every
     * other value is treated as an error.
     */
    public static final int DISABLED = 0;
    public static final int CONNECTED = 1;
    public static final int NOT_CONNECTED = 2;
    public static final int CONNECTING = 3;

    public int heartRate;
    public int status;

    public String currentValue;

    public HeartRateWidget() {
        super(NAME, WIDGET_HEART_RATE, "&#58888;", COLOR);
    }

    @Override
    public void calculateValue() {
        super.calculateValue();
        Context context = App.getContext();
        if (status == CONNECTED) {
            currentValue = String.valueOf(heartRate);
            value = currentValue + END_STRING;

            setError(false);
        } else {
            setError(true);
            currentValue = context.getString(R.string.no_ble_found);
            // An empty value makes getRealValue return an empty string while the sensor is not
            // connected.
            value = "";
        }
    }

    @Override
    public Object getRealValue() {
        return value.replaceAll(END_STRING, "");
    }

    @Override
    public SpannableString getSpannableValue() {
        return getSpannable(currentValue, END_STRING);
    }

    @Override
    public SpannableString getErrorSpannable() {
        return getErrorSpannable(currentValue);
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Subscribe
    public void onHeartRateEvent(HeartRateEvent ev) {
        // A null rate keeps the previous reading, while the status is always replaced.
        if (ev.heartRate != null) setHeartRate(ev.heartRate);
        setStatus(ev.status);
    }
}
