/*
 * Derives average speed from a distance and the first-to-last point time gap.
 */
package com.dorrador.tracknblog.stats;

import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.TrackPoint;

/**
 * Расчет средней скорости
 */
public class AvgSpeedCalculator extends StatCalculator {
    public Double value;

    public void calculate(TrackPoint first, TrackPoint last, Double dist) {
        long time = last.getTime() - first.getTime();

        if (dist != null) {
            // E.g. dist 10.0 over a gap of 3600000 gives 10.0; a null dist leaves value null.
            value = dist * 3.6E6 / time;
        }
    }

    @Override
    public void setStat(Stat stat) {
        stat.setAvgSpeed(value);
    }
}
