package com.dorrador.tracknblog.db.models;

/**
 * Action interface for feed objects
 */
public interface FeedAction {

}
