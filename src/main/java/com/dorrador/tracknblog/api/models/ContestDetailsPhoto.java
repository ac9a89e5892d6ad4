/*
 * Holds one photo entry with its image and thumbnail values and an order number.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContestDetailsPhoto {
	@Expose
	@SerializedName("image")
	public String image;

	@Expose
	@SerializedName("image_thumbnail")
	public String imageThumbnail;

	/**
	 * A primitive int, so a missing order key reads as 0. Nothing in this class sorts by it.
	 */
	@Expose
	@SerializedName("order")
	public int order;

	public String getImage() {
		return image;
	}

	public String getImageThumbnail() {
		return imageThumbnail;
	}

	public int getOrder() {
		return order;
	}
}
