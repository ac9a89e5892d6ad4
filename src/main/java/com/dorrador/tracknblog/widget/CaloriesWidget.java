/*
 * Estimates calories burned over a session with a cycling or a running formula chosen by sportID,
 * scaled by the stored weight. Location events only store the newest fix. Each calculateValue call
 * measures the time from the previously processed fix (or from startTime for the first one) to
 * that fix, derives the grade from its vertical and horizontal speeds, and adds the non-negative
 * result to totalCalories, so the total never shrinks.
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

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class CaloriesWidget extends Widget {

    private static final int COLOR = R.color.widget_cal;
    private static final double MIN_UPDATE_TIME = 2;

    private static final String END_STRING = App.getContext().getString(R.string.suffix_calories);
    private static final String NAME = App.getContext().getString(R.string.widget_calories);
    private static final int BIKE_WEIGHT = 15;
    public String currentValue;
    public DateTime startTime;
    public int sportID;
    public double totalCalories;
    public double weight;

    @Ignore
    public transient LocationWithSpeed lastLocation;

    @Ignore
    public transient LocationWithSpeed currentLocation;

    public CaloriesWidget() {
        super(NAME, WIDGET_CALORIES, "&#59002;", COLOR);
    }

    public CaloriesWidget(int sportID, double weight) {
        super(NAME, WIDGET_CALORIES, "&#59002;", COLOR);
        this.sportID = sportID;
        this.weight = weight;
        // startTime is the start of the first interval, before any fix has been processed.
        startTime = DateTime.now();
        calculateValue();
    }

    public double getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(double totalCalories) {
        this.totalCalories = totalCalories;
    }

    public void calculateCalories(long previousPointTime, long currentPointTime, double hSpeed, double vSpeed) {
        // Joda's Interval rejects an end before its start, which is why calculateValue clamps the
        // current time before calling here.
        long durationInMillis = (new Interval(previousPointTime, currentPointTime)).toDurationMillis();

        double slope = getGrade(vSpeed, hSpeed);

        // sport 5 uses the cycling formula, sports 4, 6 and 10 the running one
        switch (sportID) {
            case 5:
                double calBike = getColoriesBike(durationInMillis, slope, hSpeed, weight);
                // A negative estimate, possible with a negative grade, is dropped instead of being
                // subtracted from the total.
                totalCalories += (calBike > 0 ? calBike : 0);
                break;
            case 4:
            case 6:
            case 10:
                double calRunning = getCaloriesRunning(durationInMillis, slope, hSpeed, weight);
                totalCalories += (calRunning > 0 ? calRunning : 0);
                break;
            default:
                break;
        }
    }


    private double getColoriesBike(long time, double slope, double hSpeed, double weight) {
        double hours = time / (1000.0f * 60 * 60);

        final double s = hSpeed * 2.23694;
        // The fixed BIKE_WEIGHT of 15 is added to the rider's weight before it is scaled.
        double ghr = ((weight + BIKE_WEIGHT) * 2.2) * s;
        double gphr = slope + 0.0053;
        double wphr = 0.0083 * Math.pow(s, 3);
        double avg_watts = (ghr * gphr) + (wphr);
        double mets = avg_watts * 7.2;
        double pace_factor = 1.5;

        return hours * mets / pace_factor;
    }

    private double getCaloriesRunning(long time, double slope, double hSpeed, double weight) {
        double minutes = time / (60 * 1000.0f);
        // Example: 60,000 ms, slope 0 and hSpeed 2.5 give 1 minute and met = 0 + 30 + 3.5 = 33.5;
        // with weight 70 the result is 1 × 33.5 × 70 / 200 = 11.725.
        double met = slope * .9 + hSpeed * 60 * .2 + 3.5;

        return minutes * met * weight / 200;
    }


    private double getGrade(double vSpeed, double hSpeed) {
        // The grade is vertical over horizontal speed, so vSpeed 0.5 and hSpeed 5 give 0.1; zero
        // horizontal speed gives 0 instead of dividing by zero.
        return (hSpeed == 0) ? 0 : (vSpeed / hSpeed);
    }

    @Override
    public double getMinUpdateTimeSec() {
        return MIN_UPDATE_TIME;
    }

    @Override
    public void calculateValue() {
        super.calculateValue();
        // This time is read before lastLocation is replaced below, so it is the time of the
        // previously processed fix. Calling again without a new fix makes both times equal, and
        // nothing is added.
        long previousPointTime = lastLocation == null ? startTime.getMillis() : lastLocation.getTime();

        // With no weight the widget shows a message instead. It leaves value and totalCalories
        // unchanged and does not advance lastLocation.
        if (weight == 0) {
            currentValue = App.getContext().getString(R.string.no_weight_set);
            return;
        }

        if (currentLocation != null) {
            lastLocation = currentLocation;
            long currentPointTime = currentLocation.getTime();
            if (currentPointTime < previousPointTime) currentPointTime = previousPointTime;

            // The speeds are scaled before use: the horizontal speed is divided by 3.6 and the
            // vertical speed by 10.
            calculateCalories(previousPointTime, currentPointTime, currentLocation.getHSpeed() / 3.6, currentLocation.getVSpeed() / 10.0f);
        }

        currentValue = String.format(Locale.getDefault(), "%d", (int) totalCalories);
        value = currentValue + END_STRING;
    }

    @Override
    public Object getRealValue() {
        return value.replaceAll(END_STRING, "");
    }

    @Override
    public SpannableString getSpannableValue() {
        // The no-weight message is shown without the calorie suffix.
        return (weight != 0) ? getSpannable(currentValue, END_STRING) : getSpannable(currentValue, "");
    }

    public void setLocation(LocationWithSpeed currentLocation) {
        this.currentLocation = currentLocation;
    }

    @Subscribe
    public void onLocationChangedEvent(LocationEvent ev) {
        setLocation(ev.location);
    }

}
