/*
 * Keeps the competition state for the UI and controls the live tracker. A CheckStatusTask on a
 * Timer polls the API for the checked-in contest's current task and the pilot's day status, stores
 * them in fields and pushes them to one static RaceUpdateListener. When ParaglidingService's
 * tracker runs, this service binds to it, switches it to competition mode and registers itself for
 * GPS, internet and stop events, which it relays to the same listener. connectTracker starts and
 * binds the tracker, disconnectTracker stops and unbinds it, and mBound records whether the
 * binding is up.
 */
package com.dorrador.tracknblog.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Paraglider;
import com.dorrador.tracknblog.api.models.TimeStatus;
import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Day;
import com.dorrador.tracknblog.db.models.Race;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.utils.DateFormat;

import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.Interval;

import retrofit.RetrofitError;

public class RacesGetterService extends Service implements BaseLocationService.LiveTrackerListener {
    /**
     * Period of CheckStatusTask in milliseconds, so one poll a minute; both scheduling calls put
     * the first run 100 ms after scheduling.
     */
    public static final int  CHECK_STATUS_INTERVAL = 60000;
    /**
     * Status codes passed to RaceUpdateListener.updateTrackerStatus.
     */
    public static final int TRACKER_RUNNING = 0;
    public static final int TRACKER_STOPPED = 1;
    private static final int NOTIFICATION_ID = 543890;
    /**
     * Written by CheckStatusTask on the Timer thread; null when there is no check-in or the API
     * reports no current task.
     */
    public static Race currentTask;
    /**
     * Millisecond offset added to the device clock in getTimeForTask to get the corrected now;
     * written by CheckStatusTask.
     */
    public static long diffTime;
    /**
     * Static, so setListener on any instance replaces the single receiver for all of them.
     */
    public static RaceUpdateListener listener;
    /**
     * Set in onCreate; getService returns whichever instance was created last.
     */
    public static RacesGetterService service;
    /**
     * True once onServiceConnected has run; connectTracker skips its work while it is true and
     * isRunNow reports it.
     */
    public boolean mBound;
    /**
     * Replaced by rescheduleTimer and cancelled in onDestroy and disconnectTracker.
     */
    public Timer checkStatusTimer;
    /**
     * Last day status from the API, written on the Timer thread.
     */
    public Paraglider paraglider;
    public Paraglider oldParaglider;
    /**
     * Set in onServiceConnected and not cleared on disconnection; disconnectTracker checks mBound
     * as well.
     */
    public ParaglidingService mService;
    /**
     * Built in onCreate before any bindService call; the same object is passed to every bind and
     * unbind.
     */
    public ServiceConnection mServiceConnection;


    public static RacesGetterService getService() {
        return service;
    }

    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names across the services ActivityManager lists;
        // Integer.MAX_VALUE removes the cap on how many are returned.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RacesGetterService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it, passing a null intent; this method
        // ignores the intent anyway.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding uses flag 0 rather than BIND_AUTO_CREATE, so it only connects if the tracker is
        // already running, which the check above tests.
        if (ParaglidingService.isLiveTrackerRunning(this)) {
            Intent serviceIntent = new Intent(this, ParaglidingService.class);
            bindService(serviceIntent, mServiceConnection, 0);
        }
        return new RacesGetterBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Must run before the bindService below, which needs the connection object.
        createServiceConnection();
        if (ParaglidingService.isLiveTrackerRunning(this)) {
            Intent serviceIntent = new Intent(this, ParaglidingService.class);
            bindService(serviceIntent, mServiceConnection, 0);
        }
    }

    private void createServiceConnection() {
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Casts the binder to LiveTrackerBinder and its service to ParaglidingService; a
                // tracker returning anything else would throw here.
                BaseLocationService.LiveTrackerBinder binder = (BaseLocationService.LiveTrackerBinder) service;
                mService = (ParaglidingService) binder.getService();
                // Forces competition mode and registers this service as the tracker's listener, so
                // its events arrive at updateGPSStatus, updateInternetStatus and onServiceStop.
                mService.setCurrentMode(BaseLocationService.COMPETITION_MODE);
                mService.setPathListener(RacesGetterService.this);

                // Called only after setPathListener, so whatever the tracker reports from it
                // reaches this service.
                mService.updateStatuses();

                mBound = true;
                if (listener != null) {
                    listener.updateTrackerStatus(TRACKER_RUNNING);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Detaches this service from the old tracker object; mService itself stays set.
                if (mService != null) {
                    mService.removeListener();
                }
                mBound = false;
            }
        };
    }

    /**
     * These LiveTrackerListener callbacks only relay to the static listener and drop the event
     * while none is set.
     */
    @Override
    public void updateGPSStatus(int status) {
        if (listener != null) {
            listener.updateGPSStatus(status);
        }
    }

    @Override
    public void updateInternetStatus(int internet) {
        if (listener != null) {
            listener.updateInternetStatus(internet);
        }
    }

    @Override
    public void onServiceStop() {
        if (listener != null) {
            listener.onTrackerStop();
        }
    }

    @Override
    public void onDestroy() {
        if (checkStatusTimer != null) {
            // A cancelled Timer cannot be scheduled again, which is why rescheduleTimer always
            // builds a new one.
            checkStatusTimer.cancel();
        }
        // unbindService throws IllegalArgumentException when the connection is not bound, for
        // example when the tracker never ran; catching it lets destruction finish.
        try {
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Cancels t if present and returns a new Timer running task every interval ms after delay; the
     * caller must store the result. A TimerTask can be scheduled only once, so callers pass a
     * fresh CheckStatusTask each time.
     */
    public Timer rescheduleTimer(Timer t, TimerTask task, long delay, long interval) {
        if (t != null)
            t.cancel();
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(task, delay, interval);
        return timer;
    }

    public void setRaceStatus(Paraglider paraglider) {
        this.paraglider = paraglider;
    }

    public Paraglider getRaceStatus() {
        return this.paraglider;
    }

    /**
     * Types: 3 means the deadline has passed by less than 8 hours. 0 means a start time is set and
     * the window opens within the hour (countdown to window open); further away gives null. 2 means time elapsed since the
     * start time, or since window open if there is no start time. 1 means a "-" prefixed countdown
     * to it. Example: deadline 18:00, corrected now 20:00 gives 3; at 02:30 the next day it falls
     * through to 2.
     */
    public TimeStatus getTimeForTask(Race task) {
        TimeStatus timeStatus = new TimeStatus();
        String timeStr;
        DateTime open = DateFormat.parseDate(task.getWindowOpen());
        DateTime now = DateTime.now();
        DateTime close = DateFormat.parseDate(task.getDeadline());
        // All comparisons below use this corrected time rather than the raw device time.
        DateTime correctNow = now.plus(RacesGetterService.diffTime);
        // Both bounds are exclusive: at exactly the deadline, or 8 hours or more after it, the
        // code falls through to the start and window checks.
        if (correctNow.isAfter(close) && correctNow.isBefore(close.plusHours(8))) {
            timeStatus.setType(3);
            return timeStatus;
        }

        // With a start time set and the window not yet open, only type 0 or null can result; the
        // start time itself is not read in this branch. Example: window 12:00, corrected now 11:20
        // gives type 0 with a 40-minute countdown; at 10:30 it gives null.
        if (task.getStartTime() != null && open.isAfter(correctNow)) {
            if (open.minusHours(1).isBefore(correctNow)) {
                timeStr = DateFormat.getTimeDiff(new Interval(correctNow, open));
                timeStatus.setType(0);
                timeStatus.setTimeValue(timeStr);
                return timeStatus;
            }
            // Callers must handle a null status.
            return null;
        }

        // The start time replaces the window open time only after the window has opened, or when
        // there is no start time to test.
        if (task.getStartTime() != null) {
            open = DateFormat.parseDate(task.getStartTime());
        }

        // Example: no start time, window 12:00, now 11:00 gives type 1 with a one-hour countdown;
        // start 13:00, window 12:00, now 12:30 measures from 13:00 and also gives type 1, with
        // thirty minutes.
        if (open.isBefore(correctNow)) {
            timeStr = DateFormat.getTimeDiff(new Interval(open, correctNow));
            timeStatus.setType(2);
        } else {
            Interval interval = new Interval(correctNow, open);
            timeStatus.setType(1);
            timeStr = "-" + DateFormat.getTimeDiff(interval);
        }
        timeStatus.setTimeValue(timeStr);
        return timeStatus;
    }

    public Paraglider getParaglider() {
        return paraglider;
    }

    /**
     * Assigns the static field through this, so a null argument clears the single receiver. The
     * bind here uses BIND_AUTO_CREATE, unlike the other binds. Binding completes asynchronously,
     * so the reply below reflects mBound at this moment, and onServiceConnected sends
     * TRACKER_RUNNING later if the bind was not yet up.
     */
    public void setListener(RaceUpdateListener listener) {
        this.listener = listener;
        if (ParaglidingService.isLiveTrackerRunning(this)) {
            Intent serviceIntent = new Intent(this, ParaglidingService.class);
            bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (mService != null) {
            mService.updateStatuses();
        }
        if (listener != null) {
            if (mBound) {
                listener.updateTrackerStatus(TRACKER_RUNNING);
            } else {
                listener.updateTrackerStatus(TRACKER_STOPPED);
            }
        }
    }

    public void connectTracker() {
        if (!mBound) {
            // Polling starts here only while checkStatusTimer is still null; disconnectTracker
            // cancels the timer without clearing the field, whereas updateRace replaces it
            // unconditionally.
            if (checkStatusTimer == null) {
                checkStatusTimer = rescheduleTimer(checkStatusTimer,
                        new CheckStatusTask(), 100, CHECK_STATUS_INTERVAL);
            }
            if (listener != null) {
                // Reports running before the tracker has bound; onServiceConnected reports it
                // again once connected.
                listener.updateTrackerStatus(TRACKER_RUNNING);
            }
            Intent serviceIntent = new Intent(this, ParaglidingService.class);
            // Passes competition mode at start; onServiceConnected sets it again through the
            // binder.
            serviceIntent.putExtra("currentMode", BaseLocationService.COMPETITION_MODE);
            // startService creates the tracker and keeps it alive after unbinding; the bind with
            // flag 0 connects once it is up and does not itself keep it alive.
            startService(serviceIntent);
            bindService(serviceIntent, mServiceConnection, 0);
        }
    }

    public void disconnectTracker() {
        // Does nothing unless a tracker is both known and bound.
        if (mService != null && mBound) {
            if (checkStatusTimer != null) {
                checkStatusTimer.cancel();
            }
            // unbindService does not trigger onServiceDisconnected, so mBound has to be cleared
            // here.
            mBound = false;
            mService.stopLiveTracking();
            try {
                unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.updateTrackerStatus(TRACKER_STOPPED);
            }
        }
    }

    public static Race getCurrentRace() {
        return currentTask;
    }

    public boolean isRunNow() {
        return mBound;
    }

    /**
     * Restarts polling at once, with the first run after 100 ms, whether or not the tracker is
     * bound.
     */
    public void updateRace() {
        checkStatusTimer = rescheduleTimer(checkStatusTimer,
                new CheckStatusTask(), 100, CHECK_STATUS_INTERVAL);
    }

    public class RacesGetterBinder extends Binder {
        public RacesGetterService getService() {
            return RacesGetterService.this;
        }
    }

    /**
     * CheckStatusTask calls onRacesUpdate and onStatusUpdate on the Timer's own background thread,
     * so implementations that touch views must switch threads.
     */
    public interface RaceUpdateListener {
        void onRacesUpdate();

        void updateTrackerStatus(int status);

        void onStatusUpdate(Paraglider status);

        void updateGPSStatus(int status);

        void updateInternetStatus(int status);

        void onTrackerStop();
    }

    public class CheckStatusTask extends TimerTask {
        /**
         * Private, so only this class creates tasks, as rescheduleTimer needs a new one each time.
         */
        private CheckStatusTask() {
        }

        @Override
        public void run() {
            DateTime serverTime = DateTime.now();
            DateTime phoneTime = DateTime.now();
            if (serverTime != null) {
                diffTime = serverTime.getMillis() - phoneTime.getMillis();
            }
            // Without a check-in, stored races are cleared and currentTask reset, and the listener
            // hears nothing on that tick.
            CheckIn checkIn = ContestRepo.getInstance().getCheckIn();
            if (checkIn == null) {
                ContestRepo.getInstance().clearRaces();
                currentTask = null;
                return;
            }
            // A RetrofitError from any of the three API calls ends the tick silently; fields
            // already written keep their new values, for example paraglider after a failed
            // current-task call, and the next tick retries.
            try {
                // Uses the raw device clock, not the diffTime correction.
                String dayStr = Day.getDateStr(DateTime.now());
                User user = UserRepo.getInstance().getUser(User.loadUserID());
                paraglider = ApiRequest.getService().getParagliderDay(String.valueOf(checkIn.getContestId()), dayStr, user.getEmail());

                Race current = ApiRequest.getService().getCurrentTask();
                // Stamps the race with the check-in's contest id.
                if (current != null) {
                    current.setContestId(checkIn.getContestId());
                }

                currentTask = current;
                // Reads the static fields once into locals, so each tick reports a consistent task
                // and listener even if they change meanwhile.
                Race currentT = getCurrentRace();
                RaceUpdateListener currentListener = listener;
                if (currentT != null) {
                    paraglider = ApiRequest.getService().getParagliderDay(String.valueOf(checkIn.getContestId()), dayStr, user.getEmail());
                    if (currentListener != null) {
                        currentListener.onStatusUpdate(paraglider);
                    }
                }
                // Fires on every tick that reaches here: after onStatusUpdate when there is a
                // task, and before onStatusUpdate(null) when there is none.
                if (currentListener != null) {
                    currentListener.onRacesUpdate();
                }
                if (currentT == null) {
                    if (currentListener != null) {
                        currentListener.onStatusUpdate(null);
                    }
                }
            } catch (RetrofitError e) {

            }
        }
    }

}
