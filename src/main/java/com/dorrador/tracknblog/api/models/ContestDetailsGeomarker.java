/*
 * Wraps the hq location object under a contest's geomarkers key. getHq returns null when hq is
 * absent.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContestDetailsGeomarker {

	@Expose
	@SerializedName("hq")
	public ContestDetailsGeomarkerLoc hq;

	public ContestDetailsGeomarkerLoc getHq() {
		return hq;
	}
}
