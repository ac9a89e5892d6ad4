/*
 * Abstract model of a recorded training track that is both stored by ORMLite and read from or
 * written to JSON by Gson, where only fields marked @Expose take part in JSON. Subclasses supply
 * the training ID through the abstract getter and setter pair. Most getters return fields
 * directly, but the list getters create empty lists on demand and getAllImages builds a cached
 * image list from the online photos. The comment and rating counts are turned into short display
 * strings with a "k" suffix above 1000.
 */
package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

@DatabaseTable
public abstract class Track implements Serializable {

    @DatabaseField
    @Expose
    @SerializedName("location")
    public String location;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @Expose
    @SerializedName("country")
    public Country country;

    @DatabaseField
    @Expose
    @SerializedName("name")
    public String name;

    @DatabaseField
    @Expose
    @SerializedName("description")
    public String description;

    @DatabaseField
    @Expose
    @SerializedName("equipment")
    public String equipment;

    @DatabaseField
    @Expose
    @SerializedName("is_finished")
    public Boolean finished;

    @DatabaseField
    @Expose
    @SerializedName("end_time")
    public Date endTime;

    @Expose
    @SerializedName("comments")
    public List<TrainingComment> comments;

    /**
     * This is a primitive int, so it reads 0 when the JSON omits it.
     */
    @DatabaseField
    @Expose
    @SerializedName("num_comments")
    public int numComments;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @Expose
    @SerializedName("liked_this")
    public LikedThis likedThis;

    @DatabaseField
    @Expose
    @SerializedName("sport")
    public Integer sport;

    @DatabaseField
    @Expose
    @SerializedName("preview_image")
    public String previewImage;

    @DatabaseField
    @Expose
    @SerializedName("timezone")
    public String timezone;

    @DatabaseField
    @Expose
    @SerializedName("start_time")
    public Date startTime;
    /**
     * The online photos, like comments, live only in JSON and are not a table column.
     */
    @Expose
    @SerializedName("photos")
    public List<OnlineTrackImage> images;
    @Expose
    @SerializedName("stats")
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Stat stats;
    /**
     * A cache filled by getAllImages or setAllImages; it is neither exposed to JSON nor persisted.
     */
    public List<TrackImage> allImages;

    @DatabaseField
    @Expose
    @SerializedName("track_id")
    public String trackID;

    /**
     * A primitive boolean, so it defaults to false, unlike the nullable shared flag below.
     */
    @DatabaseField
    @Expose
    @SerializedName("is_private")
    public boolean privateMode;

    @DatabaseField
    @Expose
    @SerializedName("is_shared")
    public Boolean shared;

    public abstract Long getTrainingID();

    /**
     * Builds the list only on the first call, while allImages is still null, seeding it with the
     * online photos. Later changes to images are not seen: with 3 photos the first call caches 3
     * entries, and after setImages with 5 photos it still returns those 3, unless setAllImages
     * replaces the cache.
     */
    public List<TrackImage> getAllImages() {
        if (allImages == null) {
            allImages = new ArrayList<>();
            if (images != null) {
                allImages.addAll(images);
            }
        }
        return allImages;
    }

    public List<TrainingComment> getComments() {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        return comments;
    }

    public Country getCountry() {
        return country;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A missing end time falls back to the start time, so a track with no end yields a zero-length
     * span. Joda treats a null instant as the current time, so with both dates null this returns
     * now.
     */
    public DateTime getEndTime() {
        if (endTime == null) {
            return new DateTime(startTime);
        }
        return new DateTime(endTime);
    }

    public String getEquipment() {
        return equipment;
    }

    public Boolean getFinished() {
        return finished;
    }

    public List<OnlineTrackImage> getImages() {
        if (images == null) {
            images = new ArrayList<>();
        }
        return images;
    }

    public LikedThis getLikedThis() {
        return likedThis;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public int getNumComments() {
        return numComments;
    }

    /**
     * Counts above 1000 show one decimal and "k" in the default locale: 1500 gives "1.5k" (or
     * "1,5k" where a comma is the decimal mark), 1001 gives "1.0k" and exactly 1000 gives "1000".
     */
    public String getNumCommentsStr() {
        if (numComments > 1000) {
            return String.format(Locale.getDefault(), "%.1f", (double) numComments / 1000.0) + "k";
        }
        return String.valueOf(numComments);
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public Boolean getPrivateMode() {
        return privateMode;
    }

    /**
     * The rating is the number held by likedThis, or 0 when the track carries no like data.
     */
    public int getRating() {
        if (likedThis == null) {
            return 0;
        }
        return likedThis.getNumber();
    }

    /**
     * Uses the same threshold and format as getNumCommentsStr, so 2345 likes give "2.3k".
     */
    public String getRatingStr() {
        int rating = getRating();
        if (rating > 1000) {
            return String.format(Locale.getDefault(), "%.1f", (double) rating / 1000.0) + "k";
        }
        return String.valueOf(rating);
    }

    public Boolean getShared() {
        return shared;
    }

    public Integer getSport() {
        return sport;
    }

    public DateTime getStartTime() {
        return new DateTime(startTime);
    }

    public Stat getStats() {
        return stats;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getTrackID() {
        return trackID;
    }

    public boolean isLikedByMe() {
        if (likedThis != null) {
            return likedThis.isMe();
        }
        return false;
    }

    /**
     * Unlike getShared, this never returns null: a missing flag reads as false.
     */
    public Boolean isShared() {
        return shared == null ? false : shared;
    }

    //setters
    public void setAllImages(List<TrackImage> allImages) {
        this.allImages = allImages;
    }

    public abstract void setTrainingID(Long trainingID);

    public void setComments(List<TrainingComment> comments) {
        this.comments = comments;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public void setFinished(Boolean finished) {
        this.finished = finished;
    }

    public void setImages(List<OnlineTrackImage> images) {
        this.images = images;
    }

    public void setLikedThis(LikedThis likedThis) {
        this.likedThis = likedThis;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumComments(int numComments) {
        this.numComments = numComments;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    /**
     * The Boolean is unboxed into the primitive field, so a null argument throws
     * NullPointerException.
     */
    public void setPrivateMode(Boolean privateMode) {
        this.privateMode = privateMode;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setShared(Boolean shared) {
        this.shared = shared;
    }

    public void setSport(int sport) {
        this.sport = sport;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setStats(Stat stats) {
        this.stats = stats;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setTrackID(String trackID) {
        this.trackID = trackID;
    }

    @Override
    public String toString() {
        // Prints only the ID, sport, times and privacy flag, under the label "Training".
        return "Training{" +
                "trackID='" + trackID + '\'' +
                ", sport=" + sport +
                ", endTime=" + endTime +
                ", startTime=" + startTime +
                ", privateMode=" + privateMode +
                '}';
    }
}
