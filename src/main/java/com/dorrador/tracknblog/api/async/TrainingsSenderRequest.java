/*
 * Calls TrackInfoSender.sendTrackEnd and obtains the message sender singleton. It then posts to
 * the main thread, where the sync executor singleton is obtained and a SyncEvent with a null track
 * and a true flag is posted on the event bus.
 */
package com.dorrador.tracknblog.api.async;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorrador.tracknblog.api.synchronize.OfflineSyncExecutor;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.SyncEvent;
import com.dorrador.tracknblog.proto.MessageSender;
import com.dorrador.tracknblog.proto.TrackInfoSender;

public class TrainingsSenderRequest extends ServerRequest<Integer> {
    @Override
    public Integer execute() {
        Log.d("TrainingsSenderRequest", "start");
        TrackInfoSender.sendTrackEnd();
        MessageSender.getInstance();
        Integer count = 0;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OfflineSyncExecutor.getInstance();
                EventBus.getBus().post(new SyncEvent(null, true));
            }
        });

        Log.d("TrainingsSenderRequest", "return count=" + count);

        return count;
    }
}
