/*
 * Holds the version string from the API and offers it as an integer.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppVersion {
	
	@Expose
	@SerializedName("version")
	public String version;

	/**
	 * Returns null when the string is not a base-10 integer, such as "1.2", or when the field is
	 * null.
	 */
	public Integer getVersion() {
		try {
			return Integer.valueOf(version);
		}catch(NumberFormatException e) {
			return null;
		}
	}

}
