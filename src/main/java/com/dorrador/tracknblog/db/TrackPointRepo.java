/*
 * Stores and queries TrackPoint rows grouped by the value of their trackID column, through one
 * lazily created instance with its own DatabaseHelper. Queries fall back to an empty list or zero
 * on error, while delete and save only print or log the failure.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;
import android.util.Log;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.models.TrackPoint;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class TrackPointRepo {

	private static TrackPointRepo instance;

	private DatabaseHelper helper;

	private TrackPointRepo(Context context) {
		helper = new DatabaseHelper(context);
	}

	private DatabaseHelper getHelper() {
		return helper;
	}

	public static TrackPointRepo getInstance() {
		if (instance == null) {
			instance = new TrackPointRepo(App.getContext());
		}

		return instance;
	}

	public void deleteTrack(String trackId) {
		try {
			DeleteBuilder<TrackPoint, Long> db = getHelper().getTrackPointDao().deleteBuilder();
			db.where().eq("trackID", trackId);
			db.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<TrackPoint> getAll(String trackId) {
		try {
			return getHelper().getTrackPointDao().queryForEq("trackID", trackId);
		} catch (Exception ex) {
			return new ArrayList<>();
		}
	}

	/**
	 * Counts matching rows in the database with countOf instead of loading them; returns 0 when
	 * none match or the query fails.
	 */
	public long getAllCount(String trackId) {
		try {
			QueryBuilder<TrackPoint, Long> qb = getHelper().getTrackPointDao().queryBuilder();
			qb.where().eq("trackID", trackId);

			return qb.countOf();
		} catch (Exception ex) {
			return 0;
		}
	}

	public void minimizeTrack(String trackId) {

	}

	/**
	 * createOrUpdate inserts a new point, or updates the row that has the same id.
	 */
	public void save(TrackPoint tp) {
		try {
			getHelper().getTrackPointDao().createOrUpdate(tp);
		} catch (Exception ex) {
			Log.d("TrackpointRepo", "error saving", ex);
		}
	}
}
