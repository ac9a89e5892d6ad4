/*
 * Robolectric tests that run the app's services on simulated input and check what they store or
 * show. Simulated GPS fixes reach ParaglidingService through the shadow LocationManager, and
 * stored track points feed StatsCalculatorService. The max widgets read location events posted on
 * the EventBus, and push messages become notifications. The remaining tests cover a race
 * countdown, a BLE strap driven through shadow GATT callbacks, offline-training sync against the
 * server that setUp starts, and TrainingRepo listing and image counts. The helpers fix, send,
 * race, uuid and saveOffline build the inputs, and every fix time is an offset from T0.
 */
package com.dorrador.tracknblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import com.dorrador.tracknblog.api.async.RegisterRequest;
import com.dorrador.tracknblog.api.async.TrackerSetter;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.api.synchronize.OfflineSyncExecutor;
import com.dorrador.tracknblog.db.DevicesRepo;
import com.dorrador.tracknblog.db.models.SmartBluetooth;
import com.dorrador.tracknblog.events.SyncEvent;
import com.dorrador.tracknblog.proto.MessageSender;
import com.dorrador.tracknblog.service.WidgetCalculatorService;
import com.dorrador.tracknblog.widget.HeartRateWidget;
import com.dorrador.tracknblog.widget.Widget;
import java.util.UUID;
import retrofit.RetrofitError;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import com.dorrador.tracknblog.api.models.TimeStatus;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.OfflineImage;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.Race;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.models.PushNotification;
import com.dorrador.tracknblog.service.PushMessagingService;
import com.dorrador.tracknblog.service.RacesGetterService;
import com.dorrador.tracknblog.service.StatsCalculatorService;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.utils.GsonConfig;
import com.dorrador.tracknblog.widget.MaxAslWidget;
import com.dorrador.tracknblog.widget.MaxVSpeedWidget;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import org.joda.time.DateTime;

import com.dorrador.tracknblog.db.TrackPointRepo;
import com.dorrador.tracknblog.db.models.TrackPoint;
import com.dorrador.tracknblog.proto.TrackEventProto;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.service.ParaglidingService;
import com.dorrador.tracknblog.utils.gps.EGM96;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Fixed base time in epoch milliseconds, so every fix time and the elapsed-realtime value
     * derived from it are the same on each run.
     */
    private static final long T0 = 1_700_000_000_000L;

    private Application app;

    @Before
    public void setUp() {
        // Runs before every test; the sync test's API calls and its waits on the server depend on
        // this having been started.
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a GPS-provider fix with 5 m accuracy at the given position and wall-clock time.
     */
    private static Location fix(double lat, double lon, double alt, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(alt);
        l.setAccuracy(5);
        l.setTime(time);
        // Elapsed realtime follows the wall time, shifted by one second so it stays positive: T0
        // gives 1_000_000_000 ns and T0 + 2000 gives 3_000_000_000 ns.
        l.setElapsedRealtimeNanos((time - T0 + 1000) * 1_000_000L);
        return l;
    }

    /**
     * Injects one fix as the GPS provider would and flushes the main looper, so the listener has
     * handled it before the caller asserts.
     */
    private static void send(LocationManager lm, Location location) {
        // Moving the main looper clock forward a second first runs any delayed tasks that have
        // fallen due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(lm).simulateLocation(location);
        // Runs the location callbacks queued on the main looper by the simulated fix.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Free fly keeps one fix per 2 s as a track point, geoid-corrected, and each new chunk measures
     * its points from its own base, so a point equal in offset to the last one of the previous
     * chunk still carries its latitude.
     */
    @Test
    public void freeFlyStoresThinnedPointsAndEachChunkStartsFromItsBase() {
        // The fine-location grant and the enabled GPS provider are set up before the service is
        // built, so its location request finds both.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The returned track id is the key under which the service's points are read back below.
        String trackId = TrackInfoSender.sendTrackEvent(TrackEventProto.TrackEvent.Event.TRACK_STARTED, 0);
        ParaglidingService service = Robolectric.buildService(ParaglidingService.class,
                new Intent(app, ParaglidingService.class).putExtra("currentMode", 2))
                .create().startCommand(0, 1).get();
        service.setCurrentMode(2);
        // With the periodic sender cancelled, a chunk ends only where the test runs
        // SendLocationTask itself.
        service.sendLocationTimer.cancel();
        assertTrue(ParaglidingService.isLiveTrackerRunning(app));

        // Fixes arrive at 0, 1 and 2 s; with one point kept per 2 s, only the first and third are
        // stored, hence the size of 2 below.
        send(lm, fix(46.0, 7.0, 1500, T0));
        send(lm, fix(46.0001, 7.0, 1501, T0 + 1000));
        send(lm, fix(46.001, 7.0, 1510, T0 + 2000));

        List<TrackPoint> points = TrackPointRepo.getInstance().getAll(trackId);
        assertEquals(2, points.size());
        assertEquals(1500 - EGM96.getAltitudeOffset(46.0, 7.0), points.get(0).getAltitude(), 0.01);
        assertEquals(T0 + 2000, points.get(1).getTime());
        // From 46.0 to 46.001 degrees of latitude is about 111.2 m. Over 2 s that is 55.6 m/s, or
        // about 200 km/h, which is the horizontal speed checked next.
        assertEquals(111.2, points.get(1).getDistance(), 0.1);
        assertEquals(200, points.get(1).getHspeed());
        // The vertical speed comes from the 10 m climb, 1500 to 1510, across the same 2 s.
        assertEquals(50, points.get(1).getVspeed(), 1);

        // Running the task by hand closes the current chunk, so the fix that follows becomes the
        // first point of a new one.
        service.new SendLocationTask().run();
        send(lm, fix(46.002, 7.0, 1510, T0 + 4000));
        // Reads the first packed field of the new chunk's first point. Bit value 2 must be set
        // even though this point's offset repeats that of the previous chunk's last point.
        int mask = service.pathCunk.getPoint(0).getPacked(0);
        assertEquals(2, mask & 2);

        // Stopping the tracker must clear the running state checked next; sendTrackEnd then closes
        // the track started above.
        service.stopLiveTracking();
        assertTrue(!ParaglidingService.isLiveTrackerRunning(app));
        TrackInfoSender.sendTrackEnd();
    }

    /**
     * Stats of a finished running session come from its stored points; calories add each segment
     * once, in kcal as the live widget shows them.
     */
    @Test
    public void sessionStatsComeFromStoredPointsWithCaloriesPerSegment() {
        // The user's 70 kg weight feeds the calorie formula, and saveUserID makes this user the
        // current one.
        User user = new User();
        user.setUserId(9001L);
        user.setEmail("runner@example.com");
        user.setWeight(70.0);
        User.saveUserID(9001L);
        UserRepo.getInstance().save(user);
        String trackId = "stats-track";
        saveOffline(trackId, "Run");
        LocationWithSpeed prev = null;
        // Altitudes climb 20 m and come back down, so the stats see 500 as minimum and 520 as
        // maximum.
        double[] alts = {500, 520, 500};
        for (int i = 0; i < 3; i++) {
            // about 205 m a minute: 12 km/h
            LocationWithSpeed lws = new LocationWithSpeed(fix(46.0 + i * 0.00184, 7.0, alts[i], T0 + i * 60000L), prev);
            TrackPointRepo.getInstance().save(new TrackPoint(trackId, lws));
            prev = lws;
        }

        // handleIntent runs the intent service's work synchronously on the test thread, so the
        // stats are saved before they are read.
        Robolectric.buildIntentService(StatsCalculatorService.class,
                StatsCalculatorService.getStartIntent(app, trackId)).handleIntent();

        Stat stat = TrainingRepo.getInstance().getOffline(trackId).getStats();
        assertEquals(120, (int) stat.getDuration());
        // Two steps of about 204.6 m make 0.409 km. Over the 120 s duration that is 0.409 / (2 /
        // 60) h, about 12.28 km/h average.
        assertEquals(0.409, stat.getDistance(), 0.001);
        assertEquals(12.28, stat.getAvgSpeed(), 0.01);
        assertEquals(12.0, stat.getMaxSpeed(), 0.0);
        assertEquals(500.0, stat.getMinAsl(), 0.0);
        assertEquals(520.0, stat.getMaxAsl(), 0.0);
        // Running at 3.33 m/s: (3.33 * 60 * 0.2 + 3.5) * 70 / 200 = 15.2 kcal a minute, two minutes.
        assertEquals(30, (int) stat.getCalories());
    }

    /** The maximum widgets keep showing the highest value once a lower fix follows it. */
    @Test
    public void maximumWidgetsKeepShowingTheirMaximum() {
        MaxAslWidget asl = new MaxAslWidget();
        MaxVSpeedWidget vario = new MaxVSpeedWidget();
        // Widgets are started before the events are posted and stopped before their text is read.
        asl.startWidget();
        vario.startWidget();
        LocationWithSpeed start = new LocationWithSpeed(fix(46.0, 7.0, 1500, T0), null);
        LocationWithSpeed climb = new LocationWithSpeed(fix(46.0, 7.0, 1505, T0 + 2000), start);
        LocationWithSpeed sink = new LocationWithSpeed(fix(46.0, 7.0, 1502, T0 + 4000), climb);
        for (LocationWithSpeed l : new LocationWithSpeed[]{start, climb, sink}) {
            // Each fix goes out as a LocationEvent and both widgets recalculate right after it, as
            // they would per live update.
            EventBus.getBus().post(new LocationEvent(l));
            asl.calculateValue();
            vario.calculateValue();
        }
        asl.stopWidget();
        vario.stopWidget();
        // Altitude peaks at 1505 and the later 1502 must not lower it.
        assertTrue(asl.getSpannableValue().toString(), asl.getSpannableValue().toString().startsWith("1505"));
        // Climbing 5 m in 2 s gives 2.5 m/s; the following sink of 3 m in 2 s must leave the
        // maximum unchanged.
        assertTrue(vario.getSpannableValue().toString(), vario.getSpannableValue().toString().startsWith("2.5"));
    }

    /**
     * A push message's data becomes the notification's text and the "notify" extra of the intent
     * it opens; a second push does not replace the first.
     */
    @Test
    public void pushMessageBecomesANotificationThatOpensMainWithIt() {
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("server").addData("action", "comment")
                .addData("username", "Anna").addData("comment_text", "Nice flight")
                .addData("training_id", "42").addData("training_owner", "7").addData("user", "x").build());
        service.onMessageReceived(new RemoteMessage.Builder("server").addData("action", "follow")
                .addData("username", "Ben").addData("user", "8").build());

        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, all.size());
        // The two notifications are found by text, not by position, since only the count of two is
        // asserted.
        Notification comment = all.get(0).extras.getString(Notification.EXTRA_TEXT).startsWith("Anna") ? all.get(0) : all.get(1);
        assertEquals(app.getString(R.string.push_comment, "Anna", "Nice flight"),
                comment.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(comment.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        PushNotification notify = (PushNotification) open.getSerializableExtra("notify");
        assertEquals("comment", notify.getAction());
        assertEquals("42", notify.getTrainingID());
        assertEquals("7", notify.getTrainingOwner());
        // The comment push carried a "user" value of "x", yet the PushNotification passed to
        // MainActivity has no user.
        assertNull(notify.getUser());
    }

    /** The contest countdown shows only within the hour before the task window opens. */
    @Test
    public void contestCountdownShowsOnlyWithinTheHourBeforeTheWindow() {
        RacesGetterService service = Robolectric.buildService(RacesGetterService.class).create().get();
        // All three race times are offsets from this one instant, so the two cases differ only in
        // how far ahead the window opens.
        DateTime now = DateTime.now();
        // A window opening in two hours is outside the hour before it, so no countdown status is
        // returned.
        assertNull(service.getTimeForTask(race(now.plusHours(2), now.plusHours(3), now.plusHours(6))));
        TimeStatus soon = service.getTimeForTask(race(now.plusMinutes(30), now.plusHours(1), now.plusHours(6)));
        assertEquals(0, soon.getType());
    }

    /**
     * Builds a Race the way server data would arrive, through the app's own Gson configuration,
     * with each time written as DateTime's ISO-8601 string.
     */
    private static Race race(DateTime open, DateTime start, DateTime deadline) {
        JsonObject json = new JsonObject();
        json.addProperty("id", 1);
        json.addProperty("window_open", open.toString());
        json.addProperty("start_time", start.toString());
        json.addProperty("deadline", deadline.toString());
        return GsonConfig.buildDefaultJson().fromJson(json, Race.class);
    }

    /**
     * A paired strap found while the widgets run: its services are read, the UINT16 heart rate its
     * flags announce and the battery level arrive from the Bluetooth thread and reach the heart-rate
     * widget on the main thread.
     */
    @Test
    public void heartRateStrapValuesReachTheWidget() throws Exception {
        // Scan and connect permissions, the BLE feature, an enabled adapter and the
        // smart_bluetooth preference are all set before the calculator starts.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("smart_bluetooth", true).commit();
        SmartBluetooth paired = new SmartBluetooth();
        paired.setMac("00:11:22:33:44:55");
        paired.setName("Strap");
        // The saved MAC is the address the scanned device is created with below, which is how the
        // strap counts as paired.
        DevicesRepo.getInstance().saveDevice(paired);

        WidgetCalculatorService calculator = Robolectric.buildService(WidgetCalculatorService.class).create().get();
        calculator.startAll(4, "ble-track");
        HeartRateWidget widget = null;
        // Finds the heart-rate widget among those startAll created; if there were several, the
        // last one found would be kept.
        for (Widget w : calculator.getAllWidgets()) {
            if (w instanceof HeartRateWidget) {
                widget = (HeartRateWidget) w;
            }
        }
        BluetoothDevice strap = adapter.getRemoteDevice(paired.getMac());
        // Feeds the strap to the first LE scan callback that was registered, with an RSSI of -60
        // and an empty scan record.
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(strap, -60, new byte[0]);
        // The connect happens asynchronously; the test waits until a GATT exists for the strap
        // before reading its callback.
        TestSupport.waitFor(() -> !shadowOf(strap).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(strap).getBluetoothGatts().get(0);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();

        // Builds a heart-rate service whose measurement characteristic notifies and has a
        // client-configuration descriptor, plus a battery service with a readable level. Both are
        // offered for discovery.
        BluetoothGattService heart = new BluetoothGattService(uuid("180d"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(uuid("2a37"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        measurement.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        heart.addCharacteristic(measurement);
        BluetoothGattService battery = new BluetoothGattService(uuid("180f"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(uuid("2a19"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        level.setValue(new byte[]{85});
        battery.addCharacteristic(level);
        shadowOf(gatt).addDiscoverableService(heart);
        shadowOf(gatt).addDiscoverableService(battery);

        // Every GATT callback is made from a separate thread, as Bluetooth callbacks arrive, and
        // join ensures all of them are delivered before polling starts.
        Thread binder = new Thread(() -> {
            callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            callback.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
            callback.onCharacteristicRead(gatt, level, BluetoothGatt.GATT_SUCCESS);
            // flags 0x01: the heart rate is a UINT16, here 300
            measurement.setValue(new byte[]{0x01, 0x2C, 0x01});
            callback.onCharacteristicChanged(gatt, measurement);
        });
        binder.start();
        binder.join();
        HeartRateWidget shown = widget;
        // The value reaches the widget by way of the main thread, so this polls, recalculating
        // each time, until it shows 300.
        TestSupport.waitFor(() -> {
            shown.calculateValue();
            return "300".equals(shown.getRealValue());
        });
        // The level value of 85, delivered through onCharacteristicRead, must be stored on the
        // paired device.
        assertEquals(85, calculator.getDevice(paired.getMac()).getBattery());
        calculator.stopCalculator();
    }

    /**
     * Places a 16-bit Bluetooth id into the base UUID: "180d" gives
     * 0000180d-0000-1000-8000-00805f9b34fb.
     */
    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Uploading the offline trainings: one the server knows by its track id gets its description
     * and is then kept online only; one the server never heard of stays offline.
     */
    @Test
    public void offlineTrainingSyncsAndAnUnknownOneStaysOffline() throws Exception {
        UserRegister register = new UserRegister();
        // nanoTime keeps the registration email unique from one run to the next.
        register.setEmail("sync" + System.nanoTime() + "@example.com");
        register.setPassword("secret1");
        User me = new RegisterRequest(register).execute();
        new TrackerSetter().execute();
        MessageSender.getInstance().disconnect();
        String trackId = TrackInfoSender.sendTrackEvent(TrackEventProto.TrackEvent.Event.TRACK_STARTED, 4);
        TrackInfoSender.sendTrackEnd();
        String userId = String.valueOf(me.getUserId());
        // Polls the server until it reports the training as finished; a RetrofitError counts as
        // not yet.
        TestSupport.waitFor(() -> {
            try {
                return ApiRequest.getService().getTrainingByTrackID(userId, trackId).getFinished();
            } catch (RetrofitError e) {
                return false;
            }
        });
        // A second offline training whose track id the server was never sent.
        saveOffline("never-sent", "Lost");
        saveOffline(trackId, "Evening run");

        // The executor is created before the SyncEvent is posted, so it exists to receive that
        // event.
        OfflineSyncExecutor.getInstance();
        EventBus.getBus().post(new SyncEvent(null, true));
        // Removal of the offline copy marks the end of the upload for the known track.
        TestSupport.waitFor(() -> !TrainingRepo.getInstance().isOfflineExist(trackId));

        assertEquals("Evening run", ApiRequest.getService().getTrainingByTrackID(userId, trackId).getDescription());
        assertTrue(TrainingRepo.getInstance().isOfflineExist("never-sent"));
    }

    /**
     * Saves an offline training with sport 4, public, empty stats and the given description. It is
     * returned so a caller can read its training id.
     */
    private static OfflineTrack saveOffline(String trackId, String description) {
        OfflineTrack track = new OfflineTrack();
        track.setSport(4);
        track.setTrackID(trackId);
        track.setDescription(description);
        track.setPrivateMode(false);
        track.setStats(new Stat());
        TrainingRepo.getInstance().saveTraining(track);
        return track;
    }

    /**
     * A training edited on this device has an offline copy, kept hidden until it is sent; a reload
     * of the trainings list keeps listing it, with its stats.
     */
    @Test
    public void trainingWithALocalEditStaysListedWhenTheListIsReloaded() {
        OnlineTrack training = new OnlineTrack();
        training.setTrainingID(77L);
        training.setTrackID("edited-track");
        training.setSport(4);
        Stat stat = new Stat();
        stat.setDistance(8.0);
        training.setStats(stat);
        // Saving the list, creating the offline copy and saving the same list again stands in for
        // an edit followed by a reload.
        TrainingRepo.getInstance().saveTrainings(List.of(training));
        TrainingRepo.getInstance().createOffline(training);
        TrainingRepo.getInstance().saveTrainings(List.of(training));

        // The training must be listed only once, with the distance stored on its stats.
        List<Track> listed = TrainingRepo.getInstance().getAllTracks(0);
        assertEquals(1, listed.size());
        assertEquals("edited-track", listed.get(0).getTrackID());
        assertEquals(8.0, listed.get(0).getStats().getDistance(), 0.0);
    }

    /** The photo limit counts the offline images a training's new photos are stored with. */
    @Test
    public void photoCountOfATrainingCountsItsNewImages() {
        OfflineTrack track = saveOffline("photo-track", "Photos");
        // Two images at positions 0 and 1, linked to the track by its track id.
        for (int i = 0; i < 2; i++) {
            OfflineImage image = new OfflineImage();
            image.setTrackID("photo-track");
            image.setLocalPath("file:///photos/" + i + ".jpg");
            image.setPos(i);
            TrainingRepo.getInstance().saveImage(image);
        }
        // The count is queried by the saved track's training id, so the images must be found
        // through that training.
        assertEquals(2, TrainingRepo.getInstance().getImagesCount(track.getTrainingID()));
    }
}
