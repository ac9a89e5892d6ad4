/*
 * Fetches the comment list for one training of a user directly from the server. The service result
 * is passed through unchanged, and nothing is stored locally.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.models.TrainingComment;

import java.util.List;

public class TrainingCommentsRequest extends ServerRequest<List<TrainingComment>> {
    public String trainingID;
    public String userID;
    public TrainingCommentsRequest(String userID, String trainingID) {
        this.trainingID = trainingID;
        this.userID = userID;
    }

    @Override
    public List<TrainingComment> execute() {
        return ApiRequest.getService().getTrainingComments(userID, trainingID);
    }
}
