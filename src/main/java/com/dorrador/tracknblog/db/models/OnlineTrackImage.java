/*
 * Track image record keyed by an image ID read from the JSON key "id", with an optional thumbnail
 * string beside the inherited position, coordinates and image path. Besides accessors over those
 * fields, getOfflineImages builds unsaved images from files cached on the device for one track, so
 * the same type describes both server images and local files.
 */
package com.dorrador.tracknblog.db.models;

import com.dorrador.tracknblog.App;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class OnlineTrackImage extends TrackImage {

    @Expose
    @SerializedName("id")
    @DatabaseField(id = true)
    public Long imageID;

    @Expose
    @SerializedName("thumbnail")
    @DatabaseField
    public String thumbnail;

    @Override
    public Integer getAltitude() {
        return altitude;
    }

    /**
     * Content is the image path itself, so showing content and loading the image use the same
     * string.
     */
    @Override
    public String getContent() {
        return getImage();
    }



    @Override
    public String getImage() {
        return image;
    }

    public Long getImageID() {
        return imageID;
    }

    @Override
    public Double getLatitude() {
        return latitude;
    }

    @Override
    public Double getLongitude() {
        return longitude;
    }

    /**
     * Uses a folder named after the track ID in the app's external cache, creating it first. Each
     * file becomes an image with its absolute path and its listing index as position, e.g. the
     * third file gets pos 2; ID, thumbnail, track ID and coordinates stay unset. File.listFiles
     * does not sort, and no fields of this instance are read.
     */
    public List<OnlineTrackImage> getOfflineImages(Track track) {
        File dir = new File(App.getContext().getExternalCacheDir() + "/" + track.getTrackID());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        List<OnlineTrackImage> images = new ArrayList<>();
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory, which yields an empty
        // list.
        if (files != null) {
            int n = files.length;
            for (int i = 0; i < n; i++) {
                OnlineTrackImage trackImage = new OnlineTrackImage();
                trackImage.setImage(files[i].getAbsolutePath());
                trackImage.setPos(i);
                images.add(trackImage);
            }
        }

        return images;
    }

    /**
     * Snippet and title are null for this type.
     */
    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getPos() {
        return pos;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public String getTrackID() {
        return trackID;
    }

    @Override
    public void setAltitude(Integer altitude) {
        this.altitude = altitude;
    }

    @Override
    public void setImage(String image) {
        this.image = image;
    }

    public void setImageID(Long imageID) {
        this.imageID = imageID;
    }

    @Override
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public void setTrackID(String trackID) {
        this.trackID = trackID;
    }
}
