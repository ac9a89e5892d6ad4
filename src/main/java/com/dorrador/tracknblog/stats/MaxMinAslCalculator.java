/*
 * Tracks the highest and lowest altitude over all points passed to calculate, then stores both.
 */
package com.dorrador.tracknblog.stats;

import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.TrackPoint;

/**
 * Расчет максимальной и минимальной высоты
 */
public class MaxMinAslCalculator extends IterableStatCalculator {
    public double max;
    /**
     * With no points, min stays 2147483647 and max stays 0; max also stays 0 if every altitude is
     * negative.
     */
    public double min = Integer.MAX_VALUE;

    @Override
    public void calculate(TrackPoint val) {
        if (val.getAltitude() > max) {
            max = val.getAltitude();
        }

        if (val.getAltitude() < min) {
            min = val.getAltitude();
        }
    }

    @Override
    public void setStat(Stat stat) {
        stat.setMaxAsl(max);
        stat.setMinAsl(min);
    }
}
