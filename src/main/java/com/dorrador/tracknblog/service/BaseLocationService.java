/*
 * Runs the live tracker as a foreground Android service. Each GPS fix gets its altitude corrected
 * with EGM96, is filtered by a minimum time gap, and is packed into a delta-encoded protobuf path
 * chunk. A fixed-rate timer serializes that chunk, queues it on the MessageSender and starts a new
 * chunk from the last packed location. GNSS callbacks, a restart timer and NetworkStatus updates
 * keep statusGPS and isNetworkAvailable current, and push both to a weakly held listener and to
 * the notification. The chunk and its encoder fields are shared between the location callback and
 * the timer thread, so both lock on the service instance. Battery level changes are queued as
 * separate StateInfo messages, and stopLiveTracking tears everything down before stopSelf.
 */
package com.dorrador.tracknblog.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.TrackPointRepo;
import com.dorrador.tracknblog.db.models.TrackPoint;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.igc.Fix;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.proto.BufferParser;
import com.dorrador.tracknblog.proto.MessageSender;
import com.dorrador.tracknblog.proto.Pathchunk;
import com.dorrador.tracknblog.proto.StateInfoProto;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.gps.AccuracyFilter;
import com.dorrador.tracknblog.utils.gps.EGM96;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Produce;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

/***
 * Сервис "Live tracker". Содержит в себе поле "locationListener",
 * который, при его создании, работает в фоновом режиме и
 * собирает информацию о текущей локации пользователя.
 ***/

public class BaseLocationService extends Service implements NetworkStatus.NetworkStatusListener {

    /**
     * Receives GPS status as GPS_CONNECTED, GPS_CONNECTING or GPS_NOT_CONNECTED. For internet
     * status it receives 0 when the network is available and 1 otherwise, and NOT_CONNECTED (2)
     * once the service stops.
     */
    public interface LiveTrackerListener {
        void updateGPSStatus(int status);

        void updateInternetStatus(int status);

        void onServiceStop();

    }

    /**
     * Called at the end of every location callback, whether or not the fix was packed into the
     * chunk.
     */
    public interface PathListener {
        void onPointAdded();
    }

    /**
     * The count passed is the number of packed points in the queued chunk plus one for its base
     * point.
     */
    public interface PointSenderListener {
        void onPointSent(int count);
    }

    // Константы для обозначения статусов.
    public static final int MIN_CHANGE_STATUS_INTERVAL = 60000;
    public static final int MIN_METERS = 2;
    /**
     * Milliseconds. It is passed as the minimum update time and is multiplied with timeInterval
     * (seconds) to compare fix timestamps.
     */
    public static final int ONE_SECOND = 1000;
    /**
     * GPS and network status codes share numbers: 0 connected, 1 connecting, 2 not connected.
     */
    public static final int GPS_CONNECTED = 0;
    public static final int GPS_CONNECTING = 1;
    public static final int CONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int NOT_CONNECTED = 2;
    public static final int GPS_NOT_CONNECTED = 2;

    /**
     * Static, so it outlives instances. It is set from the start intent or setCurrentMode, and it
     * picks both the fix interval and the notification's target activity.
     */
    public static int currentMode;

    /**
     * Seconds without a location callback before GPSFixTimerTask restarts location updates.
     */
    private static final int RESTART_GPS_TIME = 120;

    public static final String LOG_TAG = "BaseLocationService";
    public static final String PARAM_TRACKER = "tracker";
    public static final String PARAM_MODE = "mode";
    /**
     * Seconds between accepted fixes in free-fly mode for sports of group 1 or 2.
     */
    private static final int GROUND_TIME_INTERVAL = 10;

    public static final int COMPETITION_MODE = 1;
    public static final int FREE_FLY_MODE = 2;
    public static final int CHECK_STATUS_TIME_INTERVAL = 1000;

    public PowerManager.WakeLock mWakeLock;

    /**
     * In seconds. It is both the period of gpsFixTimer and the maximum age of the last fix for the
     * GNSS callbacks to count the receiver as fixed.
     */
    private static final int CHECK_GPS_FIX_INTERVAL = 20;
    private static final int SECONDS_AFTER_FIX = 5;

    /**
     * Scale for latitude and longitude offsets in chunk points. For example, an offset of 0.001
     * degrees becomes round(65.536) = 66.
     */
    public static final int DEFAULT_ANGLE_DIV = 65536;

    public final IBinder mBinder = new LiveTrackerBinder(); // Экземпляр класса привязки
    /**
     * Seconds between chunk sends. init multiplies it by 1000 to get the period of
     * SendLocationTask.
     */
    public int SEND_PACKAGE_TIME_INTERVAL = 10; //every 10 seconds send package to server

    // Определить для локации обновление данных.
    public LocationListener locationListener = null;
    /**
     * Last fix packed into pathCunk. The send task starts the next chunk from it.
     */
    public LocationWithSpeed lastSentLocation = null;
    public Location lastGotLocation = null;
    /**
     * Last fix posted on the event bus. It uses the same timeInterval gate as lastSentLocation but
     * keeps its own timestamp.
     */
    public LocationWithSpeed lastSuitableLocation = null;
    public LocationWithSpeed firstLocation;
    public boolean isServiceStopping = false;
    /**
     * Chunk being filled. It stays null until the first accepted fix and is replaced after every
     * send. Read and written only under the service lock.
     */
    public Pathchunk.PathCunk.Builder pathCunk = null;
    public Timer sendLocationTimer = null;
    public Timer checkStatusTimer = null;
    public WeakReference<PathListener> pathListener;
    public WeakReference<PointSenderListener> pointSenderListener;
    public Timer gpsFixTimer;
    public DateTime fixTime;
    /**
     * Set by first-fix events and recomputed on each satellite status from the age of the last
     * location.
     */
    public boolean isGPSFix;

    public boolean isNetworkAvailable = false;
    public int statusGPS = GPS_CONNECTING;
    /**
     * Minimum seconds between accepted fixes. updateLocationUpdatesTimeInterval overwrites it,
     * including any value from setTimeInterval.
     */
    public int timeInterval = 2;

    /*
     * Message Sender designed for sending points from client to server
     */
    public MessageSender mPointSender;

    public Thread mConnector;

    public NetworkStatus mNetworkStatus = NetworkStatus.getInstance();
    /**
     * Time base of the last queued chunk. It lets the send task skip an unchanged base-only chunk.
     */
    public int lastSentTimebase;

    /**
     * Recomputes timeInterval at once, so the new mode affects the next fix.
     */
    public void setCurrentMode(int mode) {
        currentMode = mode;
        updateLocationUpdatesTimeInterval();
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    /**
     * Every packed fix in order, appended under the service lock. getPoints returns this same
     * list, not a copy.
     */
    public List<LatLng> points = new ArrayList<>();

    /**
     * Channels exist only from API 26. The channel uses IMPORTANCE_NONE with private lock-screen
     * visibility.
     */
    private void StartNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel lowImportanceChannel = new NotificationChannel(Utils.NOTIFICATION_CHANNEL_ID, "Dorrador tracker", NotificationManager.IMPORTANCE_NONE);
            lowImportanceChannel.setLightColor(Color.BLUE);
            lowImportanceChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(lowImportanceChannel);
        }

    }

    /**
     * Encodes one point against the chunk. The caller must hold the service lock and pathCunk must
     * be non-null. The packed list is the mask followed by the fields its bits select: bit 0 time
     * gap, 1 latitude offset, 2 longitude offset, 3 altitude delta, 4 horizontal speed, 5 vertical
     * speed. Latitude and longitude are offsets from the chunk base, sent only when they differ
     * from the previous point's offset. Altitude is sent as a change from the previous point.
     */
    private synchronized void addLocationPointToPathCunk(LocationWithSpeed location) {
        Log.d(LOG_TAG, "add to PathCunk: timebase=" + location.getTime());
        double latOffset = location.getLatitude() - pathCunk.getLatBase();
        double lonOffset = location.getLongitude() - pathCunk.getLongBase();
        int chunkInterval = pathCunk.getTimeInterval();
        int latDelta;
        int longDelta;
        int altitude;
        // Whole seconds since the previous point. For example, previous 100 and now 102 gives 2,
        // which differs from the 1-second interval, so the gap is written.
        int secondsSincePrevious = (int) (location.getTime() / 1000) - oldTime;
        Log.d("TimeDiff", "time diff=" + secondsSincePrevious);

        // A second fix within the same second is dropped, and the encoder state stays untouched.
        if (secondsSincePrevious == 0)
            return;
        // The base is stored as a float, so the offset is measured from the float-rounded base.
        latDelta = (int) Math.round(latOffset * DEFAULT_ANGLE_DIV);
        longDelta = (int) Math.round(lonOffset * DEFAULT_ANGLE_DIV);
        altitude = (int) location.getAltitude();
        Pathchunk.PathCunk.CunkPoint.Builder cunkPointBuilder = Pathchunk.PathCunk.CunkPoint.newBuilder();

        // When the previous altitude was 0, the point also carries its absolute altitude as
        // AltBase.
        if (oldAltitude == 0 && altitude != 0) {
            cunkPointBuilder.setAltBase(altitude);
        }

        // Example: a point 1 s after the previous one, with a new latitude offset only and the
        // same altitude, gives mask 2|16|32 = 50 and list [50, latDelta, hSpeed, vSpeed].
        int mask = 0;
        List<Integer> pointsList = new ArrayList<>();
        // oldTime advances only after the zero-gap check, so dropped fixes do not shift later
        // gaps.
        oldTime = (int) (location.getTime() / 1000);
        if (secondsSincePrevious != chunkInterval) {
            pointsList.add(secondsSincePrevious);
            mask |= (int) Math.pow(2, 0);
        }
        if (latDelta != oldLatitude) {
            oldLatitude = latDelta;
            pointsList.add(latDelta);
            mask |= (int) Math.pow(2, 1);
        }
        if (longDelta != oldLongitude) {
            oldLongitude = longDelta;
            pointsList.add(longDelta);
            mask |= (int) Math.pow(2, 2);
        }
        // For example, old 500 and new 503 stores 3 and makes 503 the new reference.
        if (altitude != oldAltitude) {
            pointsList.add(altitude - oldAltitude);
            oldAltitude = altitude;
            mask |= (int) Math.pow(2, 3);
        }
        // Both speed bits are set on every point, so the mask is at least 48.
        mask |= (int) Math.pow(2, 4);
        pointsList.add(location.getHSpeed());
        mask |= (int) Math.pow(2, 5);
        pointsList.add(location.getVSpeed());
        if (mask != 0) {
            // The mask goes at index 0, ahead of the fields it describes.
            pointsList.add(0, mask);

            cunkPointBuilder.addAllPacked(pointsList);
            pathCunk.addPoint(cunkPointBuilder);
        }

    }

    /**
     * Connects on a new thread. Connector then reports the resulting sender state through the
     * handler.
     */
    private void connectAndSendOldData() {

        mConnector = new Thread(new Connector());
        mConnector.start();
    }

    /**
     * Builds GPS-provider locations from the fixes, with a fixed accuracy of 100 m and each fix's
     * own timestamp.
     */
    private List<Location> convert(List<Fix> fixes) {
        List<Location> locations = new ArrayList<>();
        for (Fix fix : fixes) {
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(fix.getLatitude());
            loc.setLongitude(fix.getLongitude());
            loc.setAltitude(fix.getGnssAltitude());
            loc.setAccuracy(100f);
            loc.setTime(fix.getTime().getTime());
            locations.add(loc);
        }
        return locations;
    }

    /**
     * Starts a new chunk based on this location and resets oldTime, oldAltitude and the latitude
     * and longitude offsets (0 at the base), which later points are measured against. The chunk
     * interval of 1 second is what bit 0 of each point is compared with.
     */
    private synchronized Pathchunk.PathCunk.Builder createCurrentProto(LocationWithSpeed location) {
        Log.d(LOG_TAG, "create PathCunk: timebase=" + location.getTime());
        Pathchunk.PathCunk.Builder pathCunkBuilder = Pathchunk.PathCunk.newBuilder();
        // oldTime is reset in the same expression, so the next point's gap is measured from this
        // base.
        pathCunkBuilder.setTimeBase(oldTime = (int) (location.getTime() / 1000));
        pathCunkBuilder.setTimeInterval(1);
        // Stored as floats, so later offsets absorb the rounding of the base.
        pathCunkBuilder.setLatBase((float) location.getLatitude());
        pathCunkBuilder.setLongBase((float) location.getLongitude());
        // oldAltitude starts at the base altitude, so the first point's altitude delta is relative
        // to it.
        pathCunkBuilder.setAltBase(oldAltitude = (int) location.getAltitude());
        oldLatitude = oldLongitude = 0;
        pathCunkBuilder.setHSpeed(location.getHSpeed());
        pathCunkBuilder.setVSpeed(location.getVSpeed());
        pathCunk = pathCunkBuilder;
        return pathCunk;
    }

    public static int getCurrentMode() {
        return currentMode;
    }

    public LocationWithSpeed getFirstLocation() {
        return firstLocation;
    }

    public LocationWithSpeed getLastSentLocation() {
        return lastSentLocation;
    }

    public LocationWithSpeed getLastSuitableLocation() {
        return lastSuitableLocation;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getStatusGPS() {
        return statusGPS;
    }

    public boolean isNetworkAvailable() {
        return isNetworkAvailable;
    }

    public int getSendInterval() {
        return SEND_PACKAGE_TIME_INTERVAL;
    }

    /**
     * Despite its name, this sets the LiveTrackerListener held weakly and pushes the current
     * statuses to it immediately.
     */
    public void setPathListener(LiveTrackerListener context) {
        weakListener = new WeakReference<>(context);
        updateStatuses();
    }

    public void setListener(PathListener listener) {
        pathListener = new WeakReference<>(listener);
    }

    public void setPointSenderListener(PointSenderListener listener) {
        pointSenderListener = new WeakReference<>(listener);
    }

    void disconnectSender() {
        mPointSender.disconnect();
    }

    /**
     * XOR passes only on a change. For example, true while already available does nothing, and
     * false while available updates everything.
     */
    private void onServerStatusChanged(boolean isOk) {
        if (isOk ^ isNetworkAvailable)
            serverStatusChanged(isOk);
    }

    /**
     * Also refreshes the notification and reports 0 for available, 1 for unavailable.
     */
    private void serverStatusChanged(boolean isOk) {
        isNetworkAvailable = isOk;
        updateNotificationBar();
        LiveTrackerListener listener = weakListener.get();
        if (listener != null)
            listener.updateInternetStatus(isNetworkAvailable ? 0 : 1);

    }

    /**
     * Pushes the fix through the GPS test provider that setMockService registers, stamped with the
     * current time instead of the fix time.
     */
    private void setMockLocation(Fix fix) {
        LocationManager locationManager = (LocationManager)
                this.getSystemService(Context.LOCATION_SERVICE);

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(fix.getLatitude());
        location.setLongitude(fix.getLongitude());
        location.setAltitude(fix.getGnssAltitude());
        location.setAccuracy(100);
        location.setTime(System.currentTimeMillis());
        locationManager.setTestProviderStatus(LocationManager.GPS_PROVIDER,
                LocationProvider.AVAILABLE, null, System.currentTimeMillis());
        locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Removes any existing GPS test provider first, ignoring the failure when none exists. It then
     * adds one with all capability flags set, enables it and marks it available.
     */
    private void setMockService() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {

        }

        locationManager.addTestProvider(LocationManager.GPS_PROVIDER,
                true, true, true, true, true, true, true, Criteria.POWER_HIGH,
                Criteria.ACCURACY_HIGH);
        locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);

        locationManager.setTestProviderStatus(LocationManager.GPS_PROVIDER,
                LocationProvider.AVAILABLE, null, System.currentTimeMillis());
    }

    /**
     * Pushes statuses first. It re-runs init only when stopLocationUpdates has nulled the
     * listener. The wake lock guard in init keeps a repeat call from registering on the bus twice.
     */
    @Override
    public IBinder onBind(Intent arg0) { /* Метод BaseLocationService привязки */
        updateStatus();
        if (locationListener == null) {
            init();
        }
        return mBinder;
    }

    @Override
    public void onCreate() {      /* Метод создания сервиса */
        Log.d("Fragment", "onCreate Tracker");
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            StartNotificationChannel();
        Log.d(LOG_TAG, "Create tracker");
        init();
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "Destroy tracker");
        // Removes the foreground notification.
        stopForeground(true);
        try {
            // Otto throws IllegalArgumentException when this object was never registered, for
            // example when init ended early.
            EventBus.getBus().unregister(this);
        } catch (IllegalArgumentException ignored) {

        }
        if (mWakeLock != null)
            mWakeLock.release();
        // A service destroyed without stopLiveTracking ends its timers and location updates here.
        if (checkStatusTimer != null)
            checkStatusTimer.cancel();
        if (sendLocationTimer != null)
            sendLocationTimer.cancel();
        if (gpsFixTimer != null)
            gpsFixTimer.cancel();
        stopLocationUpdates();
        super.onDestroy();
    }

    /**
     * The mode comes from the "currentMode" extra and defaults to 0, which is neither mode, when
     * missing. A null intent means competition mode. START_REDELIVER_INTENT makes the system
     * redeliver the last intent after a restart, so the mode is restored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null)
            currentMode = intent.getIntExtra("currentMode", 0);
        else
            currentMode = COMPETITION_MODE;
        startForeground(Utils.NOTIFICATION_ID, getNotificationWithText());
        Log.d("Fragment", "onStart command Tracker");
        return START_REDELIVER_INTENT;
    }

    /**
     * Otto calls this when a subscriber registers, so it gets lastSuitableLocation at once. That
     * location may still be null.
     */
    @Produce
    public LocationEvent produceLocationEvent() {
        return new LocationEvent(lastSuitableLocation);
    }

    public void removeListener() {
        weakListener.clear();
    }

    /**
     * Free-fly mode opens TrackerActivity with an empty bundle. Other modes open MainActivity with
     * the tracker flag and mode. Only the icon depends on GPS status, and the text string is the
     * same in both cases.
     */
    private Notification getNotificationWithText() {
        Class startActivity = MainActivity.class;
        Bundle bundle = new Bundle();
        if (currentMode == FREE_FLY_MODE) startActivity = TrackerActivity.class;
        else {
            bundle.putBoolean(PARAM_TRACKER, true);
            bundle.putInt(PARAM_MODE, currentMode);
        }
        if (statusGPS == GPS_CONNECTED)
            return Utils.getNotificationWithText(getString(R.string.connected), R.drawable.status_active,
                    startActivity, bundle);
        else
            return Utils.getNotificationWithText(getString(R.string.connected), R.drawable.nb_connecting_animation,
                    startActivity, bundle);
    }

    /**
     * Replaces the handler with one bound to the calling thread's looper. Without fine location
     * permission it returns after setting statusGPS, before the GNSS callback, sender, timers,
     * receiver and location updates are set up.
     */
    private void init() {
        handler = new Handler();
        if (mWakeLock == null) {
            EventBus.getBus().register(this);
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Dorrador:SendCoordinates");
            // The wake lock expires on its own after 18 hours (64,800,000 ms) if not released
            // first.
            mWakeLock.acquire(18 * 60 * 60 * 1000L);
        }
        final LocationManager locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        /*
         * Проверка наличия поддержки gps
         */
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            statusGPS = GPS_NOT_CONNECTED;
        } else {
            statusGPS = GPS_CONNECTING;
        }

        gnssListener = new MyGnssListener();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.registerGnssStatusCallback(gnssListener, handler);

        // Starts with the network marked down, until NetworkStatus or Connector reports otherwise.
        serverStatusChanged(false);
        updateLocationUpdatesTimeInterval();
        mPointSender = MessageSender.getInstance();
        // Registering makes NetworkStatus call updateNetworkStatus on this service.
        mNetworkStatus.addListener(this);
        mNetworkStatus.hardUpdateStatus();
        if (locationListener == null) {
            // The first send runs after 100 ms, then every 10 s. The timer and location updates
            // are set up only when no listener exists yet.
            sendLocationTimer = rescheduleTimer(sendLocationTimer, new SendLocationTask(), 100, getSendInterval() * 1000);
            startLocationUpdates(ONE_SECOND, MIN_METERS);
        }
        /**
         * Регистрирует BroadcastReceiver, который отслеживает уровень заряда батареи
         * и отправляет его на сервер при каждом изменении
         * */
        IntentFilter batteryLevel = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level as soon as it
        // is registered.
        registerReceiver(mBatInfoReceiver, batteryLevel);
        updateNotificationBar();
        // The first check runs after 100 ms, then every 20 s.
        gpsFixTimer = rescheduleTimer(gpsFixTimer, new GPSFixTimerTask(), 100, CHECK_GPS_FIX_INTERVAL * 1000L);
    }

    /**
     * Cancels the old timer and starts a new Timer thread. A TimerTask cannot be scheduled twice,
     * so callers pass a new task each time, and they must store the returned timer.
     */
    public Timer rescheduleTimer(Timer timer, TimerTask timerTask, long delay, long interval) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, delay, interval);
        return timer;
    }

    // BroadcastReceiver for handling ACTION_BATTERY_CHANGED.
    private final BroadcastReceiver
            mBatInfoReceiver = new BroadcastReceiver() {
        // 101 lies outside the 0–100 level range, so the first broadcast is always sent.
        int prevLevel = 101;
        @Override
        public void onReceive(Context arg0, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            if (prevLevel != level) {
                StateInfoProto.StateInfo.Builder root = StateInfoProto.StateInfo.newBuilder();
                root.setBatt(level);
                byte[] bytes = BufferParser.createByteArray(root);
                prevLevel = level;
                mPointSender.addToQueue(bytes);
            }

        }
    };

    /**
     * Runs on the Timer thread. Holding the service lock keeps the location callback from changing
     * the chunk while it is serialized and replaced.
     */
    public class SendLocationTask extends TimerTask {

        @Override
        public void run() {
            synchronized (BaseLocationService.this) {
                if (pathCunk == null) {
                    Log.d(LOG_TAG, "cadr will not send.REASON: path=null");
                    return;
                }
                // Example: chunk A has base 109 and points 101–109 and is sent, then chunk B
                // starts at 109. With no new fixes, B is sent once, because 109 differs from 100.
                // The next tick then skips the base-only chunk C at 109.
                if (lastSentTimebase == pathCunk.getTimeBase() && pathCunk.getPointCount() == 0) {
                    Log.d(LOG_TAG, "cadr will not send.REASON: timebase equals to previous cadr");
                    return;
                }
                lastSentTimebase = pathCunk.getTimeBase();
                // Each queued chunk gets a new random index.
                pathCunk.setIndex(random.nextLong());
                byte[] res = BufferParser.createByteArrayFromLocation(pathCunk);
                int size = pathCunk.getPointList().size() + 1;
                Log.d(LOG_TAG, "add to queue cadr with timebase=" + pathCunk.getTimeBase());
                mPointSender.addToQueue(res);
                PointSenderListener sentListener = pointSenderListener != null ? pointSenderListener.get() : null;
                if (sentListener != null) {
                    sentListener.onPointSent(size);
                }
                // The next chunk is based on the last packed fix, so it repeats this chunk's final
                // point as its base. lastSentLocation is non-null here because a chunk exists only
                // after a fix was packed.
                createCurrentProto(lastSentLocation);
            }

        }
    }

    /**
     * Held weakly so the service does not keep the listener alive. get() returns null after it is
     * cleared or collected.
     */
    public WeakReference<LiveTrackerListener> weakListener = new WeakReference<>(null);

    private void updateNotificationBar() {
        Utils.postNotificationWithText(getNotificationWithText());
    }

    /**
     * Hands out the service object itself, which works only for clients in the same process.
     */
    public class LiveTrackerBinder extends Binder {
        public BaseLocationService getService() { /*
         * Экземпляр класса BaseLocationService
         */
            return BaseLocationService.this;
        }
    }

    /*
     * Сообщить слушателю статусы GPS и сети и обновить уведомление
     */
    public void updateStatus() {
        LiveTrackerListener listener = weakListener.get();
        if (listener != null) {
            listener.updateGPSStatus(statusGPS);
            listener.updateInternetStatus(isNetworkAvailable ? 0 : 1);
        }
        updateNotificationBar();
    }

    /**
     * Same as updateStatus, but internet status is sent first and the notification is not
     * refreshed.
     */
    public void updateStatuses() {
        LiveTrackerListener listener = weakListener.get();
        if (listener != null) {
            listener.updateInternetStatus(isNetworkAvailable ? 0 : 1);
            listener.updateGPSStatus(statusGPS);
        }
    }

    /**
     * Competition mode reads "compTimeInterval" (default 1). Free-fly mode with a sport of group 1
     * or 2 uses 10. Every other case, including a stored -1, uses 2. For example, free-fly with a
     * group 3 sport gives 2.
     */
    public void updateLocationUpdatesTimeInterval() {
        SharedPreferences preferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        int interval = -1;
        if (currentMode == COMPETITION_MODE) {
            interval = preferences.getInt("compTimeInterval", 1);
        } else if (currentMode == FREE_FLY_MODE) {
            int sportId = TrackInfoSender.getSportId();
            Sport sport = SportManager.getInstance().getSport(sportId);
            if (sport != null && (sport.getGroup() == 1 || sport.getGroup() == 2)) {
                interval = GROUND_TIME_INTERVAL;
            }
        }
        if (interval != -1) {
            timeInterval = interval;
        } else {
            timeInterval = 2;
        }
    }

    private void startLocationUpdates(int seconds, int minmeters) {

        Log.d(LOG_TAG, "Start tracker");
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // GPSFixTimerTask compares this time against RESTART_GPS_TIME.
                fixTime = DateTime.now();
                int lastStatus = statusGPS;
                lastGotLocation = location;
                lastGotLocationTime = System.currentTimeMillis();
                statusGPS = GPS_CONNECTED;
                if (lastStatus != statusGPS) {
                    updateStatus();
                }
                if (location != null) {
                    // Subtracts the EGM96 offset at this position. For example, 550 m with a 47 m
                    // offset becomes 503 m.
                    double correction = EGM96.getAltitudeOffset(location.getLatitude(), location.getLongitude());
                    location.setAltitude(location.getAltitude() - correction);

                }
                LocationWithSpeed location1 = new LocationWithSpeed(location, lastSuitableLocation);
                // Example with interval 2: the last post at 10,000 ms skips a fix at 11,500 ms and
                // posts one at 12,000 ms.
                if (lastSuitableLocation == null || location.getTime() - lastSuitableLocation.getTime() >= timeInterval * ONE_SECOND) {
                    lastSuitableLocation = location1;
                    EventBus.getBus().post(new LocationEvent(lastSuitableLocation));
                }
                if (lastSentLocation == null || location.getTime() - lastSentLocation.getTime() >= timeInterval * ONE_SECOND) {
                    Log.d(LOG_TAG, "accuracy=" + location.getAccuracy());
                    if (firstLocation == null)
                        firstLocation = location1;
                    // In free-fly mode with an active track id, each packed fix is also saved
                    // locally.
                    if (currentMode == FREE_FLY_MODE) {
                        String trackId = TrackInfoSender.getTrackId();
                        if (trackId != null) {
                            TrackPoint trackPoint = new TrackPoint(trackId, location1);
                            TrackPointRepo.getInstance().save(trackPoint);
                        }
                    }
                    // The first packed fix becomes the chunk base. Later ones become encoded
                    // points.
                    synchronized (BaseLocationService.this) {
                        if (pathCunk == null)
                            createCurrentProto(location1);
                        else
                            addLocationPointToPathCunk(location1);
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        points.add(latLng);
                        lastSentLocation = location1;
                    }
                }
                PathListener addedListener = pathListener != null ? pathListener.get() : null;
                if (addedListener != null) {
                    addedListener.onPointAdded();
                }
            }

            // Reports the service's own statusGPS, not the status argument.
            @Override
            public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
                LiveTrackerListener listener = weakListener.get();
                if (listener != null)
                    listener.updateGPSStatus(statusGPS);
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        // Either fine or coarse permission is enough to request updates.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // GPS only, minimum time 1000 ms, minimum distance 0.
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, seconds, 0, locationListener);
    }

    private void stopLocationUpdates() {

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            // Nulling it lets onBind run init again.
            locationListener = null;
        }
    }

    /**
     * Unregisters the battery receiver, disconnects the sender off this thread, drops the GNSS
     * callback, timers, location updates and network listener, and clears the notification. It
     * then tells the listener about the stop before clearing it and calling stopSelf.
     */
    public void stopLiveTracking() {
        Log.d(LOG_TAG, "Stop tracker");
        if (mBatInfoReceiver != null)
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, for example when init returned early.
                unregisterReceiver(mBatInfoReceiver);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }

        new Thread(this::disconnectSender).start();

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.unregisterGnssStatusCallback(gnssListener);
        isServiceStopping = true;
        isNetworkAvailable = false;
        if (checkStatusTimer != null) {
            checkStatusTimer.cancel();
            checkStatusTimer = null;
        }
        if (sendLocationTimer != null) {
            sendLocationTimer.cancel();
            sendLocationTimer = null;
        }
        if (gpsFixTimer != null) {
            // onDestroy cancels this timer again, and Timer.cancel may be called repeatedly.
            gpsFixTimer.cancel();
        }
        stopLocationUpdates();
        mNetworkStatus.removeListener(this);
        Utils.clearNotification();
        LiveTrackerListener listener = weakListener.get();
        if (listener != null) {
            listener.updateInternetStatus(NOT_CONNECTED);
            listener.updateGPSStatus(GPS_NOT_CONNECTED);
            listener.onServiceStop();
        }
        weakListener.clear();

        stopSelf();
    }

    /**
     * A connection attempt starts only when the network is up and the sender is not connected. The
     * reported status follows isConnected now, and Connector reports the real sender state later.
     */
    @Override
    public void updateNetworkStatus(boolean isConnected) {

        if (isConnected && !mPointSender.isConnected()) {
            connectAndSendOldData();
        }
        onServerStatusChanged(isConnected);
    }

    /**
     * Maps legacy GpsStatus events onto statusGPS in the same way as MyGnssListener, notifying
     * only on change.
     */
    public class MyGPSListener implements GpsStatus.Listener {

        @Override
        public void onGpsStatusChanged(int event) {
            int lastStatus = statusGPS;
            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    statusGPS = GPS_CONNECTING;
                    break;

                case GpsStatus.GPS_EVENT_STOPPED:
                    statusGPS = GPS_NOT_CONNECTED;
                    break;

                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    isGPSFix = true;
                    statusGPS = GPS_CONNECTED;
                    break;

                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    // Example: with the last fix at time t, a status at t+25 s exceeds 20 s, so
                    // the status becomes connecting.
                    if (lastGotLocationTime != 0)
                        isGPSFix = (System.currentTimeMillis() - lastGotLocationTime) < CHECK_GPS_FIX_INTERVAL * 1000L;
                    else isGPSFix = false;
                    if (isGPSFix) {
                        statusGPS = GPS_CONNECTED;
                    } else statusGPS = GPS_CONNECTING;
                    break;
            }
            if (lastStatus != statusGPS) {
                updateStatus();
            }
        }
    }

    public class Connector implements Runnable {


        @Override
        public void run() {
            mPointSender.connect();
            // Posts to the handler so the status change runs on the handler's thread instead of
            // the connector thread.
            handler.post(this::notifyServerStatus);
        }

        void notifyServerStatus() {
            onServerStatusChanged(mPointSender.isConnected());
        }
    }

    /**
     * Encoder state of the previous point: whole seconds, scaled latitude and longitude offsets,
     * and absolute altitude. createCurrentProto resets it.
     */
    public int oldTime = 0;
    public int oldLatitude = 0;
    public int oldLongitude = 0;
    public int oldAltitude = 0;
    public MyGPSListener gpsListener;
    public MyGnssListener gnssListener;
    /**
     * Main-looper handler. init replaces it with one bound to its calling thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Restarts location updates when no fix has arrived for 120 s. It does nothing before the
     * first fix, because fixTime is null. fixTime is reset on each restart, so with 20 s checks
     * restarts come 120–140 s apart while fixes stay absent.
     */
    public class GPSFixTimerTask extends TimerTask {
        @Override
        public void run() {
            if (fixTime != null && fixTime.plusSeconds(RESTART_GPS_TIME).isBeforeNow()) {
                fixTime = DateTime.now();
                Log.d(LOG_TAG, "restart gps");
                handler.post(this::restartLocationUpdates);
            }
        }

        /**
         * Creates a new listener object and requests updates again with it.
         */
        void restartLocationUpdates() {
            stopLocationUpdates();
            startLocationUpdates(ONE_SECOND, MIN_METERS);
        }
    }

    /**
     * Wall-clock milliseconds of the last location callback. 0 means none yet.
     */
    public long lastGotLocationTime = 0;

    /**
     * GnssStatus.Callback requires API 24.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public class MyGnssListener extends GnssStatus.Callback {

        @Override
        public void onFirstFix(int ttffMillis) {
            super.onFirstFix(ttffMillis);
            int lastStatus = statusGPS;
            isGPSFix = true;
            statusGPS = GPS_CONNECTED;
            if (lastStatus != statusGPS) {
                updateStatus();
            }
        }

        @Override
        public void onSatelliteStatusChanged(@NonNull GnssStatus status) {
            super.onSatelliteStatusChanged(status);
            int lastStatus = statusGPS;
            if (lastGotLocationTime != 0)
                isGPSFix = (System.currentTimeMillis() - lastGotLocationTime) < CHECK_GPS_FIX_INTERVAL * 1000L;
            else isGPSFix = false;
            if (isGPSFix) {
                statusGPS = GPS_CONNECTED;
            } else statusGPS = GPS_CONNECTING;
            if (lastStatus != statusGPS) {
                updateStatus();
            }

        }

        @Override
        public void onStarted() {
            super.onStarted();
            int lastStatus = statusGPS;
            statusGPS = GPS_CONNECTING;
            if (lastStatus != statusGPS) {
                updateStatus();
            }
        }

        @Override
        public void onStopped() {
            super.onStopped();
            int lastStatus = statusGPS;
            statusGPS = GPS_NOT_CONNECTED;
            if (lastStatus != statusGPS) {
                updateStatus();
            }
        }
    }

    /**
     * Random source for the index of each queued chunk is the field below.
     */
    public AccuracyFilter accFilter = new AccuracyFilter();

    public Random random = new Random();

}
