/*
 * Stores the first-to-last point time gap divided by 1000, truncated toward zero.
 */
package com.dorrador.tracknblog.stats;

import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.TrackPoint;

/**
 * Расчет продолжительности
 */
public class DurationCalculator extends StatCalculator {
    public Integer value;

    public void calculate(TrackPoint first, TrackPoint last) {
        long time = last.getTime() - first.getTime();

        // The cast applies to time before the division, so a gap of 90500 becomes 90.
        value = (int) time / 1000;
    }

    @Override
    public void setStat(Stat stat) {
        stat.setDuration(value);
    }
}
