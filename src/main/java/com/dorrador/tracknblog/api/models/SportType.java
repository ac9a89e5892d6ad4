package com.dorrador.tracknblog.api.models;

/**
 * Status of a contest, read from its numeric "status": 0 active, 1 advert (announced only),
 * 2 cancelled. Any other number counts as active.
 */
public enum SportType {
    ACTIVE, ADVERT, CANCELLED;

    public static SportType getStatus(int status) {
        if (status >= 0 && status < values().length) {
            return values()[status];
        }
        return ACTIVE;
    }
}
