/*
 * Sends a like or unlike for a track to the server, keyed by the track's training id. When the
 * server returns the new like state, it is stored on the track and the track is saved locally. The
 * delete flag picks unlike over like.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Delete;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.LikedThis;
import com.dorrador.tracknblog.db.models.Track;

public class LikePostRequest extends ServerRequest<LikedThis> {
    public String userID;
    public Track track;
    public boolean delete;

    public LikePostRequest(String userID, Track track, boolean delete) {
        this.userID = userID;
        this.track = track;
        this.delete = delete;
    }

    @Override
    public LikedThis execute() {
        LikedThis result = ApiRequest.getService().postLike(userID, String.valueOf(track.getTrainingID()), new Delete(delete)).getLikedThis();
        // A null reply leaves the local track untouched, and the null is still returned to the
        // caller.
        if (result!=null){
            track.setLikedThis(result);
            TrainingRepo.getInstance().saveTraining(track);
        }

        return result;
    }
}
