/*
 * Runs one background worker that pushes offline tracks to the server: track data, images, photo
 * reorders, photo deletions and pending training deletions. SyncEvents from the event bus fill a
 * shared queue, locked on the queue itself, with one TrackOfflineData per track followed by a
 * TrackDeleteData. The daemon loop polls one task at a time and runs the matching execute method
 * with blocking Retrofit calls. Local pending records are dropped once the server accepts them, or
 * for some calls once it reports them missing or invalid. Status changes are posted to the main
 * thread, where listeners are told of them.
 */
package com.dorrador.tracknblog.api.synchronize;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.http.ImageWrapper;
import com.dorrador.tracknblog.api.models.FacebookFitness;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.OfflineImage;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrackImage;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrackDelete;
import com.dorrador.tracknblog.db.models.TrackImageDelete;
import com.dorrador.tracknblog.db.models.TrackImageOrder;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.SyncEvent;
import com.dorrador.tracknblog.social.SocialWidget;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.utils.BitmapUtils;
import com.dorrador.tracknblog.utils.GeoTagImage;
import com.dorrador.tracknblog.utils.Utils;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public class OfflineSyncExecutor {

    /**
     * Bound to the main looper, so status updates and notifications posted through it run on the
     * UI thread rather than the worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private static OfflineSyncExecutor executor;
    /**
     * Shared between bus callbacks and the worker loop; every access to it in the loop and in
     * onSyncEvent synchronizes on this object.
     */
    private final Queue<OfflineData> queue = new LinkedList<>();
    private List<SyncListener> listeners = new ArrayList<>();
    /**
     * Written only inside updateStatus on the main thread but read by the worker loop, so the loop
     * may see a value that lags behind its own setStatus calls.
     */
    private Status currentStatus = Status.WAITING;

    public interface SyncListener {
        void onStatusChanged(Status status, Status old);
    }

    /**
     * The worker thread is started before the bus registration, so it idles on an empty queue
     * until the first SyncEvent arrives.
     */
    private OfflineSyncExecutor() {
        run();
        EventBus.getBus().register(this);
    }

    public static OfflineSyncExecutor getInstance() {
        if (executor == null) {
            executor = new OfflineSyncExecutor();
        }
        return executor;
    }

    /**
     * Walks every pending TrackDelete, not just one, and finds the server training ID by track ID
     * when it was never stored locally. A record is removed locally only after the server delete
     * returns. Records with no server match, or whose call fails, stay for the next pass. The task
     * always ends as SUCCESS.
     */
    private void execute(TrackDeleteData task) {
        List<TrackDelete> deletes = TrainingRepo.getInstance().listTrackDelete();
        Long userID = User.loadUserID();
        for (TrackDelete trackDelete : deletes) {
            try {
                Long trainingID = trackDelete.getTrainingID();
                if (trainingID == null) {
                    OnlineTrack training = ApiRequest.getService().getTrainingByTrackID(String.valueOf(userID), trackDelete.getTrackID());
                    trainingID = training != null ? training.getTrainingID() : null;
                }

                if(trainingID != null){
                    ApiRequest.getService().deleteTraining(userID, trainingID);
                    TrainingRepo.getInstance().delete(trackDelete);
                }

            } catch (RetrofitError error) {
                error.printStackTrace();
            }
        }

        task.status = Status.SUCCESS;
    }

    /**
     * Uploads one offline track. Its server ID comes from the stored value or from a lookup by
     * track ID. When deleteAfter is set, the track data is sent, must come back finished, and is
     * shared socially. Images, reorders and photo deletes go next. The local copy is removed only
     * when everything is synced.
     */
    private void execute(final TrackOfflineData task) {
        Log.d("API", "start execute size=" + queue.size());
        task.status = Status.IN_PROGRESS;
        final Long userID = User.loadUserID();
        String trackID = task.track.getTrackID();
        // The track may already have been synced and removed by an earlier queued task, so there
        // is nothing left to send.
        if (!TrainingRepo.getInstance().isOfflineExist(trackID)) {
            task.status = Status.SUCCESS;
            return;
        }

        Log.d("API", "Start Send request");
        final OfflineTrack offlineTrack = TrainingRepo.getInstance().getOfflineTrainingByTrackID(trackID);

        if (offlineTrack != null) {
            try {
                Long trackServerID = null;
                OnlineTrack track = null;
                if (offlineTrack.getOnlineTrainingID() == null) {
                    track = ApiRequest.getService().getTrainingByTrackID(String.valueOf(userID), offlineTrack.getTrackID());
                    if (track != null) {
                        trackServerID = track.getTrainingID();
                        offlineTrack.setOnlineTrainingID(trackServerID);
                    }
                } else {
                    trackServerID = offlineTrack.getOnlineTrainingID();
                }

                if (trackServerID != null) {
                    if (task.deleteAfter) {
                        OnlineTrack result = ApiRequest.getService().editTraining(String.valueOf(userID), trackServerID, offlineTrack);
                        // An unfinished result ends the task before any image is sent.
                        if (!result.getFinished()) {
                            task.status = Status.FAILED;
                            return;
                        }

                        final User user = UserRepo.getInstance().getUser(userID);
                        sendPublishRequest(user, offlineTrack, String.valueOf(result.getTrainingID()));
                    }

                    sendImages(offlineTrack, userID, String.valueOf(trackServerID), task.showNotifications);

                    // When the ID came from a lookup, the server copy must also report stats. When
                    // the ID was already stored, track stays null and only the local sync check
                    // counts.
                    if (TrainingRepo.getInstance().isTrackSynced(offlineTrack) && (track == null || track.getStats() != null)) {
                        task.status = Status.SUCCESS;

                        if (task.deleteAfter) {
                            TrainingRepo.getInstance().deleteOffline(offlineTrack);
                        }
                    } else {
                        Log.d("API", "status failed");
                        task.status = Status.FAILED;
                    }

                } else {
                    // With no server training, the status stays IN_PROGRESS and nothing is
                    // uploaded.
                    Log.d("API", "not found");
                }

            } catch (RetrofitError error) {
                Log.d("API", "error");
                task.status = Status.FAILED;
                if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    Log.d("API", "network error");
                    // sleep before sending next request
                    try {
                        // Pauses the worker for one second after a network failure before the loop
                        // takes the next task.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-network error with no response has nothing more to log.
                    if (error.getResponse() == null) {
                        return;
                    }
                    Log.d("API", "error code" + error.getResponse().getStatus());
                    Log.d("API", "error message" + (error.getResponse().getBody() != null ? new String(((TypedByteArray) error.getResponse().getBody()).getBytes()) : null));
                    logRetrofit(error);
                }
            }
        }
    }

    /**
     * Uploads each still-existing offline image of the track. Each image is decoded at
     * MAX_TRAINING_SIZE, re-encoded with the original file's EXIF written back in, and sent with
     * its position. Images that cannot be read or encoded, or that the server rejects with 400,
     * are deleted locally. Network failures leave the image for a later pass. Order edits and
     * photo deletions are sent afterwards, and the method returns true in every case.
     */
    private boolean sendImages(Track track, Long userID, String trackServerID, boolean showNotifications) {
        Log.d("API", "sendImages");
        List<OfflineImage> trackImages = TrainingRepo.getInstance().getOfflineTrainingImages(track.getTrackID());
        for (final OfflineImage trackImage : trackImages) {
            Log.d("API", "send image");
            if (!TrainingRepo.getInstance().isExist(trackImage)) {
                continue;
            }

            Bitmap bitmap = BitmapUtils.decode(Uri.parse(trackImage.getLocalPath()), BitmapUtils.MAX_TRAINING_SIZE);
            // A null decode means the file cannot be read, so its record is dropped rather than
            // retried forever.
            if (bitmap == null) {
                TrainingRepo.getInstance().delete(trackImage);
                continue;
            }

            byte[] bytes = null;
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] exifBytes = BitmapUtils.bitmapToBytes(bitmap);
                GeoTagImage.writeExifToStream(new File(Uri.parse(trackImage.getLocalPath()).getPath()), exifBytes, outputStream);
                bytes = outputStream.toByteArray();
                bitmap.recycle();
                outputStream.reset();
            } catch (Exception e) {
                Log.d("API", "Error while getting bytes");
                TrainingRepo.getInstance().delete(trackImage);
            }

            // Bytes stay null when encoding threw before they were assigned.
            if (bytes == null) {
                TrainingRepo.getInstance().delete(trackImage);
                continue;
            }

            try {
                if (showNotifications) {
                    // Notifications are posted through the main-thread handler because this method
                    // runs on the worker thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Utils.postNotificationWithProgress(App.getContext().getString(R.string.photo_uploading),
                                    R.drawable.icon, TrackerActivity.class);
                        }
                    });
                }

                Log.d("API", "send image training=" + trackServerID);

                OnlineTrackImage onlineTrackImage = ApiRequest.getService().uploadImage(
                        userID, trackServerID, new ImageWrapper("image/JPEG", bytes), trackImage.getPos());

                if (onlineTrackImage != null) {
                    Log.d("API", "image set status synced");
                    // Marks the image synced using the server's image record, so isTrackSynced can
                    // later count it.
                    TrainingRepo.getInstance().setOfflineImageSynced(trackImage, onlineTrackImage);
                } else {
                    Log.d("API", "image null");
                }

            } catch (RetrofitError error) {
                Log.d("API", "error suka !!!");
                if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    logRetrofit(error);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    logRetrofit(error);
                    // A 400 means the server will not accept this image, so both the file and its
                    // record are removed; other HTTP errors keep it for retry.
                    if (error.getResponse() != null && error.getResponse().getStatus() == 400) {
                        trackImage.deleteLocal();
                        TrainingRepo.getInstance().delete(trackImage);
                    }
                }
            } finally {
                // Runs whether the upload succeeded or threw, so the progress notification never
                // stays on screen.
                if (showNotifications) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Utils.clearProgressNotification();
                        }
                    });
                }
            }
        }

        checkImageOrder(track, trackServerID, userID);
        checkImageDelete(track, trackServerID, userID);

        return true;
    }

    /**
     * Sends each pending position change as an image carrying only its new pos. The local order
     * record is removed on success, or on a 404 when the image no longer exists on the server. Any
     * other failure keeps it for the next sync.
     */
    private void checkImageOrder(Track track, String trackServerID, Long userID) {
        List<TrackImageOrder> orders = TrainingRepo.getInstance().listOrders(track.getTrackID());
        if (orders != null) {
            for (TrackImageOrder order : orders) {
                OnlineTrackImage onlineTrackImage = new OnlineTrackImage();
                onlineTrackImage.setPos(order.getPos());
                try {
                    ApiRequest.getService().editPhoto(userID, trackServerID, order.getImageID(), onlineTrackImage);
                    TrainingRepo.getInstance().delete(order);
                } catch (RetrofitError error) {
                    if (error.getKind() == RetrofitError.Kind.HTTP && error.getResponse().getStatus() == 404) {
                        TrainingRepo.getInstance().delete(order);
                    }
                }
            }
        }
    }

    /**
     * Deletes each pending photo on the server. A 404 is treated like success, since the photo is
     * already gone, so the record is removed either way. Other errors leave it queued.
     */
    private void checkImageDelete(Track track, String trackServerID, Long userID) {
        List<TrackImageDelete> deleteList = TrainingRepo.getInstance().listImageDelete(track.getTrackID());

        for (TrackImageDelete trackImageDelete : deleteList) {
            try {
                ApiRequest.getService().deletePhoto(userID, trackServerID, trackImageDelete.getImageID());
                TrainingRepo.getInstance().delete(trackImageDelete);
            } catch (RetrofitError error) {
                if (error.getKind() == RetrofitError.Kind.HTTP && error.getResponse().getStatus() == 404) {
                    TrainingRepo.getInstance().delete(trackImageDelete);
                }
            }
        }
    }

    /**
     * Rebuilds the queue from all offline tracks and then appends one TrackDeleteData, so pending
     * training deletions run after every upload; 3 offline tracks give 4 queued tasks.
     */
    private void addAllToQueue(boolean deleteAfter, boolean showNotifications) {
        List<OfflineTrack> offlineTracks = TrainingRepo.getInstance().getOfflineTrainings();
        Log.d("API", "offline trainings get size=" + offlineTracks.size());
        queue.clear();
        for (Track track : offlineTracks) {
            TrackOfflineData task = new TrackOfflineData(track, deleteAfter, showNotifications);
            queue.add(task);
        }
        TrackDeleteData delete = new TrackDeleteData(true, false);
        queue.add(delete);
    }

    /**
     * Only track tasks are compared; delete tasks are ignored. Callers hold the queue lock during
     * this scan.
     */
    private boolean containsTrackId(String trackId) {
        for (OfflineData data : queue) {
            if (data instanceof TrackOfflineData && ((TrackOfflineData) data).track.getTrackID().equals(trackId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * If the track is already queued, its existing task keeps its own deleteAfter and
     * showNotifications flags and the new ones are ignored. A delete task is appended every time,
     * so two events for one track leave one track task and two delete tasks, and each delete task
     * walks the full delete list.
     */
    private void addToQueue(Track track, boolean deleteAfter, boolean showNotifications) {
        if (!containsTrackId(track.getTrackID())) {
            Log.d("API", "isContains false track_id" + track.getTrackID());
            TrackOfflineData offlineData = new TrackOfflineData(track, deleteAfter, showNotifications);
            queue.add(offlineData);
        } else {
            Log.d("API", "isContains true track_id" + track.getTrackID());
        }

        TrackDeleteData delete = new TrackDeleteData(true, false);
        queue.add(delete);
    }

    /**
     * Duplicates are skipped, so a listener is told of each change once.
     */
    public void addListener(SyncListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public Status getCurrentStatus() {
        return currentStatus;
    }

    /**
     * Logs the URL, the response body read as TypedByteArray bytes and the HTTP reason, with nulls
     * where the response or body is absent.
     */
    public void logRetrofit(RetrofitError error) {
        String responseMessage = null;
        if (error.getResponse() != null) {
            responseMessage = error.getResponse().getReason();
        }
        Log.d("API", String.format("retrofit error url=%s;request body:%s; response body: %s; reason: %s", error.getUrl(),
                error.getResponse() != null && error.getResponse().getBody() != null ?
                        new String(((TypedByteArray) error.getResponse().getBody()).getBytes()) : null,
                null, responseMessage
        ));
    }

    @Subscribe
    public void onSyncEvent(SyncEvent event) {
        // A null track means a full sync: the whole queue is replaced by fresh tasks for every
        // offline track.
        if (event.track == null) {
            synchronized (queue) {
                queue.clear();
                addAllToQueue(event.deleteAfter, event.showNotifications);
            }
        } else {
            synchronized (queue) {
                addToQueue(event.track, event.deleteAfter, event.showNotifications);
            }
        }
    }

    public void removeListener(SyncListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs forever on the worker thread until interrupted. An empty queue, or a currentStatus
     * still reading IN_PROGRESS from the previous task, posts WAITING and sleeps two seconds.
     * Because that status lags on the main thread, a 2-second pause usually follows each executed
     * task before the next one is polled.
     */
    private void runSyncLoop() {
        while (true) {
            boolean empty;
            synchronized (queue) {
                empty = queue.isEmpty();
            }
            if (empty || currentStatus == Status.IN_PROGRESS) {
                setStatus(Status.WAITING);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    break;
                }
            } else {
                setStatus(Status.IN_PROGRESS);
                OfflineData data;
                synchronized (queue) {
                    data = queue.poll();
                }
                // Exactly one branch matches a polled task; a null from poll matches neither.
                if (data instanceof TrackOfflineData) {
                    execute((TrackOfflineData) data);
                }
                if (data instanceof TrackDeleteData) {
                    execute((TrackDeleteData) data);
                }
            }
        }
    }

    /**
     * Each call starts another daemon thread on the same queue. Being a daemon, it does not keep
     * the process alive on its own.
     */
    public void run() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runSyncLoop();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Safe to call from any thread, because the change is applied later on the main looper.
     */
    public void setStatus(final Status newStatus) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateStatus(newStatus);
            }
        });
    }

    /**
     * Listeners are notified only on a real change and receive both the new and the previous
     * status, all on the main thread.
     */
    private void updateStatus(Status status) {
        if (currentStatus != status) {
            Status oldStatus = currentStatus;
            currentStatus = status;
            for (SyncListener syncListener : listeners) {
                syncListener.onStatusChanged(status, oldStatus);
            }
        }
    }

    /**
     * Shares the training to Facebook and Twitter when the track is flagged for them and the
     * matching widget is logged in and selected. Each flag is cleared and saved after its share
     * call returns, so a retried sync does not post twice. A failing share throws back to execute,
     * which marks the task FAILED.
     */
    private void sendPublishRequest(User user, OfflineTrack track, String trackId) {
        SocialWidget facebookWidget = SocialWidgetManager.getWidgetByID(SocialWidgetManager.FACEBOOK_WIDGET);
        SocialWidget twitterWidget = SocialWidgetManager.getWidgetByID(SocialWidgetManager.TWITTER_WIDGET);
        if (track == null) return;

        Log.d("Facebook", "id=" + trackId + ", facebook=" + track.isFacebook());

        if (track.isFacebook()) {
            if (facebookWidget.isLogged(user) && facebookWidget.isSelected()) {
                ApiRequest.getService().shareFacebookAsTraining(String.valueOf(user.getUserId()), trackId, new FacebookFitness(false));
                track.setFacebook(false);
                TrainingRepo.getInstance().saveTraining(track);

                Log.d("Facebook", "id=" + trackId + ", facebook set false");
            }
        }

        if (track.isTwitter()) {
            if (twitterWidget.isLogged(user) && twitterWidget.isSelected()) {
                ApiRequest.getService().shareTwitter(String.valueOf(user.getUserId()), trackId);
                track.setTwitter(false);
                TrainingRepo.getInstance().saveTraining(track);
            }
        }

    }

}
