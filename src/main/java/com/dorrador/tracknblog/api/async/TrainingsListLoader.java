/*
 * Loads one page of a user's trainings, optionally filtered by sport. For the signed-in user's own
 * list, tracks that lack stats borrow them from the matching offline track. On page one with
 * saveToDB set, it also starts preview loading for the tracks and saves them locally.
 */
package com.dorrador.tracknblog.api.async;

import android.content.Intent;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.TrainingResults;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.service.PreviewLoadService;

import java.util.ArrayList;
import java.util.List;

public class TrainingsListLoader extends ServerRequest<TrainingResults> {
    public Integer page;
    public Integer sportID;
    public TrainingResults results;
    public User user;
    public boolean saveToDB;



    public TrainingsListLoader(User user, Integer page, Integer sportID, boolean saveToDB){
        this.user = user;
        this.saveToDB = saveToDB;
        this.page = page;

        // A sport id of -1 means no filter and becomes null, so getTrainings is called without a
        // sport; a null sport id passes through unchanged.
        if (sportID!=null && sportID == -1)
            this.sportID = null;
        else
            this.sportID = sportID;
    }

    @Override
    public TrainingResults execute() throws Exception {
        results = ApiRequest.getService().getTrainings(String.valueOf(user.getUserId()), page, sportID);
        results.setPage(page);
        List<Track> tracks = new ArrayList<>();

        // The offline lookup runs only when the listed user is the signed-in user; offline tracks
        // are matched by track id.
        if (user.getUserId().equals(User.loadUserID())) {
            for (Track track : results.getResults()) {
                if (track.getStats() == null) {
                    Track offlineTrack = TrainingRepo.getInstance().getOffline(track.getTrackID());
                    if (offlineTrack != null) {
                        track.setStats(offlineTrack.getStats());
                    }
                }
            }
        }

        // Later pages, or any page with saveToDB off, are returned without being cached or
        // preloaded.
        if (page == 1 && saveToDB) {
            Intent intent = PreviewLoadService.getStartIntent(results.getResults());
            App.getContext().startService(intent);
            TrainingRepo.getInstance().saveTrainings(results.getResults());
        }

        return results;
    }
}
