package com.dorrador.tracknblog.stats;

import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.TrackPoint;
import com.dorrador.tracknblog.widget.CaloriesWidget;

/**
 * Рассчет сожженных калорий
 */
public class CaloriesCalculator extends IterableStatCalculator {
    public CaloriesWidget widget;

    public TrackPoint prev;

    public CaloriesCalculator(int sportID, double weight) {
        widget = new CaloriesWidget(sportID, weight);
    }

    @Override
    public void calculate(TrackPoint val) {
        // The first point only sets prev. Later points are passed with prev's time as the interval
        // start, and then become prev.
        if (prev == null) {
            prev = val;
        } else {
            // Dividing by 3.6 turns km/h into m/s, so 36 becomes 10.
            double hspeed = val.getHspeed() / 3.6;
            double vspeed = val.getVspeed() / 10.0;
            widget.calculateCalories(prev.getTime(), val.getTime(), hspeed, vspeed);
            prev = val;
        }
    }

    @Override
    public void setStat(Stat stat) {
        // The total is truncated to int kcal, as the live widget shows it: 2500.7 becomes 2500.
        int calories = new Double(widget.getTotalCalories()).intValue();
        stat.setCalories(calories);
    }
}
