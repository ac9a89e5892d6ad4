package com.dorrador.tracknblog.events;

import com.dorrador.tracknblog.db.models.Track;

/**
 * Asks the offline sync to upload one track, or every offline track when track is null.
 */
public class SyncEvent {
    public final Track track;
    public final boolean deleteAfter;
    public final boolean showNotifications;

    public SyncEvent(Track track, boolean deleteAfter) {
        this(track, deleteAfter, false);
    }

    public SyncEvent(Track track, boolean deleteAfter, boolean showNotifications) {
        this.track = track;
        this.deleteAfter = deleteAfter;
        this.showNotifications = showNotifications;
    }
}
