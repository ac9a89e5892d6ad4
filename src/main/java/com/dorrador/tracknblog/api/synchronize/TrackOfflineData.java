/*
 * Queue task carrying one track to upload, with the flags it was queued with.
 */
package com.dorrador.tracknblog.api.synchronize;

import com.dorrador.tracknblog.db.models.Track;

public class TrackOfflineData extends OfflineData {
    public TrackOfflineData(Track track, boolean deleteAfter, boolean showNotifications) {
        super(deleteAfter, showNotifications);
        this.track = track;
    }

    public Track track;
}
