/*
 * Loads the followers or the followed users of a user, chosen by type, and stamps the page onto
 * the result.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.SearchResults;
import com.dorrador.tracknblog.db.models.User;

public class UserListLoader extends ServerRequest<SearchResults> {
    public User user;
    public int page;
    public int type;
    public SearchResults results;

    /**
     * Accepted values for type; execute switches on them.
     */
    public static final int FOLLOWERS = 1;
    public static final int FOLLOWS = 2;

    /**
     * The Integer page is unboxed into the int field, so a null page throws NullPointerException.
     */
    public UserListLoader(User user, Integer page, int type){
        this.user = user;
        this.type = type;
        this.page = page;
    }

    @Override
    public SearchResults execute() throws Exception {
        // Neither service call is given the page, so the page number only labels the returned
        // results.
        switch (type){
            case FOLLOWS:
                results = ApiRequest.getService().getUserFollows(String.valueOf(user.getUserId()));
                break;
            case FOLLOWERS:
                results = ApiRequest.getService().getUserFollowers(String.valueOf(user.getUserId()));
                break;
        }
        results.setPage(page);
        return results;
    }
}
