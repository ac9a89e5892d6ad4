/*
 * Holds the detail page of one contest as Gson reads it: text sections on schedules, travel,
 * prizes and fees, plus arrays of files, photos and videos and a geomarker object. Each array
 * getter turns its array into a fixed-size list and returns an empty list when the response left
 * the array out, so callers can loop without a null check. Text fields and the geomarker are
 * returned as they are and may be null.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContestDetails {

	@Expose
	@SerializedName("accomodation_activities")
	public String accomodationActivities;

	@Expose
	@SerializedName("daily_schedule")
	public String dailySchedule;

	/**
	 * Stays null when the key is missing; getFiles turns that into an empty list.
	 */
	@Expose
	@SerializedName("files")
	public ContestDetailsFile[] files;

	@Expose
	@SerializedName("flying_site_description")
	public String flyingSiteDescription;

	/**
	 * Kept apart from the general photos array and read through its own getter.
	 */
	@Expose
	@SerializedName("flying_site_photos")
	public ContestDetailsPhoto[] flyingSitePhotos;

	@Expose
	@SerializedName("general_schedule")
	public String generalSchedule;

	/**
	 * A single object, not an array, and it holds the hq location.
	 */
	@Expose
	@SerializedName("geomarkers")
	public ContestDetailsGeomarker geomarkers;

	@Expose
	@SerializedName("how_to_get_bus")
	public String howToGetBus;

	@Expose
	@SerializedName("how_to_get_car")
	public String howToGetCar;

	@Expose
	@SerializedName("how_to_get_plane")
	public String howToGetPlane;

	@Expose
	@SerializedName("how_to_get_taxi")
	public String howToGetTaxi;

	@Expose
	@SerializedName("how_to_get_train")
	public String howToGetTrain;

	@Expose
	@SerializedName("info")
	public String info;

	@Expose
	@SerializedName("photos")
	public ContestDetailsPhoto[] photos;

	@Expose
	@SerializedName("prize_fund")
	public String prizeFund;

	@Expose
	@SerializedName("selection_and_entry_fee")
	public String selectionAndEntryFee;

	/**
	 * A primitive int, so a missing status key reads as 0.
	 */
	@Expose
	@SerializedName("status")
	public int status;

	@Expose
	@SerializedName("videos")
	public ContestDetailsVideo[] videos;

	public String getAccomodationActivities() {
		return accomodationActivities;
	}

	public String getDailySchedule() {
		return dailySchedule;
	}

	/**
	 * Arrays.asList shares the array, so set on the list writes through to the field while add and
	 * remove throw.
	 */
	public List<ContestDetailsFile> getFiles() {
		if (files != null) {
			return Arrays.asList(files);
		} else {
			// Collections.emptyList is immutable, so callers can't add to the fallback either.
			return Collections.emptyList();
		}
	}

	public String getFlyingSiteDescription() {
		return flyingSiteDescription;
	}

	/**
	 * Same rule as getFiles: an empty list instead of null.
	 */
	public List<ContestDetailsPhoto> getFlyingSitePhotos() {
		if (flyingSitePhotos != null) {
			return Arrays.asList(flyingSitePhotos);
		} else {
			return Collections.emptyList();
		}
	}

	public String getGeneralSchedule() {
		return generalSchedule;
	}

	public ContestDetailsGeomarker getGeomarkers() {
		return geomarkers;
	}

	public String getHowToGetBus() {
		return howToGetBus;
	}

	public String getHowToGetCar() {
		return howToGetCar;
	}

	public String getHowToGetPlane() {
		return howToGetPlane;
	}

	public String getHowToGetTaxi() {
		return howToGetTaxi;
	}

	public String getHowToGetTrain() {
		return howToGetTrain;
	}

	public String getInfo() {
		return info;
	}

	/**
	 * Same rule as getFiles: an empty list instead of null.
	 */
	public List<ContestDetailsPhoto> getPhotos() {
		if (photos != null) {
			return Arrays.asList(photos);
		} else {
			return Collections.emptyList();
		}
	}

	public String getPrizeFund() {
		return prizeFund;
	}

	public String getSelectionAndEntryFee() {
		return selectionAndEntryFee;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Same rule as getFiles: an empty list instead of null.
	 */
	public List<ContestDetailsVideo> getVideos() {
		if (videos != null) {
			return Arrays.asList(videos);
		} else {
			return Collections.emptyList();
		}
	}

}
