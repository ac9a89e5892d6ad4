/*
 * Refreshes the contest list and today's day for each contest, and records at most one contest
 * where the current user is checked in with this device's tracker. Stored days are cleared first,
 * and then each contest's day for today is fetched and saved; a failed fetch is skipped. The
 * paraglider lookup stops once a check-in is found. The contests are saved at the end, and the
 * stored check-in is cleared when none was found.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Paraglider;
import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Day;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Tracker;

import java.util.List;

import org.joda.time.DateTime;

public class CompetitionsListRequest extends ServerRequest<List<Contest>> {
    /**
     * An instance field, so a second execute on the same object starts with it true and skips
     * every check-in lookup.
     */
    private boolean checked = false;

    /**
     * True only when the server status is "checked_in" and the paraglider's tracker equals the
     * tracker ID stored on this device.
     */
    private boolean isCheckedIn(Paraglider paraglider) {
        String checkedTracker = Tracker.getTrackerPref().getTrackerId();
        return "checked_in".equals(paraglider.getCheckInStatus()) && checkedTracker.equals(paraglider.getTracker());
    }

    @Override
    public List<Contest> execute() {
        User user = UserRepo.getInstance().getUser(User.loadUserID());
        List<Contest> contests = ApiRequest.getService().listContest();

        // Cleared before the loop so that days of contests no longer listed are not kept.
        ContestRepo.getInstance().clearDays();
        for (Contest contest : contests) {
            String currentDate = Day.getDateStr(DateTime.now());
            // Skipped once a check-in is found, which saves one request for each remaining
            // contest.
            Paraglider paraglider = checked ? null : ApiRequest.getService().getParaglider(String.valueOf(contest.getContestId()), user.getEmail());
            try {
                Day day = ApiRequest.getService().getDay(String.valueOf(contest.getContestId()), currentDate);
                day.setContestId(contest.getContestId());
                ContestRepo.getInstance().saveDay(day);
            } catch (Exception e) {}

            // Only the first checked-in contest is recorded; later contests still get their day
            // fetched.
            if (checked || !isCheckedIn(paraglider)) {
                continue;
            }

            CheckIn checkIn = new CheckIn();
            checkIn.setContestId(contest.getContestId());
            checkIn.setEndTime(contest.getEndTime());
            checkIn.setStartTime(contest.getStartTime());
            ContestRepo.getInstance().saveCheckIn(checkIn);
            checked = true;
        }

        ContestRepo.getInstance().saveContests(contests);
        if (!checked) {
            ContestRepo.getInstance().clearCheckIn();
        }
        return contests;
    }
}
