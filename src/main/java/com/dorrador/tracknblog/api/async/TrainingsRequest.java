/*
 * Fetches a page of a user's trainings with no sport filter and caches every non-empty result. It
 * starts preview loading for the tracks and saves them locally. On page one of the signed-in
 * user's own list, it also refreshes the stored training summary.
 */
package com.dorrador.tracknblog.api.async;

import android.content.Intent;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.TrainingResults;
import com.dorrador.tracknblog.db.TempPref;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.service.PreviewLoadService;

public class TrainingsRequest extends ServerRequest<TrainingResults> {
    public String userID;
    public Integer page;

    public TrainingsRequest(String userID, Integer page){
        this.userID = userID;
        this.page = page;
    }

    @Override
    public TrainingResults execute() {
        TrainingResults results = ApiRequest.getService().getTrainings(userID, page, null);

        // The ids are compared as strings, so userID must be in the same decimal form that
        // String.valueOf produces.
        if (page==1 && (userID.equals(String.valueOf(User.loadUserID())))){
            TempPref.saveStats(ApiRequest.getService().getTrainingSummary(String.valueOf(User.loadUserID())));
        }

        // An empty page starts no preview service and writes nothing to the local store.
        if (results.getCount()>0){
            Intent intent = PreviewLoadService.getStartIntent(results.getResults());
            App.getContext().startService(intent);
            TrainingRepo.getInstance().saveTrainings(results.getResults());
        }
        return results;
    }
}
