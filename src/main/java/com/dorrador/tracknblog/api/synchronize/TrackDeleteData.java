/*
 * Queue task asking the worker to send all pending training deletions.
 */
package com.dorrador.tracknblog.api.synchronize;

public class TrackDeleteData extends OfflineData {

    public TrackDeleteData(boolean deleteAfter, boolean showNotifications) {
        super(deleteAfter, showNotifications);
    }
}
