/*
 * Titled calendar day of a contest, parsed from JSON and cached in a table with a locally
 * generated id. The date is kept as the server's string and run through DateFormat.parseDate
 * whenever it is displayed or turned into a request value.
 */
package com.dorrador.tracknblog.db.models;

import com.dorrador.tracknblog.utils.DateFormat;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@DatabaseTable
public class Day {

    /**
     * Full month name format, also used by News.getDateFormatted.
     */
    public static final DateTimeFormatter fmtOut = DateTimeFormat.forPattern("dd MMMM yyyy");
    public static final DateTimeFormatter fmtRequest = DateTimeFormat.forPattern("yyyy-MM-dd");

    /**
     * Plain column holding the contest id, not a foreign key.
     */
    @Expose
    @SerializedName("contest")
    @DatabaseField
    public Long contestId;

    @Expose
    @SerializedName("date")
    @DatabaseField
    public String date;

    @Expose
    @SerializedName("title")
    @DatabaseField
    public String title;

    /**
     * Not in the JSON; filled by the database on insert.
     */
    @DatabaseField(generatedId = true)
    public Long id;

    /**
     * Uses the current date in the device's default zone.
     */
    public static String formatCurrentDate() {
        DateTime date = DateTime.now();
        return fmtOut.print(date);
    }

    public static String getDateStr(DateTime date) {
        return fmtRequest.print(date);
    }

    /**
     * Gives the long date form, then ' - ', then the title.
     */
    public String format() {
        DateTime parsedDate = DateFormat.parseDate(date);

        return fmtOut.print(parsedDate) + " - " + title;
    }

    public Long getContestId() {
        return contestId;
    }

    public String getDate() {
        return date;
    }

    public Long getId() {
        return id;
    }

    /**
     * Normalizes the stored string to yyyy-MM-dd for requests.
     */
    public String getRequestStr() {
        return getDateStr(DateFormat.parseDate(date));
    }

    public String getTitle() {
        return title;
    }

    public void setContestId(Long contestId) {
        this.contestId = contestId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
