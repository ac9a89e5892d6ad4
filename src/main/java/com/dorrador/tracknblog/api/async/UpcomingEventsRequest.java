/*
 * Loads one page of upcoming events, filtered by the two sport switches, and stamps the page
 * number onto the result.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Events;

public class UpcomingEventsRequest extends ServerRequest<Events> {
    public Integer page;
    public boolean showParagliding;
    public boolean showHanggliding;

    public UpcomingEventsRequest(int page, boolean showParagliding, boolean showHanggliding){
        this.page = page;
        this.showParagliding = showParagliding;
        this.showHanggliding = showHanggliding;
    }

    @Override
    public Events execute() {
        Events results = null;
        // With both switches on, all events are requested. With only paragliding on, 0 is passed;
        // with only hang gliding on, 2 is passed. With both off, an empty Events is returned
        // without a server call, and its page is not set.
        if (showParagliding && showHanggliding){
            results = ApiRequest.getService().getUpcomingEvents(page);
        }else if (showParagliding){
            results = ApiRequest.getService().getUpcomingEvents(page, 0);
        }else if (showHanggliding){
            results = ApiRequest.getService().getUpcomingEvents(page, 2);
        }else{
            return new Events();
        }

        results.setPage(page);
        return results;
    }
}
