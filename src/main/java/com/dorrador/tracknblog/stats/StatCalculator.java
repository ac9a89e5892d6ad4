/*
 * Base for calculators that write their finished result into a Stat.
 */
package com.dorrador.tracknblog.stats;

import com.dorrador.tracknblog.db.models.Stat;

/**
 * Калькулятор статистики
 */
public abstract class StatCalculator {
    public abstract void setStat(Stat stat);
}
