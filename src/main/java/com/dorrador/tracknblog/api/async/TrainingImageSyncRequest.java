/*
 * Triggers sync for a single track without doing network work itself. execute posts to the main
 * thread, where the sync executor singleton is obtained and a SyncEvent for the track is posted on
 * the event bus.
 */
package com.dorrador.tracknblog.api.async;

import android.os.Handler;
import android.os.Looper;

import com.dorrador.tracknblog.api.synchronize.OfflineSyncExecutor;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.SyncEvent;

public class TrainingImageSyncRequest extends ServerRequest<Void> {
    public Track track;
    public Handler handler;
    public TrainingImageSyncRequest(Track track) {
        this.track = track;
        // Bound to the main looper, so the posted work runs on the UI thread even when execute is
        // called from a background thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public Void execute() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OfflineSyncExecutor.getInstance();
                EventBus.getBus().post(new SyncEvent(track, false));
            }
        });
        return null;
    }
}
