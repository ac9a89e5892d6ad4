/*
 * Holds one page of user search results in private fields that Gson fills. The caller sets the
 * page number, which has no @Expose.
 */
package com.dorrador.tracknblog.api.models;

import com.dorrador.tracknblog.db.models.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class SearchResults {

	@Expose
	@SerializedName("count")
	private Integer count;

	@Expose
	@SerializedName("next")
	private String next;

	@Expose
	@SerializedName("previous")
	private String prev;

	private int page;

	@Expose
	@SerializedName("results")
	private User[] results;


	public Integer getCount() {
		return count;
	}

	public String getNext() {
		return next;
	}

	public int getPage() {
		return page;
	}

	public String getPrev() {
		return prev;
	}

	/**
	 * Throws NullPointerException when the response had no results array, because Arrays.asList
	 * rejects a null array. Otherwise it returns a fixed-size view.
	 */
	public List<User> getResults() {
		return Arrays.asList(results);
	}

	public void setPage(int page) {
		this.page = page;
	}
}
