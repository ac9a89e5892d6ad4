/*
 * Fetches one page of the user's feed and drops training entries that TrainingRepo reports as not
 * yet synced, keeping every other entry. The filtered list replaces the page's results, and page 1
 * is also saved locally.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.ActionResults;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.FeedItem;
import com.dorrador.tracknblog.db.models.FeedTrack;

import java.util.ArrayList;

public class FeedListLoader extends ServerRequest<ActionResults> {
    public Integer page;

    public FeedListLoader(Integer page) {
        this.page = page;
    }

    @Override
    public ActionResults execute() throws Exception {
        ActionResults results = ApiRequest.getService().getFeed(page);
        results.setPage(page);
        ArrayList<FeedItem> feedItems = new ArrayList<>();
        TrainingRepo trainingRepo = TrainingRepo.getInstance();

        for (FeedItem item : results.getResults()) {
            // Training entries must carry a FeedTrack action for the cast below to succeed.
            if (item.getActionType().equals("training")) {
                 if (!trainingRepo.isNotSync((FeedTrack)item.getAction())) {
                       feedItems.add(item); 
                 }
            } else {
                feedItems.add(item);
            }
        }

        results.setResults(feedItems);
        // The first page is kept as the stored feed, which the lists show when offline.
        if (page == 1) {
            trainingRepo.saveFeed(feedItems);
        }
        return results;
    }
}
