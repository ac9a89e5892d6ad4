/*
 * Keeps local copies of contests, the check-in, days and race messages through DAOs from one
 * DatabaseHelper, reached only through the instance that getInstance creates on first use.
 * Single-object reads and getContests return null both when nothing matches and when the query
 * fails, while message reads return an empty list. Several saves clear old rows first: a check-in
 * replaces the whole table, a day replaces the day stored for its contestId, and a contest list
 * replaces every stored contest. saveMessages merges a server batch with locally kept read flags,
 * then prunes the race's stored messages.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Day;
import com.dorrador.tracknblog.db.models.Message;
import com.dorrador.tracknblog.db.models.Race;
import com.dorrador.tracknblog.utils.DateFormat;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

public class ContestRepo {

    private DatabaseHelper helper;
    private static ContestRepo instance;

    private ContestRepo(Context c) {
        helper = new DatabaseHelper(c);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    public static ContestRepo getInstance() {
        if (instance == null) {
            instance = new ContestRepo(App.getContext());
        }
        return instance;
    }

    /**
     * Returns null both for an unknown id and on a query error; saveMessages reads null as the
     * message not being stored yet.
     */
    private Message getMessageById(Long messageId) {
        try {
            return getHelper().getMessageDao().queryForId(messageId);
        } catch (Exception e) {
            return null;
        }
    }

    public void clearCheckIn() {
        try {
            // clearTable deletes every row but keeps the table; errors are ignored, so a failed
            // clear leaves old rows in place.
            TableUtils.clearTable(getHelper().getConnectionSource(), CheckIn.class);
        } catch (Exception e) {
        }
    }

    public void clearContest() {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), Contest.class);
        } catch (Exception e) {
        }
    }

    public void clearDays() {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), Day.class);
        } catch (Exception e) {
        }
    }

    public void clearRaces() {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), Race.class);
        } catch (Exception e) {
        }
    }

    /**
     * saveCheckIn empties the table before writing, so the first row is expected to be the only
     * one.
     */
    public CheckIn getCheckIn() {
        try {
            List<CheckIn> list = getHelper().getCheckInDao().queryForAll();
            if (list.isEmpty()) {
                return null;
            }
            return list.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    public Contest getContest(Long contestId) {
        try {
            return getHelper().getContestDao().queryForId(contestId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null rather than an empty list when no contests are stored, so callers must check
     * for null.
     */
    public List<Contest> getContests() {
        try {
            List<Contest> list = getHelper().getContestDao().queryForAll();
            if (list.isEmpty()) {
                return null;
            } else {
                return list;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public Day getDay(Long id) {
        try {
            // The argument is matched against the contestId column, not the day's own id, and only
            // the first match is returned.
            List<Day> days = getHelper().getDayDao().queryForEq("contestId", id);
            if (days.isEmpty()) {
                return null;
            } else {
                return days.get(0);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public List<Message> getMyMessages(String raceID) {
        try {
            QueryBuilder<Message, Long> builder = getHelper().getMessageDao().queryBuilder();
            // Selects this race's messages whose body does not begin with "system", ordered oldest
            // first by the timestamp that saveMessages derives from each message's date.
            builder.where()
                    .not()
                    .like("body", "system%")
                    .and()
                    .eq("raceID", raceID);
            builder.orderBy("timestamp", true);
            return builder.query();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public List<Message> getUnread(String raceID) {
        try {
            QueryBuilder<Message, Long> builder = getHelper().getMessageDao().queryBuilder();
            // Unread means read equals 0 and toID is set, again leaving out bodies that begin with
            // "system"; no order is applied.
            builder.where()
                    .eq("read", 0)
                    .and()
                    .isNotNull("toID")
                    .and()
                    .not()
                    .like("body", "system%")
                    .and()
                    .eq("raceID", raceID);

            return builder.query();
        } catch (Exception e) {
            e.printStackTrace();

            return new ArrayList<>();
        }
    }

    public void saveCheckIn(CheckIn checkIn) {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), CheckIn.class);
            getHelper().getCheckInDao().createOrUpdate(checkIn);
        } catch (Exception e) {
        }
    }

    public void saveContests(List<Contest> contests) {
        try {
            // Every stored contest is removed before the loop; if a write throws, the loop stops
            // and the contests after it stay unsaved.
            clearContest();
            for (Contest contest : contests) {
                // Each contest's country is written before the contest itself; country rows are
                // never cleared here.
                getHelper().getCountryDao().createOrUpdate(contest.getCountry());
                getHelper().getContestDao().createOrUpdate(contest);
            }
        } catch (Exception e) {
        }
    }

    public void saveDay(Day day) {
        try {
            // Deletes the day already stored for this contestId, so at most one day per contest
            // remains after the write.
            DeleteBuilder<Day, Long> builder = getHelper().getDayDao().deleteBuilder();
            builder.where().eq("contestId", day.getContestId());
            builder.delete();
            getHelper().getDayDao().createOrUpdate(day);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveMessage(Message message) {
        try {
            getHelper().getMessageDao().createOrUpdate(message);
        } catch (Exception e) {
        }
    }

    public void saveMessages(List<Message> messages, String raceID) {
        try {
            List<Long> ids = new ArrayList<>();
            for (Message message : messages) {
                // A stored copy keeps its read flag: if a message was stored with read set and the
                // server sends it again, the merged message stays read.
                Message dbMessage = getMessageById(message.getMessageID());
                if (dbMessage != null) {
                    message.setMessageID(dbMessage.getMessageID());
                    message.setRead(dbMessage.getRead());
                }

                // System messages are always stored as read, whatever the server or the stored
                // copy says.
                if (message.isSystemMessage()) {
                    message.setRead(Message.READ);
                }

                // The date string is parsed into epoch milliseconds; a date that fails to parse
                // throws, and the rest of the batch is then skipped.
                message.setTimestamp(DateFormat.parseDate(message.getDate()).getMillis());
                message.setRaceID(raceID);

                getHelper().getMessageDao().createOrUpdate(message);

                ids.add(message.getMessageID());
            }
            // drop locally stored messages of this race that the server no longer returns
            List<Message> localMessages = getMyMessages(raceID);
            // contains compares with Long.equals, so boxed ids match by value; system messages are
            // never returned by getMyMessages, so they are kept even when missing from the batch.
            for (Message localMessage : localMessages) {
                if (!ids.contains(localMessage.getMessageID())) {
                    getHelper().getMessageDao().delete(localMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
