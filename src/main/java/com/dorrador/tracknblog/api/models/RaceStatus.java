/*
 * Holds a pilot's race status key and maps it to a display label through the shared values table.
 * Equality and hashing depend only on the status string.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class RaceStatus {

	public final static String ON_GROUND = "on_ground";
	public final static String FLY = "fly";
	public final static String LANDED = "landed";
	public final static String REPORTED_BACK = "reported_back";
	public final static String PICKED_UP = "picked_up";
	public final static String RETURNED = "returned";

	/**
	 * Filled once by the static block with six key-to-label pairs. It is public and mutable, so a
	 * put anywhere changes the labels for every instance.
	 */
	public static Map<String, String> values = new HashMap<String, String>();
	static{
		values.put(ON_GROUND, "On the ground");
		values.put(FLY, "Fly");
		values.put(LANDED, "Landed");
		values.put(REPORTED_BACK, "Reported back");
		values.put(PICKED_UP, "Picked up");
		values.put(RETURNED, "Returned");
	}
	@Expose
	@SerializedName("status")
	public String status;

	/**
	 * Two instances are equal when both statuses are null or the strings match. Because getClass
	 * is compared, a subclass instance never equals a plain RaceStatus.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		RaceStatus that = (RaceStatus) o;

		if (status != null ? !status.equals(that.status)
				: that.status != null)
			return false;

		return true;
	}

	public String getStatus() {
		return status;
	}
	
	/**
	 * Returns null for any key not in values, including an unknown or null status.
	 */
	public String getStatusMessage(){
		return values.get(status);
	}

	/**
	 * Agrees with equals: equal statuses give equal hashes, and a null status gives 0.
	 */
	@Override
	public int hashCode() {
		return status != null ? status.hashCode() : 0;
	}


	public void setStatus(String status) {
		this.status = status;
	}
}
