package com.dorrador.tracknblog.adapters;

import com.dorrador.tracknblog.db.models.Track;

import java.util.Comparator;

/**
 * Comparator whose ordering is selected by its kind.
 */
public final class SortComparator implements Comparator {
    /**
     * Shared instance. Kind 0 compares Track objects.
     */
    public static final SortComparator trackOrder = new SortComparator(0);
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    public final int compare(Object a, Object b) {
        // Both arguments must be tracks or the cast throws ClassCastException. Most recently
        // finished first, the order TrainingsAdapter.assemleObjects sorts in.
        if (((Track) a).getEndTime().isBefore(((Track) b).getEndTime())) {
            return 1;
        }
        return ((Track) b).getEndTime().isBefore(((Track) a).getEndTime()) ? -1 : 0;
    }
}
