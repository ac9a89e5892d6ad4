/*
 * Fetches the image list for one training of a user directly from the server. The result is
 * returned unchanged, and nothing is stored locally.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.models.OnlineTrackImage;

import java.util.List;

public class TrainingImagesRequest extends ServerRequest<List<OnlineTrackImage>> {
    public String trainingID;
    public String userID;
    public TrainingImagesRequest(String userID, String trainingID) {
        this.trainingID = trainingID;
        this.userID = userID;
    }

    @Override
    public List<OnlineTrackImage> execute() {
        return ApiRequest.getService().getTrainingImages(userID, trainingID);
    }
}
