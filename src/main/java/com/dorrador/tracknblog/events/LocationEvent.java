package com.dorrador.tracknblog.events;

import com.dorrador.tracknblog.models.LocationWithSpeed;

/**
 * A location accepted by the tracker; null when none has arrived yet.
 */
public class LocationEvent {
    public final LocationWithSpeed location;

    public LocationEvent(LocationWithSpeed location) {
        this.location = location;
    }
}
