/*
 * Fetches the details of one event by its ID from the server and returns them as received, with no
 * local storage.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.ContestDetails;

public class EventDetailsRequest extends ServerRequest<ContestDetails> {
    public Long eventId;

    public EventDetailsRequest(Long eventId){
        this.eventId = eventId;
    }

    @Override
    public ContestDetails execute() {
        return ApiRequest.getService().getEventDetails(eventId);
    }
}
