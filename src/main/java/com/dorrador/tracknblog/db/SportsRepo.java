/*
 * Keeps the user's ordered list of current sports as CurrentSport rows that hold a sport id and a
 * position, and turns them back into Sport objects through SportManager. Reads sort by position
 * and writes assign positions from list order, so the stored order follows what the caller last
 * saved or appended.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.models.CurrentSport;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.SportManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class SportsRepo {

	private static SportsRepo instance;

	private DatabaseHelper helper;

	private SportsRepo(Context context) {
		helper = new DatabaseHelper(context);
	}

	private DatabaseHelper getHelper() {
		return helper;
	}

	public static SportsRepo getInstance() {
		if (instance == null) {
			instance = new SportsRepo(App.getContext());
		}

		return instance;
	}

	/**
	 * Adds the sport only if no row has its sport id, placing it after the existing rows: with
	 * sports at positions 0, 1 and 2, the new row gets position 3. Errors are ignored.
	 */
	public void addCurrentSport(CurrentSport currentSport) {
		try {
			CurrentSport sport = getHelper().getCurrentSportDao().queryForId(currentSport.getSportId());
			if (sport == null) {
				currentSport.setPosition(getCurrentSports().size());
				getHelper().getCurrentSportDao().createOrUpdate(currentSport);
			}
		} catch (Exception ex) {}
	}

	public List<Sport> getCurrentSports() {
		try {
			List<Sport> sports = new ArrayList<>();

			QueryBuilder<CurrentSport, Integer> queryBuilder = getHelper().getCurrentSportDao().queryBuilder();
			queryBuilder.orderBy("position", true);
			List<CurrentSport> cs = queryBuilder.query();

			SportManager sportManager = SportManager.getInstance();
			for (CurrentSport currentSport : cs) {
				sports.add(sportManager.getSport(currentSport.getSportId()));
			}

			return sports;
		} catch (Exception e) {
			return new ArrayList<>();
		}
	}

	public void saveCurrentSports(List<Sport> sports) {
		try {
			// Removes every row first, then writes the list with each sport's index as its
			// position. An exception stops the loop silently, leaving only the rows written before
			// it.
			getHelper().getCurrentSportDao().deleteBuilder().delete();
			for (int i = 0; i < sports.size(); i++) {
					CurrentSport currentSport = new CurrentSport();
					currentSport.setSportId(sports.get(i).getSportId());
					currentSport.setPosition(i);

					getHelper().getCurrentSportDao().createOrUpdate(currentSport);
			}
		} catch (Exception e) {}
	}
}
