/*
 * Holds one page of contests from the API. Gson fills the count, the next and previous links and
 * the results array. The caller records the page number, which carries no @Expose.
 */
package com.dorrador.tracknblog.api.models;

import com.dorrador.tracknblog.db.models.Contest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Events {

    @Expose
    @SerializedName("count")
    public Integer count;
    @Expose
    @SerializedName("next")
    public String next;
    @Expose
    @SerializedName("previous")
    public String previous;
    public int page;
    @Expose
    @SerializedName("results")
    public Contest[] results;

    /**
     * Returns an empty list rather than null when results are absent. Otherwise it returns a
     * fixed-size view backed by the array.
     */
    public List<Contest> getEvents() {
        if (results != null) {
            return Arrays.asList(results);
        } else {
            return Collections.emptyList();
        }
    }

    public String getNext() {
        return next;
    }

    public int getPage() {
        return page;
    }

    public String getPrevious() {
        return previous;
    }

    /**
     * Copies the list into a new array. A null list throws NullPointerException.
     */
    public void setEvents(List<Contest> events) {
        this.results = events.toArray(new Contest[events.size()]);
    }

    public void setPage(int page) {
        this.page = page;
    }

}
