/*
 * Defines the app's SQLite schema in the air.db file through OrmLite and hands out a typed DAO for
 * each table. Repositories construct a helper and call its lazy getters, each of which asks
 * OrmLite for a DAO on first use and keeps it in a field for later calls. onCreate builds every
 * table from the model classes. onUpgrade drops all of them and runs onCreate again, so any
 * version change rebuilds the schema empty. clearAll empties a subset of tables in place without
 * touching the schema.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.core.util.Pair;

import com.dorrador.tracknblog.db.models.Cadr;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Contact;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Country;
import com.dorrador.tracknblog.db.models.CurrentSport;
import com.dorrador.tracknblog.db.models.Day;
import com.dorrador.tracknblog.db.models.FeedItem;
import com.dorrador.tracknblog.db.models.FeedTrack;
import com.dorrador.tracknblog.db.models.LikedThis;
import com.dorrador.tracknblog.db.models.Message;
import com.dorrador.tracknblog.db.models.News;
import com.dorrador.tracknblog.db.models.OfflineImage;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrackImage;
import com.dorrador.tracknblog.db.models.Race;
import com.dorrador.tracknblog.db.models.SmartBluetooth;
import com.dorrador.tracknblog.db.models.SocialAccount;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.TrackDelete;
import com.dorrador.tracknblog.db.models.TrackImageDelete;
import com.dorrador.tracknblog.db.models.TrackImageOrder;
import com.dorrador.tracknblog.db.models.TrackPoint;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.db.models.WidgetChoose;
import com.dorrador.tracknblog.db.models.WidgetSelector;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Name of the file Android opens in the app's database directory; every helper built from this
	 * class, including the one each repository constructs, works on this same file.
	 */
	private static final String DATABASE_NAME = "air.db";
	/**
	 * The Android open helper compares this with the version stored in the file. Raising it makes
	 * existing installs run onUpgrade on their next open, which here wipes every table, while a
	 * fresh install only runs onCreate.
	 */
	private static final int DATABASE_VERSION = 120;

	/**
	 * Cached DAOs, each null until its getter first succeeds; a failed lookup leaves the field
	 * null, so the next call tries again.
	 */
	private Dao<Cadr, Long> cadrDao = null;
	private Dao<CheckIn, Long> checkInDao = null;
	private Dao<Contest, Long> contestDao = null;
	private Dao<Country, Long> countryDao = null;
	/**
	 * The only DAO here keyed by Integer; SportsRepo looks rows up through it by passing a sport
	 * id to queryForId.
	 */
	private Dao<CurrentSport, Integer> currentSportDao = null;
	private Dao<Day, Long> dayDao = null;
	/**
	 * Both this field and feedTrackDao below hold DAOs for FeedTrack, so either getter reaches the
	 * same table.
	 */
	private Dao<FeedTrack, Long> feedTrainingDao = null;
	private Dao<News, Long> newsDao = null;
	private Dao<FeedItem, Long> feedItemDao = null;
	private Dao<Message, Long> messageDao = null;
	private Dao<Race, Long> raceDao = null;
	private Dao<SmartBluetooth, Long> smartBluetoothDao = null;
	private Dao<SocialAccount, Long> socialAccountDao = null;
	private Dao<Stat, Long> statDao = null;

	private Dao<OfflineImage, Long> offlineImageDao = null;
	private Dao<OnlineTrack, Long> onlineTrackDao = null;
	private Dao<OfflineTrack, Long> offlineTrackDao = null;
	private Dao<FeedTrack, Long> feedTrackDao = null;
	private Dao<OnlineTrackImage, Long> onlineImageDao = null;
	private Dao<User, Long> userDao = null;

	private Dao<WidgetChoose, Long> widgetChooseDao = null;
	private Dao<WidgetSelector, Long> widgetSelectorDao = null;

	private Dao<LikedThis, Long> likedThisDao = null;

	private Dao<TrackImageOrder, Long> imageOrdersDao = null;
	private Dao<TrackImageDelete, Long> imageDeleteDao = null;
	private Dao<TrackPoint, Long> trackPointDao = null;

	private Dao<TrackDelete, Long> trackDeleteDao = null;

	private Dao<Contact, Long> contactsDao = null;

	/**
	 * The null argument is the cursor factory, so Android's default cursors are used.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Deletes all rows from 18 of the 27 tables and keeps their schema; Cadr, CurrentSport, Day,
	 * Race, SmartBluetooth, SocialAccount, WidgetChoose, WidgetSelector and TrackPoint keep their
	 * rows. Tables are cleared one at a time in the order below. The first exception ends the run
	 * and is swallowed, so tables listed after a failing one keep their rows and the caller gets
	 * no signal.
	 */
	public void clearAll() {
		try {
			TableUtils.clearTable(connectionSource, User.class);
			TableUtils.clearTable(connectionSource, FeedTrack.class);

			TableUtils.clearTable(connectionSource, News.class);
			TableUtils.clearTable(connectionSource, FeedItem.class);

			TableUtils.clearTable(connectionSource, Country.class);
			TableUtils.clearTable(connectionSource, Message.class);

			TableUtils.clearTable(connectionSource, OnlineTrack.class);
			TableUtils.clearTable(connectionSource, OfflineTrack.class);
			TableUtils.clearTable(connectionSource, OnlineTrackImage.class);
			TableUtils.clearTable(connectionSource, OfflineImage.class);
			TableUtils.clearTable(connectionSource, TrackImageDelete.class);
			TableUtils.clearTable(connectionSource, TrackImageOrder.class);

			TableUtils.clearTable(connectionSource, Stat.class);

			TableUtils.clearTable(connectionSource, Contest.class);
			TableUtils.clearTable(connectionSource, CheckIn.class);

			TableUtils.clearTable(connectionSource, LikedThis.class);

			TableUtils.clearTable(connectionSource, TrackDelete.class);

			TableUtils.clearTable(connectionSource, Contact.class);
		} catch (Exception e) {
		}
	}

	/**
	 * Collects the pairs into a map keyed by each pair's first value. If a key repeats, the later
	 * pair's value replaces the earlier one, and with no arguments the map is empty. A null array
	 * or a null pair throws NullPointerException in the loop.
	 */
	public Map<String, Object> getArgs(Pair<String, Object>... args) {
		HashMap<String, Object> pairHashMap = new HashMap<String, Object>();
		for (Pair<String, Object> objectPair : args) {
			pairHashMap.put(objectPair.first, objectPair.second);
		}
		return pairHashMap;
	}

	/**
	 * Every getter below follows the same lazy pattern. On the first call it asks OrmLite's getDao
	 * for the class's DAO and stores it, and later calls return the stored DAO. A SQLException is
	 * printed and swallowed, so the getter returns null and a caller that chains a query on it
	 * gets a NullPointerException; the repositories' broad catch blocks absorb that.
	 */
	public Dao<Cadr, Long> getCadrDao() {
		if (cadrDao == null) {
			try {
				cadrDao =
						getDao(Cadr.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return cadrDao;
	}

	public Dao<CheckIn, Long> getCheckInDao() {
		if (checkInDao == null) {
			try {
				checkInDao = getDao(CheckIn.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return checkInDao;
	}

	public Dao<Contact, Long> getContactDao() {
		if (contactsDao == null) {
			try {
				contactsDao = getDao(Contact.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return contactsDao;
	}

	public Dao<Contest, Long> getContestDao() {
		if (contestDao == null) {
			try {
				contestDao = getDao(Contest.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return contestDao;
	}

	public Dao<Country, Long> getCountryDao() {
		if (countryDao == null) {
			try {
				countryDao =
						getDao(Country.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return countryDao;
	}

	public Dao<CurrentSport, Integer> getCurrentSportDao() {
		if (currentSportDao == null) {
			try {
				currentSportDao = getDao(CurrentSport.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return currentSportDao;
	}

	public Dao<Day, Long> getDayDao() {
		if (dayDao == null) {
			try {
				dayDao = getDao(Day.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return dayDao;
	}

	public Dao<FeedItem, Long> getFeedItemDao() {
		if (feedItemDao == null) {
			try {
				feedItemDao =
						getDao(FeedItem.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return feedItemDao;
	}

	public Dao<FeedTrack, Long> getFeedTrackDao() {
		if (feedTrackDao == null) {
			try {
				feedTrackDao =
						getDao(FeedTrack.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return feedTrackDao;
	}

	/**
	 * Resolves the same FeedTrack class as getFeedTrackDao but caches the result in its own field,
	 * so the two getters initialise independently.
	 */
	public Dao<FeedTrack, Long> getFeedTrainingDao() {
		if (feedTrainingDao == null) {
			try {
				feedTrainingDao =
						getDao(FeedTrack.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return feedTrainingDao;
	}

	public Dao<TrackImageDelete, Long> getImageDeleteDao() {
		if (imageDeleteDao == null) {
			try {
				imageDeleteDao =
						getDao(TrackImageDelete.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return imageDeleteDao;
	}

	public Dao<TrackImageOrder, Long> getImageOrderDao() {
		if (imageOrdersDao == null) {
			try {
				imageOrdersDao = getDao(TrackImageOrder.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
		return imageOrdersDao;
	}

	public Dao<LikedThis, Long> getLikedThisDao() {
		if (likedThisDao == null) {
			try {
				likedThisDao =
						getDao(LikedThis.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return likedThisDao;
	}

	public Dao<Message, Long> getMessageDao() {
		if (messageDao == null) {
			try {
				messageDao =
						getDao(Message.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return messageDao;
	}

	public Dao<News, Long> getNewsDao() {
		if (newsDao == null) {
			try {
				newsDao =
						getDao(News.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return newsDao;
	}

	public Dao<OfflineImage, Long> getOfflineImageDao() {
		if (offlineImageDao == null) {
			try {
				offlineImageDao =
						getDao(OfflineImage.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return offlineImageDao;
	}

	public Dao<OfflineTrack, Long> getOfflineTrackDao() {
		if (offlineTrackDao == null) {
			try {
				offlineTrackDao =
						getDao(OfflineTrack.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return offlineTrackDao;
	}

	public Dao<OnlineTrackImage, Long> getOnlineImageDao() {
		if (onlineImageDao == null) {
			try {
				onlineImageDao =
						getDao(OnlineTrackImage.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return onlineImageDao;
	}

	public Dao<OnlineTrack, Long> getOnlineTrackDao() {
		if (onlineTrackDao == null) {
			try {
				onlineTrackDao =
						getDao(OnlineTrack.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return onlineTrackDao;
	}

	public Dao<Race, Long> getRaceDao() {
		if (raceDao == null) {
			try {
				raceDao =
						getDao(Race.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return raceDao;
	}

	public Dao<SmartBluetooth, Long> getSmartBluetoothDao() {
		if (smartBluetoothDao == null) {
			try {
				smartBluetoothDao =
						getDao(SmartBluetooth.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return smartBluetoothDao;
	}

	public Dao<SocialAccount, Long> getSocialAccountDao() {
		if (socialAccountDao == null) {
			try {
				socialAccountDao =
						getDao(SocialAccount.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return socialAccountDao;
	}

	public Dao<Stat, Long> getStatDao() {
		if (statDao == null) {
			try {
				statDao =
						getDao(Stat.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return statDao;
	}

	public Dao<TrackDelete, Long> getTrackDeleteDao() {
		if (trackDeleteDao == null) {
			try {
				trackDeleteDao = getDao(TrackDelete.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
		return trackDeleteDao;
	}

	public Dao<TrackPoint, Long> getTrackPointDao() {
		if (trackPointDao == null) {
			try {
				trackPointDao = getDao(TrackPoint.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
		return trackPointDao;
	}

	public Dao<User, Long> getUserDao() {
		if (userDao == null) {
			try {
				userDao =
						getDao(User.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return userDao;
	}

	public Dao<WidgetChoose, Long> getWidgetChooseDao() {
		if (widgetChooseDao == null) {
			try {
				widgetChooseDao = getDao(WidgetChoose.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return widgetChooseDao;
	}

	public Dao<WidgetSelector, Long> getWidgetSelectorDao() {
		if (widgetSelectorDao == null) {
			try {
				widgetSelectorDao = getDao(WidgetSelector.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return widgetSelectorDao;
	}

	/**
	 * The open helper calls this when the file has no schema yet, and onUpgrade calls it directly
	 * after its drops. Because createTableIfNotExists is used, a table that already exists is
	 * skipped instead of causing an error. Either kind of SQLException is logged and rethrown
	 * unchecked, so opening the database fails instead of carrying on with a partial schema;
	 * tables created before the failure remain.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, Cadr.class);
			TableUtils.createTableIfNotExists(connectionSource, CheckIn.class);
			TableUtils.createTableIfNotExists(connectionSource, Contest.class);
			TableUtils.createTableIfNotExists(connectionSource, Country.class);
			TableUtils.createTableIfNotExists(connectionSource, CurrentSport.class);
			TableUtils.createTableIfNotExists(connectionSource, Day.class);
			TableUtils.createTableIfNotExists(connectionSource, FeedItem.class);
			TableUtils.createTableIfNotExists(connectionSource, News.class);
			TableUtils.createTableIfNotExists(connectionSource, Message.class);
			TableUtils.createTableIfNotExists(connectionSource, Race.class);
			TableUtils.createTableIfNotExists(connectionSource, SmartBluetooth.class);
			TableUtils.createTableIfNotExists(connectionSource, SocialAccount.class);
			TableUtils.createTableIfNotExists(connectionSource, Stat.class);
			TableUtils.createTableIfNotExists(connectionSource, OfflineImage.class);
			TableUtils.createTableIfNotExists(connectionSource, OnlineTrack.class);
			TableUtils.createTableIfNotExists(connectionSource, OfflineTrack.class);
			TableUtils.createTableIfNotExists(connectionSource, FeedTrack.class);
			TableUtils.createTableIfNotExists(connectionSource, OnlineTrackImage.class);
			TableUtils.createTableIfNotExists(connectionSource, User.class);
			TableUtils.createTableIfNotExists(connectionSource, WidgetChoose.class);
			TableUtils.createTableIfNotExists(connectionSource, WidgetSelector.class);
			TableUtils.createTableIfNotExists(connectionSource, LikedThis.class);
			TableUtils.createTableIfNotExists(connectionSource, TrackImageDelete.class);
			TableUtils.createTableIfNotExists(connectionSource, TrackImageOrder.class);
			TableUtils.createTableIfNotExists(connectionSource, TrackPoint.class);
			TableUtils.createTableIfNotExists(connectionSource, TrackDelete.class);
			TableUtils.createTableIfNotExists(connectionSource, Contact.class);
		} catch (android.database.SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Ignores the old and new version numbers in arg2 and arg3: every upgrade, from any stored
	 * version, drops all 27 tables and rebuilds them, so every stored row is lost. The true flag
	 * tells dropTable to ignore errors, so a table that does not exist in the older schema does
	 * not stop the remaining drops.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int arg2,
			int arg3) {
		try {
			TableUtils.dropTable(connectionSource, CheckIn.class, true);
			TableUtils.dropTable(connectionSource, Cadr.class, true);
			TableUtils.dropTable(connectionSource, Contest.class, true);
			TableUtils.dropTable(connectionSource, Country.class, true);
			TableUtils.dropTable(connectionSource, CurrentSport.class, true);
			TableUtils.dropTable(connectionSource, Day.class, true);
			TableUtils.dropTable(connectionSource, News.class, true);
			TableUtils.dropTable(connectionSource, FeedItem.class, true);
			TableUtils.dropTable(connectionSource, Message.class, true);
			TableUtils.dropTable(connectionSource, Race.class, true);
			TableUtils.dropTable(connectionSource, SmartBluetooth.class, true);
			TableUtils.dropTable(connectionSource, SocialAccount.class, true);
			TableUtils.dropTable(connectionSource, Stat.class, true);
			TableUtils.dropTable(connectionSource, OfflineImage.class, true);
			TableUtils.dropTable(connectionSource, OnlineTrack.class, true);
			TableUtils.dropTable(connectionSource, OfflineTrack.class, true);
			TableUtils.dropTable(connectionSource, FeedTrack.class, true);
			TableUtils.dropTable(connectionSource, OnlineTrackImage.class, true);
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.dropTable(connectionSource, WidgetChoose.class, true);
			TableUtils.dropTable(connectionSource, WidgetSelector.class, true);
			TableUtils.dropTable(connectionSource, LikedThis.class, true);
			TableUtils.dropTable(connectionSource, TrackImageOrder.class, true);
			TableUtils.dropTable(connectionSource, TrackImageDelete.class, true);
			TableUtils.dropTable(connectionSource, TrackPoint.class, true);
			TableUtils.dropTable(connectionSource, TrackDelete.class, true);
			TableUtils.dropTable(connectionSource, Contact.class, true);
			// Recreates the full schema in the now empty database; without this the upgraded file
			// would have no tables and every DAO query would fail.
			onCreate(database, connectionSource);
		} catch (Exception e) {
			Log.e(DatabaseHelper.class.getName(), "exception during onUpgrade", e);
			throw new RuntimeException(e);
		}
	}


}
