package com.dorrador.tracknblog.utils.gps;

/**
 * Kept by BaseLocationService next to its location listener; it holds no state of its own.
 */
public class AccuracyFilter {
}
