/*
 * Holds the sync options for one offline item: whether to show notifications and whether to delete
 * the track afterwards. Its status starts as WAITING and callers can change it.
 */
package com.dorrador.tracknblog.api.synchronize;

public class OfflineData {
    public Status status = Status.WAITING;
    public boolean showNotifications;
    public boolean deleteAfter;

    public OfflineData(boolean deleteTrackAfter, boolean showNotifications) {
        deleteAfter = deleteTrackAfter;
        this.showNotifications = showNotifications;
    }
}
