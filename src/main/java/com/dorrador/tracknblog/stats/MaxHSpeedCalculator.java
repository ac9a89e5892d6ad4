/*
 * Tracks the highest horizontal speed seen across the points passed to calculate.
 */
package com.dorrador.tracknblog.stats;

import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.TrackPoint;

/**
 * Расчет максимальной скорости
 */
public class MaxHSpeedCalculator extends IterableStatCalculator {
    public double value;

    @Override
    public void calculate(TrackPoint val) {
        // value starts at 0, so with no points or only negative speeds, 0 is stored.
        if (val.getHspeed() > value) {
            value = val.getHspeed();
        }
    }

    @Override
    public void setStat(Stat stat) {
        stat.setMaxSpeed(value);
    }
}
