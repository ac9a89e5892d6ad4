/*
 * Carries the current password, the new password and an email under the JSON keys
 * current_password, password and email.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangePass {

	@Expose
	@SerializedName("current_password")
	public String currPass;

	@Expose
	@SerializedName("password")
	public String pass;

	@Expose
	@SerializedName("email")
	public String email;

}
