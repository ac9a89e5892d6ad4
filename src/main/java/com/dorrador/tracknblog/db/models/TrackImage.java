/*
 * Abstract photo attached to a track, mapped to a table by ORMLite and to JSON by Gson. It also
 * serves as gallery content and as a map cluster item at its latitude and longitude. A photo may
 * have a file on the device at localPath, plus a thumbnail stored beside it under the same path
 * with the "_preview" suffix. The loading URI getters prefer those local files and fall back to a
 * remote URL built by UrlResolver from the image name. Photos sort by pos.
 */
package com.dorrador.tracknblog.db.models;

import android.net.Uri;

import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.ui.activities.GalleryActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.io.Serializable;

public abstract class TrackImage implements GalleryActivity.GalleryContent, ClusterItem, Serializable, Comparable<TrackImage> {
    /**
     * Not final, so any code can change this shared limit at runtime.
     */
    public static int MAX_IMAGES_COUNT = 50;
    /**
     * Appended to the local path to name the thumbnail file that sits next to the full image.
     */
    public static final String PREVIEW = "_preview";
    @Expose
    @SerializedName("image")
    @DatabaseField
    public String image;
    @Expose
    @SerializedName("alt")
    @DatabaseField
    public Integer altitude;
    @Expose
    @SerializedName("lat")
    @DatabaseField
    public Double latitude;
    @Expose
    @SerializedName("lon")
    @DatabaseField
    public Double longitude;
    @Expose
    @SerializedName("order")
    @DatabaseField
    public int pos;
    /**
     * Not exposed, so the device path never goes into JSON; trackID below is likewise stored only
     * locally.
     */
    @DatabaseField
    public String localPath;
    @DatabaseField
    public String trackID;

    /**
     * Deletes the full image and then its "_preview" thumbnail, each only if it exists. Any
     * exception is printed and swallowed, so callers are not told when deletion fails.
     */
    public void deleteLocal() {
        try {
            File file = new File(Uri.parse(getLocalPath()).getPath());
            if (file.exists()) {
                file.delete();
            }
            file = new File(Uri.parse(getLocalPath()).getPath() + PREVIEW);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int compareTo(TrackImage o) {
        // Sorts ascending by pos. When positions tie, an OfflineImage sorts before any other
        // image.
        if (pos == o.pos && (this instanceof OfflineImage) != (o instanceof OfflineImage)) {
            return this instanceof OfflineImage ? -1 : 1;
        }
        // When positions differ, the sign of the difference gives the order: pos 2 against pos 5
        // returns -3, so the first sorts earlier.
        return pos - o.pos;
    }

    public Integer getAltitude() {
        return altitude;
    }

    @Override
    public String getContent() {
        return getImage();
    }

    public String getImage() {
        return image;
    }

    public Double getLatitude() {
        return latitude;
    }

    /**
     * Picks the cheapest source to show. If the local file exists, the preview is used when
     * present and the full file otherwise, and the remote URL is used only when there is no local
     * file. For example, with "/x/a.jpg" and "/x/a.jpg_preview" both present, the preview URI is
     * returned.
     */
    public String getLoadingUri() {
        if (isLocalExist()) {
            if (isPreviewExist()) {
                return getLocalPreviewUri();
            } else {
                return getLocalUri();
            }
        }
        return UrlResolver.getImageUrl(getImage());
    }

    /**
     * Same as getLoadingUri but skips the preview, for full-size display.
     */
    public String getLoadingUriFull() {
        if (isLocalExist()) {
            return getLocalUri();
        }
        return UrlResolver.getImageUrl(getImage());
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getLocalPreviewUri() {
        return Uri.parse(getLocalPath() + PREVIEW).toString();
    }

    public String getLocalUri() {
        return Uri.parse(getLocalPath()).toString();
    }

    public Double getLongitude() {
        return longitude;
    }

    public int getPos() {
        return pos;
    }

    @Override
    public LatLng getPosition() {
        // Both coordinates are unboxed here, so latitude and longitude must be set before the map
        // asks for a position.
        return new LatLng(latitude, longitude);
    }

    public String getTrackID() {
        return trackID;
    }

    /**
     * Paths starting with "content" are assumed to exist without a check, since they are not plain
     * file paths. Any other path is turned into a file through its URI path and tested, and an
     * exception counts as missing.
     */
    public boolean isLocalExist() {
        if (getLocalPath() == null) {
            return false;
        }
        try {
            if (localPath.startsWith("content")) {
                return true;
            }
            File file = new File(Uri.parse(getLocalPath()).getPath());
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * For a content path, the URI path plus the suffix names no real file, so this is normally
     * false there and getLoadingUri serves the full local URI instead.
     */
    public boolean isPreviewExist() {
        try {
            File file = new File(Uri.parse(getLocalPath()).getPath() + PREVIEW);
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    //setters

    public void setAltitude(Integer altitude) {
        this.altitude = altitude;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setTrackID(String trackID) {
        this.trackID = trackID;
    }
}
