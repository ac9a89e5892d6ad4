/*
 * Holds one pilot's entry as Gson reads it: an id under the key c, confirmation and check-in
 * status strings, the nested mobile app tracker and leaderboard data.
 */
package com.dorrador.tracknblog.api.models;

import com.dorrador.tracknblog.models.LeaderBoard;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Paraglider {

	@Expose
	@SerializedName("c")
	public String paragliderID;

	@Expose
	@SerializedName("confirmation_status")
	public String confirmationStatus;

	@Expose
	@SerializedName("checkin_status")
	public String checkInStatus;

	/**
	 * An inner-class object. getTracker flattens it to its id, or null when the key is absent.
	 */
	@Expose
	@SerializedName("mobile_app")
	public MobileTracker tracker;

	@Expose
	@SerializedName("leaderbord_data")
	public LeaderBoard leaderBoard;

	public String getCheckInStatus() {
		return checkInStatus;
	}

	public LeaderBoard getLeaderBoard() {
		return leaderBoard;
	}

	public String getParagliderID() {
		return paragliderID;
	}

	public class MobileTracker {
		@Expose
		@SerializedName("id")
		public String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

	}

	/**
	 * Returns null both when the tracker object is missing and when its id is.
	 */
	public String getTracker() {
		return tracker == null ? null : tracker.getId();
	}

	/**
	 * Compares the raw string with "confirmed" exactly. A missing confirmation_status throws
	 * NullPointerException.
	 */
	public boolean isConfirmed() {
		return confirmationStatus.equals("confirmed");
	}
}
