package com.dorrador.tracknblog.stats;

import com.dorrador.tracknblog.db.models.TrackPoint;

/**
 * Вычисление статистики на основе данных
 */
public abstract class IterableStatCalculator extends StatCalculator {
    /**
     * Учет очередной точки трека
     */
    public abstract void calculate(TrackPoint p);
}
