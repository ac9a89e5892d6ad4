/*
 * Describes one contest file with the values of the file and name keys as read by Gson.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContestDetailsFile {

	@Expose
	@SerializedName("file")
	public String file;

	@Expose
	@SerializedName("name")
	public String name;

	public String getFile() {
		return file;
	}

	public String getName() {
		return name;
	}
}
