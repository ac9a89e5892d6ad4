/*
 * Describes a contest that is parsed from JSON through Gson annotations and cached as an ORMLite
 * row keyed by the server id. Only fields with @DatabaseField are stored; faiCategory, both URLs
 * and status come from JSON alone. Dates arrive as strings and are parsed on demand through
 * DateFormat.parseDate into Joda DateTime values. These feed the display and request formatters
 * and the day-count helper. timeOffset, in seconds, shifts results into the contest's zone.
 */
package com.dorrador.tracknblog.db.models;

import com.dorrador.tracknblog.api.models.SportType;
import com.dorrador.tracknblog.utils.DateFormat;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@DatabaseTable
public class Contest implements Serializable {

    /**
     * Day, short month name and year, used by getPeriod; static, so it is not part of serialized
     * state.
     */
    public static final DateTimeFormatter fmtOut = DateTimeFormat.forPattern("dd MMM, yyyy");
    public static final DateTimeFormatter fmtRequest = DateTimeFormat.forPattern("yyyy-MM-dd");

    /**
     * Not persisted; getFaiCategory reads it as an enum ordinal.
     */
    @Expose
    @SerializedName("fai_category")
    public int faiCategory;

    /**
     * The server id is also the table's primary key, so there is one row per contest id.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField(id = true)
    public Long contestId;

    @Expose
    @SerializedName("start_date")
    @DatabaseField
    public String startTime;

    @Expose
    @SerializedName("end_date")
    @DatabaseField
    public String endTime;

    @Expose
    @SerializedName("title")
    @DatabaseField
    public String title;

    @Expose
    @SerializedName("city")
    @DatabaseField
    public String place;

    /**
     * Offset from UTC in seconds; null means the device's default zone is used.
     */
    @Expose
    @SerializedName("timeoffset")
    @DatabaseField
    public Integer timeOffset;

    @Expose
    @SerializedName("lat")
    @DatabaseField
    public double lat;

    @Expose
    @SerializedName("lon")
    @DatabaseField
    public double lon;

    @Expose
    @SerializedName("sport")
    @DatabaseField
    public int sport;

    @Expose
    @SerializedName("external_url")
    public String external_url;

    @Expose
    @SerializedName("url")
    public String url;

    @Expose
    @SerializedName("status")
    public int status;

    /**
     * Stored as a foreign key; foreignAutoRefresh loads the full Country when a contest is read.
     */
    @Expose
    @SerializedName("country")
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Country country;


    private final static float MAX_DISTANCE = 500;
    private final static long ONE_SECOND = 1000;
    /**
     * Milliseconds in a day: 86,400,000.
     */
    private final static long DAYS = 24 * 60 * 60 * 1000;

    public Contest() {
    }

    public Long getContestId() {
        return contestId;
    }

    /**
     * Gives today's date as yyyy-MM-dd in the contest's zone. An offset of 10800 seconds gives a
     * +03:00 zone, so near midnight the result can differ from the device's date.
     */
    public String getContestRealTime() {
        DateTime dateTime = DateTime.now();
        if (timeOffset != null) {
            DateTimeZone zone = DateTimeZone.forOffsetMillis(timeOffset * 1000);
            dateTime = DateTime.now().withZone(zone);
        }
        return fmtRequest.print(dateTime);
    }


    public Country getCountry() {
        return country;
    }

    /**
     * Gives fractional days until the start. A start 36 hours ahead gives 1.5, and a contest that
     * has already started gives a negative value.
     */
    public double getDayLeft() {
        DateTime now = DateTime.now();
        DateTime start = DateFormat.parseDate(startTime);

        double diff = start.getMillis() - now.getMillis();

        return diff / (DAYS);
    }

    public String getEndTime() {
        return endTime;
    }

    public String getExternalUrl() {
        return external_url;
    }

    /**
     * Maps the stored number by ordinal: 0 gives NOT_SELECTED and 2 gives FAI_2. A value outside 0
     * to 7 throws ArrayIndexOutOfBoundsException.
     */
    public FaiCategory getFaiCategory() {
        return FaiCategory.values()[faiCategory];
    }

    /**
     * Also sets the process-wide default locale to English before building 'place, country name'.
     * With no country, the text ends in ', '.
     */
    public String getFullPlace() {
        Locale.setDefault(Locale.ENGLISH);
        return place + ", " + (country != null ? country.getName() : "");
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * When both dates fall in the same month and year, only the start day number is printed, e.g.
     * '5 - ' followed by the full end date; otherwise both dates are printed in full.
     */
    public String getPeriod() {
        StringBuilder sb = new StringBuilder();
        DateTime start = DateFormat.parseDate(startTime);
        DateTime end = DateFormat.parseDate(endTime);
        if (start.getMonthOfYear() == end.getMonthOfYear() && start.getYear() == end.getYear()) {
            sb.append(start.getDayOfMonth());
        } else {
            sb.append(fmtOut.print(start));
        }
        return sb.append(" - ").append(fmtOut.print(end)).toString();
    }

    /**
     * withZone keeps the same instant and only changes the zone used for fields and printing.
     */
    public DateTime getRealEndTime() {
        DateTime endTimeDate = DateFormat.parseDate(endTime);

        if (timeOffset != null) {
            endTimeDate = endTimeDate.withZone(DateTimeZone.forOffsetMillis(timeOffset * 1000));
        }
        return endTimeDate;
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

    /**
     * Removes every run of four digits, so 'Race 1234 A' becomes 'Race  A' and '12345' becomes
     * '5'. The stored title is unchanged.
     */
    public String getTitle() {
        return title.replaceAll("([0-9]{4})", "");
    }

    public String getUrl() {
        return url;
    }

    public void setContestId(Long contestId) {
        this.contestId = contestId;
    }

    /**
     * Replaces any current country with a new Country built from the name alone.
     */
    public void setCountry(String name) {
        this.country = new Country(name);
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setSport(int sport) {
        this.sport = sport;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTimeOffset(Integer timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets every field except faiCategory and country.
     */
    public Contest(Long contestId, String startTime, String endTime, String title, String place, Integer timeOffset, double lat, double lon, int sport, String external_url, String url, int status) {
        this.contestId = contestId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
        this.place = place;
        this.timeOffset = timeOffset;
        this.lat = lat;
        this.lon = lon;
        this.sport = sport;
        this.external_url = external_url;
        this.url = url;
        this.status = status;
    }
}
