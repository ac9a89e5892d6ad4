/*
 * Builds the app's catalogue of sports once and serves it three ways: a lookup by ID, a list
 * sorted by fixed priority, and a list sorted by how often each sport was used. The catalogue
 * lives in a TreeMap filled on the first getInstance call, with titles read from string resources
 * through App.getContext(), so that context must exist before then. Usage counts are reloaded from
 * TempPref on every popular-sports call, while the priority-sorted list is built once and cached.
 */
package com.dorrador.tracknblog.models;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.TempPref;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SportManager {
    /**
     * Null until the first getInstance call creates and fills it; later calls return that same
     * object.
     */
    private static SportManager manager = null;

    /**
     * Keyed by sport ID, so values() come out in ascending ID order, and putting a sport under an
     * ID already present replaces the earlier one.
     */
    private Map<Integer, Sport> sportMap = new TreeMap<Integer, Sport>();
    /**
     * Null until getSports first runs, and kept from then on as a copy of sportMap's values at
     * that moment.
     */
    private List<Sport> allSports = null;

    private SportManager() {
    }

    public static SportManager getInstance() {
        if (manager == null) {
            manager = new SportManager();

            // Each entry passes ID, localized title, icon text, group number, color resource and
            // priority. The 31 entries use priorities 0 to 30 with no repeats, which fixes the
            // priority order completely, and no entry uses key 1.
            manager.sportMap.put(Sport.RUNNING, new Sport(Sport.RUNNING, App.getContext().getString(R.string.sport_running), "&#58928;", 1, R.color.sport_orange, 0));
            manager.sportMap.put(Sport.BICYCLE, new Sport(Sport.BICYCLE, App.getContext().getString(R.string.sport_cycling), "&#58931;", 1, R.color.sport_orange, 1));
            manager.sportMap.put(Sport.WALKING, new Sport(Sport.WALKING, App.getContext().getString(R.string.sport_walking), "&#58922;", 1, R.color.sport_orange, 2));
            manager.sportMap.put(Sport.HIKING, new Sport(Sport.HIKING, App.getContext().getString(R.string.sport_hiking), "&#58923;", 1, R.color.sport_orange, 3));
            manager.sportMap.put(Sport.ROLLER_SKATING, new Sport(Sport.ROLLER_SKATING, App.getContext().getString(R.string.sport_roller_skating), "\ue6aa", 1, R.color.sport_orange, 4));

            manager.sportMap.put(Sport.MOTO, new Sport(Sport.MOTO, App.getContext().getString(R.string.sport_motorcycling), "&#58926;", 2, R.color.sport_orange_dark, 5));
            manager.sportMap.put(Sport.AUTO, new Sport(Sport.AUTO, App.getContext().getString(R.string.sport_driving), "&#58925;", 2, R.color.sport_orange_dark, 6));
            manager.sportMap.put(Sport.TRAIN, new Sport(Sport.TRAIN, App.getContext().getString(R.string.sport_train), "\ue62c", 2, R.color.sport_orange_dark, 7));
            manager.sportMap.put(Sport.QUAD_BIKING, new Sport(Sport.QUAD_BIKING, App.getContext().getString(R.string.sport_quad), "\ue676", 2, R.color.sport_orange_dark, 8));


            manager.sportMap.put(Sport.WIND_SURFING, new Sport(Sport.WIND_SURFING, App.getContext().getString(R.string.sport_windsurfing), "\ue6a6", 5, R.color.sport_sea, 9));
            manager.sportMap.put(Sport.KITE_SURFING, new Sport(Sport.KITE_SURFING, App.getContext().getString(R.string.sport_kite_surfing), "\ue6a3", 5, R.color.sport_blue, 10));
            manager.sportMap.put(Sport.KAYAKING, new Sport(Sport.KAYAKING, App.getContext().getString(R.string.sport_kayak), "\ue625", 5, R.color.sport_sea, 11));
            manager.sportMap.put(Sport.CANOEING, new Sport(Sport.CANOEING, App.getContext().getString(R.string.sport_canoe), "\ue6a8", 5, R.color.sport_sea, 12));
            manager.sportMap.put(Sport.ROWING, new Sport(Sport.ROWING, App.getContext().getString(R.string.sport_rowing), "\ue627", 5, R.color.sport_sea, 13));
            manager.sportMap.put(Sport.SAILING, new Sport(Sport.SAILING, App.getContext().getString(R.string.sport_sailing), "\ue626", 5, R.color.sport_sea, 14));
            manager.sportMap.put(Sport.MOTOR_YACHTING, new Sport(Sport.MOTOR_YACHTING, App.getContext().getString(R.string.sport_yachting), "\ue628", 5, R.color.sport_sea_dark, 15));
            manager.sportMap.put(Sport.JET_SKIING, new Sport(Sport.JET_SKIING, App.getContext().getString(R.string.sport_jet_ski), "\ue6a7", 5, R.color.sport_sea_dark, 16));
            manager.sportMap.put(Sport.BOATING, new Sport(Sport.BOATING, App.getContext().getString(R.string.sport_boating), "\ue629", 5, R.color.sport_sea, 17));
            manager.sportMap.put(Sport.SNOWMOBILING, new Sport(Sport.SNOWMOBILING, App.getContext().getString(R.string.sport_snowmobile), "\ue679", 2, R.color.sport_winter_dark, 18));
            manager.sportMap.put(Sport.SKI, new Sport(Sport.SKI, App.getContext().getString(R.string.sport_ski), "\ue675", 1, R.color.sport_winter, 19));
            manager.sportMap.put(Sport.SNOWBOARDING, new Sport(Sport.SNOWBOARDING, App.getContext().getString(R.string.sport_snowboard), "\ue6a4", 1, R.color.sport_winter, 20));
            manager.sportMap.put(Sport.XC_SKIING, new Sport(Sport.XC_SKIING, App.getContext().getString(R.string.sport_xc_ski), "\ue674", 1, R.color.sport_winter, 21));
            manager.sportMap.put(Sport.SKI_TOURING, new Sport(Sport.SKI_TOURING, App.getContext().getString(R.string.sport_touring_ski), "\ue6a9", 1, R.color.sport_winter, 22));

            manager.sportMap.put(Sport.PLANE, new Sport(Sport.PLANE, App.getContext().getString(R.string.sport_airplane), "&#58927;", 3, R.color.sport_blue_dark, 23));
            // Key 0 is also the fallback getSport returns for unknown IDs, so this entry must stay
            // in the map.
            manager.sportMap.put(Sport.PARAGLIDING, new Sport(Sport.PARAGLIDING, App.getContext().getString(R.string.sport_paragliding), "&#58932;", 0, R.color.sport_blue, 24));
            manager.sportMap.put(Sport.HANG_GLIDING, new Sport(Sport.HANG_GLIDING, App.getContext().getString(R.string.sport_hanggliding), "&#58930;", 0, R.color.sport_blue, 25));
            manager.sportMap.put(Sport.PARAMOTOR, new Sport(Sport.PARAMOTOR, App.getContext().getString(R.string.sport_paramotor), "&#59053;", 0, R.color.sport_blue, 26));
            manager.sportMap.put(Sport.GLIDING_S, new Sport(Sport.GLIDING_S, App.getContext().getString(R.string.sport_gliding), "&#58929;", 0, R.color.sport_blue, 27));
            manager.sportMap.put(Sport.SPEED_FLYING, new Sport(Sport.SPEED_FLYING, App.getContext().getString(R.string.sport_speedflying), "\ue678", 1, R.color.sport_blue, 28));


            manager.sportMap.put(Sport.STAYING_HOME, new Sport(Sport.STAYING_HOME, App.getContext().getString(R.string.sport_stay_home), "&#59007;", 1, R.color.sport_blue, 29));
            manager.sportMap.put(Sport.HIKE_AND_FLY, new Sport(Sport.HIKE_AND_FLY, App.getContext().getString(R.string.hike_and_fly), "&#59054;", 1, R.color.sport_orange, 30));
        }

        return manager;
    }

    public Collection<Sport> getPopularSports() {
        // A fresh list is built on every call, so sorting it does not disturb sportMap or the
        // cached allSports.
        List<Sport> sports = new ArrayList<>(sportMap.values());
        // Maps sport ID to a usage count, and a sport with no entry counts as 0.
        final Map<Integer, Integer> stats = TempPref.loadStats();

        // most used sports first, ties broken by priority
        Collections.sort(sports, (sport1, sport2) -> {
            Integer count1 = stats.get(sport1.getSportId());
            Integer count2 = stats.get(sport2.getSportId());
            if (count1 == null) count1 = 0;
            if (count2 == null) count2 = 0;
            // For running at count 2, priority 0 and kayaking at count 5, priority 11, comparing
            // running with kayaking gives 5 - 2 = 3, so kayaking sorts ahead. With no stats every
            // count is 0 and the order matches getSports.
            int result = count2 - count1;
            if (result == 0) {
                result = sport1.getPriority() - sport2.getPriority();
            }
            return result;
        });
        return sports;
    }

    public Sport getSport(Integer id) {
        // Any ID not in the map, such as 1 or 30, returns the paragliding entry instead of null.
        if (sportMap.containsKey(id))
            return sportMap.get(id);
        else
            return sportMap.get(Sport.PARAGLIDING);
    }

    public Collection<Sport> getSports() {
        if (allSports == null) {
            // Sorted with Sport.compareTo, that is by ascending priority. The same list object is
            // returned on every later call, so a caller that changes it changes what later callers
            // see.
            allSports = new ArrayList<Sport>(sportMap.values());
            Collections.sort(allSports);
        }
        return allSports;
    }
}
