/*
 * Fetches one page of news and copies every entry into a new list; both branches of the type check
 * add the item, so nothing is removed. The copy replaces the page's results, and page 1 is also
 * saved locally.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.ActionResults;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.FeedItem;

import java.util.ArrayList;

public class FeedNewsLoader extends ServerRequest<ActionResults> {
    public Integer page;

    public FeedNewsLoader(Integer page) {
        this.page = page;
    }

    @Override
    public ActionResults execute() throws Exception {
        ActionResults results = ApiRequest.getService().getNews(page);
        results.setPage(page);

        ArrayList<FeedItem> feedItems = new ArrayList<>();
        TrainingRepo trainingRepo = TrainingRepo.getInstance();

        for (FeedItem item : results.getResults()) {
            if (item.getActionType().equals("news")) {
                feedItems.add(item);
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
