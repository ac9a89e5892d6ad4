/*
 * Fetches one page of search results for a query. It stamps the requested page number onto the
 * returned results, so the page travels with the data it describes.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.SearchResults;

public class SearchResultsLoader extends ServerRequest<SearchResults> {
    public Integer page;
    public String query;

    public SearchResultsLoader(String query, Integer page){
        this.page = page;
        this.query = query;
    }

    @Override
    public SearchResults execute() throws Exception {
        SearchResults results = ApiRequest.getService().getSearchResults(query, page);
        results.setPage(page);
        return results;
    }
}
