/*
 * Holds the hq location from the API: address, info text, name and coordinates.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContestDetailsGeomarkerLoc {

	@Expose
	@SerializedName("hq_address")
	public String hq_address;

	@Expose
	@SerializedName("hq_info")
	public String hq_info;

	/**
	 * Boxed Double, so lat and lon stay null when the response omits them instead of reading as 0.
	 */
	@Expose
	@SerializedName("lat")
	public Double lat;

	@Expose
	@SerializedName("lon")
	public Double lon;

	@Expose
	@SerializedName("name")
	public String name;

	public String getHqAddress() {
		return hq_address;
	}

	public String getHqInfo() {
		return hq_info;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLon() {
		return lon;
	}

	public String getName() {
		return name;
	}
}
