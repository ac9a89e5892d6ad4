/*
 * Holds a contest as the API describes it. Dates are kept as strings and parsed on demand through
 * DateFormat.parseDate into Joda DateTime values. The optional timeoffset, in seconds, moves
 * results into the contest's zone: getContestRealTime prints the current date there, and
 * getRealEndTime shows the end instant there. getPeriod builds a display range, and getDayLeft
 * counts fractional days until the start.
 */
package com.dorrador.tracknblog.api.models;

import com.dorrador.tracknblog.utils.DateFormat;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@DatabaseTable
public class ContestFull {

	@Expose
	@SerializedName("id")
	public Long contestId;

	@Expose
	@SerializedName("country")
	public String country;

	@Expose
	@SerializedName("end_date")
	public String endTime;

	@Expose
	@SerializedName("lat")
	public double lat;

	@Expose
	@SerializedName("lon")
	public double lon;

	@Expose
	@SerializedName("city")
	public String place;

	@Expose
	@SerializedName("sport")
	public int sport;

	@Expose
	@SerializedName("start_date")
	public String startTime;

	/**
	 * Seconds ahead of UTC, multiplied by 1000 before use, so 7200 gives a +02:00 zone. Null
	 * leaves the device's default zone in place.
	 */
	@Expose
	@SerializedName("timeoffset")
	public Integer timeOffset;

	@Expose
	@SerializedName("title")
	public String title;

	/**
	 * Four-digit year, month and day joined by hyphens. getContestRealTime prints with it.
	 */
	public final static DateTimeFormatter fmtRequest = DateTimeFormat
			.forPattern("yyyy-MM-dd");

	/**
	 * Day, short month name and year. The month name follows the default locale.
	 */
	public final static DateTimeFormatter fmtOut = DateTimeFormat
			.forPattern("dd MMM, yyyy");

	/**
	 * Milliseconds in one day, 86,400,000. The product fits in an int before it widens to long.
	 */
	private final static long DAYS = 24 * 60 * 60 * 1000;
	private final static float MAX_DISTANCE = 500.f;
	private final static long ONE_SECOND = 1000;

	public Long getContestId() {
		return contestId;
	}

	/**
	 * Same instant as now, printed in the contest's zone. The printed day can differ from the
	 * device's day, such as just before local midnight with an offset one hour further east.
	 */
	public String getContestRealTime() {
		DateTime timeRequest = DateTime.now();
		if (timeOffset != null) {
			DateTimeZone tz = DateTimeZone.forOffsetMillis(timeOffset * 1000);
			timeRequest = DateTime.now().withZone(tz);
		}

		return fmtRequest.print(timeRequest);
	}

	public String getCountry() {
		return country;
	}

	/**
	 * Positive before the start and negative after it. The 1d factor forces double division, so 36
	 * hours gives 1.5 rather than 1.
	 */
	public double getDayLeft() {
		DateTime now = DateTime.now();
		DateTime startTimeDate = DateFormat.parseDate(startTime);
		return (startTimeDate.getMillis() - now.getMillis()) / (1d * DAYS);
	}

	public String getEndTime() {
		return endTime;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	/**
	 * When start and end fall in the same month of the same year, only the start day number comes
	 * before the full end date, such as "3 - " followed by the formatted end. Otherwise both dates
	 * are fully formatted. The year check stops equal months of different years from merging.
	 */
	public String getPeriod() {
		StringBuilder sb = new StringBuilder();
		DateTime startTimeDate = DateFormat.parseDate(startTime);
		DateTime endTimeDate = DateFormat.parseDate(endTime);

		if (startTimeDate.getMonthOfYear() == endTimeDate.getMonthOfYear()
				&& startTimeDate.getYear() == endTimeDate.getYear()) {
			sb.append(startTimeDate.getDayOfMonth());
		} else {
			sb.append(fmtOut.print(startTimeDate));
		}

		sb.append(" - ").append(fmtOut.print(endTimeDate));
		return sb.toString();
	}

	/**
	 * withZone keeps the instant and changes only the zone used for fields such as the hour. A
	 * null offset returns the parsed value unchanged.
	 */
	public DateTime getRealEndTime() {
		DateTime endTimeDate = DateFormat.parseDate(endTime);
		if (timeOffset != null) {
			DateTimeZone tz = DateTimeZone.forOffsetMillis(timeOffset * 1000);
			return endTimeDate.withZone(tz);
		}
		return endTimeDate;
	}

	public int getSport() {
		return sport;
	}

	public String getStartTime() {
		return startTime;
	}

	public Integer getTimeOffset() {
		return timeOffset;
	}

	public String getTitle() {
		return title;
	}

	public void setContestId(Long contestId) {
		this.contestId = contestId;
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

}
