package com.dorrador.tracknblog.proto;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrador.tracknblog.App;

import java.util.UUID;

/**
 * Sends the start and the end of a track to the tracking server through MessageSender's queue.
 * The current track's id and sport are kept in preferences, so a recording outlives a restart of
 * the app; the sport stays after the end, the track id goes.
 */
public class TrackInfoSender {
    private static final String PREFS = "TrackInfo";
    private static final String TRACK_ID = "trackID";
    private static final String SPORT_ID = "sportID";

    private static SharedPreferences getPrefs() {
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * TRACK_STARTED makes a new track id and stores it with the sport; another event goes with the
     * current track id. Returns the track id the event was sent with.
     */
    public static String sendTrackEvent(TrackEventProto.TrackEvent.Event event, int sportID) {
        String trackId;
        if (event == TrackEventProto.TrackEvent.Event.TRACK_STARTED) {
            trackId = UUID.randomUUID().toString();
            getPrefs().edit().putString(TRACK_ID, trackId).putInt(SPORT_ID, sportID).commit();
        } else {
            trackId = getTrackId();
            if (trackId == null) {
                return null;
            }
        }
        TrackEventProto.TrackEvent.Builder builder = TrackEventProto.TrackEvent.newBuilder()
                .setEvent(event)
                .setTrackId(trackId)
                .setSport(sportID)
                .setTime(System.currentTimeMillis());
        MessageSender.getInstance().addToQueue(BufferParser.createByteArray(builder));
        return trackId;
    }

    /**
     * Ends the current track, if there is one.
     */
    public static void sendTrackEnd() {
        if (getTrackId() == null) {
            return;
        }
        sendTrackEvent(TrackEventProto.TrackEvent.Event.TRACK_ENDED, getSportId());
        getPrefs().edit().remove(TRACK_ID).commit();
    }

    /**
     * The id of the track being recorded, or null.
     */
    public static String getTrackId() {
        return getPrefs().getString(TRACK_ID, null);
    }

    /**
     * The sport of the last track started, or -1.
     */
    public static int getSportId() {
        return getPrefs().getInt(SPORT_ID, -1);
    }
}
