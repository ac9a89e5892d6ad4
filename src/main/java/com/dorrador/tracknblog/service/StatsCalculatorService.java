/*
 * Computes summary statistics for one saved track on the IntentService worker thread, then saves
 * the track. The track's sport decides which calculators are built. Calculators implementing
 * IterableStatCalculator get every point in order, while the others get only the first and last
 * point, and only after the iterable ones have written to the Stat, so stat.getDistance() already
 * holds what they set. Every calculator then writes its result into the same Stat through setStat.
 */
package com.dorrador.tracknblog.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dorrador.tracknblog.db.TrackPointRepo;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrackPoint;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.stats.AvgSpeedCalculator;
import com.dorrador.tracknblog.stats.CaloriesCalculator;
import com.dorrador.tracknblog.stats.DistanceCalculator;
import com.dorrador.tracknblog.stats.DurationCalculator;
import com.dorrador.tracknblog.stats.IterableStatCalculator;
import com.dorrador.tracknblog.stats.MaxHSpeedCalculator;
import com.dorrador.tracknblog.stats.MaxMinAslCalculator;
import com.dorrador.tracknblog.stats.StatCalculator;

import java.util.ArrayList;
import java.util.List;

public class StatsCalculatorService extends IntentService {

    /**
     * Local ids used only to choose calculators in getCalculators.
     */
    private static final int DURATION = 0;
    private static final int DISTANCE = 1;
    private static final int AVG_SPEED = 2;
    private static final int MAX_HSpeed = 3;
    private static final int MAX_VSPEED = 4;
    private static final int MIN_MAX_ASL = 5;
    private static final int CALORIES = 6;

    /**
     * Intent extra holding the id of the track to process.
     */
    public static final String KEY_TRACK_ID = "trackID";

    public StatsCalculatorService() {
        super("calculator");
    }

    public static Intent getStartIntent(Context context, String trackID) {
        Intent intent = new Intent(context, StatsCalculatorService.class);
        intent.putExtra(KEY_TRACK_ID, trackID);
        return intent;
    }

    // Stats to calculate, chosen by sport id
    private int[] getStatIDs(int sport) {
        // Sports 0, 2, 3, 18 and 29 break out to the last return and get neither distance nor
        // calories; 4, 5, 6, 10, 28 and 41 get all six ids; any other sport gets all but calories.
        // Example: sport 5 gives six ids, sport 1 gives five.
        switch (sport) {
            case 0:
            case 2:
            case 3:
            case 18:
            case 29:
                break;
            case 4:
            case 5:
            case 6:
            case 10:
            case 28:
            case 41:
                return new int[]{DURATION, DISTANCE, AVG_SPEED, MIN_MAX_ASL, MAX_HSpeed, CALORIES};
            default:
                return new int[]{DURATION, DISTANCE, AVG_SPEED, MIN_MAX_ASL, MAX_HSpeed};
        }
        return new int[]{DURATION, AVG_SPEED, MIN_MAX_ASL, MAX_HSpeed};
    }

    /**
     * Builds one calculator per id in the order getStatIDs lists them.
     */
    public List<StatCalculator> getCalculators(int sport) {
        int[] statIDs = getStatIDs(sport);
        List<StatCalculator> calculators = new ArrayList<>();
        StatCalculator c;
        for (int id : statIDs) {
            c = null;
            switch (id) {
                case DURATION:
                    c = new DurationCalculator();
                    break;
                case DISTANCE:
                    c = new DistanceCalculator();
                    break;
                case AVG_SPEED:
                    c = new AvgSpeedCalculator();
                    break;
                case MAX_HSpeed:
                    c = new MaxHSpeedCalculator();
                    break;
                case CALORIES:
                    User u = UserRepo.getInstance().getUser(User.loadUserID());
                    // Calories need a stored positive weight; otherwise the calculator is left out
                    // without any error.
                    if (u.getWeight() != null && u.getWeight() > 0)
                        c = new CaloriesCalculator(sport, u.getWeight());
                    break;
                case MIN_MAX_ASL:
                    c = new MaxMinAslCalculator();
                    break;
            }
            // c stays null when calories are skipped or an id has no case.
            if (c != null)
                calculators.add(c);
        }
        return calculators;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String id = intent.getStringExtra(KEY_TRACK_ID);
        // Points are loaded before the track check; an empty list still lets the iterable
        // calculators write their results.
        List<TrackPoint> points = TrackPointRepo.getInstance().getAll(id);
        Track track = TrainingRepo.getInstance().getOffline(id);
        // A track missing from the offline store ends the request without saving anything.
        if (track == null)
            return;

        List<StatCalculator> all = getCalculators(track.getSport());
        List<IterableStatCalculator> iterableCalculators = new ArrayList<>();
        List<StatCalculator> otherCalculators = new ArrayList<>();
        for (StatCalculator  c: all) {
            if (c instanceof IterableStatCalculator)
                iterableCalculators.add((IterableStatCalculator )c);
            else
                otherCalculators.add(c);
        }

        // Every point reaches every iterable calculator, in list order, before any result is read.
        for (TrackPoint p : points) {
            for (IterableStatCalculator c : iterableCalculators)
                c.calculate(p);
        }

        // All calculators write into this one Stat.
        Stat stat = track.getStats();
        for (StatCalculator c : iterableCalculators)
            c.setStat(stat);
        // With no points, duration and average speed are not computed, though setStat is still
        // called on them below.
        if (!points.isEmpty()) {
            for (StatCalculator c : otherCalculators) {
                // Only DurationCalculator and AvgSpeedCalculator get explicit calculate calls; any
                // other non-iterable calculator only gets setStat.
                if (c instanceof DurationCalculator)
                    ((DurationCalculator) c).calculate(points.get(0), points.get(points.size() - 1));
                if (c instanceof  AvgSpeedCalculator)
                    ((AvgSpeedCalculator) c).calculate(points.get(0), points.get(points.size() - 1), stat.getDistance());
            }
        }
        for (StatCalculator c : otherCalculators)
            c.setStat(stat);
        TrainingRepo.getInstance().saveTraining(track);
    }

}
