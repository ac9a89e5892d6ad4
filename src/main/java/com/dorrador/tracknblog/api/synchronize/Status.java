/*
 * Lifecycle of the sync worker and of each queued task.
 */
package com.dorrador.tracknblog.api.synchronize;

public enum Status {
    WAITING,
    IN_PROGRESS,
    FAILED,
    SUCCESS
}
