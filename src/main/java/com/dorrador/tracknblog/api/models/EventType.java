/*
 * Names the four kinds of event lists: upcoming, current, user and league.
 */
package com.dorrador.tracknblog.api.models;

public enum EventType {
	UPCOMING, CURRENT, USER, LEAGUE;

}
