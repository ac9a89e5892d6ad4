package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Events;

/**
 * Loads one page of current leagues filtered by sport. With both flags set, the request is
 * unfiltered; with one flag set, the code tied to that flag in the branches below is passed. With
 * neither flag, an empty Events is returned without a request and without a page.
 */
public class CurrentLeaguesRequest extends ServerRequest<Events> {
    public Integer page;
    public boolean showParagliding = false;
    public boolean showHanggliding = false;

    public CurrentLeaguesRequest(int i, boolean showParagliding, boolean showHanggliding) {
        this.page = i;
        this.showParagliding = showParagliding;
        this.showHanggliding = showHanggliding;
    }

    @Override
    public Events execute() {
        Events leagues;
        if (showParagliding && showHanggliding){
            leagues = ApiRequest.getService().getCurrentLeagues(page);
        } else if (showParagliding){
            leagues = ApiRequest.getService().getCurrentLeagues(page, 0);
        } else if (showHanggliding){
            leagues = ApiRequest.getService().getCurrentLeagues(page, 2);
        }  else return new Events();
        leagues.setPage(page);
        return leagues;
    }
}
