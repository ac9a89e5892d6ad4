package com.dorrador.tracknblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.service.ParaglidingService;
import com.dorrador.tracknblog.service.WidgetCalculatorService;
import com.dorrador.tracknblog.ui.activities.LoginActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.SplashActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.fragments.tracker.TrackerFragment;
import com.dorrador.tracknblog.ui.fragments.tracker.TrainingDoneFragment;
import com.dorrador.tracknblog.ui.view.SlideButton;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Recording a training (issue 7), each job from the sports grid of the main screen, with GPS fixes
 * from Robolectric's location shadow and the stand-in server in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    private static int users;

    private Application app;
    private ServiceController<ParaglidingService> tracker;
    private ServiceController<WidgetCalculatorService> calculator;
    private long fixTime;

    @Before
    public void setUp() {
        TestSupport.startServer();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The tracker's sounds play on a stand-in media player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void recordingOverAMinuteOpensTheFinishScreen() {
        TrackerActivity activity = openTracker(loggedIn());
        startRecording(activity);
        assertNotNull(TrackInfoSender.getTrackId());

        // A minute and a bit later, more fixes; then slide and confirm the stop.
        DateTimeUtils.setCurrentMillisOffset(65_000);
        fix(46.0105, 8.9605);
        fix(46.0110, 8.9610);
        // The widgets count on their own timers.
        TestSupport.waitFor(() -> (Integer) calculator.get().getValueOfWidget(4) > 60);
        slide(activity);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> current(activity) instanceof TrainingDoneFragment);

        assertNull(TrackInfoSender.getTrackId());
        OfflineTrack saved = TrainingRepo.getInstance().getOfflineTrainingByTrackID(
                ((OfflineTrack) current(activity).getArguments().getSerializable("training")).getTrackID());
        assertTrue(saved.getStats().getDuration() > 60);
    }

    // ----- the app's own ways in -----

    /** Registers a user on the backend, logs in through the login screen, opens the main screen. */
    static MainActivity loggedIn() {
        String email = "rec" + (++users) + "-" + System.nanoTime() + "@example.com";
        post("api/user/register", "{\"email\":\"" + email + "\",\"password\":\"secret\",\"first_name\":\"Rita\","
                + "\"last_name\":\"Lee\",\"country\":\"CH\",\"gender\":\"F\",\"birthdate\":\"1985-01-01\",\"weight\":60}", null);
        Intent next = splashNext();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        idle();
        click(login, R.id.btnLoginEmail);
        ((EditText) login.findViewById(R.id.etUsername)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret");
        click(login, R.id.btnLogin);
        TestSupport.waitFor(() -> {
            Intent started = shadowOf(login).getNextStartedActivity();
            return started != null && started.getComponent() != null
                    && MainActivity.class.getName().equals(started.getComponent().getClassName());
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class, splashNext()).setup().get();
        idle();
        return main;
    }

    /** Taps the first sport of the free-fly tab's grid and opens the tracker it asks for. */
    TrackerActivity openTracker(MainActivity main) {
        GridView grid = find(main.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_TRACKER_ACTIVITY, started.requestCode);
        TrackerActivity activity = Robolectric.buildActivity(TrackerActivity.class, started.intent).setup().get();
        idle();
        return activity;
    }

    /** GPS on, slide, OK on the share dialog, first fix, countdown: recording. */
    void startRecording(TrackerActivity activity) {
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        calculator = Robolectric.buildService(WidgetCalculatorService.class).create();
        Intent calculatorIntent = new Intent(app, WidgetCalculatorService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(calculatorIntent,
                new ComponentName(app, WidgetCalculatorService.class), calculator.get().onBind(calculatorIntent));

        // Android would create the service the fragment starts; here the test does, and binds it.
        tracker = Robolectric.buildService(ParaglidingService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ParaglidingService.class),
                new ComponentName(app, ParaglidingService.class), tracker.get().new LiveTrackerBinder());

        slide(activity);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ParaglidingService.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("currentMode", 0));
        tracker.withIntent(started).create().startCommand(0, 1);
        idle();

        TestSupport.waitFor(() -> dialogText(R.string.wait_points) != null);
        fixTime = System.currentTimeMillis();
        fix(46.0100, 8.9600);
        TestSupport.waitFor(() -> TrackInfoSender.getTrackId() != null);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** One GPS fix, 11 s after the last one (the tracker keeps one fix per 10 s for ground sports). */
    void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(400);
        location.setAccuracy(5);
        location.setTime(fixTime += 11_000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** Slides the button from its start to its end. */
    static void slide(TrackerActivity activity) {
        SlideButton button = activity.findViewById(R.id.btn_switch_tracking);
        int y = button.getHeight() / 2;
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, y, 0));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, button.getWidth() - 1, y, 0));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, button.getWidth() - 1, y, 0));
        idle();
    }

    static Fragment current(TrackerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    // ----- views, dialogs, backend -----

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static Intent splashNext() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return shadowOf(splash).getNextStartedActivity();
    }

    static Intent nextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the shown dialog if it is the given string, else null. */
    static String dialogText(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        String expected = RuntimeEnvironment.getApplication().getString(text);
        CharSequence shown = dialog instanceof android.app.AlertDialog
                ? shadowOf((android.app.AlertDialog) dialog).getMessage() : null;
        if (shown == null) {
            TextView message = dialog.findViewById(android.R.id.message);
            shown = message == null ? null : message.getText();
        }
        return shown != null && shown.toString().contains(expected) ? expected : null;
    }

    static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    /** A request to the stand-in backend as the signed-in user; returns the body. */
    static String request(String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("tracknblog.apiUrl") + path).openConnection();
            c.setRequestMethod(method);
            String token = Token.getTokenPref();
            if (token != null) {
                c.setRequestProperty("Authorization", "Token " + token);
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            assertEquals(path, 200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static String post(String path, String body, Object unused) {
        return request("POST", path, body);
    }

    static Long me() {
        return User.loadUserID();
    }
}
