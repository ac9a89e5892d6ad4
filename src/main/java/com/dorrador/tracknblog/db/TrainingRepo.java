/*
 * Stores and reads tracking data on the device through the ORMLite DAOs of a DatabaseHelper:
 * offline tracks recorded locally, online tracks and feed items from a server, and the images of
 * both. Local edits to online data are not applied to the online rows; they are queued as
 * TrackDelete, TrackImageDelete and TrackImageOrder rows keyed by trackID or imageID. The read
 * methods getAllTracks and getTrackImages apply that queue on top of the stored rows, and
 * isTrackSynced checks it. An offline row with a given trackID shields the online track with that
 * trackID: saveTraining skips its online row and saveTrainings keeps it. Most methods swallow
 * errors and return null, false, 0 or an empty list instead of throwing.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;
import android.util.Log;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.models.FeedItem;
import com.dorrador.tracknblog.db.models.FeedTrack;
import com.dorrador.tracknblog.db.models.News;
import com.dorrador.tracknblog.db.models.OfflineImage;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrackImage;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrackDelete;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.dorrador.tracknblog.db.models.TrackImageDelete;
import com.dorrador.tracknblog.db.models.TrackImageOrder;
import com.dorrador.tracknblog.db.models.User;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton reached through getInstance. The two synchronized blocks lock on this instance, so
 * getAllTracks cannot read the online table while saveTrainings is deleting and re-inserting its
 * rows.
 */
public class TrainingRepo {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static TrainingRepo instance;
    /**
     * This repo's own helper; UserRepo builds a separate DatabaseHelper from the same App context.
     */
    private final DatabaseHelper helper;

    private TrainingRepo(final Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Used by getFeed to turn a feed item's actionID into its FeedTrack; a DAO error becomes null,
     * so the item then gets a null action.
     */
    private FeedTrack getFeedTraining(final Long trainingID) {
        try {
            return getHelper().getFeedTrainingDao().queryForId(trainingID);
        } catch (Exception e) {
            return null;
        }
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Linear search by imageID. saveTrackImages uses it to find the stored row of an incoming
     * image, so that row's localPath carries over and the row can be taken off the list of rows to
     * delete.
     */
    private OnlineTrackImage getImage(final List<OnlineTrackImage> oldImages, final OnlineTrackImage image) {
        for (OnlineTrackImage oldImage : oldImages) {
            if (oldImage.getImageID().equals(image.getImageID())) {
                return oldImage;
            }
        }
        return null;
    }

    /**
     * Builds the repo from the application context on the first call.
     */
    public static TrainingRepo getInstance() {
        if (instance == null) {
            instance = new TrainingRepo(App.getContext());
        }
        return instance;
    }

    /**
     * Counterpart of getFeedTraining for news items; errors give null.
     */
    private News getNews(final Long newsID) {
        try {
            return getHelper().getNewsDao().queryForId(newsID);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Skips a feed track whose trackID already has an offline row, so the local copy is not
     * overwritten. Otherwise it saves the user through UserRepo, marks the Stat with TYPE_FEED,
     * and does a full saveTraining that includes the Stat and likes rows.
     */
    private void saveFeedTraining(FeedTrack feedTrack) {
        if (isNotSync(feedTrack)) return;
        final User user = feedTrack.getUser();
        UserRepo.getInstance().save(user);
        Stat stats = feedTrack.getStats();
        if (stats != null) stats.setType(Stat.TYPE_FEED);
        saveTraining(feedTrack);
    }

    /**
     * The author is saved before the news row; a failure writing the news row is ignored.
     */
    private void saveNews(final News news) {
        final User user = news.getAuthor();
        UserRepo.getInstance().save(user);
        try {
            getHelper().getNewsDao().createOrUpdate(news);
        } catch (Exception e) {
        }
    }

    /**
     * An offline image has no server copy, so its row is simply deleted. An online image keeps its
     * row and gets a queued TrackImageDelete holding its trackID and imageID. From then on
     * getTrackImages hides the image, and isTrackSynced reports the track as not synced.
     */
    public void createImageDelete(final TrackImage trackImage) {
        if (trackImage instanceof OfflineImage) delete((OfflineImage) trackImage);
        else
        if (trackImage instanceof OnlineTrackImage) {
            TrackImageDelete trackImageDelete = new TrackImageDelete();
            try {
                trackImageDelete.setTrackID(trackImage.getTrackID());
                trackImageDelete.setImageID(((OnlineTrackImage)trackImage).getImageID());
                getHelper().getImageDeleteDao().createOrUpdate(trackImageDelete);
                Log.d("Delete", trackImageDelete.toString());
                Log.d("Deletes", getHelper().getImageDeleteDao().queryForAll().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the existing offline row for the source's trackID, with its images attached, or
     * creates one. A new row is hidden (visible false), so getAllTracks does not list it, and it
     * keeps the online trainingID when the source is an OnlineTrack. Once this row exists,
     * saveTraining and saveTrainings leave the online track with the same trackID untouched.
     */
    public OfflineTrack createOffline(final Track source) {
        OfflineTrack trainingOffline = getInstance().getOffline(source.getTrackID());
        if (trainingOffline == null) {
            trainingOffline = new OfflineTrack();
            trainingOffline.setTrackID(source.getTrackID());
            if (source instanceof OnlineTrack)
                trainingOffline.setOnlineTrainingID(source.getTrainingID());
            trainingOffline.setVisible(false);
            saveTraining(trainingOffline);
        }
        return trainingOffline;
    }

    /**
     * Removes only this row; errors are ignored.
     */
    public void delete(final OfflineImage image) {
        try {
            getHelper().getOfflineImageDao().delete(image);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the row from the table that matches the image's runtime type and queues nothing.
     * Other TrackImage types are ignored.
     */
    public void deleteImage(final TrackImage trackImage) {
        try {
            if (trackImage instanceof OnlineTrackImage) getHelper().getOnlineImageDao().delete((OnlineTrackImage) trackImage);
            else
            if (trackImage instanceof OfflineImage) getHelper().getOfflineImageDao().delete((OfflineImage)trackImage);
        } catch (Exception e) {
        }
    }

    /**
     * Clears every queued image deletion of a track; deleteOffline calls it.
     */
    public void deleteImageDelete(final String trackID) {
        try {
            DeleteBuilder<TrackImageDelete, Long> deleteBuilder = getHelper().getImageDeleteDao().deleteBuilder();
            deleteBuilder.where().eq("trackID", trackID);
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every queued image order of a track; deleteOffline calls it.
     */
    public void deleteImageOrder(final String trackID) {
        try {
            DeleteBuilder<TrackImageOrder, Long> deleteBuilder = getHelper().getImageOrderDao().deleteBuilder();
            deleteBuilder.where().eq("trackID", trackID);
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the offline copy with its Stat and likes rows, then the track's queued image orders
     * and deletions. Offline image rows are not touched here. All steps share one try, so if an
     * earlier delete throws, the later ones are skipped.
     */
    public void deleteOffline(final OfflineTrack offline) {
        try {
            getHelper().getStatDao().delete(offline.getStats());
            getHelper().getLikedThisDao().delete(offline.getLikedThis());
            getHelper().getOfflineTrackDao().delete(offline);
            deleteImageOrder(offline.getTrackID());
            deleteImageDelete(offline.getTrackID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any local offline copy, then queues a TrackDelete by trackID, adding the trainingID
     * for an online track. The online row stays in its table; getAllTracks hides it while the
     * TrackDelete exists.
     */
    public void deleteTrack(final Track track) {
        OfflineTrack offline = getInstance().getOffline(track.getTrackID());
        if (offline != null) deleteOffline(offline);
        TrackDelete trackDelete = new TrackDelete();
        trackDelete.setTrackID(track.getTrackID());
        if (track instanceof OnlineTrack)
            trackDelete.setTrainingID(track.getTrainingID());
        try {
            getHelper().getTrackDeleteDao().createOrUpdate(trackDelete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on the trackID of the offline training with this id and touches offline images only.
     */
    public void deleteTrainingImages(final Long trainingID) {
        try {
            DeleteBuilder<OfflineImage, Long> deleteBuilder = getHelper().getOfflineImageDao().deleteBuilder();
            // When no offline training has this id, queryForId returns null and this dereference
            // throws, so the empty catch leaves every image in place.
            deleteBuilder.where().eq("trackID", getHelper().getOfflineTrackDao().queryForId(trainingID).getTrackID());
            deleteBuilder.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the list of tracks to show: visible offline tracks plus online tracks. Each table is
     * queried newest endTime first and capped at limit rows, where 0 means no cap. The cap applies
     * per table, so up to twice limit tracks can come back. The merged list is not re-sorted: the
     * remaining offline tracks come first, then the online ones. Any error gives an empty list.
     */
    public List<Track> getAllTracks(final long limit) {
        synchronized (this) {
            try {
                QueryBuilder<OnlineTrack, Long> online = getHelper().getOnlineTrackDao().queryBuilder();
                online.orderBy("endTime", false);
                if (limit != 0) online.limit(limit);
                List<OnlineTrack> onlineTracks = online.query();
                QueryBuilder<OfflineTrack, Long> offline = getHelper().getOfflineTrackDao().queryBuilder();
                offline.orderBy("endTime", false);
                if (limit != 0) offline.limit(limit);
                List<OfflineTrack> offlineTracks = offline.query();
                List<Track> allTracks = new ArrayList<>();
                // Offline rows are added first and the hidden ones removed again, for example
                // those made by createOffline.
                allTracks.addAll(offlineTracks);
                for (OfflineTrack offlineTrack : offlineTracks) {
                    if (!offlineTrack.isVisible()) {
                        allTracks.remove(offlineTrack);
                    }
                }
                // Worked case: online A with trackID t1, visible offline B with t1, hidden offline
                // C with t2. The list goes from [B] to [B, A], and the loop below removes B,
                // leaving [A].
                allTracks.addAll(onlineTracks);
                // an online track replaces the offline copy with the same trackID
                for (Track onlineTrack : onlineTracks) {
                    // Tracks with a null trackID never match. For each online track, the scan
                    // stops at the first offline match, and both branches remove that offline
                    // entry.
                    for (Track offlineTrack : offlineTracks) {
                        if (onlineTrack.getTrackID() != null && offlineTrack.getTrackID() != null)
                            if (offlineTrack.getTrackID().equals(onlineTrack.getTrackID())) {
                                if (onlineTrack.getStats() == null) {
                                    allTracks.remove(offlineTrack);
                                    break;
                                } else {
                                    allTracks.remove(offlineTrack);
                                    break;
                                }
                            }
                    }
                }
                // hide online tracks that are pending deletion
                List<TrackDelete> deleteList = listTrackDelete();
                // listTrackDelete returns null on error; iterating it then throws, and the method
                // returns an empty list.
                for (TrackDelete delete : deleteList) {
                    for (Track track : onlineTracks) {
                        if (track.getTrackID() != null)
                            if (delete.getTrackID().equals(track.getTrackID())) {
                                allTracks.remove(track);
                            }
                    }
                }
                return allTracks;
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }
    }

    /**
     * Loads every stored FeedItem and resolves its actionID into the News or FeedTrack row chosen
     * by actionType. Other types get no action, and a missing row gives a null action. A null
     * actionType makes the string switch throw, and the whole call then returns an empty list.
     */
    public List<FeedItem> getFeed() {
        try {
            final List<FeedItem> feedItems = getHelper().getFeedItemDao().queryForAll();
            for (final FeedItem feedItem : feedItems) {
                switch (feedItem.getActionType()) {
                    case "news":
                        feedItem.setAction(getNews(feedItem.getActionID()));
                        break;
                    case "training":
                        feedItem.setAction(getFeedTraining(feedItem.getActionID()));
                        break;
                }
            }
            return feedItems;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Counts offline images only, by the trackID of the offline training with this id, the column
     * new images fill. Returns 0 on error.
     */
    public int getImagesCount(final Long trainingID) {
        try {
            QueryBuilder<OfflineImage, Long> offline = getHelper().getOfflineImageDao().queryBuilder();
            offline.where().eq("trackID", getHelper().getOfflineTrackDao().queryForId(trainingID).getTrackID());
            return (int)offline.countOf();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * First offline track with this trackID, with the merged online and offline images from
     * getTrackImages attached; null if there is none or on error.
     */
    public OfflineTrack getOffline(final String trackID) {
        try {
            OfflineTrack offlineTrack = getHelper().getOfflineTrackDao().queryBuilder().where().eq("trackID", trackID).queryForFirst();
            if (offlineTrack != null) offlineTrack.setAllImages(getTrackImages(offlineTrack.getTrackID()));
            return offlineTrack;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the trackID column is selected, so the returned objects carry only that field, which is
     * all this loop reads.
     */
    public List<String> getOfflineTrackIDs() {
        try {
            List<OfflineTrack> offlineTracks = getHelper().getOfflineTrackDao().queryBuilder().selectColumns("trackID").query();
            List<String> trackIDs = new ArrayList<>();
            for (OfflineTrack track : offlineTracks) {
                trackIDs.add(track.getTrackID());
            }
            return trackIDs;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Offline images of one track, with no pending edits applied; an error gives an empty list.
     */
    public List<OfflineImage> getOfflineTrackImages(final String trackID) {
        try {
            QueryBuilder<OfflineImage, Long> builder = getHelper().getOfflineImageDao().queryBuilder();
            builder.where().eq("trackID", trackID);
            return builder.query();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Same lookup as getOffline, but without attaching images; null when nothing matches or on
     * error.
     */
    public OfflineTrack getOfflineTrainingByTrackID(final String trackID) {
        try {
            List<OfflineTrack> offlineTracks = getHelper().getOfflineTrackDao().queryForEq("trackID", trackID);
            if (!offlineTracks.isEmpty()) return offlineTracks.get(0);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same result as getOfflineTrackImages, reached through queryForEq.
     */
    public List<OfflineImage> getOfflineTrainingImages(final String trackID) {
        try {
            return getHelper().getOfflineImageDao().queryForEq("trackID", trackID);
        } catch (Exception e) {
        }
        return new ArrayList<>();
    }

    /**
     * Every offline track, hidden ones included, each with its merged images attached.
     */
    public List<OfflineTrack> getOfflineTrainings() {
        try {
            List<OfflineTrack> offline = getHelper().getOfflineTrackDao().queryForAll();
            for (OfflineTrack track : offline) {
                track.setAllImages(getTrackImages(track.getTrackID()));
            }
            return offline;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * All online tracks, newest endTime first, with images attached. Unlike getAllTracks, it
     * neither hides tracks with a queued TrackDelete nor drops those with an offline copy.
     */
    public List<OnlineTrack> getOnlineTracks() {
        try {
            QueryBuilder<OnlineTrack, Long> builder = getHelper().getOnlineTrackDao().queryBuilder();
            builder.orderBy("endTime", false);
            List<OnlineTrack> onlineTracks = builder.query();
            for (OnlineTrack onlineTrack : onlineTracks) {
                onlineTrack.setAllImages(getTrackImages(onlineTrack.getTrackID()));
            }
            return onlineTracks;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Merges a track's online and offline images with the queued edits applied. Online images with
     * a queued TrackImageDelete are dropped, and a queued TrackImageOrder overrides an online
     * image's pos in memory only, not in its row. The merged list is then sorted by TrackImage's
     * natural ordering.
     */
    public List<TrackImage> getTrackImages(final String trackID) {
        try {
            List<TrackImage> trackImages = new ArrayList<>();
            List<OnlineTrackImage> online = getHelper().getOnlineImageDao().queryForEq("trackID", trackID);
            List<OfflineImage> offline = getHelper().getOfflineImageDao().queryForEq("trackID", trackID);
            // Iterates a copy, because matching images are removed from online inside the loop.
            for (OnlineTrackImage image : new ArrayList<>(online)){
                // Queued deletions and orders are looked up by imageID alone, not by trackID.
                List<TrackImageDelete> imageDeletes = getHelper().getImageDeleteDao().queryForEq("imageID", image.getImageID());
                if (!imageDeletes.isEmpty()) online.remove(image);
                else {
                    List<TrackImageOrder> imageOrders = getHelper().getImageOrderDao().queryForEq("imageID", image.getImageID());
                    if (!imageOrders.isEmpty()){
                        image.setPos(imageOrders.get(0).getPos());
                    }
                }
            }
            trackImages.addAll(online);
            trackImages.addAll(offline);
            Collections.sort(trackImages);
            return trackImages;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * True when a row with this image's id exists; false on error.
     */
    public boolean isExist(final OfflineImage offlineImage) {
        try {
            return getHelper().getOfflineImageDao().idExists(offlineImage.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when an offline row has this track's trackID. saveTraining, saveFeedTraining and
     * saveTrainings use it to leave such tracks unchanged. An error gives false, so the write then
     * goes ahead.
     */
    public boolean isNotSync(final Track track) {
        try {
            List<OfflineTrack> offlineTracks = getHelper().getOfflineTrackDao().queryForEq("trackID", track.getTrackID());
            return !offlineTracks.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same test as isNotSync, but takes a trackID string and uses queryForFirst.
     */
    public boolean isOfflineExist(final String trackID) {
        try {
            return getHelper().getOfflineTrackDao().queryBuilder().where().eq("trackID", trackID).queryForFirst() != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A track counts as synced only when it has no offline image, no queued image order and no
     * queued image deletion; the checks stop at the first kind found. An error also gives false.
     */
    public boolean isTrackSynced(final OfflineTrack offlineTrack) {
        try {
            QueryBuilder<OfflineImage, Long> builder = getHelper().getOfflineImageDao().queryBuilder();
            builder.where().eq("trackID", offlineTrack.getTrackID());
            if (builder.countOf() > 0) return false;
            QueryBuilder<TrackImageOrder, Long> builder1 = getHelper().getImageOrderDao().queryBuilder();
            builder1.where().eq("trackID", offlineTrack.getTrackID());
            if (builder1.countOf() > 0) return false;
            QueryBuilder<TrackImageDelete, Long> builder2 = getHelper().getImageDeleteDao().queryBuilder();
            builder2.where().eq("trackID", offlineTrack.getTrackID());
            if (builder2.countOf() > 0) return false;
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns null on error, not an empty list.
     */
    public List<TrackImageDelete> listImageDelete(final String trackID) {
        try {
            return getHelper().getImageDeleteDao().queryForEq("trackID", trackID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null on error, not an empty list.
     */
    public List<TrackImageOrder> listOrders(final String trackID) {
        try {
            return getHelper().getImageOrderDao().queryForEq("trackID", trackID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null on error; getAllTracks iterates this result directly.
     */
    public List<TrackDelete> listTrackDelete() {
        try {
            return getHelper().getTrackDeleteDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the Stat and likes rows, then the track row from the table of its runtime type;
     * anything that is neither a FeedTrack nor an OnlineTrack is cast to OfflineTrack. Unlike
     * deleteTrack, it queues nothing.
     */
    public void removeTraining(final Track track) {
        try {
            if (track.getStats() != null)
                getHelper().getStatDao().delete(track.getStats());
            if (track.getLikedThis() != null)
                getHelper().getLikedThisDao().delete(track.getLikedThis());
            if (track instanceof FeedTrack)
                getHelper().getFeedTrainingDao().delete((FeedTrack)track);
            else if (track instanceof OnlineTrack)
                getHelper().getOnlineTrackDao().delete((OnlineTrack)track);
            else getHelper().getOfflineTrackDao().delete((OfflineTrack)track);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the stored feed. The Stat rows of the stored feed tracks are removed, then FeedTrack
     * and News tables are emptied. Existing FeedItem rows are updated or added, not cleared.
     */
    public void saveFeed(List<FeedItem> feedItems) {
        try {
            // Stat rows are deleted one by one, because clearTable below empties only the
            // FeedTrack table and leaves the stats it references.
            for (FeedTrack feedTrack : getHelper().getFeedTrainingDao().queryForAll()) {
                if (feedTrack.getStats() != null)
                    getHelper().getStatDao().delete(feedTrack.getStats());
            }
            TableUtils.clearTable(getHelper().getConnectionSource(), FeedTrack.class);
            TableUtils.clearTable(getHelper().getConnectionSource(), News.class);
            // Each item's actionID is set from the saved object's key, the news id or the
            // training's trainingID, so getFeed can load the object back.
            for (final FeedItem feedItem : feedItems) {
                switch (feedItem.getActionType()) {
                    case "news":
                        News news = (News) feedItem.getAction();
                        saveNews(news);
                        feedItem.setActionID(news.getId());
                        break;
                    case "training":
                        FeedTrack training = (FeedTrack) feedItem.getAction();
                        // If saveFeedTraining skips the track because an offline copy exists, the
                        // item still gets its trainingID; the FeedTrack table has just been
                        // cleared, so getFeed then finds no action for it.
                        saveFeedTraining(training);
                        feedItem.setActionID(training.getTrainingID());
                        break;
                }
                // An exception anywhere in this loop leaves the later items unsaved, and the
                // tables cleared above are not restored.
                getHelper().getFeedItemDao().createOrUpdate(feedItem);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A new image (null id) is inserted only if no offline image has the same localPath, so adding
     * the same file twice gives one row. An image that has an id is written as is.
     */
    public void saveImage(final OfflineImage offlineImage) {
        try {
            if (offlineImage.getId() == null) {
                List<OfflineImage> offlineImages = getHelper().getOfflineImageDao().queryForEq("localPath", offlineImage.getLocalPath());
                if (offlineImages.isEmpty()) getHelper().getOfflineImageDao().createOrUpdate(offlineImage);
            } else getHelper().getOfflineImageDao().createOrUpdate(offlineImage);
        } catch (Exception e) {
        }
    }

    /**
     * Rewrites pos to follow list order and skips nulls, so [A, null, B] gives A pos 0 and B pos
     * 1. Online images get the new pos in their own rows, not through TrackImageOrder. Iterates a
     * copy of the list, but mutates the caller's image objects.
     */
    public void saveImages(final List<TrackImage> images) {
        try {
            int index = 0;
            for (TrackImage image : new ArrayList<>(images)) {
                if (image != null) {
                    image.setPos(index++);
                    if (image instanceof OnlineTrackImage)
                        getHelper().getOnlineImageDao().createOrUpdate((OnlineTrackImage) image);
                    else if (image instanceof OfflineImage)
                        getHelper().getOfflineImageDao().createOrUpdate((OfflineImage) image);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Makes a track's stored online images match the given list. Each incoming image is tied to
     * trackId, keeps the localPath of the stored image with the same imageID, and is written;
     * stored images absent from the list are deleted afterwards. Example: stored {1, 2} and
     * incoming {2, 3} leave 2 with its old localPath, insert 3 and delete 1.
     */
    public void saveTrackImages(List<OnlineTrackImage> trackImages, String trackId) {
        try {
            List<OnlineTrackImage> currentImages = getHelper().getOnlineImageDao().queryForEq("trackID", trackId);
            for (OnlineTrackImage trackImage : trackImages) {
                TrackImage oldTrackImage = getImage(currentImages, trackImage);
                if (oldTrackImage != null) trackImage.setLocalPath(oldTrackImage.getLocalPath());
                trackImage.setTrackID(trackId);
                getHelper().getOnlineImageDao().createOrUpdate(trackImage);
                // With no match, oldTrackImage is null, and removing null changes nothing.
                currentImages.remove(oldTrackImage);
            }
            for (OnlineTrackImage currentImage : currentImages) {
                getHelper().getOnlineImageDao().delete(currentImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full save, including the Stat and likes rows.
     */
    public void saveTraining(final Track track) {
        saveTraining(track, true);
    }

    /**
     * Replaces the online tracks that have no offline copy. Their Stat rows and track rows are
     * deleted, then the new list is saved. Images are saved for every track. The track row itself is skipped
     * when an offline copy exists (see saveTraining).
     */
    public void saveTrainings(List<OnlineTrack> trainings) {
        // Holds the same lock as getAllTracks, so a reader never sees the online table between the
        // deletes and the re-inserts.
        synchronized (this) {
            try {
                List<OnlineTrack> tracks = getOnlineTracks();
                for (OnlineTrack onlineTrack : tracks) {
                    if (isNotSync(onlineTrack)) continue;
                    if (onlineTrack.getStats() != null)
                        getHelper().getStatDao().delete(onlineTrack.getStats());
                    getHelper().getOnlineTrackDao().delete(onlineTrack);
                }
                for (final OnlineTrack training : trainings) {
                    saveTrackImages(training.getImages(), training.getTrackID());
                    saveTraining(training);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns an offline image into its online counterpart: the offline row is deleted, and the
     * server image takes over its trackID and localPath. If the delete throws, the online row is
     * not written; if the write throws, the offline row is already gone.
     */
    public void setOfflineImageSynced(OfflineImage offlineImage, OnlineTrackImage onlineTrackImage) {
        try {
            getHelper().getOfflineImageDao().delete(offlineImage);
            onlineTrackImage.setTrackID(offlineImage.getTrackID());
            onlineTrackImage.setLocalPath(offlineImage.getLocalPath());
            getHelper().getOnlineImageDao().createOrUpdate(onlineTrackImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An offline image stores the new pos in its own row. For an online image, the pos goes into a
     * TrackImageOrder row keyed by imageID, reusing the first existing one. getTrackImages then
     * applies it, and isTrackSynced reports the track as not synced. Other types are ignored.
     */
    public void updateOrder(final TrackImage trackImage, final int pos) {
        if (trackImage instanceof OfflineImage) {
            trackImage.setPos(pos);
            saveImage((OfflineImage)trackImage);
        }
        else if (trackImage instanceof OnlineTrackImage) {
            OnlineTrackImage onlineTrackImage = (OnlineTrackImage) trackImage;
            try {
                List<TrackImageOrder> trackImageOrders = getHelper().getImageOrderDao().queryForEq("imageID", onlineTrackImage.getImageID());
                TrackImageOrder trackImageOrder;
                if (!trackImageOrders.isEmpty()) trackImageOrder = trackImageOrders.get(0);
                else {
                    trackImageOrder = new TrackImageOrder();
                    trackImageOrder.setTrackID(trackImage.getTrackID());
                    trackImageOrder.setImageID(((OnlineTrackImage) trackImage).getImageID());
                }
                trackImageOrder.setPos(pos);
                getHelper().getImageOrderDao().createOrUpdate(trackImageOrder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes a queued track deletion; getAllTracks then lists the online track again if its row
     * still exists.
     */
    public void delete(final TrackDelete trackDelete) {
        try {
            getHelper().getTrackDeleteDao().delete(trackDelete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When cantBeOverridden is true, writes the likes row, the Country rows referenced by the
     * Stat, and the Stat itself before the track. When false, only the track's Country and the
     * track row are written. The row goes to the table of its runtime type, and an OnlineTrack row
     * is skipped when an offline copy with its trackID exists. All errors are swallowed.
     */
    public void saveTraining(final Track track, final boolean cantBeOverridden) {
        try {
            if (cantBeOverridden) {
                Stat stat = track.getStats();
                if (track.getLikedThis() != null)
                    getHelper().getLikedThisDao().createOrUpdate(track.getLikedThis());
                if (stat != null) {
                    if (stat.getTakeoffCountry() != null) {
                        getHelper().getCountryDao().createOrUpdate(stat.getLandingCountry());
                        getHelper().getCountryDao().createOrUpdate(stat.getTakeoffCountry());
                    }
                    if (stat.getStartCountry() != null) {
                        getHelper().getCountryDao().createOrUpdate(stat.getStartCountry());
                        getHelper().getCountryDao().createOrUpdate(stat.getEndCountry());
                    }
                    getHelper().getStatDao().createOrUpdate(stat);
                }
            }
            if (track.getCountry() != null) getHelper().getCountryDao().createOrUpdate(track.getCountry());
            if (track instanceof FeedTrack)
                getHelper().getFeedTrainingDao().createOrUpdate((FeedTrack) track);
            else if (track instanceof OnlineTrack) {
                if (!isNotSync(track))
                    getHelper().getOnlineTrackDao().createOrUpdate((OnlineTrack)track);
            }
            else
                getHelper().getOfflineTrackDao().createOrUpdate((OfflineTrack) track);
        } catch (Exception e) {}
    }

    /**
     * Drops a queued image order, so getTrackImages falls back to the image's stored pos.
     */
    public void delete(final TrackImageOrder trackImageOrder) {
        try {
            getHelper().getImageOrderDao().delete(trackImageOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops a queued image deletion, so getTrackImages shows the image again.
     */
    public void delete(final TrackImageDelete trackImageDelete) {
        try {
            getHelper().getImageDeleteDao().delete(trackImageDelete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
