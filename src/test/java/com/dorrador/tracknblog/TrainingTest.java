/*
 * Robolectric tests that drive a recorded training through TrainingActivity's screens and check
 * each action both on screen and in the server's JSON. Each test first calls recordAndUpload or
 * openOffline, which log a user in through RecordTest, record a short track and set the shared
 * trackId, and recordAndUpload also sets trainingId once the upload has landed. openFromList then
 * finds that training in the my-trainings tab and returns the intent the tap starts, which
 * openTraining turns into a live activity. trainingPath and training read the server's copy, so
 * they only work after one of the recording helpers has run and while that user is still logged
 * in.
 */
package com.dorrador.tracknblog;

import static com.dorrador.tracknblog.RecordTest.idle;
import static com.dorrador.tracknblog.RecordTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.db.TrackPointRepo;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.ui.activities.GalleryActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.activities.TrainingActivity;
import com.dorrador.tracknblog.ui.fragments.track.TrackCommentFragment;
import com.dorrador.tracknblog.ui.fragments.track.TrackFragment;
import com.dorrador.tracknblog.ui.fragments.track.TrackImagesFragment;
import com.dorrador.tracknblog.ui.fragments.track.TrackPathFragment;
import com.dorrador.tracknblog.ui.fragments.track.TrackShareFragment;
import com.dorrador.tracknblog.ui.fragments.track.TrackUserLikesFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A training's screens, from the my-trainings tab or TrainingActivity as the list opens
 * it. The trainings are recorded and uploaded through the app itself, on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    /**
     * One RecordTest per test, reused both for its setup and teardown and for its recording steps
     * (startRecording, stopAfterAMinute, openTracker) on this test's activities.
     */
    private RecordTest recorder;

    @Before
    public void setUp() {
        recorder = new RecordTest();
        // Each test here starts from the same server and app state that RecordTest's own tests
        // start from.
        recorder.setUp();
    }

    @After
    public void tearDown() {
        recorder.tearDown();
    }

    @Test
    public void myTrainingsListsTheUploadedTrainingAndOpensIt() {
        // recordAndUpload only returns once the offline copy is gone, so the list can already show
        // the uploaded OnlineTrack.
        MainActivity main = recordAndUpload(46.01, 8.96);
        Intent opened = openFromList(main);
        assertEquals(TrainingActivity.MODE_TRAINING, opened.getStringExtra("mode"));
        assertTrue(opened.getSerializableExtra("training") instanceof OnlineTrack);
    }

    @Test
    public void detailsShowTheTrainingAndRefresh() {
        TrainingActivity activity = openTraining(recordAndUpload(46.01, 8.96));
        TrackFragment details = (TrackFragment) current(activity);
        // The title gains " in " only once the training's load has answered; the load runs on a
        // thread, so waitFor idles the main looper between checks instead of asserting once.
        TestSupport.waitFor(() -> text(activity, R.id.txt_title).contains(" in "));
        assertEquals("Evening ride", text(activity, R.id.txt_desc));
        // The stats grid is filled by the same load, so it stays empty until the answer arrives.
        TestSupport.waitFor(() -> ((LinearLayout) activity.findViewById(R.id.stats_grid)).getChildCount() > 0);
        // A refresh reloads the training, and the title must come back filled afterwards.
        details.handleRefreshAction();
        TestSupport.waitFor(() -> text(activity, R.id.txt_title).contains(" in "));
    }

    @Test
    public void likeIsSentAndTheLikesListShowsTheUser() {
        TrainingActivity activity = openTraining(recordAndUpload(46.01, 8.96));
        // The like is tapped once the opening load has swapped in the server's copy; one answered
        // before a load fetched ahead of it would be drawn over by that load.
        TestSupport.waitFor(() -> shownTraining(activity) != current(activity).getArguments().getSerializable("training"));
        TextView like = activity.findViewById(R.id.btn_like);
        like.performClick();
        // The button is marked selected at once, before the server answers the like.
        assertTrue(like.isSelected());
        // The server's count of likes reaches one only after the request sent by the tap has been
        // answered.
        TestSupport.waitFor(() -> training().getAsJsonObject("liked_this").get("number").getAsInt() == 1);

        // The likes line appears once the shown training has at least one like.
        TestSupport.waitFor(() -> activity.findViewById(R.id.txt_like).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.txt_like).performClick();
        idle();
        // Tapping the likes line swaps the content frame to the list of users who liked the
        // training.
        assertTrue(current(activity) instanceof TrackUserLikesFragment);
        ListView users = find(current(activity).getView(), ListView.class);
        // Exactly one user, the one who tapped like, is expected in the list once its load
        // answers.
        TestSupport.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 1);
    }

    @Test
    public void commentIsPostedAndATapRepliesToItsAuthor() {
        TrainingActivity activity = openTraining(recordAndUpload(46.01, 8.96));
        activity.findViewById(R.id.btn_comment).performClick();
        idle();
        assertTrue(current(activity) instanceof TrackCommentFragment);
        EditText message = activity.findViewById(R.id.edit_message);
        message.setText("Nice one");
        activity.findViewById(R.id.btn_send).performClick();
        ListView list = activity.findViewById(R.id.comments_list);
        // The comments list gains its row only after the post is answered, and the next line
        // checks that the server stored the same text.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(request("GET", trainingPath() + "/comment", null).contains("Nice one"));

        // Tapping the row of a comment puts its author's mention, followed by one space, into the
        // message box; the logged-in user wrote this one.
        list.performItemClick(null, 0, 0);
        assertEquals("@Rita_Lee ", message.getText().toString());
    }

    @Test
    public void aReplyWithSpacesBeforeItsMentionLinksTheMentionInTheDetails() {
        MainActivity main = recordAndUpload(46.01, 8.96);
        // A reply sent from another client, with two spaces before the mention (the comment
        // screen puts a reply's mention first).
        request("POST", trainingPath() + "/comment", "{\"text\":\"Hi  @Rita_Lee\",\"to_user\":" + User.loadUserID() + "}");
        TrainingActivity activity = openTraining(main);
        LinearLayout comments = activity.findViewById(R.id.comments_block);
        TestSupport.waitFor(() -> comments.getChildCount() == 1);
        Spanned shown = (Spanned) ((TextView) comments.getChildAt(0)).getText();
        // The row is the author's name, a space, then the text with the two spaces before the
        // mention collapsed to one.
        assertEquals("Rita Lee Hi @Rita_Lee", shown.toString());
        // Worked offsets: the author's name and its space take nine characters, "Hi " brings the
        // mention's start to 12, and the nine characters of the mention end it at 21.
        ClickableSpan[] links = shown.getSpans(12, 21, ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(12, shown.getSpanStart(links[0]));
        assertEquals(21, shown.getSpanEnd(links[0]));
    }

    @Test
    public void photosAreAddedFromTheGalleryAndDeleted() throws Exception {
        TrainingActivity activity = openTraining(recordAndUpload(46.01, 8.96));
        activity.findViewById(R.id.btn_photo).performClick();
        idle();
        assertTrue(current(activity) instanceof TrackImagesFragment);
        addPhotoFromGallery(activity);
        // The photo counts as uploaded when the server's training lists it.
        TestSupport.waitFor(() -> training().get("photos").getAsJsonArray().size() == 1);
        // The track's queue of local images empties once the upload is done, so later steps do not
        // race it.
        TestSupport.waitFor(() -> TrainingRepo.getInstance().getOfflineTrainingImages(trackId).isEmpty());

        // Later, the uploaded photo is deleted from the images screen.
        activity.onBackPressed();
        // Back to the details; the refresh below reloads the training so its images block shows
        // the new photo.
        idle();
        ((TrackFragment) current(activity)).handleRefreshAction();
        TestSupport.waitFor(() -> activity.findViewById(R.id.images_block).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btn_photo).performClick();
        idle();
        View grid = activity.findViewById(R.id.grid_images);
        assertEquals(1, ((android.widget.GridView) grid).getAdapter().getCount());
        TestSupport.waitFor(() -> ((android.widget.GridView) grid).getChildCount() == 1);
        // Each cell's image is 100 dp tall in pixels: at density 1.0 that is 100, at 2.0 it is
        // 200.
        assertEquals(Math.round(100 * activity.getResources().getDisplayMetrics().density),
                ((android.widget.GridView) grid).getChildAt(0).findViewById(R.id.img_pic).getHeight());
        // A fresh cell is taken from the adapter, and its delete button opens a confirmation
        // dialog.
        View cell = ((android.widget.GridView) grid).getAdapter().getView(0, null, (android.widget.GridView) grid);
        cell.findViewById(R.id.btn_delete).performClick();
        RecordTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The cell leaves the grid at once on confirmation, before the server has answered.
        assertEquals(0, ((android.widget.GridView) grid).getAdapter().getCount());
        // The server's copy then loses the photo once the delete request is answered.
        TestSupport.waitFor(() -> training().get("photos").getAsJsonArray().size() == 0);
    }

    @Test
    public void descriptionIsSavedAndTheTrainingDeleted() {
        TrainingActivity activity = openTraining(recordAndUpload(46.01, 8.96));
        activity.findViewById(R.id.btn_desc).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.edit_text)).setText("Windy");
        // The accept menu item saves the typed description.
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        idle();
        // The new text is read back from TrainingRepo's getOffline for this track id.
        assertEquals("Windy", TrainingRepo.getInstance().getOffline(trackId).getDescription());

        activity.findViewById(R.id.btn_settings).performClick();
        idle();
        activity.findViewById(R.id.btn_delete_training).performClick();
        RecordTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Deleting from the settings screen closes the training screen.
        assertTrue(activity.isFinishing());
        // The wait ends when the server no longer returns the training at its path.
        TestSupport.waitFor(() -> request("GET", trainingPath(), null) == null);
    }

    @Test
    public void igcFileHoldsTheStoredPointsSouthAndWest() throws Exception {
        // South and west coordinates, so the export must write the S and W hemisphere letters.
        TrainingActivity activity = openOffline(-33.05, -70.08);
        activity.findViewById(R.id.btn_save).performClick();
        // Saving asks for a target through ACTION_CREATE_DOCUMENT, and the picked file is handed
        // back below.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "track.igc");
        // A zone in which the first fix falls on another day than in UTC.
        long first = TrackPointRepo.getInstance().getAll(trackId).get(0).getTime();
        TimeZone zone = TimeZone.getDefault();
        // first / 3,600,000 % 24 is the first fix's hour in UTC; before noon a zone twelve hours
        // behind puts it on the previous local day (09:00 UTC is 21:00 the day before), otherwise
        // a zone fourteen hours ahead puts it on the next day (15:00 UTC is 05:00). The Etc names
        // have inverted signs.
        TimeZone.setDefault(TimeZone.getTimeZone(first / 3_600_000 % 24 < 12 ? "Etc/GMT+12" : "Etc/GMT-14"));
        try {
            // The file is written while the result is delivered, so the changed default zone is in
            // effect for the export.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } finally {
            // Restored in finally so a failing export does not leave the zone changed for later
            // tests.
            TimeZone.setDefault(zone);
        }

        String igc = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(igc, igc.startsWith("A"));
        // The header date and the B times are UTC.
        SimpleDateFormat utc = new SimpleDateFormat("ddMMyy", Locale.UK);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertTrue(igc, igc.contains("\nHFDTE" + utc.format(first) + "\n"));
        // The first stored fix, -33.0495 and -70.0795: 33 degrees 2.970 minutes south, 70 degrees
        // 4.770 minutes west; 400 m GPS altitude less the EGM96 geoid height there (about 32 m).
        assertTrue(igc, igc.contains("3302970S07004770WA0036700367"));
        utc.applyPattern("HHmmss");
        // Each fix's B record starts with its UTC time followed by its latitude, so the first
        // fix's record must start this way.
        assertTrue(igc, igc.contains("\nB" + utc.format(first) + "3302970S"));
    }

    @Test
    public void igcExportToAPlaceThatCannotBeWrittenDoesNotSayItSaved() {
        TrainingActivity activity = openOffline(46.01, 8.96);
        activity.findViewById(R.id.btn_save).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The folder does not exist in the cache dir, so the write cannot succeed.
        Uri uri = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing/track.igc"));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        // A failed export must leave no file behind.
        assertFalse(new File(uri.getPath()).exists());
        // The message on failure is the toast shown last, if any.
        assertFalse(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast("File saved to " + uri));
    }

    @Test
    public void shareLinkCarriesTheOwnersId() {
        recordAndUpload(46.01, 8.96);
        // The owner's id and user are read before loggedIn below switches the logged-in user.
        Long owner = User.loadUserID();
        User ownerUser = UserRepo.getInstance().getUser(owner);
        // The server's JSON for the training, read while the owner is still logged in, parsed into
        // the same type the list passes.
        OnlineTrack online = new com.google.gson.Gson().fromJson(request("GET", trainingPath(), null), OnlineTrack.class);

        // Another user opens the owner's training, as the feed does, and shares it.
        MainActivity viewer = RecordTest.loggedIn();
        TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class,
                TrainingActivity.getStartIntent(viewer, online, ownerUser, false)).setup().get();
        idle();
        activity.findViewById(R.id.btn_share).performClick();
        idle();
        assertTrue(current(activity) instanceof TrackShareFragment);
        activity.findViewById(R.id.btn_share_other).performClick();
        // The share button starts a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
                send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/" + owner + "/tracks__" + trainingId));
        // Confirms the viewer really is a different user from the owner.
        assertFalse(owner.equals(User.loadUserID()));
    }

    @Test
    public void fullMapDrawsTheServerPath() {
        TrainingActivity activity = openTraining(recordAndUpload(46.01, 8.96));
        activity.findViewById(R.id.preview_block).performClick();
        idle();
        assertTrue(current(activity) instanceof TrackPathFragment);
        TrackPathFragment map = (TrackPathFragment) current(activity);
        // The map arrives asynchronously and the path is drawn after the server's points load.
        TestSupport.waitFor(() -> map.getMap() != null && !map.getMap().getPolylines().isEmpty());
        // The two fixes after the start are the training's points.
        assertEquals(2, map.getMap().getPolylines().get(0).getPoints().size());
        // The options block stays hidden on the full map.
        assertEquals(View.GONE, activity.findViewById(R.id.options_block).getVisibility());
        activity.findViewById(R.id.select_map_type).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE, map.getMap().getMapType());
    }

    @Test
    public void galleryShowsThePhotosTheListPassed() throws Exception {
        TrainingActivity activity = openTraining(recordAndUpload(46.01, 8.96));
        activity.findViewById(R.id.btn_photo).performClick();
        idle();
        addPhotoFromGallery(activity);
        activity.onBackPressed();
        idle();
        TrackFragment details = (TrackFragment) current(activity);
        details.handleRefreshAction();
        TestSupport.waitFor(() -> activity.findViewById(R.id.images_block).getVisibility() == View.VISIBLE);

        // Tapping the first thumbnail on the details screen starts the gallery.
        activity.findViewById(R.id.img_photo1).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        GalleryActivity shown = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        // The gallery's title gives the shown photo's position out of the photos passed in.
        assertEquals("1 from 1", ((TextView) shown.findViewById(R.id.txt_title)).getText().toString());
    }

    // ----- trainings made through the app -----

    private String trackId;
    /**
     * Set by recordAndUpload from the server's lookup of trackId; trackId itself is set by both
     * recording helpers and is what the list, the repos and the server lookups match on.
     */
    private long trainingId;

    /** Records a training of a new user, accepts it with a description and lets my-trainings upload it. */
    private MainActivity recordAndUpload(double lat, double lon) {
        MainActivity main = RecordTest.loggedIn();
        // The first cell of the main screen's grid starts the tracker for a result.
        android.widget.GridView grid = RecordTest.find(main.getWindow().getDecorView(), android.widget.GridView.class);
        grid.performItemClick(null, 0, 0);
        Intent trackerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class, trackerIntent).setup().get();
        idle();
        recorder.startRecording(tracker, lat, lon);
        // The track id is only known once recording has started.
        trackId = TrackInfoSender.getTrackId();
        recorder.stopAfterAMinute(tracker);
        ((EditText) tracker.findViewById(R.id.txt_desc)).setText("Evening ride");
        shadowOf(tracker).clickMenuItem(R.id.action_accept);
        idle();
        // Hands the tracker's result code and intent to the main activity, which starts the
        // training's upload from them.
        shadowOf(main).receiveResult(trackerIntent, shadowOf(tracker).getResultCode(), shadowOf(tracker).getResultIntent());
        idle();
        // The offline copy of the training is removed once its upload is done.
        TestSupport.waitFor(() -> TrainingRepo.getInstance().getOfflineTrainingByTrackID(trackId) == null);
        // The server's id for the training, looked up by track id, is what trainingPath needs.
        trainingId = JsonParser.parseString(request("GET", "api/user/" + User.loadUserID() + "/training/by_track_id/" + trackId, null))
                .getAsJsonObject().get("id").getAsLong();
        return main;
    }

    /** Records a training that stays on this device and opens it as the list opens an offline one. */
    private TrainingActivity openOffline(double lat, double lon) {
        MainActivity main = RecordTest.loggedIn();
        // The tracker's result is never passed back to a main activity here, unlike in
        // recordAndUpload.
        TrackerActivity tracker = recorder.openTracker(main);
        recorder.startRecording(tracker, lat, lon);
        trackId = TrackInfoSender.getTrackId();
        recorder.stopAfterAMinute(tracker);
        // The training is read from the device's offline store and opened directly with it.
        OfflineTrack offline = TrainingRepo.getInstance().getOfflineTrainingByTrackID(trackId);
        User user = UserRepo.getInstance().getUser(User.loadUserID());
        TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class,
                TrainingActivity.getStartIntent(main, offline, user, true)).setup().get();
        idle();
        return activity;
    }

    /** The my-trainings tab, then a tap on the uploaded training: the intent the list starts. */
    private Intent openFromList(MainActivity main) {
        main.findViewById(R.id.tabMyTrainings).performClick();
        idle();
        // A one-element array lets the lambda hand the list it found back to the code after the
        // wait.
        ListView[] list = new ListView[1];
        // Waits until the list holds this track as an OnlineTrack; an offline row for the same
        // track does not count.
        TestSupport.waitFor(() -> {
            list[0] = RecordTest.find(main.findViewById(R.id.content_frame), ListView.class);
            if (list[0] == null || list[0].getAdapter() == null) {
                return false;
            }
            for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
                Object item = list[0].getAdapter().getItem(i);
                if (item instanceof OnlineTrack && trackId.equals(((Track) item).getTrackID())) {
                    return true;
                }
            }
            return false;
        });
        for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
            Object item = list[0].getAdapter().getItem(i);
            if (item instanceof OnlineTrack && trackId.equals(((Track) item).getTrackID())) {
                // The uploaded training's row must not show the offline marker.
                assertEquals(View.GONE, list[0].getAdapter().getView(i, null, list[0]).findViewById(R.id.img_offline).getVisibility());
                // If several rows match, each is tapped, and only the next started activity is
                // checked below.
                list[0].performItemClick(null, i, list[0].getAdapter().getItemId(i));
            }
        }
        // The list starts TrainingActivity for a result, so the intent is read from the
        // started-for-result queue.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(TrainingActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    private TrainingActivity openTraining(MainActivity main) {
        // The activity is built from the very intent the list tap started.
        TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class, openFromList(main)).setup().get();
        idle();
        return activity;
    }

    /** The images screen's add action, "gallery", and a picked JPEG. */
    private void addPhotoFromGallery(TrainingActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_new);
        android.app.AlertDialog chooser = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 of the chooser dialog picks from the gallery.
        chooser.getListView().performItemClick(null, 1, 1);
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File photo = new File(activity.getCacheDir(), "picked.jpg");
        // A real JPEG is written so the app can read the picked file.
        RecordTest.writeJpeg(photo);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        View grid = activity.findViewById(R.id.grid_images);
        // The grid shows the photo locally before any upload finishes.
        TestSupport.waitFor(() -> ((android.widget.GridView) grid).getAdapter().getCount() == 1);
    }

    /** The training the details screen shows. */
    private static Object shownTraining(TrainingActivity activity) {
        try {
            // The fragment's private track field holds the training it currently shows; a test
            // compares it with the argument to see that the load replaced it.
            java.lang.reflect.Field field = TrackFragment.class.getDeclaredField("track");
            field.setAccessible(true);
            return field.get(current(activity));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private String trainingPath() {
        // Built from whoever is logged in now, so it must be called before another user logs in.
        return "api/user/" + User.loadUserID() + "/training/" + trainingId;
    }

    private JsonObject training() {
        return JsonParser.parseString(request("GET", trainingPath(), null)).getAsJsonObject();
    }

    private static Fragment current(TrainingActivity activity) {
        // Whatever fragment currently fills the training screen's content frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Delegates to RecordTest.find, with the result typed as the class asked for.
        return RecordTest.find(root, type);
    }
}
