/*
 * Holds one video entry as read by Gson. Its url and thumbnail image values are both null when
 * their keys are absent.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContestDetailsVideo {
	@Expose
	@SerializedName("image_thumbnail")
	public String imageThumbnail;

	@Expose
	@SerializedName("url")
	public String url;

	public String getImageThumbnail() {
		return imageThumbnail;
	}

	public String getUrl() {
		return url;
	}
}
