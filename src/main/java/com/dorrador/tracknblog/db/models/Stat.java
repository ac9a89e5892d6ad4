/*
 * Holds the statistics of one recorded flight or training. It is stored as a row through ORMLite
 * and filled by Gson from the JSON keys named in @SerializedName, and several field names differ
 * from their keys. Plain getters and setters expose the raw values, while the Spannable and Str
 * methods turn them into display text. Most Spannable methods pass a number and a unit to
 * getSpannable, which shrinks the unit, while the distance header methods instead enlarge and
 * colour the number. Display methods read the fields directly, so each needs its field set unless
 * it checks for null itself.
 */
package com.dorrador.tracknblog.db.models;

import android.annotation.SuppressLint;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.utils.DateFormat;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@DatabaseTable
public class Stat implements Serializable {

    /**
     * Values for type; a new Stat starts as TYPE_MY_TRAINING through the field initializer below.
     */
    private static final int TYPE_MY_TRAINING = 1;
    public static final int TYPE_FEED = 2;
    public static final int TYPE_OFFLINE = 3;
    /**
     * Codes expected in xcType; getXcTypeSpannable turns each of these five into a string
     * resource.
     */
    public static final String TURNPOINT_FLIGHT = "turnpoint_flight";
    public static final String OPEN_DISTANCE = "open_distance";
    public static final String FLAT_TRIANGLE = "flat_triangle";
    public static final String OUT_AND_RETURN = "out_and_return";
    public static final String FAI_TRIANGLE = "fai_triangle";
    /**
     * Relative size getSpannable gives the unit text, so a unit is drawn at 40% of the number's
     * size.
     */
    private static final float FONT_INCREASE_SIZE = 0.4f;

    @DatabaseField
    private int type = TYPE_MY_TRAINING;

    /**
     * ORMLite generates this key on insert; the same field receives the "id" value when Gson reads
     * JSON.
     */
    @DatabaseField(generatedId = true)
    @SerializedName("id")
    @Expose
    private Long statID;

    /**
     * ORMLite stores only the Country's id in this column and, because of foreignAutoRefresh,
     * loads the full Country whenever the Stat is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @SerializedName("start_country")
    @Expose
    private Country startCountry;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @SerializedName("end_country")
    @Expose
    private Country endCountry;

    @DatabaseField
    @SerializedName("distance")
    @Expose
    private Double distance;

    /**
     * The duration display methods multiply this value by 1000 before passing it to
     * DateFormat.getTimeDiff.
     */
    @Expose
    @SerializedName("duration")
    @DatabaseField
    private Integer duration;


    @Expose
    @SerializedName("total_uphill")
    @DatabaseField
    private Double totalUphill;

    @Expose
    @SerializedName("total_downhill")
    @DatabaseField
    private Double totalDownhill;

    /**
     * Read from the JSON key average_speed; getAvgSpeedSystem may replace a null here with 0.0.
     */
    @Expose
    @SerializedName("average_speed")
    @DatabaseField
    private Double avgSpeed;

    @Expose
    @SerializedName("calories")
    @DatabaseField
    private Integer calories;

    @Expose
    @SerializedName("max_distance")
    @DatabaseField
    private Double maxDistance;

    @Expose
    @SerializedName("open_distance")
    @DatabaseField
    private Double openDistance;

    @Expose
    @SerializedName("max_speed")
    @DatabaseField
    private Double maxSpeed;

    @Expose
    @SerializedName("min_speed")
    @DatabaseField
    private Double minSpeed;

    @Expose
    @SerializedName("min_vario")
    @DatabaseField
    private Double minVario;

    @Expose
    @SerializedName("max_vario")
    @DatabaseField
    private Double maxVario;

    @Expose
    @SerializedName("altitude_gained")
    @DatabaseField
    private Double altitudeGained;

    @Expose
    @SerializedName("landing_asl")
    @DatabaseField
    private Double landingAsl;

    /**
     * The JSON key right_loops lands in turnRight, and left_loops lands in turnLeft below.
     */
    @Expose
    @SerializedName("right_loops")
    @DatabaseField
    private Integer turnRight;

    @Expose
    @SerializedName("left_loops")
    @DatabaseField
    private Integer turnLeft;

    @Expose
    @SerializedName("takeoff_asl")
    @DatabaseField
    private Double takeoffAsl;

    @Expose
    @SerializedName("min_asl")
    @DatabaseField
    private Double minAsl;

    @Expose
    @SerializedName("max_asl")
    @DatabaseField
    private Double maxAsl;

    @Expose
    @SerializedName("min_agl")
    @DatabaseField
    private Double minAgl;

    @Expose
    @SerializedName("max_agl")
    @DatabaseField
    private Double maxAgl;

    @Expose
    @SerializedName("takeoff_location")
    @DatabaseField
    private String takeoffLocation;

    @Expose
    @SerializedName("start_location")
    @DatabaseField
    private String startLocation;

    @Expose
    @SerializedName("takeoff_time")
    @DatabaseField
    private Date takeoffTime;

    @Expose
    @SerializedName("landing_time")
    @DatabaseField
    private Date landingTime;

    @Expose
    @SerializedName("landing_location")
    @DatabaseField
    private String landingLocation;

    @Expose
    @SerializedName("end_location")
    @DatabaseField
    private String endLocation;


    /**
     * Loaded the same way as startCountry, through its stored id and foreignAutoRefresh.
     */
    @Expose
    @SerializedName("takeoff_country")
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Country takeoffCountry;

    @Expose
    @SerializedName("landing_country")
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Country landingCountry;

    @Expose
    @SerializedName("avg_xc_speed")
    @DatabaseField
    private Double avgXCSpeed;

    @Expose
    @SerializedName("xc_distance")
    @DatabaseField
    private Double xcDistance;

    @Expose
    @SerializedName("xc_duration")
    @DatabaseField
    private Integer xcDuration;

    @Expose
    @SerializedName("xc_type")
    @DatabaseField
    private String xcType;

    /**
     * Sets takeoffTime; no other method in the class writes that field.
     */
    public void Date(final Date takeoffTime) {
        this.takeoffTime = takeoffTime;
    }

    /**
     * altitudeGained must be non-null; intValue truncates, so 152.9 shows as "152" followed by a
     * shrunken "m".
     */
    public SpannableString getAltGainedSpannable() {
        return getSpannable(String.format("%d", altitudeGained.intValue()), "m");
    }

    public Double getAltitudeGained() {
        return altitudeGained;
    }

    /**
     * Math.round gives the nearest whole km/h, so 23.5 becomes "24"; a null avgSpeed throws
     * NullPointerException on unboxing.
     */
    public SpannableString getAverageSpeedSpannable() {
        return getSpannable(String.format("%d", Math.round(avgSpeed)), "km/h");
    }

    public Double getAvgSpeed() {
        return avgSpeed;
    }

    /**
     * Two decimals with a space before the unit, so 7.256 gives "7.26 km/h"; avgSpeed must be
     * non-null here.
     */
    public String getAvgSpeedStr() {
        final String dist = String.format("%.2f", avgSpeed.doubleValue());
        final String type = " km/h";
        return dist + type;
    }

    /**
     * Picks precision by size, with no space before the unit: up to 1 it gives two decimals, below
     * 10 one decimal, otherwise a rounded whole number. So 0.5 gives "0.50km/h", 7.26 gives
     * "7.3km/h" and 23.6 gives "24km/h".
     */
    @SuppressLint("DefaultLocale")
    public String getAvgSpeedSystem() {

        // A missing speed is written back into the field as 0.0, so after this call getAvgSpeed
        // returns 0.0 rather than null.
        if (avgSpeed == null) {
            avgSpeed = 0.0;
        }

        // String.format uses the default locale, so the decimal mark can be a comma; the
        // annotation only silences the lint warning about that.
        final String dist;
        if (avgSpeed <= 1) {
            dist = String.format("%.2f", avgSpeed);
        } else if (avgSpeed < 10) {
            dist = String.format("%.1f", avgSpeed);
        } else {
            dist = String.format("%d", Math.round(avgSpeed));
        }
        final String type = "km/h";

        return dist + type;
    }

    public Double getAvgXCSpeed() {
        return avgXCSpeed;
    }

    public Integer getCalories() {
        return calories;
    }

    /**
     * The whole calorie count comes first, followed by a shrunken "kcal".
     */
    public SpannableString getCaloriesSpannable() {
        return getSpannable(String.format("%d", calories), "kcal");
    }

    /**
     * Builds its spans itself rather than calling getSpannable: the number is enlarged to 1.3
     * times and the unit is coloured with R.color.training_km. Decimals drop as distance grows:
     * 5.432 gives "5.43km", 42.17 gives "42.2km" and 123.6 gives "124km". distance must be
     * non-null.
     */
    @SuppressLint("DefaultLocale")
    public SpannableString getDistaceSpannable() {
        final String dist;
        final String distType;
        if (distance < 10) {
            dist = String.format("%.2f", distance);
            distType = "km";
        } else if (distance < 100) {
            dist = String.format("%.1f", distance);
            distType = "km";
        } else {
            dist = String.format("%d", Math.round(distance));
            distType = "km";
        }

        // Both spans are split at dist.length(), so the number covers the range from 0 to that
        // index and the unit covers the rest.
        SpannableString ss = new SpannableString(dist + distType);
        ss.setSpan(new RelativeSizeSpan(1.3f), 0, dist.length(), 0);
        ss.setSpan(new ForegroundColorSpan(App.getContext().getResources().getColor(R.color.training_km)), dist.length(), ss.length(), 0);

        return ss;
    }

    public Double getDistance() {
        return distance;
    }

    /**
     * Fixed two decimals at any size, so 123.456 gives "123.46" plus a shrunken "km".
     */
    @SuppressLint("DefaultLocale")
    public SpannableString getDistanceSpannable() {
        return getSpannable(String.format("%.2f", distance), "km");
    }

    /**
     * Uses the same sizing and colouring as getDistaceSpannable. A null distance returns an empty
     * text, and a distance up to 1 km is shown in whole metres.
     */
    @SuppressLint("DefaultLocale")
    public SpannableString getDistanceSpannableHeader() {
        if (distance == null) return new SpannableString("");
        final String dist;
        final SpannableString ss;
        final String distType;
        if (distance <= 1) {
            // The cast truncates: 0.7568 km becomes "756m", and exactly 1 km shows as "1000m".
            dist = String.format("%d", (int) (distance * 1000));
            distType = "m";
            ss = new SpannableString(dist + distType);
        } else {
            if (distance < 10) {
                dist = String.format("%.2f", distance);
                distType = "km";
                ss = new SpannableString(dist + distType);
            } else if (distance < 100) {
                dist = String.format("%.1f", distance);
                distType = "km";
                ss = new SpannableString(dist + distType);
            } else {
                dist = String.format("%d", Math.round(distance));
                distType = "km";
                ss = new SpannableString(dist + distType);
            }
        }

        ss.setSpan(new RelativeSizeSpan(1.3f), 0, dist.length(), 0);
        ss.setSpan(new ForegroundColorSpan(App.getContext().getResources().getColor(R.color.training_km)), dist.length(), ss.length(), 0);

        return ss;
    }

    /**
     * Always two decimals and a space, so 3.1 gives "3.10 km".
     */
    public String getDistanceStr() {
        final String dist = String.format("%.2f", distance);
        final String type = " km";
        return dist + type;
    }

    public Integer getDuration() {
        return duration;
    }

    /**
     * Treats the last three characters of the DateFormat.getTimeDiff text as the unit and shrinks
     * them, so that text must be at least three characters long. The 1000L keeps the
     * multiplication in long arithmetic.
     */
    public SpannableString getDurationSpannable() {
        final String dur = DateFormat.getTimeDiff(duration * 1000L);
        final String durType = dur.substring(dur.length() - 3, dur.length());
        return getSpannable(dur.substring(0, dur.length() - 3), durType);
    }

    public String getDurationStr() {
        return DateFormat.getTimeDiff(duration * 1000L);
    }

    public Country getEndCountry() {
        return endCountry;
    }

    /**
     * Location names are upper-cased and passed with an empty unit, so nothing is shrunk;
     * endLocation must be non-null.
     */
    public SpannableString getEndLocSpannable() {
        return getSpannable(endLocation.toUpperCase(), "");
    }

    public String getEndLocation() {
        return endLocation;
    }

    public Double getLandingAsl() {
        return landingAsl;
    }

    public SpannableString getLandingAslSpannable() {
        return getSpannable(String.format("%d", landingAsl.intValue()), "m");
    }

    public Country getLandingCountry() {
        return landingCountry;
    }

    public SpannableString getLandingLocSpannable() {
        return getSpannable(landingLocation.toUpperCase(), "");
    }

    public String getLandingLocation() {
        return landingLocation;
    }

    public Date getLandingTime() {
        return landingTime;
    }

    /**
     * Converts the stored instant to the given zone ID, or keeps Joda's default zone when timeZone
     * is null. It then drops the last three characters of the formatted time and passes an empty
     * unit. An unknown zone ID makes DateTimeZone.forID throw IllegalArgumentException.
     */
    public SpannableString getLandingTimeSpannable(final String timeZone) {
        final DateTime dt = new org.joda.time.DateTime(landingTime);
        String time = DateFormat.getTimeFormat(timeZone != null ? dt.toDateTime(DateTimeZone.forID(timeZone)) : dt);
        String timeType = time.substring(time.length() - 3, time.length());
        return getSpannable(time.substring(0, time.length() - 3), "");
    }

    public Double getMaxAgl() {
        return maxAgl;
    }

    public SpannableString getMaxAglSpannable() {
        return getSpannable(String.format("%d", maxAgl.intValue()), "m");
    }

    /**
     * Returns the same Double as getMaxAgl, not text.
     */
    public Double getMaxAglStr() {
        return maxAgl;
    }

    public Double getMaxAsl() {
        return maxAsl;
    }

    public SpannableString getMaxAslSpannable() {
        return getSpannable(String.format("%d", maxAsl.intValue()), "m");
    }

    /**
     * Truncates to whole metres and adds a space, so 1234.9 gives "1234 m".
     */
    public String getMaxAslStr() {
        final String asl = String.format("%d", maxAsl.intValue());
        final String type = " m";
        return asl + type;
    }

    public Double getMaxDistance() {
        return maxDistance;
    }

    /**
     * Below 1 km it gives two decimals; otherwise intValue truncates. So 0.456 gives "0.46" and
     * 12.9 gives "12", each followed by a shrunken "km".
     */
    @SuppressLint("DefaultLocale")
    public SpannableString getMaxDistanceSpannable() {
        final String dist;
        final String distType;
        if (maxDistance < 1) {
            dist = String.format("%.2f", maxDistance);
            distType = "km";
        } else {
            dist = String.format("%d", maxDistance.intValue());
            distType = "km";
        }
        return getSpannable(dist, distType);
    }

    public Double getMaxDistanceStr() {
        return maxDistance;
    }

    public Double getMaxSpeed() {
        return maxSpeed;
    }

    public SpannableString getMaxSpeedSpannable() {
        return getSpannable(String.format("%d", Math.round(maxSpeed)), "km/h");
    }

    /**
     * Two decimals and a space, so 45.678 gives "45.68 km/h".
     */
    public String getMaxSpeedStr() {
        final String sp = String.format("%.2f", maxSpeed.doubleValue());
        final String type = " km/h";
        return sp + type;
    }

    public Double getMaxVario() {
        return maxVario;
    }

    /**
     * A positive climb gets a leading plus, while zero and negative values keep their own form:
     * 2.34 gives "+2.3m/s" and -1.0 gives "-1.0m/s".
     */
    public SpannableString getMaxVarioSpannable() {
        final String vario = String.format("%.1f", maxVario);
        return getSpannable(maxVario > 0 ? "+" + vario : vario, "m/s");
    }

    public String getMaxVarioStr() {
        final String vario = String.format("%.1f", maxVario);
        final String type = " m/s";
        return vario + type;
    }

    public Double getMinAgl() {
        return minAgl;
    }

    public SpannableString getMinAglSpannable() {
        return getSpannable(String.format("%d", minAgl.intValue()), "m");
    }

    public Double getMinAglStr() {
        return minAgl;
    }

    public Double getMinAsl() {
        return minAsl;
    }

    public SpannableString getMinAslSpannable() {
        return getSpannable(String.format("%d", minAsl.intValue()), "m");
    }

    public Double getMinAslStr() {
        return minAsl;
    }

    public Double getMinSpeed() {
        return minSpeed;
    }

    public SpannableString getMinSpeedSpannable() {
        return getSpannable(String.format("%d", Math.round(minSpeed)), "km/h");
    }

    public Double getMinSpeedStr() {
        return minSpeed;
    }

    public Double getMinVario() {
        return minVario;
    }

    /**
     * No plus sign is added here, so a positive minimum shows without one.
     */
    public SpannableString getMinVarioSpannable() {
        return getSpannable(String.format("%.1f", minVario), "m/s");
    }

    public String getMinVarioStr() {
        final String vario = String.format("%.1f", minVario);
        final String type = " m/s";
        return vario + type;
    }

    public Double getOpenDistance() {
        return openDistance;
    }

    /**
     * Uses the same threshold and truncation as getMaxDistanceSpannable, applied to openDistance.
     */
    @SuppressLint("DefaultLocale")
    public SpannableString getOpenDistanceSpannable() {
        final String dist;
        final String distType;
        if (openDistance < 1) {
            dist = String.format("%.2f", openDistance);
            distType = "km";
        } else {
            dist = String.format("%d", openDistance.intValue());
            distType = "km";
        }
        return getSpannable(dist, distType);
    }

    public Double getOpenDistanceStr() {
        return openDistance;
    }

    /**
     * Joins number and unit and applies FONT_INCREASE_SIZE to the unit's range only; with "12" and
     * "km" the span covers indices 2 to 4. With an empty unit the span is empty, so the text is
     * drawn at its normal size.
     */
    public SpannableString getSpannable(String num, String type) {
        SpannableString typeSS = new SpannableString(num + type);
        RelativeSizeSpan typeSSRS = new RelativeSizeSpan(FONT_INCREASE_SIZE);
        typeSS.setSpan(typeSSRS, num.length(), num.length() + type.length(), 0);

        return typeSS;
    }

    public Country getStartCountry() {
        return startCountry;
    }

    public SpannableString getStartLocSpannable() {
        return getSpannable(startLocation.toUpperCase(), "");
    }

    public String getStartLocation() {
        return startLocation;
    }

    public Long getStatID() {
        return statID;
    }

    public SpannableString getTakeOffLocSpannable() {
        return getSpannable(takeoffLocation.toUpperCase(), "");
    }

    public Double getTakeoffAsl() {
        return takeoffAsl;
    }

    public SpannableString getTakeoffAslSpannable() {
        return getSpannable(String.format("%d", takeoffAsl.intValue()), "m");
    }

    public Country getTakeoffCountry() {
        return takeoffCountry;
    }

    public String getTakeoffLocation() {
        return takeoffLocation;
    }

    public Date getTakeoffTime() {
        return takeoffTime;
    }


    /**
     * Uses the same zone conversion and trimming as getLandingTimeSpannable, applied to
     * takeoffTime.
     */
    public SpannableString getTakeoffTimeSpannable(final String timeZone) {
        final DateTime dt = new org.joda.time.DateTime(takeoffTime);
        String time = DateFormat.getTimeFormat(timeZone != null ? dt.toDateTime(DateTimeZone.forID(timeZone)) : dt);
        String timeType = time.substring(time.length() - 3, time.length());
        return getSpannable(time.substring(0, time.length() - 3), "");
    }

    public Double getTotalDownhill() {
        return totalDownhill;
    }

    /**
     * Two decimals are shown for totalDownhill, so 1.5 gives "1.50" with a shrunken "km".
     */
    @SuppressLint("DefaultLocale")
    public SpannableString getTotalDownhillSpannable() {
        return getSpannable(String.format("%.2f", totalDownhill), "km");
    }

    public Double getTotalUphill() {
        return totalUphill;
    }

    @SuppressLint("DefaultLocale")
    public SpannableString getTotalUphillSpannable() {
        return getSpannable(String.format("%.2f", totalUphill), "km");
    }

    public Integer getTurnLeft() {
        return turnLeft;
    }

    public SpannableString getTurnLeftSpannable() {
        return getSpannable(getTurnLeftStr(), "");
    }

    /**
     * String.valueOf returns "null" when turnLeft is unset, and that text is what the spannable
     * version shows.
     */
    public String getTurnLeftStr() {
        return String.valueOf(turnLeft);
    }

    public Integer getTurnRight() {
        return turnRight;
    }

    public SpannableString getTurnRightSpannable() {
        return getSpannable(getTurnRightStr(), "");
    }

    public String getTurnRightStr() {
        return String.valueOf(turnRight);
    }

    public int getType() {
        return type;
    }

    /**
     * Rounds to the nearest whole km/h like the other speed spannables; avgXCSpeed must be
     * non-null.
     */
    public SpannableString getXcAverageSpeedSpannable() {
        return getSpannable(String.format("%d", Math.round(avgXCSpeed)), "km/h");
    }

    public Double getXcDistance() {
        return xcDistance;
    }

    /**
     * Below 1 km it gives two decimals, otherwise intValue truncates, so 15.8 gives "15" with a
     * shrunken "km".
     */
    @SuppressLint("DefaultLocale")
    public SpannableString getXcDistanceSpannable() {
        final String dist;
        final String distType;
        if (xcDistance < 1) {
            dist = String.format("%.2f", xcDistance);
            distType = "km";
        } else {
            dist = String.format("%d", xcDistance.intValue());
            distType = "km";
        }
        return getSpannable(dist, distType);
    }

    /**
     * Plain-text counterpart of getDistanceSpannableHeader for xcDistance. A null value gives "",
     * anything up to 1 km is shown in whole metres, and larger values get two, one or no decimals.
     * So 0.25 gives "250m" and 12.34 gives "12.3km".
     */
    @SuppressLint("DefaultLocale")
    public String getXcDistanceStr() {
        if (xcDistance == null) return "";
        final String dist;
        final String distType;
        if (xcDistance <= 1) {
            dist = String.format("%d", (int) (xcDistance * 1000));
            distType = "m";
        } else {
            if (xcDistance < 10) {
                dist = String.format("%.2f", xcDistance);
                distType = "km";
            } else if (xcDistance < 100) {
                dist = String.format("%.1f", xcDistance);
                distType = "km";
            } else {
                dist = String.format("%d", Math.round(xcDistance));
                distType = "km";
            }
        }

        return dist + distType;
    }

    public Integer getXcDuration() {
        return xcDuration;
    }

    /**
     * Splits off the last three characters of the getTimeDiff text as the unit, as
     * getDurationSpannable does, but for xcDuration.
     */
    public SpannableString getXcDurationSpannable() {
        final String dur = DateFormat.getTimeDiff(xcDuration * 1000);
        final String durType = dur.substring(dur.length() - 3, dur.length());
        return getSpannable(dur.substring(0, dur.length() - 3), durType);
    }

    public String getXcType() {
        return xcType;
    }

    /**
     * Maps the xcType code to a localized string resource. An unrecognised code leaves type at 0
     * and the method returns null, and a null xcType makes the string switch throw
     * NullPointerException.
     */
    public SpannableString getXcTypeSpannable() {
        int type = 0;
        switch (xcType) {
            case TURNPOINT_FLIGHT:
                type = R.string.turnpoint_flight;
                break;
            case OPEN_DISTANCE:
                type = R.string.open_distance;
                break;
            case FLAT_TRIANGLE:
                type = R.string.flat_triangle;
                break;
            case OUT_AND_RETURN:
                type = R.string.out_return;
                break;
            case FAI_TRIANGLE:
                type = R.string.fai_triangle;
                break;
        }
        return type != 0 ? getSpannable(App.getContext().getString(type), "") : null;
    }

    public void setAltitudeGained(final Double altitudeGained) {
        this.altitudeGained = altitudeGained;
    }

    public void setAvgSpeed(final Double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setAvgXCSpeed(final Double avgXCSpeed) {
        this.avgXCSpeed = avgXCSpeed;
    }

    public void setCalories(final Integer calories) {
        this.calories = calories;
    }

    public void setDistance(final Double distance) {
        this.distance = distance;
    }

    public void setDuration(final Integer duration) {
        this.duration = duration;
    }


    public void setLandingAsl(final Double landingAsl) {
        this.landingAsl = landingAsl;
    }

    public void setLandingCountry(final Country landingCountry) {
        this.landingCountry = landingCountry;
    }

    public void setLandingLocation(final String landingLocation) {
        this.landingLocation = landingLocation;
    }

    public void setLandingTime(final Date landingTime) {
        this.landingTime = landingTime;
    }

    public void setMaxAgl(final Double maxAgl) {
        this.maxAgl = maxAgl;
    }

    public void setMaxAsl(final Double maxAsl) {
        this.maxAsl = maxAsl;
    }

    public void setMaxDistance(final Double maxDistance) {
        this.maxDistance = maxDistance;
    }

    public void setMaxSpeed(final Double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMaxVario(final Double maxVario) {
        this.maxVario = maxVario;
    }

    public void setMinAgl(final Double minAgl) {
        this.minAgl = minAgl;
    }

    public void setMinAsl(final Double minAsl) {
        this.minAsl = minAsl;
    }

    public void setMinSpeed(final Double minSpeed) {
        this.minSpeed = minSpeed;
    }

    public void setMinVario(final Double minVario) {
        this.minVario = minVario;
    }

    public void setOpenDistance(final Double openDistance) {
        this.openDistance = openDistance;
    }


    public void setStatID(Long statID) {
        this.statID = statID;
    }

    public void setTakeoffAsl(final Double takeoffAsl) {
        this.takeoffAsl = takeoffAsl;
    }

    public void setTakeoffCountry(final Country takeoffCountry) {
        this.takeoffCountry = takeoffCountry;
    }

    public void setTakeoffLocation(final String takeoffLocation) {
        this.takeoffLocation = takeoffLocation;
    }

    public void setTotalDownhill(final Double totalDownhill) {
        this.totalDownhill = totalDownhill;
    }

    public void setTotalUphill(final Double totalUphill) {
        this.totalUphill = totalUphill;
    }


    public void setType(int type) {
        this.type = type;
    }

    public void setXcDistance(final Double xcDistance) {
        this.xcDistance = xcDistance;
    }

    public void setXcDuration(final Integer xcDuration) {
        this.xcDuration = xcDuration;
    }

    public void setXcType(final String xcType) {
        this.xcType = xcType;
    }
}
