package com.dorrador.tracknblog.events;

/**
 * A heart-rate reading and the sensor's status (1 connected, 2 disconnected, 3 connecting). A null
 * heart rate keeps the value shown before.
 */
public class HeartRateEvent {
    public final Integer heartRate;
    public final int status;

    public HeartRateEvent(Integer heartRate, int status) {
        this.heartRate = heartRate;
        this.status = status;
    }
}
