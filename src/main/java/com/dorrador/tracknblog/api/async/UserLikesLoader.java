/*
 * Fetches one page of likes on a training of the given user, passing the user's id in string form.
 * It stamps the requested page onto the result.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.SearchResults;
import com.dorrador.tracknblog.db.models.User;

public class UserLikesLoader extends ServerRequest<SearchResults> {
    public User user;
    public int page;
    public String trainingID;

    /**
     * The Integer page is unboxed into the int field, so a null page throws NullPointerException.
     */
    public UserLikesLoader(User user, String trainingID, Integer page){
        this.user = user;
        this.trainingID = trainingID;
        this.page = page;
    }

    @Override
    public SearchResults execute() throws Exception {
        SearchResults results = ApiRequest.getService().getUserTrainingLikes(String.valueOf(user.getUserId()), trainingID, page);
        results.setPage(page);
        return results;
    }
}
