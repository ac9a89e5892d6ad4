/*
 * Holds the msg text of an error response. getMsg returns null when the key is absent.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Error {

	@Expose
	@SerializedName("msg")
	public String msg;

	public String getMsg() {
		return msg;
	}

}
