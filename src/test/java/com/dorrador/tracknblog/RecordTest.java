/*
 * Runs the tracker end to end under Robolectric. Each test registers a fresh user on the HTTP
 * backend, logs in through the splash and login screens, opens the tracker from the main screen's
 * sports grid, and starts recording by sliding the button and feeding simulated GPS fixes. It then
 * checks the local training repo, the widget calculator's values and what the backend returns.
 * Helpers must run in order: waitForPoints builds and binds both services before the slide,
 * startRecording sends the first fix, and stopAfterAMinute ends the run. Time moves through
 * fixTime, the shadow clock and the Joda offset, and tearDown resets that offset and stops
 * services whose static running flags would leak into the next test.
 */
package com.dorrador.tracknblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.adapters.WidgetShowAdapter;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.WidgetRepo;
import com.dorrador.tracknblog.db.models.OnlineTrackImage;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.HeartRateEvent;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.service.ParaglidingService;
import com.dorrador.tracknblog.service.WidgetCalculatorService;
import com.dorrador.tracknblog.ui.activities.LoginActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.SplashActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.fragments.tracker.TrackerFragment;
import com.dorrador.tracknblog.ui.fragments.tracker.TrackerPathFragment;
import com.dorrador.tracknblog.ui.fragments.tracker.TrackerSocialFragment;
import com.dorrador.tracknblog.ui.fragments.tracker.TrainingDoneFragment;
import com.dorrador.tracknblog.ui.view.SlideButton;
import com.dorrador.tracknblog.widget.HeartRateWidget;
import com.mobeta.android.dslv.DragSortListView;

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
 * Recording a training, each job from the sports grid of the main screen, with GPS fixes
 * from Robolectric's location shadow and the stand-in server in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /**
     * Counts logins across every test in the JVM; loggedIn puts it, with nanoTime, into each email
     * so no two registrations share an address.
     */
    private static int users;

    private Application app;
    /**
     * Set by waitForPoints and left null until then, so tearDown touches the tracker only in tests
     * that reached the slide.
     */
    private ServiceController<ParaglidingService> tracker;
    /**
     * Created and bound by waitForPoints; tests poll its widget values with getValueOfWidget to
     * know when the timers and fixes have been counted.
     */
    private ServiceController<WidgetCalculatorService> calculator;
    /**
     * Time stamp of the last simulated fix in milliseconds; fix adds 11 000 before using it, so
     * the first fix after startRecording is 11 s past the wall clock at that moment.
     */
    private long fixTime;
    /**
     * Start position kept by startRecording so that stopAfterAMinute can place its two fixes
     * relative to it.
     */
    private double lat;
    private double lon;

    @Before
    public void setUp() {
        // Must run before any request, which reads the backend's base URL from the
        // tracknblog.apiUrl system property.
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Grants fine location on the shadow application so that permission checks for it succeed
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The tracker's sounds play on a stand-in media player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        // Tests shift Joda time with setCurrentMillisOffset; without this reset the offset would
        // carry into the next test's clock.
        DateTimeUtils.setCurrentMillisSystem();
        // The services' static "running" flags outlive a test: stop what the test started.
        if (tracker != null && ParaglidingService.isLiveTrackerRunning(app)) {
            // Stops tracking only when the tracker was built and still reports itself running,
            // since a test may already have stopped it through the UI.
            tracker.get().stopLiveTracking();
        }
        // The widgets are stopped even when the tracker was not; the catch below covers the case
        // where stopping the tracker already did it.
        if (calculator != null) {
            try {
                calculator.get().stopAllWidgets();
            } catch (IllegalArgumentException alreadyStopped) {
                // the tracker stopped them
            }
        }
    }

    @Test
    public void recordingOverAMinuteOpensTheFinishScreen() {
        TrackerActivity activity = openTracker(loggedIn());
        startRecording(activity);
        assertTrue(ParaglidingService.isLiveTrackerRunning(app));
        // Kept now because stopping clears the sender's id, as the assertion after the stop
        // checks.
        String trackId = TrackInfoSender.getTrackId();

        stopAfterAMinute(activity);

        assertNull(TrackInfoSender.getTrackId());
        // stopAfterAMinute shifts the clock 65 s, so the stored duration in seconds must pass 60.
        assertTrue(TrainingRepo.getInstance().getOfflineTrainingByTrackID(trackId).getStats().getDuration() > 60);
        assertFalse(ParaglidingService.isLiveTrackerRunning(app));
    }

    @Test
    public void recordingOverTwentyFiveDaysOpensTheFinishScreen() {
        TrackerActivity activity = openTracker(loggedIn());
        startRecording(activity);
        String trackId = TrackInfoSender.getTrackId();
        // 25 days of milliseconds no longer fit an int.
        DateTimeUtils.setCurrentMillisOffset(25L * 24 * 3600 * 1000);
        fix(46.0105, 8.9605);
        fix(46.0110, 8.9610);
        // The absolute value lets the wait end whether the widget reports the span as positive or
        // negative; the stored stats below are what is asserted.
        TestSupport.waitFor(() -> Math.abs((Integer) calculator.get().getValueOfWidget(4)) > 60);
        slide(activity);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The stop confirmation must be gone before the finish screen is looked up.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals(TrainingDoneFragment.class, current(activity).getClass());
        Stat stats = TrainingRepo.getInstance().getOfflineTrainingByTrackID(trackId).getStats();
        // 25 days is 2 160 000 seconds; the stored duration must reach at least that.
        assertTrue(stats.getDuration() >= 25 * 24 * 3600);
        // The first colon field of the duration string must be at least 600, so hours are counted
        // past 24 rather than wrapped; the string itself is the failure message.
        assertTrue(stats.getDurationStr(), Integer.parseInt(stats.getDurationStr().split(":")[0]) >= 25 * 24);
    }

    @Test
    public void shortRecordingIsDiscardedAndGpsOffAsksForSettings() {
        TrackerActivity activity = openTracker(loggedIn());
        // With GPS off, the slide below shows the gps_disabled dialog instead of starting a
        // recording.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        slide(activity);
        // dialogText returns the expected string only when the shown dialog contains it, so this
        // equality fails if another dialog or none is up.
        assertEquals(activity.getString(R.string.gps_disabled), dialogText(R.string.gps_disabled));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // OK on that dialog must start the system location settings screen.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // waitForPoints switches GPS back on before sliding again.
        startRecording(activity);
        String trackId = TrackInfoSender.getTrackId();
        // Sliding again straight after the start, with no clock shift, ends a recording far
        // shorter than a minute.
        slide(activity);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The short training is removed from the local repo, which may happen after the dialog
        // closes, hence the wait.
        TestSupport.waitFor(() -> TrainingRepo.getInstance().getOfflineTrainingByTrackID(trackId) == null);
        assertTrue(current(activity) instanceof TrackerFragment);
        // The slider's label going back to the start text shows the tracker left recording mode.
        assertEquals(activity.getString(R.string.start_training),
                ((TextView) activity.findViewById(R.id.txt_slide)).getText().toString());
    }

    @Test
    public void stopBeforeTheWidgetsStartDiscardsTheNewTraining() {
        TrackerActivity activity = openTracker(loggedIn());
        waitForPoints(activity);
        // The calculator binds only at GO, a second after the training is made; here it has not yet.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, WidgetCalculatorService.class));
        // Mirrors startRecording's first fix but skips its wait for the countdown to close, so the
        // stop happens before it ends.
        fixTime = System.currentTimeMillis();
        fix(46.0100, 8.9600);
        // The first fix is what creates the training and its track id.
        TestSupport.waitFor(() -> TrackInfoSender.getTrackId() != null);
        String trackId = TrackInfoSender.getTrackId();
        // The training exists locally before the stop, so its removal below is observable.
        assertNotNull(TrainingRepo.getInstance().getOfflineTrainingByTrackID(trackId));

        slide(activity);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming the stop must delete the just-created training from the local repo.
        TestSupport.waitFor(() -> TrainingRepo.getInstance().getOfflineTrainingByTrackID(trackId) == null);
        // The wait dialog closes, and so does the countdown's at GO.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // After the discard the tracker screen, not the finish screen, is shown.
        assertTrue(current(activity) instanceof TrackerFragment);
        assertEquals(activity.getString(R.string.start_training),
                ((TextView) activity.findViewById(R.id.txt_slide)).getText().toString());
    }

    @Test
    public void cancelWhileWaitingForGpsPointsReturnsTheSliderToStart() {
        TrackerActivity activity = openTracker(loggedIn());
        waitForPoints(activity);
        // After waitForPoints the latest dialog is the one waiting for GPS points; its negative
        // button must be visible and labelled Cancel.
        Button cancel = ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("the Cancel button's visibility", View.VISIBLE, cancel.getVisibility());
        assertEquals(activity.getString(R.string.cancel), cancel.getText().toString());

        // Cancelling must close that dialog, stop the tracker service and leave no track id
        // behind.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ParaglidingService.isLiveTrackerRunning(app));
        assertNull(TrackInfoSender.getTrackId());
        // The slider's label returns to the start text.
        assertEquals(activity.getString(R.string.start_training),
                ((TextView) activity.findViewById(R.id.txt_slide)).getText().toString());
    }

    @Test
    public void pointsAndTrackEventsReachTheTrackingServerAndARestartResumes() {
        MainActivity main = loggedIn();
        TrackerActivity activity = openTracker(main);
        startRecording(activity);
        String trackId = TrackInfoSender.getTrackId();
        // Two more fixes, 11 s apart, give the server a track of several points.
        fix(46.0105, 8.9605);
        fix(46.0110, 8.9610);

        // The track start made the training on the server; the sent points make its track.
        TestSupport.waitFor(() -> request("GET", "api/user/" + me() + "/training/by_track_id/" + trackId, null) != null);
        // The id the server gave the training is read from its JSON to address its track.
        long trainingId = com.google.gson.JsonParser.parseString(
                request("GET", "api/user/" + me() + "/training/by_track_id/" + trackId, null)).getAsJsonObject().get("id").getAsLong();
        // The fixes' longitudes all begin with 8.96, so the track's JSON containing it shows the
        // points arrived; request returns null on 404, which the wait also tolerates only through
        // contains failing.
        TestSupport.waitFor(() -> request("GET", "api/user/" + me() + "/training/" + trainingId + "/track", null).contains("8.96"));

        // The app starts again while recording: the main screen goes back to the tracker, once.
        // The started-activity list is the app's: the earlier screens' starts are dropped first.
        shadowOf(app).clearNextStartedActivities();
        // A new main screen is built while the tracker's running flag is still set.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // The first activity the new main screen starts must be the tracker, and the track id must
        // be unchanged.
        Intent resumed = nextActivity(again);
        assertEquals(TrackerActivity.class.getName(), resumed.getComponent().getClassName());
        assertEquals(trackId, TrackInfoSender.getTrackId());
        // Drains the remaining started intents; any with no component is allowed, but none may
        // name the tracker again, so it is relaunched once.
        for (Intent later; (later = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertTrue(later.toString(), later.getComponent() == null
                    || !TrackerActivity.class.getName().equals(later.getComponent().getClassName()));
        }
    }

    @Test
    public void widgetsShowTheFixesAndCanBeChosen() {
        TrackerActivity activity = openTracker(loggedIn());
        // Not recording: the widget settings; switching one off leaves it out of the tracker.
        shadowOf(activity).clickMenuItem(R.id.action_widget);
        idle();
        assertTrue(current(activity) instanceof com.dorrador.tracknblog.ui.fragments.tracker.TrackerWidgetsFragment);
        ListView choose = activity.findViewById(R.id.drag_widget_list);
        // The list fills after the fragment shows, so the test waits for a first row.
        TestSupport.waitFor(() -> choose.getAdapter().getCount() > 0);
        // A drag is stored, and the widget seeding of every start keeps it.
        com.dorrador.tracknblog.db.models.WidgetSelector moved = (com.dorrador.tracknblog.db.models.WidgetSelector)
                ((com.mobeta.android.dslv.DragSortListView) choose).getInputAdapter().getItem(0);
        ((com.mobeta.android.dslv.DragSortListView) choose).moveItem(0, 2);
        // The new order reaches the repo asynchronously; the selector must end up third for its
        // sport.
        TestSupport.waitFor(() -> WidgetRepo.getInstance().getWidgetSelectors(moved.getSportID()).get(2).getWidgetID() == moved.getWidgetID());
        // Seeding the widget table again, as each start does, must not reset the stored order.
        com.dorrador.tracknblog.widget.Widget.fillDB();
        assertEquals(moved.getWidgetID(), WidgetRepo.getInstance().getWidgetSelectors(moved.getSportID()).get(2).getWidgetID());

        // Back from the settings to the tracker before recording.
        activity.onBackPressed();
        idle();
        startRecording(activity);
        fix(46.0105, 8.9605);
        fix(46.0110, 8.9610);
        ListView shown = activity.findViewById(R.id.drag_widget_list);
        // Polls until widget 5's value passes 0.06 after the two fixes; null means the calculator
        // has not yet counted it.
        TestSupport.waitFor(() -> {
            Object distance = calculator.get().getValueOfWidget(5);
            return distance != null && (Double) distance > 0.06;
        });
        // The tracker's own widget list must show tiles while recording.
        assertTrue(shown.getAdapter().getCount() > 0);
    }

    @Test
    public void heartRateTileLeavesItsErrorWhenAStrapSendsAValue() {
        MainActivity main = loggedIn();
        // Running offers the heart rate; switched on, with no strap paired, its tile shows an error.
        WidgetRepo.getInstance().markWidgetAsSelected(11, Sport.RUNNING);
        // Built directly with the running sport rather than through openTracker, which always taps
        // the first sport of the grid.
        TrackerActivity activity = Robolectric.buildActivity(TrackerActivity.class,
                TrackerActivity.getStartIntent(main, Sport.RUNNING)).setup().get();
        DragSortListView list = activity.findViewById(R.id.drag_widget_list);
        // The adapter keeps a map from widget id to the tile view it has bound; a tile is absent
        // until its row is created.
        WidgetShowAdapter tiles = (WidgetShowAdapter) list.getInputAdapter();
        startRecording(activity);
        // The heart rate is the last tile; with the photo button shown, it is scrolled to.
        list.setSelection(list.getCount() - 1);
        // The heart-rate tile exists only once the list has laid out its last row after the
        // scroll.
        TestSupport.waitFor(() -> tiles.widgetsMap.get(11) != null);
        assertEquals("error", View.VISIBLE, tiles.widgetsMap.get(11).findViewById(R.id.txt_error).getVisibility());

        // A value of 72 with the connected state is posted on the app's event bus, as a strap
        // would send it.
        EventBus.getBus().post(new HeartRateEvent(72, HeartRateWidget.CONNECTED));
        // The tile is looked up afresh on each poll; the wait ends once its value text starts with
        // 72.
        TestSupport.waitFor(() -> tiles.widgetsMap.get(11) != null && ((TextView) tiles.widgetsMap.get(11)
                .findViewById(R.id.txt_value)).getText().toString().startsWith("72"));
        View tile = tiles.widgetsMap.get(11);
        // With a value shown, the error text is hidden and the value and title are visible.
        assertEquals("error", View.GONE, tile.findViewById(R.id.txt_error).getVisibility());
        assertEquals("value", View.VISIBLE, tile.findViewById(R.id.txt_value).getVisibility());
        assertEquals("title", View.VISIBLE, tile.findViewById(R.id.txt_title).getVisibility());
    }

    @Test
    public void liveMapDrawsThePathAndTheWidgetValues() {
        TrackerActivity activity = openTracker(loggedIn());
        startRecording(activity);
        fix(46.0105, 8.9605);
        // A non-null widget 4 shows the calculator is running before the map is opened.
        TestSupport.waitFor(() -> calculator.get().getValueOfWidget(4) != null);
        // This menu item opens the live path fragment; its map is created asynchronously, hence
        // the wait below.
        shadowOf(activity).clickMenuItem(R.id.action_location);
        idle();
        TestSupport.waitFor(() -> current(activity) instanceof TrackerPathFragment
                && ((TrackerPathFragment) current(activity)).getMap() != null);
        // A fix arriving while the map is shown must extend its line.
        fix(46.0110, 8.9610);
        TrackerPathFragment map = (TrackerPathFragment) current(activity);
        // The drawn polyline holds exactly the tracker's points, with start and end markers
        // placed.
        assertEquals(tracker.get().getPoints(), map.polyline.getPoints());
        assertNotNull(map.startMarker);
        assertNotNull(map.endMarker);
        // The stat field under the map is filled from the widget values.
        TestSupport.waitFor(() -> ((TextView) activity.findViewById(R.id.stat1)).getText().length() > 0);

        activity.findViewById(R.id.select_map_type).performClick();
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE, map.getMap().getMapType());
    }

    @Test
    public void photoWhileRecordingIsGeotaggedAndKept() throws Exception {
        TrackerActivity activity = openTracker(loggedIn());
        // Registers an activity for the capture intent so a package manager query for a camera
        // finds one.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp());
        startRecording(activity);
        String trackId = TrackInfoSender.getTrackId();

        activity.findViewById(R.id.btn_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app passes a content URI as the capture's output rather than a file path.
        android.net.Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The photo is written to the app's temp file before the result is delivered, since the
        // result carries no data.
        writeJpeg(new java.io.File(activity.getExternalCacheDir(), "temp/tmp_image.jpg"));
        // RESULT_OK with null data reaches the tracker as if the camera had returned.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();

        java.util.List<com.dorrador.tracknblog.db.models.TrackImage> images = TrainingRepo.getInstance().getTrackImages(trackId);
        assertEquals(1, images.size());
        // The stored local path is a URI string; its path part is the file on disk.
        java.io.File photo = new java.io.File(android.net.Uri.parse(images.get(0).getLocalPath()).getPath());
        // BitmapUtils.fixImage rewrites the photo from a thread of its own, then writes its preview.
        TestSupport.waitFor(() -> new java.io.File(photo.getPath() + "_preview").exists());
        Location tag = com.dorrador.tracknblog.utils.GeoTagImage.getLocation(new java.io.FileInputStream(photo));
        // The tag must hold the first fix's position, 46.0100 by 8.9600, to within 1e-4 degrees.
        assertEquals(46.0100, tag.getLatitude(), 1e-4);
        assertEquals(8.9600, tag.getLongitude(), 1e-4);
        // The photo counter on the tracker shows the one photo.
        assertEquals("1", ((TextView) activity.findViewById(R.id.txt_photo_count)).getText().toString());
    }

    @Test
    public void socialSettingsShowAndShareTheLiveLink() {
        TrackerActivity activity = openTracker(loggedIn());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        idle();
        assertTrue(current(activity) instanceof TrackerSocialFragment);
        // The expected link is the tracking host followed by a slash and the signed-in user's id.
        String link = RunConfigurationLink.of(me());
        assertEquals(link, ((TextView) activity.findViewById(R.id.txtLink)).getText().toString());

        // Copy must put the link on the clipboard and start a share chooser.
        activity.findViewById(R.id.btnCopy).performClick();
        idle();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(Application.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void finishScreenSavesTheDescriptionAndReturnsToMyTrainings() {
        TrackerActivity activity = openTracker(loggedIn());
        startRecording(activity);
        String trackId = TrackInfoSender.getTrackId();
        // The average-speed widget counts in m/s, at most every 20 s; the stats in km/h.
        fix(46.0105, 8.9605);
        fix(46.0110, 8.9610);
        // Waits until the average speed is positive, so the value read after the stop is a real
        // one.
        TestSupport.waitFor(() -> (Double) calculator.get().getValueOfWidget(6) > 0);
        stopAfterAMinute(activity);
        double metresPerSecond = (Double) calculator.get().getValueOfWidget(6);
        // The stored stats must be the widget's m/s times 3.6; for example 2.5 m/s must be stored
        // as 9.0 km/h, within 0.01.
        assertEquals(metresPerSecond * 3.6, TrainingRepo.getInstance().getOfflineTrainingByTrackID(trackId).getStats().getAvgSpeed(), 0.01);

        ((EditText) activity.findViewById(R.id.txt_desc)).setText("Lake loop");
        // Accepting finishes the activity with RESULT_OK and the description stored on the local
        // training.
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result asks the main screen for fragment 1; the next test shows this selects the
        // trainings fragment.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("fragment", 0));
        assertEquals("Lake loop", TrainingRepo.getInstance().getOfflineTrainingByTrackID(trackId).getDescription());
    }

    @Test
    public void acceptedTrainingIsUploadedFromMyTrainings() {
        MainActivity main = loggedIn();
        // Same steps as openTracker, but the start intent is kept so the result can be handed back
        // to this main screen.
        GridView grid = find(main.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(null, 0, 0);
        Intent trackerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        TrackerActivity activity = Robolectric.buildActivity(TrackerActivity.class, trackerIntent).setup().get();
        idle();
        startRecording(activity);
        String trackId = TrackInfoSender.getTrackId();
        stopAfterAMinute(activity);
        ((EditText) activity.findViewById(R.id.txt_desc)).setText("Ridge run");
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        idle();

        // Delivers the tracker's result to the main screen, which switches to the trainings
        // fragment and uploads.
        shadowOf(main).receiveResult(trackerIntent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        idle();
        assertTrue(main.getCurrentFragment() instanceof com.dorrador.tracknblog.ui.fragments.main.TrainingsFragment);
        // The local training disappears once the upload has gone through.
        TestSupport.waitFor(() -> TrainingRepo.getInstance().getOfflineTrainingByTrackID(trackId) == null);
        String online = request("GET", "api/user/" + me() + "/training/by_track_id/" + trackId, null);
        // The server's copy must carry the description typed on the finish screen; the body is the
        // failure message.
        assertTrue(online, online.contains("Ridge run"));
    }

    @Test
    public void photoDraggedOntoTheDeleteTileLeavesTheFinishScreen() throws Exception {
        MainActivity main = loggedIn();
        TrackerActivity activity = openTracker(main);
        // One photo gives a grid of two cells: the photo and a trailing empty entry.
        String trackId = recordWithPhotos(activity, 1);

        com.dorrador.tracknblog.dragndrop.DynGridView grid = activity.findViewById(R.id.grid);
        // Dropping the photo on the second cell must leave only the empty entry, remove the image
        // locally and, after accepting, on the server.
        drag(grid.getChildAt(0), grid.getChildAt(1));

        assertEquals(1, grid.getAdapter().getCount());
        assertNull(grid.getAdapter().getItem(0));
        TestSupport.waitFor(() -> TrainingRepo.getInstance().getTrackImages(trackId).isEmpty());
        acceptOnMain(main, activity);
        // photosOnServer returns -1 while the training is unknown, so the wait ends only on a real
        // zero.
        TestSupport.waitFor(() -> photosOnServer(trackId) == 0);
    }

    @Test
    public void uploadedPhotoDraggedOntoAnotherTakesItsPlaceOnTheServer() throws Exception {
        MainActivity main = loggedIn();
        TrackerActivity activity = openTracker(main);
        String trackId = recordWithPhotos(activity, 2);

        com.dorrador.tracknblog.dragndrop.DynGridView grid = activity.findViewById(R.id.grid);
        // Both photos were uploaded while recording, so the grid holds online images.
        OnlineTrackImage first = (OnlineTrackImage) grid.getAdapter().getItem(0);
        OnlineTrackImage second = (OnlineTrackImage) grid.getAdapter().getItem(1);
        // Dragging the second photo onto the first swaps them, the empty entry staying third.
        drag(grid.getChildAt(1), grid.getChildAt(0));

        assertEquals(second, grid.getAdapter().getItem(0));
        assertEquals(first, grid.getAdapter().getItem(1));
        assertNull(grid.getAdapter().getItem(2));
        // The new order is saved locally before the accept sends it.
        TestSupport.waitFor(() -> !TrainingRepo.getInstance().listOrders(trackId).isEmpty());
        acceptOnMain(main, activity);
        // After accepting, the server's first photo must be the one dragged to the front.
        TestSupport.waitFor(() -> second.getImageID() == photosOf(trackId).get(0).getAsJsonObject().get("id").getAsLong());
    }

    /**
     * Records with the given number of photos, each uploaded while recording, stops and waits until
     * the finish screen's grid shows them and the add tile.
     */
    private String recordWithPhotos(TrackerActivity activity, int count) throws Exception {
        // Registers a camera so the photo button finds one, as in the single-photo test.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp());
        startRecording(activity);
        String trackId = TrackInfoSender.getTrackId();
        for (int i = 1; i <= count; i++) {
            activity.findViewById(R.id.btn_take_photo).performClick();
            ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
            writeJpeg(new java.io.File(activity.getExternalCacheDir(), "temp/tmp_image.jpg"));
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
            // A final copy of the loop counter for the lambda.
            int uploaded = i;
            // Each photo must be counted on the server before the next one is taken, so the counts
            // 1, 2, ... are seen in turn.
            TestSupport.waitFor(() -> photosOnServer(trackId) == uploaded);
        }
        stopAfterAMinute(activity);
        GridView grid = activity.findViewById(R.id.grid);
        // count photos plus the empty entry; the child count also matches so the cells are laid
        // out for drag to use.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == count + 1 && grid.getChildCount() == count + 1);
        return trackId;
    }

    /** Accepts the finish screen and hands its result to the main screen. */
    private static void acceptOnMain(MainActivity main, TrackerActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        idle();
        // The tracker was built from the intent main started for result, so its own intent matches
        // that request.
        shadowOf(main).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    /** Holds a grid cell and drops it on the middle of the target. */
    private static void drag(View photo, View target) {
        int[] from = new int[2];
        int[] to = new int[2];
        photo.getLocationOnScreen(from);
        target.getLocationOnScreen(to);
        // The press lands 5 px inside the cell's top-left corner, on the cell itself.
        float x = from[0] + 5;
        float y = from[1] + 5;
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The long click after the press starts the grid's drag.
        photo.performLongClick();
        // The drop point is the centre of the target cell in screen coordinates, the same space as
        // the press.
        float tx = to[0] + target.getWidth() / 2f;
        float ty = to[1] + target.getHeight() / 2f;
        // Event times 0, 10 and 20 ms keep the down, move and up in order.
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, tx, ty, 0));
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, tx, ty, 0));
        idle();
    }

    private static int photosOnServer(String trackId) {
        com.google.gson.JsonArray photos = photosOf(trackId);
        // -1 means the training is not on the server yet, which callers keep apart from zero
        // photos.
        return photos == null ? -1 : photos.size();
    }

    private static com.google.gson.JsonArray photosOf(String trackId) {
        String training = request("GET", "api/user/" + me() + "/training/by_track_id/" + trackId, null);
        // null when the server answered 404 for that track id.
        return training == null ? null : com.google.gson.JsonParser.parseString(training).getAsJsonObject().getAsJsonArray("photos");
    }

    // ----- the app's own ways in -----

    /** Registers a user on the backend, logs in through the login screen, opens the main screen. */
    static MainActivity loggedIn() {
        // The counter and nanoTime make each address unique even across test classes in the same
        // run.
        String email = "rec" + (++users) + "-" + System.nanoTime() + "@example.com";
        // Registers the user directly on the backend; the login screen then only has to sign in.
        request("POST", "api/user/register", "{\"email\":\"" + email + "\",\"password\":\"secret\",\"first_name\":\"Rita\","
                + "\"last_name\":\"Lee\",\"country\":\"CH\",\"gender\":\"F\",\"birthdate\":\"1985-01-01\",\"weight\":60}");
        // With nobody signed in, the splash hands over to the login screen.
        Intent next = splashNext();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        idle();
        // The email login button shows the username and password fields.
        click(login, R.id.btnLoginEmail);
        ((EditText) login.findViewById(R.id.etUsername)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret");
        click(login, R.id.btnLogin);
        // Login ends by starting the main screen; the wait drains started intents until it
        // appears.
        TestSupport.waitFor(() -> {
            Intent started = shadowOf(login).getNextStartedActivity();
            return started != null && started.getComponent() != null
                    && MainActivity.class.getName().equals(started.getComponent().getClassName());
        });
        // The splash is run again now that a token is stored, and its next intent builds the main
        // screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, splashNext()).setup().get();
        // The free-fly tab fills its sports grid from a thread of its own.
        TestSupport.waitFor(() -> find(main.getWindow().getDecorView(), GridView.class) != null);
        return main;
    }

    /** Taps the first sport of the free-fly tab's grid and opens the tracker it asks for. */
    TrackerActivity openTracker(MainActivity main) {
        // The first GridView found depth-first in the main window is the sports grid.
        GridView grid = find(main.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The tracker is started for result with the main screen's request code, which later tests
        // rely on when returning.
        assertEquals(MainActivity.REQUEST_TRACKER_ACTIVITY, started.requestCode);
        // The activity is built from the started intent so its getIntent matches the request.
        TrackerActivity activity = Robolectric.buildActivity(TrackerActivity.class, started.intent).setup().get();
        idle();
        return activity;
    }

    void startRecording(TrackerActivity activity) {
        startRecording(activity, 46.0100, 8.9600);
    }

    /** GPS on, slide, OK on the share dialog, a first fix here, countdown: recording. */
    void startRecording(TrackerActivity activity, double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
        waitForPoints(activity);
        // The first fix is stamped 11 s after now.
        fixTime = System.currentTimeMillis();
        fix(lat, lon);
        // The track id appears once the first fix has started the track.
        TestSupport.waitFor(() -> TrackInfoSender.getTrackId() != null);
        // Recording counts as started once no dialog is up or the countdown's has closed.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** GPS on, slide, OK on the share dialog: the tracker runs and waits for its first fix. */
    void waitForPoints(TrackerActivity activity) {
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Created before the slide so its binder is ready when the tracker binds it.
        calculator = Robolectric.buildService(WidgetCalculatorService.class).create();
        Intent calculatorIntent = new Intent(app, WidgetCalculatorService.class);
        // Any bindService with this intent now connects to this calculator's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(calculatorIntent,
                new ComponentName(app, WidgetCalculatorService.class), calculator.get().onBind(calculatorIntent));

        // Android would create the service the fragment starts; here the test does, and binds it.
        tracker = Robolectric.buildService(ParaglidingService.class);
        // The tracker is built but not yet created; binding resolves to its inner binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ParaglidingService.class),
                new ComponentName(app, ParaglidingService.class), tracker.get().new LiveTrackerBinder());

        // The slide opens the share dialog, whose OK button starts the tracker service.
        slide(activity);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        // Skips other started services until the tracker's; assertNotNull fails if it never
        // started.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !ParaglidingService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        // The service must be started with currentMode 2.
        assertEquals(2, started.getIntExtra("currentMode", 0));
        // Creates the tracker with that intent and calls onStartCommand with flags 0 and start id
        // 1, as the system would.
        tracker.withIntent(started).create().startCommand(0, 1);
        idle();

        // The tracker is running and showing its wait-for-points dialog.
        TestSupport.waitFor(() -> dialogText(R.string.wait_points) != null);
    }

    /** One GPS fix, 11 s after the last one (the tracker keeps one fix per 10 s for ground sports). */
    void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(400);
        location.setAccuracy(5);
        // Each fix is 11 s after the last: with fixTime T, two calls stamp T+11 000 and T+22 000.
        location.setTime(fixTime += 11_000);
        // The shadow clock moves by the same 11 s so the fix's elapsed time agrees with its time
        // stamp.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivers the fix to the location manager's listeners; the idle runs what they post.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** Slides the button from its start to its end. */
    static void slide(TrackerActivity activity) {
        SlideButton button = activity.findViewById(R.id.btn_switch_tracking);
        // The touch runs along the middle of the button from x = 1 to one pixel short of its
        // width.
        int y = button.getHeight() / 2;
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, y, 0));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, button.getWidth() - 1, y, 0));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, button.getWidth() - 1, y, 0));
        idle();
    }

    /** Second slide, Yes, with the clock a minute on: the finish screen. */
    void stopAfterAMinute(TrackerActivity activity) {
        // Joda time runs 65 s ahead, so durations measured by it pass a minute.
        DateTimeUtils.setCurrentMillisOffset(65_000);
        // Two fixes 0.0005 degrees apart in each axis move the track on from the start.
        fix(lat + 0.0005, lon + 0.0005);
        fix(lat + 0.0010, lon + 0.0010);
        // The widgets count on their own timers.
        TestSupport.waitFor(() -> (Integer) calculator.get().getValueOfWidget(4) > 60);
        slide(activity);
        // The second slide asks to confirm the stop; Yes opens the finish screen.
        assertEquals(activity.getString(R.string.stop_training_alert), dialogText(R.string.stop_training_alert));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> current(activity) instanceof TrainingDoneFragment);
    }

    static android.content.pm.ResolveInfo cameraApp() {
        // A ResolveInfo with an ActivityInfo is what the shadow package manager returns for the
        // capture intent.
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "Camera";
        return info;
    }

    /** A small JPEG as a camera app writes it. */
    static void writeJpeg(java.io.File file) throws java.io.IOException {
        // Creates the temp directory the photo goes into.
        file.getParentFile().mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        // A 64 by 48 bitmap filled with one colour, saved as JPEG at quality 90.
        bitmap.eraseColor(0xff336699);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The live link the social settings show: the tracking host and the user id. */
    static final class RunConfigurationLink {
        static String of(Long user) {
            // Built from the app's tracking host, the same value the social screen uses.
            return com.dorrador.tracknblog.utils.RunConfiguration.protoUrl + "/" + user;
        }
    }

    static Fragment current(TrackerActivity activity) {
        // The tracker swaps its screens in content_frame, so this is the one shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    // ----- views, dialogs, backend -----

    static void idle() {
        // Runs every task queued on the main looper; UI actions and posted callbacks need it
        // before their effects show.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        // Clicks and then runs what the click posted.
        activity.findViewById(id).performClick();
        idle();
    }

    static Intent splashNext() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper 1.6 s so tasks the splash posts within that time run, then
        // returns the intent it started, or null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return shadowOf(splash).getNextStartedActivity();
    }

    static Intent nextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda hand the intent it took back out.
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, parent before children; returns the first match, or null when none exists.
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
        // The check is on the string, so it works for both dialog kinds below.
        String expected = RuntimeEnvironment.getApplication().getString(text);
        // A platform AlertDialog gives its message through the shadow; other dialogs are searched
        // for the standard message view.
        CharSequence shown = dialog instanceof android.app.AlertDialog
                ? shadowOf((android.app.AlertDialog) dialog).getMessage() : null;
        if (shown == null) {
            TextView message = dialog.findViewById(android.R.id.message);
            shown = message == null ? null : message.getText();
        }
        // Containment rather than equality lets the message carry more text than the string.
        return shown != null && shown.toString().contains(expected) ? expected : null;
    }

    static void clickDialogButton(int which) {
        // Idles first so a dialog posted by the last action is shown before it is read.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The app uses both AndroidX and platform alert dialogs, so the button is fetched by the
        // matching type.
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
            // The base URL comes from the tracknblog.apiUrl property and the path is appended to
            // it.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("tracknblog.apiUrl") + path).openConnection();
            c.setRequestMethod(method);
            String token = Token.getTokenPref();
            // The saved login token, when present, is sent as the Authorization header.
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
            // 404 becomes null so waits can poll for resources that do not exist yet.
            if (c.getResponseCode() == 404) {
                return null;
            }
            // Any status other than 404 or 200 fails the test, with the path as the message.
            assertEquals(path, 200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            // I/O errors fail the test as assertion errors rather than being declared.
            throw new AssertionError(e);
        }
    }

    static Long me() {
        // The signed-in user's id as the app stored it at login.
        return User.loadUserID();
    }
}
