/*
 * Sums each point's distance and stores the total divided by 1000.
 */
package com.dorrador.tracknblog.stats;

import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.TrackPoint;

/**
 * Расчет расстояния
 */
public class DistanceCalculator extends IterableStatCalculator {
    public Double distance = 0.0;

    @Override
    public void calculate(TrackPoint val) {
        distance += val.getDistance();
    }

    @Override
    public void setStat(Stat stat) {
        // E.g. points of 400 and 850 sum to 1250, stored as 1.25.
        stat.setDistance(distance / 1000);
    }
}
