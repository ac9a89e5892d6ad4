/*
 * Carries a social sign-up: the user data plus either a single token or an OAuth token and secret
 * pair. Which one is set depends on the constructor used. Fields left unset by that constructor
 * stay null until a setter fills them.
 */
package com.dorrador.tracknblog.api.models;

import com.dorrador.tracknblog.db.models.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SocialUserRegister {

	@Expose
	@SerializedName("token")
	private String token;

	@Expose
	@SerializedName("user_data")
	private User user;

	@Expose
	@SerializedName("oauth_token")
	private String oauthToken;
	
	@Expose
	@SerializedName("oauth_token_secret")
	private String oauthSecret;

	
	/**
	 * Single-token form. oauthToken and oauthSecret stay null.
	 */
	public SocialUserRegister(String token, User user) {
		this.token = token;
		this.user = user;
	}
	
	/**
	 * OAuth form with token and secret. The single token stays null.
	 */
	public SocialUserRegister(String oauthToken, String oauthSecret,
			User user) {
		this.oauthToken = oauthToken;
		this.oauthSecret = oauthSecret;
		this.user = user;
	}

	public String getOauthSecret() {
		return oauthSecret;
	}
	
	public String getOauthToken() {
		return oauthToken;
	}

	public String getToken() {
		return token;
	}

	public User getUser() {
		return user;
	}
	
	public void setOauthSecret(String oauthSecret) {
		this.oauthSecret = oauthSecret;
	}

	public void setOauthToken(String oauthToken) {
		this.oauthToken = oauthToken;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
