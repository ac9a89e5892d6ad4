package com.dorrador.tracknblog.adapters;

import com.dorrador.tracknblog.db.models.Track;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.util.Comparator;

/**
 * Comparator whose ordering is selected by its kind.
 */
public final class SortComparator implements Comparator {
    /**
     * Shared instances. Kind 0 compares Track objects, 1 Crashlytics custom attributes, and 2 and
     * 3 compare files.
     */
    public static final SortComparator trackOrder = new SortComparator(0);
    public static final SortComparator attributeOrder = new SortComparator(1);
    public static final SortComparator fileOrder = new SortComparator(2);
    public static final SortComparator fileTimeOrder = new SortComparator(3);
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    public final int compare(Object a, Object b) {
        // Both arguments must match the kind's type or the cast throws ClassCastException. Any
        // kind other than 0, 1 or 2 takes the last branch.
        switch (kind) {
            case 0:
                return TrainingsAdapter.compareTracks((Track) a, (Track) b);
            case 1:
                return SessionReportingCoordinator.b((CrashlyticsReport.CustomAttribute) a, (CrashlyticsReport.CustomAttribute) b);
            case 2:
                return CrashlyticsReportPersistence.a((File) a, (File) b);
            default:
                return CrashlyticsReportPersistence.e((File) a, (File) b);
        }
    }
}
