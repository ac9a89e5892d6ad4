package com.dorrador.tracknblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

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
    private static final long T0 = 1_700_000_000_000L;

    private Application app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
    }

    private static Location fix(double lat, double lon, double alt, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(alt);
        l.setAccuracy(5);
        l.setTime(time);
        l.setElapsedRealtimeNanos((time - T0 + 1000) * 1_000_000L);
        return l;
    }

    private static void send(LocationManager lm, Location location) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Free fly keeps one fix per 2 s as a track point, geoid-corrected, and each new chunk measures
     * its points from its own base, so a point equal in offset to the last one of the previous
     * chunk still carries its latitude.
     */
    @Test
    public void freeFlyStoresThinnedPointsAndEachChunkStartsFromItsBase() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        String trackId = TrackInfoSender.sendTrackEvent(TrackEventProto.TrackEvent.Event.TRACK_STARTED, 0);
        ParaglidingService service = Robolectric.buildService(ParaglidingService.class,
                new android.content.Intent(app, ParaglidingService.class).putExtra("currentMode", 2))
                .create().startCommand(0, 1).get();
        service.setCurrentMode(2);
        service.sendLocationTimer.cancel();
        assertTrue(ParaglidingService.isLiveTrackerRunning(app));

        send(lm, fix(46.0, 7.0, 1500, T0));
        send(lm, fix(46.0001, 7.0, 1501, T0 + 1000));
        send(lm, fix(46.001, 7.0, 1510, T0 + 2000));

        List<TrackPoint> points = TrackPointRepo.getInstance().getAll(trackId);
        assertEquals(2, points.size());
        assertEquals(1500 - EGM96.getAltitudeOffset(46.0, 7.0), points.get(0).getAltitude(), 0.01);
        assertEquals(T0 + 2000, points.get(1).getTime());
        assertEquals(111.2, points.get(1).getDistance(), 0.1);
        assertEquals(200, points.get(1).getHspeed());
        assertEquals(50, points.get(1).getVspeed(), 1);

        service.new SendLocationTask().run();
        send(lm, fix(46.002, 7.0, 1510, T0 + 4000));
        int mask = service.pathCunk.getPoint(0).getPacked(0);
        assertEquals(2, mask & 2);

        service.stopLiveTracking();
        assertTrue(!ParaglidingService.isLiveTrackerRunning(app));
        TrackInfoSender.sendTrackEnd();
    }
}
