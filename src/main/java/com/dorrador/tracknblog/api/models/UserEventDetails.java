/*
 * Describes a contest as the API sends it, and can be serialized. Its date strings go through
 * DateFormat.parseDate, and timeOffset, given in seconds, becomes a fixed Joda zone. The helper
 * methods turn these into request dates, display periods, days left and a zone-shifted end time,
 * and toContest copies every JSON field into a database Contest.
 */
package com.dorrador.tracknblog.api.models;

import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.utils.DateFormat;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class UserEventDetails implements Serializable {
    /**
     * Milliseconds per day: 86,400,000, which fits in int arithmetic before it widens to long.
     */
    private static final long DAYS = 1000 * 60 * 60 * 24;

    public static final DateTimeFormatter fmtRequest = DateTimeFormat.forPattern("yyyy-MM-dd");
    public static final DateTimeFormatter fmtOut = DateTimeFormat.forPattern("dd MMM, yyyy");

    @Expose
    @SerializedName("id")
    public Long contestId;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("city")
    public String place;

    @Expose
    @SerializedName("start_date")
    public String startTime;

    @Expose
    @SerializedName("end_date")
    public String endTime;

    @Expose
    @SerializedName("timeoffset")
    public Integer timeOffset;

    @Expose
    @SerializedName("basic_url")
    public String url;

    @Expose
    @SerializedName("lat")
    public double lat;

    @Expose
    @SerializedName("lon")
    public double lon;

    @Expose
    @SerializedName("sport")
    public int sport;

    @Expose
    @SerializedName("external_url")
    public String external_url;

    @Expose
    @SerializedName("status")
    public int status;

    @Expose
    @SerializedName("country")
    public String country;

    public Long getContestId() {
        return contestId;
    }

    /**
     * Gives today's date in the contest's zone when the offset is known, and in the device's
     * default zone otherwise. For example, an offset of 3600 gives +01:00, so at 23:30 UTC it
     * returns the next day's date.
     */
    public String getContestRealTime() {
        DateTime dateTime = DateTime.now();
        if (timeOffset != null) {
            DateTimeZone zone = DateTimeZone.forOffsetMillis(timeOffset * 1000);
            dateTime = DateTime.now().withZone(zone);
        }
        return fmtRequest.print(dateTime);
    }

    public String getCountry() {
        return country;
    }

    /**
     * Gives fractional days until the start, which turn negative once the start has passed; a
     * start 36 hours ahead gives 1.5.
     */
    public double getDayLeft() {
        DateTime now = DateTime.now();
        DateTime startDate = DateFormat.parseDate(startTime);
        return (startDate.getMillis() - now.getMillis()) / (double) DAYS;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getExternalUrl() {
        return external_url;
    }

    /**
     * Sets the process-wide default locale to English as a side effect, which affects later
     * locale-dependent formatting elsewhere. A null country leaves a trailing ", ".
     */
    public String getFullPlace() {
        Locale.setDefault(Locale.ENGLISH);
        return place + ", " + (country == null ? "" : country);
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * When both dates fall in the same month and year, only the start day number is printed,
     * unpadded: start day 3 and end day 7 give "3 - " followed by the full end date. Otherwise
     * both dates are printed in full, with dd zero-padding the day.
     */
    public String getPeriod() {

        StringBuilder period = new StringBuilder();
        DateTime startDate = DateFormat.parseDate(startTime);
        DateTime endDate = DateFormat.parseDate(endTime);

        if (startDate.getMonthOfYear() == endDate.getMonthOfYear() && startDate.getYear() == endDate.getYear()) {
            period.append(startDate.getDayOfMonth());
        } else {
            period.append(fmtOut.print(startDate));
        }

        period.append(" - ");
        period.append(fmtOut.print(endDate));

        return period.toString();
    }

    public DateTime getRealEndTime() {
        // withZone keeps the same instant and changes only the field values, such as hour and day,
        // so comparisons by millis are unaffected.
        DateTime dateTime = DateFormat.parseDate(endTime);
        if (timeOffset != null) {
            DateTimeZone zone = DateTimeZone.forOffsetMillis(timeOffset * 1000);
            dateTime = dateTime.withZone(zone);
        }
        return dateTime;
    }

    public int getSport() {
        return sport;
    }

    public String getStartTime() {
        return startTime;
    }

    public SportType getStatus() {
        return SportType.getStatus(status);
    }

    public Integer getTimeOffset() {
        return timeOffset;
    }

    public String getTitle() {
        // Removes every run of four digits, such as a year, but leaves the spaces around it; a
        // null title throws.
        return title.replaceAll("([0-9]{4})", "");
    }

    public String getUrl() {
        return url;
    }

    public void setTimeOffset(Integer timeOffset) {
        this.timeOffset = timeOffset;
    }

    public Contest toContest() {
        // status goes through as the raw int, and country is set afterwards because the
        // constructor does not take it.
        Contest contest = new Contest(contestId, startTime, endTime, title, place, timeOffset, lat, lon, sport, external_url, url, status);
        contest.setCountry(country);
        return contest;
    }
}
