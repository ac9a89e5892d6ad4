/*
 * News post parsed from JSON and cached as an ORMLite row keyed by the server id; implementing
 * FeedAction lets a FeedItem refer to it. The photo and comment lists are JSON-only. The author is
 * a foreign User refreshed on load, and sportTags is stored as one serialized value. getImages
 * flattens the photos into URL strings, and getDateFormatted prints the date in Day's long format.
 */
package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

@DatabaseTable
public class News implements FeedAction {

    @Expose
    @SerializedName("id")
    @DatabaseField(id = true)
    public Long id;

    @Expose
    @SerializedName("title")
    @DatabaseField
    public String title;

    @Expose
    @SerializedName("preview_description")
    @DatabaseField
    public String previewDescription;

    @Expose
    @SerializedName("full_description")
    @DatabaseField
    public String fullDescription;

    /**
     * A Joda DateTime column, unlike the string dates in Contest and Day.
     */
    @Expose
    @SerializedName("date")
    @DatabaseField
    public DateTime date;

    @Expose
    @SerializedName("preview_image")
    @DatabaseField
    public String previewImage;

    /**
     * Stored as the author's key; foreignAutoRefresh loads the full User when the news item is
     * read.
     */
    @Expose
    @SerializedName("author")
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public User author;


    @Expose
    @SerializedName("always_on_top")
    @DatabaseField
    public boolean alwaysOnTop;

    @Expose
    @SerializedName("slug")
    @DatabaseField
    public String slug;

    @Expose
    @SerializedName("rating")
    @DatabaseField
    public int rating;

    /**
     * Not persisted, so a news item loaded from the table has null images and getImages returns an
     * empty list.
     */
    @Expose
    @SerializedName("photos")
    public List<OnlineTrackImage> images;

    @Expose
    @SerializedName("liked_by_me")
    @DatabaseField
    public boolean likedByMe;


    /**
     * Stored as one serialized value, so single tags can't be matched in a SQL query.
     */
    @Expose
    @SerializedName("sport_tags")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public Integer[] sportTags;

    /**
     * Not persisted, so it is null after loading from the table.
     */
    @Expose
    @SerializedName("comments")
    public List<TrainingComment> comments;

    /**
     * Read from the JSON field side_block.
     */
    @Expose
    @SerializedName("side_block")
    @DatabaseField
    public boolean slideBlock;

    public User getAuthor() {
        return author;
    }

    public List<TrainingComment> getComments() {
        return comments;
    }

    public DateTime getDate() {
        return date;
    }

    /**
     * Prints day, full month name and year through Day.fmtOut.
     */
    public String getDateFormatted() {
        return Day.fmtOut.print(date);
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public Long getId() {
        return id;
    }

    /**
     * Builds a new list of each photo's getImage value, in order. A null photo list yields an
     * empty list, never null.
     */
    public ArrayList<String> getImages() {
        ArrayList<String> imageUrls = new ArrayList<>();

        if (images != null) {
            for (OnlineTrackImage image : images) {
                imageUrls.add(image.getImage());
            }
        }
        return imageUrls;
    }

    public String getPreviewDescription() {
        return previewDescription;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public int getRating() {
        return rating;
    }

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAlwaysOnTop() {
        return alwaysOnTop;
    }

    public boolean isLikedByMe() {
        return likedByMe;
    }

    public boolean isSlideBlock() {
        return slideBlock;
    }

    public void setAlwaysOnTop(boolean alwaysOnTop) {
        this.alwaysOnTop = alwaysOnTop;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public void setComments(List<TrainingComment> comments) {
        this.comments = comments;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLikedByMe(boolean likedByMe) {
        this.likedByMe = likedByMe;
    }

    public void setPreviewDescription(String previewDescription) {
        this.previewDescription = previewDescription;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setSlideBlock(boolean slideBlock) {
        this.slideBlock = slideBlock;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
