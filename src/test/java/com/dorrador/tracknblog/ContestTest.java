/*
 * Drives the events and competitions screens of MainActivity under Robolectric against a local
 * server started for each test, by clicking views, confirming dialogs and idling the main looper,
 * then checks the shown text, alerts, started intents or what the server received. Services the
 * screens bind to are created through bindable, which registers their binders with the shadow
 * application and records their controllers, so tearDown can stop their timers and destroy them
 * before the next test. The helpers build on each other: openTodaysContest opens the check-in
 * screen, checkIn confirms a check-in from there, and openContestScreen expects success and lands
 * on the contest screen that many later tests start from.
 */
package com.dorrador.tracknblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Message;
import com.dorrador.tracknblog.service.BaseLocationService;
import com.dorrador.tracknblog.service.CheckInService;
import com.dorrador.tracknblog.service.MessagesService;
import com.dorrador.tracknblog.service.ParaglidingService;
import com.dorrador.tracknblog.service.RacesGetterService;
import com.dorrador.tracknblog.ui.activities.EventDetailsActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ChatFragment;
import com.dorrador.tracknblog.ui.fragments.contest.CheckInFragment;
import com.dorrador.tracknblog.ui.fragments.contest.ContestFragment;
import com.dorrador.tracknblog.ui.fragments.contest.ContestListFragment;
import com.dorrador.tracknblog.ui.fragments.main.CurrentEventsFragment;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Events and competitions, each from the tab where the app opens it, against the
 * stand-in backend whose data file holds "Lakeside Open" (contest 1), running today.
 */
@RunWith(RobolectricTestRunner.class)
public class ContestTest {
    /**
     * Matched with contains, so a row whose title holds more text around it still counts.
     */
    private static final String TODAY_CONTEST = "Lakeside Open";
    /** The take-off of today's task in the data file. */
    private static final double TAKE_OFF_LAT = 46.6921, TAKE_OFF_LON = 7.8954;
    /**
     * Left null by tests that never build MainActivity, which tearDown checks before destroying
     * it.
     */
    private ActivityController<MainActivity> main;
    /**
     * Kept so a test can read back what the server received, as the photo test does with
     * contestPhotos.
     */
    private StubServer server;
    /**
     * Every service made by bindable, in creation order; tearDown stops and destroys each one.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUp() {
        // Boolean.getBoolean reads the system property "contest.log"; only when it is "true" does
        // Robolectric's log output go to standard out.
        if (Boolean.getBoolean("contest.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // Started before signing in, since SocialTest.signIn runs against this server; the GPS
        // provider is then on by default and tests that need it off switch it themselves.
        server = TestSupport.startServer();
        SocialTest.signIn("Pilot");
        setGps(true);
    }

    private static void setGps(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow's provider flag is what isProviderEnabled reports to the app, so the screens'
        // GPS checks see this value.
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Robolectric binds a service only to a binder it is given: the app's own service's. */
    private <T extends android.app.Service> T bindable(Class<T> type) {
        // create() runs onCreate, so the service is set up before onBind is asked for its binder
        // below.
        ServiceController<T> controller = Robolectric.buildService(type).create();
        services.add(controller);
        T service = controller.get();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        // The binder is paired with an intent naming the service class, so when the app binds with
        // such an intent Robolectric connects it to this instance instead of creating another.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), service.onBind(intent));
        return service;
    }

    private MainActivity startMain() {
        // setup() takes the activity through create, start and resume; the idle then runs what
        // those steps posted to the main looper.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    /** Stops what the screens started, so no timer of this test runs into the next one. */
    @After
    public void tearDown() {
        if (main != null) {
            // Pausing and stopping before destroy lets the screens undo in their usual lifecycle
            // callbacks what they started.
            main.pause().stop().destroy();
        }
        for (ServiceController<?> service : services) {
            // The races service's status loop outlives the service; it is stopped here so that it
            // does not poll with the next test's fresh state.
            if (service.get() instanceof RacesGetterService
                    && ((RacesGetterService) service.get()).checkStatusTimer != null) {
                ((RacesGetterService) service.get()).checkStatusTimer.cancel();
            }
            // A location service's timers also outlive it; stopping the tracking ends them.
            if (service.get() instanceof BaseLocationService) {
                // stopLiveTracking may throw when the screen has already ended the tracking; that
                // case is swallowed so the remaining services are still destroyed.
                try {
                    ((BaseLocationService) service.get()).stopLiveTracking();
                } catch (RuntimeException alreadyStopped) {
                    // stopped by the screen already
                }
            }
            // Destroyed only after its timers are cancelled, so no timer task can reach a
            // destroyed service.
            service.destroy();
        }
        // Run last, after the activity and every service have been taken down.
        SocialTest.settle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // Depth-first over the manager's fragments: a fragment of the type that is added wins
        // before its own children are searched.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return (T) f;
            }
            // Only added fragments are descended into, because getChildFragmentManager throws for
            // a fragment that is not attached.
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        // Null when no added fragment of the type exists at any depth, which keeps await waiting.
        return null;
    }

    private static <T extends Fragment> T await(FragmentActivity activity, Class<T> type) {
        // Both a fragment and its view are required, since callers look up widgets in getView()
        // straight away.
        TestSupport.waitFor(() -> find(activity.getSupportFragmentManager(), type) != null
                && find(activity.getSupportFragmentManager(), type).getView() != null);
        // Looked up again rather than kept from the condition, which returns only a boolean.
        return find(activity.getSupportFragmentManager(), type);
    }

    /** The next activity the screen started, past MainActivity's permission request. */
    private static Intent nextStarted(Activity activity) {
        // Robolectric queues each started intent; every call removes one, and null means the queue
        // is empty.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Permission requests are started as activities with this action; they are dropped so the
        // caller sees the screen's own intent, or null if none followed.
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Returns the index of the first Contest row whose title contains the given text, or -1 when
     * none does; rows that are not Contest objects are passed over.
     */
    private static int positionOf(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Contest && ((Contest) item).getTitle().contains(title)) {
                return i;
            }
        }
        return -1;
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or its view is not a TextView, which fails the test at that
        // lookup.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Competitions tab, then the row of today's contest. */
    private static Fragment openTodaysContest(MainActivity main) {
        main.findViewById(R.id.tabCompTab).performClick();
        // Waits for the list fragment and its view before the list view is searched for.
        ContestListFragment list = await(main, ContestListFragment.class);
        ListView contests = main.findViewById(R.id.contest_list);
        // The rows arrive from the server later, so the click waits until today's contest is among
        // them.
        TestSupport.waitFor(() -> positionOf(contests, TODAY_CONTEST) >= 0);
        int position = positionOf(contests, TODAY_CONTEST);
        // The item id passed is the position itself, unlike the events test, which asks the
        // adapter for it.
        contests.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(list);
        // The screen that opens depends on the app's state; callers assert which one they expect.
        return main.getCurrentFragment();
    }

    /** Like TestSupport.waitFor, for the check-in, which sends its first points after 10 s. */
    private static void waitLong(java.util.function.BooleanSupplier condition) {
        // Up to four rounds of TestSupport.waitFor; the fourth failure's AssertionError is
        // rethrown, and a success in any round returns at once.
        for (int i = 0; ; i++) {
            try {
                TestSupport.waitFor(condition);
                return;
            } catch (AssertionError e) {
                if (i == 3) {
                    throw e;
                }
            }
        }
    }

    /** Mobile data on, Wi-Fi off: the state a check-in asks for. */
    private static void mobileDataOnly() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is connected mobile data, so a check of the active connection type
        // finds mobile.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi is reported separately as disconnected, for code that queries the Wi-Fi network by
        // type.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
    }

    /** A GPS fix at the given place, as the GPS provider delivers it. */
    private static void fixAt(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Built for the GPS provider, which setUp enables, so the app's GPS listener receives it.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Altitude and a 5 m accuracy are filled in so the fix carries the fields a real GPS fix
        // has.
        location.setAltitude(1750);
        location.setAccuracy(5);
        // Wall time and elapsed-realtime are both set to now, so the fix is current whichever
        // clock the app compares.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        // Robolectric's clock moves only when told; the app asks for at most one fix a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /**
     * The check-in as the pilot does it: at the take-off of today's task, with GPS and mobile data
     * on, the button; the app streams points to the tracking port and polls the server until it
     * answers. Returns the alert's text.
     */
    private String checkIn(MainActivity main, double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        // With location permission the check-in service can track; the wake-lock test below runs
        // without it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        mobileDataOnly();
        // Bound before the screen opens, so the check-in button's bind receives this service's
        // binder.
        bindable(CheckInService.class);
        Fragment checkIn = openTodaysContest(main);
        assertTrue(checkIn instanceof CheckInFragment);
        checkIn.getView().findViewById(R.id.btn_check_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // Each poll delivers another fix, so the service has fresh points to send while the
            // wait runs; it ends once an alert other than the locating message shows.
            waitLong(() -> {
                fixAt(lat, lon);
                String message = SocialTest.latestAlertMessage();
                return message != null && !message.equals(main.getString(R.string.locating));
            });
        } catch (AssertionError e) {
            // On failure the last dialog and whether it is showing are added to the error, to tell
            // a missing answer from a closed dialog.
            Dialog last = ShadowDialog.getLatestDialog();
            throw new AssertionError("check-in gave no answer; last dialog " + last + " "
                    + (last != null ? last.isShowing() : ""), e);
        }
        return SocialTest.latestAlertMessage();
    }

    private ContestFragment openContestScreen(MainActivity main) {
        // Both bound before the check-in, so the contest screen that follows a success can bind
        // them.
        bindable(RacesGetterService.class);
        bindable(MessagesService.class);
        assertEquals(main.getString(R.string.check_in_success), checkIn(main, TAKE_OFF_LAT, TAKE_OFF_LON));
        // Confirming the success alert moves the activity from the check-in screen to the contest
        // screen.
        SocialTest.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getCurrentFragment();
        assertTrue(shown instanceof ContestFragment);
        ContestFragment contest = (ContestFragment) shown;
        View root = contest.getView();
        // The task of today comes from the races service.
        TestSupport.waitFor(() -> RacesGetterService.getCurrentRace() != null
                && !text(root, R.id.task_name).equals(main.getString(R.string.task_not_set)));
        return contest;
    }

    @Test
    public void eventsTabListsTodaysContestAndATapOpensItsDetails() {
        // Example: the events tab lists today's contest; clicking its row starts
        // EventDetailsActivity, which is then built from that same intent.
        MainActivity main = startMain();
        main.findViewById(R.id.tabEventTab).performClick();
        CurrentEventsFragment events = await(main, CurrentEventsFragment.class);
        ListView list = events.getView().findViewById(R.id.list);
        TestSupport.waitFor(() -> positionOf(list, TODAY_CONTEST) >= 0);
        int position = positionOf(list, TODAY_CONTEST);
        // The item id is taken from the adapter so the click carries what the list itself reports.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));

        Intent next = nextStarted(main);
        assertEquals(EventDetailsActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not launch started activities, so the details screen is built from the
        // captured intent.
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, next).setup().get();
        View root = details.getWindow().getDecorView();
        TestSupport.waitFor(() -> text(root, R.id.event_info).length() > 0);
        assertTrue(text(root, R.id.event_name).contains(TODAY_CONTEST));
    }

    @Test
    public void eventsFilterHidesParaglidingUntilItIsOnAgain() {
        MainActivity main = startMain();
        main.findViewById(R.id.tabEventTab).performClick();
        CurrentEventsFragment events = await(main, CurrentEventsFragment.class);
        ListView list = events.getView().findViewById(R.id.list);
        TestSupport.waitFor(() -> positionOf(list, TODAY_CONTEST) >= 0);

        // First pass unchecks paragliding and expects today's row gone; the second checks it and
        // expects the row back.
        for (boolean paragliding : new boolean[]{false, true}) {
            // The filter menu item is passed straight to the fragment rather than through a menu.
            events.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
            shadowOf(Looper.getMainLooper()).idle();
            Dialog filter = ShadowDialog.getLatestDialog();
            ((CheckBox) filter.findViewById(R.id.checkbox_paragliding)).setChecked(paragliding);
            ((androidx.appcompat.app.AlertDialog) filter).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            SocialTest.settle();
            // Today's contest is a paragliding one.
            assertEquals(paragliding, positionOf(list, TODAY_CONTEST) >= 0);
        }
    }

    @Test
    public void competitionsTabListsTodaysContestAndOpensItsCheckIn() {
        MainActivity main = startMain();
        Fragment shown = openTodaysContest(main);
        assertTrue(shown instanceof CheckInFragment);
        TestSupport.waitFor(() -> text(shown.getView(), R.id.comp_name).contains(TODAY_CONTEST));
    }

    @Test
    public void checkInIsRefusedWithGpsOff() {
        MainActivity main = startMain();
        Fragment checkIn = openTodaysContest(main);
        // Turned off after the screen opened and before the click, so only the button's own GPS
        // check sees it.
        setGps(false);
        checkIn.getView().findViewById(R.id.btn_check_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.check_gps_error), SocialTest.latestAlertMessage());
    }

    @Test
    public void aCheckInServiceBoundWithoutLocationPermissionHoldsNoWakeLockOnceDestroyed() {
        // No location permission: the service starts without tracking, then the check-in binds it.
        ServiceController<CheckInService> service = Robolectric.buildService(CheckInService.class).create();
        // Taken right after create, so it is the wake lock the service acquired while starting.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // Binding is simulated by calling onBind directly; no activity is involved.
        service.get().onBind(new Intent(RuntimeEnvironment.getApplication(), CheckInService.class));
        service.destroy();
        assertFalse(lock.isHeld());
    }

    @Test
    public void checkInFarFromTheTakeOffTellsTheDistance() {
        MainActivity main = startMain();
        // About 11 km north of the take-off; the server accepts 3 km.
        String answer = checkIn(main, TAKE_OFF_LAT + 0.1, TAKE_OFF_LON);
        // Only the part of the format string before the first placeholder is compared, since the
        // rest is filled in at run time.
        String expectedStart = main.getString(R.string.distance_error).split("%")[0];
        assertTrue(answer, answer.startsWith(expectedStart));
        assertTrue(answer, answer.endsWith(": 11.1 km."));
        assertFalse(answer.equals(main.getString(R.string.check_in_success)));
    }

    @Test
    public void aSecondCheckInWithoutAFixTimesOutWithTheGpsError() {
        MainActivity main = startMain();
        // The first check-in far from the take-off fails with the distance message, which is then
        // dismissed to return to the check-in screen.
        checkIn(main, TAKE_OFF_LAT + 0.1, TAKE_OFF_LON);
        SocialTest.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CheckInFragment checkIn = (CheckInFragment) main.getCurrentFragment();
        // The second attempt gets no fix, as fixAt is not called again.
        checkIn.getView().findViewById(R.id.btn_check_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two minutes pass without a fix.
        checkIn.new TimeOutTask().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.gps_fix_error), SocialTest.latestAlertMessage());
    }

    @Test
    public void contestScreenShowsTheContestAndTodaysTask() {
        MainActivity main = startMain();
        ContestFragment contest = openContestScreen(main);
        View root = contest.getView();
        assertTrue(text(root, R.id.comp_name).contains(TODAY_CONTEST));
        // The screen shows the race text of the races service's current race unchanged.
        assertEquals(RacesGetterService.getCurrentRace().getRaceText(), text(root, R.id.task_name));
        ListView turnpoints = root.findViewById(R.id.turnpoint_list);
        assertTrue(turnpoints.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_leaderboard).getVisibility());
        ImageView preview = root.findViewById(R.id.task_preview);
        // The preview image loads after the screen, so the check waits for a bitmap to be set.
        TestSupport.waitFor(() -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap() != null);
    }

    @Test
    public void liveTrackingBlocksBackAndWarnsOnceWhenGpsIsOff() {
        MainActivity main = startMain();
        ContestFragment contest = openContestScreen(main);
        View root = contest.getView();
        // The first click only asks for confirmation; tracking starts after the alert's positive
        // button.
        root.findViewById(R.id.btn_switch_tracking).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.start_tracker_alert), SocialTest.latestAlertMessage());
        // Bound before confirming, so the tracking start's bind receives this service.
        bindable(ParaglidingService.class);
        SocialTest.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.stop_tracking), text(root, R.id.btn_switch_tracking));
        // onKeyUp returning true means the back key was consumed, and the activity did not start
        // finishing.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());

        setGps(false);
        // Dialogs shown so far are skipped, so earlier alerts of the check-in are not counted.
        int before = ShadowDialog.getShownDialogs().size();
        for (int tick = 0; tick < 3; tick++) {
            // Three ticks of the GPS check run by hand with GPS off; exactly one GPS warning must
            // result, not one per tick.
            contest.new GPSCheckerTimer().run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        int alerts = 0;
        for (Dialog dialog : shown.subList(before, shown.size())) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().equals(main.getString(R.string.check_gps_error))) {
                alerts++;
            }
        }
        assertEquals(1, alerts);
    }

    @Test
    public void aTemplateMessageReachesTheContestChat() {
        MainActivity main = startMain();
        ContestFragment contest = openContestScreen(main);
        contest.getView().findViewById(R.id.report_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog templates = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the templates list is the message that the expected text below is built from.
        shadowOf(templates).clickOnItem(0);
        // Quotes are stripped from the resource text, since the sent body is compared without
        // them.
        String expected = main.getString(R.string.dont_need_retrieve).replaceAll("\"", "");
        Contest c = contest.getContest();
        TestSupport.waitFor(() -> {
            // Reads the chat back from the server each poll until the template's body is among the
            // messages.
            List<Message> messages = ApiRequest.getService().getMessages(
                    String.valueOf(c.getContestId()), c.getContestRealTime());
            for (Message m : messages) {
                if (expected.equals(m.getBody())) {
                    return true;
                }
            }
            return false;
        });
        // The success toast follows the send, so it is awaited after the server holds the message.
        TestSupport.waitFor(() -> main.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theChatSendsATypedMessage() {
        MainActivity main = startMain();
        ContestFragment contest = openContestScreen(main);
        Fragment chat = openChat(main, contest);
        assertTrue(chat instanceof ChatFragment);
        EditText text = chat.getView().findViewById(R.id.edit_message);
        text.setText("On the ridge");
        chat.getView().findViewById(R.id.btn_send).performClick();
        // The field clears once the send completes, which is when the server is read below.
        TestSupport.waitFor(() -> text.getText().length() == 0);
        Contest c = contest.getContest();
        boolean found = false;
        for (Message m : ApiRequest.getService().getMessages(String.valueOf(c.getContestId()), c.getContestRealTime())) {
            // Any message with this exact body counts.
            found |= "On the ridge".equals(m.getBody());
        }
        assertTrue(found);
    }

    @Test
    public void theLocationTimeoutAfterLeavingTheChatDoesNotCrash() throws Exception {
        MainActivity main = startMain();
        ChatFragment chat = (ChatFragment) openChat(main, openContestScreen(main));
        // Asks for a location for the message; no fix is delivered, so the request stays open.
        chat.getView().findViewById(R.id.btn_add_loc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back removes the chat, so the timeout below fires for a fragment no longer added.
        assertFalse(chat.isAdded());

        // No fix came; the timer fires on its own thread.
        Throwable[] error = new Throwable[1];
        Thread timer = new Thread(chat.new TimeOutTask());
        timer.setUncaughtExceptionHandler((thread, e) -> error[0] = e);
        timer.start();
        // join waits for the task to end; the idle then runs anything it posted to the main
        // looper, where a failure would also surface.
        timer.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(error[0]);
    }

    /** The contest's report-back button, then the templates' last entry, which opens the chat. */
    private static Fragment openChat(MainActivity main, ContestFragment contest) {
        contest.getView().findViewById(R.id.report_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog templates = ShadowAlertDialog.getLatestAlertDialog();
        // The last entry of the templates list opens the chat instead of sending a template.
        shadowOf(templates).clickOnItem(templates.getListView().getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getCurrentFragment();
    }

    @Test
    public void pleaseWaitClosesWhenThereIsNoCurrentTask() {
        MainActivity main = startMain();
        ContestFragment contest = openContestScreen(main);
        // Clearing the current task makes sendMessage meet no task; the wait dialog it shows must
        // not stay open.
        RacesGetterService.currentTask = null;
        contest.sendMessage("hello");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog last = ShadowDialog.getLatestDialog();
        assertFalse(last instanceof android.app.ProgressDialog && last.isShowing());
    }

    @Test
    public void leaderboardAndTaskExportOpenFromTheContestScreen() {
        MainActivity main = startMain();
        ContestFragment contest = openContestScreen(main);
        View root = contest.getView();

        root.findViewById(R.id.btn_leaderboard).performClick();
        Intent leaderboard = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, leaderboard.getAction());
        // The leaderboard opens in a browser view intent whose address includes the contest id
        // between slashes.
        assertTrue(leaderboard.getDataString().contains("leaderboard/" + contest.getContest().getContestId() + "/"));

        root.findViewById(R.id.btn_send_xctrack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The export asks for confirmation first; its positive button starts a chooser around the
        // task intent.
        SocialTest.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = nextStarted(main);
        // The chooser wraps the real share intent in EXTRA_INTENT, whose type and content
        // authority are checked.
        Intent task = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/xctsk", task.getType());
        assertEquals("com.dorrador.tracknblog.provider", task.getData().getAuthority());

        // Tapping the task preview opens a dialog holding a QR image.
        root.findViewById(R.id.task_preview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.qr_code_image);
        assertNotNull(qr.getDrawable());
    }

    @Test
    public void competitionsBadgeCountsTheContestsThenMarksTheCheckIn() {
        MainActivity main = startMain();
        TextView badge = main.findViewById(R.id.badge_comp);
        // The expected badge number is the count of contests the API lists, read once before
        // waiting.
        String count = String.valueOf(ApiRequest.getService().listContest().size());
        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE && count.equals(badge.getText().toString()));
        assertEquals(R.drawable.badge_contest, shadowOf(badge.getBackground()).getCreatedFromResId());

        openContestScreen(main);
        // After the check-in the badge shows the accept glyph string, drawn by the icon font,
        // instead of a count.
        TestSupport.waitFor(() -> main.getString(R.string.font_action_accept).equals(badge.getText().toString()));
        assertEquals(R.drawable.badge_checkin, shadowOf(badge.getBackground()).getCreatedFromResId());
    }

    @Test
    public void theDaysPhotoIsUploadedWithItsCaptionAndPlace() throws Exception {
        MainActivity main = startMain();
        ContestFragment contest = openContestScreen(main);
        Application app = RuntimeEnvironment.getApplication();
        // Registering a camera app lets the capture intent resolve, so the take-photo button is
        // offered.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), RecordTest.cameraApp());
        View takePhoto = contest.getView().findViewById(R.id.btn_take_photo);
        assertEquals(View.VISIBLE, takePhoto.getVisibility());
        takePhoto.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        // Other activities may be started for result first; they are skipped until the image
        // capture intent appears.
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
            camera = shadowOf(main).getNextStartedActivityForResult();
        }
        // The camera app writes a picture at least 700 x 350 to the file behind the app's content URI.
        android.net.Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is the external cache path from "/temp/" on, taken from the content URI the app
        // handed the camera.
        File file = new File(main.getExternalCacheDir(), output.getPath().substring(output.getPath().indexOf("/temp/")));
        // 800 x 400 is above the 700 x 350 the picture must reach.
        Bitmap picture = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the camera's result for the same intent, as if the camera app returned.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        androidx.appcompat.app.AlertDialog editor = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // nanoTime makes the caption unique, so the filter below finds this upload among any
        // others.
        String caption = "Above the lake " + System.nanoTime();
        RecordTest.find(editor.getWindow().getDecorView(), EditText.class).setText(caption);
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> main.getString(R.string.thank_you).equals(SocialTest.latestAlertMessage()));
        // The first upload with this caption is taken; none found fails the test.
        JsonObject sent = server.contestPhotos().stream()
                .filter(p -> p.has("description") && caption.equals(p.get("description").getAsString()))
                .findFirst().orElseThrow(AssertionError::new);
        assertEquals(contest.getContest().getContestId().longValue(), sent.get("contest").getAsLong());
        // Geotagged with the last fix, at the take-off.
        assertEquals(TAKE_OFF_LAT, sent.get("lat").getAsDouble(), 0.001);
        assertEquals(TAKE_OFF_LON, sent.get("lon").getAsDouble(), 0.001);
    }
}
