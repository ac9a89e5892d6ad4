package com.dorrador.tracknblog.service;

/**
 * Streams the pilot's points to the tracking server during a contest check-in. It is started
 * without a mode; every batch queued for the server is reported to the point-sent listener.
 */
public class CheckInService extends BaseLocationService {
}
