/*
 * Holds one page of feed items from the API. Gson fills the count, the next and previous links and
 * the result array. The caller sets page, which carries no @Expose.
 */
package com.dorrador.tracknblog.api.models;

import com.dorrador.tracknblog.db.models.FeedItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class ActionResults {

	@Expose
	@SerializedName("count")
	public Integer count;
	@Expose
	@SerializedName("next")
	public String next;
	@Expose
	@SerializedName("previous")
	public String prev;
	@Expose
	@SerializedName("results")
	public FeedItem[] results;
	public int page;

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
	 * Returns null, not an empty list, when the response had no results. Otherwise it returns a
	 * fixed-size view backed by the array, so add and remove throw.
	 */
	public List<FeedItem> getResults() {
		if (results != null) {
			List<FeedItem> list = Arrays.asList(results);
			return list;
		} else {
			return null;
		}
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Copies the list into a new array. A null list throws NullPointerException.
	 */
	public void setResults(List<FeedItem> results) {
		this.results = results.toArray(new FeedItem[results.size()]);
	}
}
