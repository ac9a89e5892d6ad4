/*
 * Loads one page of current events filtered by sport. With both flags set, the request is
 * unfiltered; with one flag set, the code tied to that flag in the branches below is passed. With
 * neither flag, an empty Events is returned without a request and without a page.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Events;

public class CurrentEventsRequest extends ServerRequest<Events> {
    public Integer page;
    public boolean showParagliding = false;
    public boolean showHanggliding = false;

    public CurrentEventsRequest(int i, boolean showParagliding, boolean showHanggliding) {
        this.page = i;
        this.showParagliding = showParagliding;
        this.showHanggliding = showHanggliding;
    }

    @Override
    public Events execute() {
        Events events;
        if (showParagliding && showHanggliding){
            events = ApiRequest.getService().getCurrentEvents(page);
        } else if (showParagliding){
            events = ApiRequest.getService().getCurrentEvents(page, 0);
        } else if (showHanggliding){
            events = ApiRequest.getService().getCurrentEvents(page, 2);
        }  else return new Events();
        events.setPage(page);
        return events;
    }
}
