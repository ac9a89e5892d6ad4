/*
 * Maps one page of online tracks from the API, together with its next and previous links and the
 * total count. The page field has neither @Expose nor @SerializedName; callers set it with setPage
 * to record which page this object holds.
 */
package com.dorrador.tracknblog.api.models;

import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.Track;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrainingResults {

    @Expose
    @SerializedName("next")
    public String next;

    @Expose
    @SerializedName("previous")
    public String prev;

    @Expose
    @SerializedName("results")
    public com.dorrador.tracknblog.db.models.OnlineTrack[] results;

    @Expose
    @SerializedName("count")
    public Integer count;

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

    public List<com.dorrador.tracknblog.db.models.OnlineTrack> getResults() {
        // Returns a new mutable list, so callers can add or remove items without touching the
        // array; a null results array makes Arrays.asList throw.
        return new ArrayList<>(Arrays.asList(results));
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setResults(List<com.dorrador.tracknblog.db.models.Track> results) {
        // Each element must really be an OnlineTrack, or toArray throws ArrayStoreException,
        // because the target array is OnlineTrack[].
        this.results = results.toArray(new OnlineTrack[results.size()]);
    }
}
