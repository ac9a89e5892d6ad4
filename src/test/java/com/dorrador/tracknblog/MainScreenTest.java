/*
 * Exercises the main activity for a user registered and stored before every test. It covers the
 * bottom tabs and the drawer, the sports grid and starting the tracker, user search with late and
 * paged answers, the about page, the preferences and live-tracking settings, coordinate sharing, a
 * Bluetooth heart-rate strap, the update prompt, the push token and notification routing. setUp
 * stores the user through the app's own RegisterRequest and TrackerSetter, so the main activity
 * starts as after a login. Tests move the main looper on in 300 ms steps with settle and poll
 * background work through TestSupport.waitFor or waitSettling. The search tests judge whether
 * requests are done from the live request threads.
 */
package com.dorrador.tracknblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.RegisterRequest;
import com.dorrador.tracknblog.api.async.SearchResultsLoader;
import com.dorrador.tracknblog.api.async.TrackerSetter;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.News;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.HeartRateEvent;
import com.dorrador.tracknblog.models.ActionNotification;
import com.dorrador.tracknblog.models.Tracker;
import com.dorrador.tracknblog.proto.TrackEventProto;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.activities.CoordinatesActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.activities.UserActivity;
import com.dorrador.tracknblog.ui.fragments.main.AboutFragment;
import com.dorrador.tracknblog.ui.fragments.main.CurrentsSportsFragment;
import com.dorrador.tracknblog.ui.fragments.main.DevicesListFragment;
import com.dorrador.tracknblog.ui.fragments.main.EventPagerFragment;
import com.dorrador.tracknblog.ui.fragments.main.FeedPagerFragment;
import com.dorrador.tracknblog.ui.fragments.main.LeftMenuFragment;
import com.dorrador.tracknblog.ui.fragments.main.NewsFeedFragment;
import com.dorrador.tracknblog.ui.fragments.main.PreferencesFragment;
import com.dorrador.tracknblog.ui.fragments.main.SearchFragment;
import com.dorrador.tracknblog.ui.fragments.main.SettingsFragment;
import com.dorrador.tracknblog.ui.view.MySwitch;
import com.dorrador.tracknblog.ui.view.SlidingTabLayout;
import com.squareup.otto.Subscribe;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The main screen as the app opens it for a stored user (the login's own requests store the user
 * and the tracker), against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    /**
     * The user the main screen is opened for; tests that register other users call storeUser for
     * Mia again afterwards, so she is the last one stored.
     */
    private User me;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Each test gets a fresh user with a unique e-mail, because the backend keeps its users
        // across tests.
        me = storeUser("Mia", "Main");
    }

    // ----- jobs -----

    @Test
    public void tabsSwitchTheirScreensAndTheDrawerShowsTheStoredUser() {
        MainActivity activity = openMain(mainIntent());
        // The screen opens on the sports fragment with the free tab selected.
        assertTrue(activity.getCurrentFragment() instanceof CurrentsSportsFragment);
        assertTrue(activity.tabFree.isSelected());

        // mFrag is the drawer fragment, and its view shows the stored user's full name.
        View menu = activity.mFrag.getView();
        assertEquals("Mia Main", text(menu, R.id.user_name));
        assertTrue(text(menu, R.id.txt_version).contains("1.0"));

        activity.tabLine.performClick();
        settle();
        assertTrue(activity.getCurrentFragment() instanceof NewsFeedFragment);
        // The feed arrives through a background request, so the test waits until the repository
        // holds an item before reading it.
        TestSupport.waitFor(() -> !TrainingRepo.getInstance().getFeed().isEmpty());
        // The first feed item's action is a News item that carries an author.
        assertNotNull(((News) TrainingRepo.getInstance().getFeed().get(0).getAction()).getAuthor());

        activity.tabEvent.performClick();
        settle();
        assertTrue(activity.getCurrentFragment() instanceof EventPagerFragment);
        SlidingTabLayout tabs = activity.getCurrentFragment().getView().findViewById(R.id.tabs);
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        // The tab strip is the first child of the SlidingTabLayout, and the event pager offers
        // four tabs.
        assertEquals(4, strip.getChildCount());
        // Clicking the third tab, index 2, moves the pager to item 2 and marks that tab selected.
        strip.getChildAt(2).performClick();
        settle();
        ViewPager pager = activity.getCurrentFragment().getView().findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(strip.getChildAt(2).isSelected());

        activity.tabMyTrainings.performClick();
        settle();
        assertTrue(activity.getCurrentFragment() instanceof FeedPagerFragment);
        tabs = activity.getCurrentFragment().getView().findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        settle();
        // Choosing the third tab of My trainings sets the screen title to feed_around_tab.
        assertEquals(app.getString(R.string.feed_around_tab), activity.txtTitle.getText().toString());

        activity.tabFree.performClick();
        settle();
        assertTrue(activity.getCurrentFragment() instanceof CurrentsSportsFragment);
        assertTrue(activity.tabFree.isSelected());
    }

    @Test
    public void sportsGridShowsTheLastTrainingAndATapOpensTheTracker() {
        // A start and an end event create a training on the server for the stored user, and the
        // wait below polls the server until it is listed.
        String trackId = TrackInfoSender.sendTrackEvent(TrackEventProto.TrackEvent.Event.TRACK_STARTED, 4);
        TrackInfoSender.sendTrackEnd();
        TestSupport.waitFor(() -> !ApiRequest.getService()
                .getTrainings(String.valueOf(me.getUserId()), 1, null).getResults().isEmpty());
        assertNotNull(trackId);

        MainActivity activity = openMain(mainIntent());
        View root = activity.getCurrentFragment().getView();
        // Each poll runs a settle first, so view updates posted by the loader run before the row
        // count is read.
        TestSupport.waitFor(() -> {
            settle();
            return ((ViewGroup) root.findViewById(R.id.block_last_tracks)).getChildCount() > 0;
        });
        assertEquals(View.VISIBLE, root.findViewById(R.id.last_training).getVisibility());
        // The training was made just now, so its age text ends with the today string.
        assertTrue(text(root, R.id.last_training_expired).endsWith(app.getString(R.string.today)));

        ViewPager pager = root.findViewById(R.id.pager);
        assertTrue(pager.getAdapter().getCount() >= 1);
        GridView grid = pager.getChildAt(0).findViewById(R.id.grid);
        ListAdapter cells = grid.getAdapter();
        // The first grid page holds at least one sport and no more than MAX_SPORTS_COUNT.
        assertTrue(cells.getCount() > 0 && cells.getCount() <= CurrentsSportsFragment.MAX_SPORTS_COUNT);
        // A real cell view is built for position 0, so the click listener sees a view as on a
        // device.
        grid.performItemClick(cells.getView(0, null, grid), 0, cells.getItemId(0));

        // The tracker is started for a result, so it is read from the for-result queue.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TrackerActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void searchListsUsersFromTheServerAndATapOpensTheProfile() {
        User other = storeUser("Sven", "Searchable");
        // Re-stored last so that Mia, not Sven, is the user the main screen opens for.
        me = storeUser("Mia", "Main");
        MainActivity activity = openMain(mainIntent());

        activity.tabMyTrainings.performClick();
        settle();
        SlidingTabLayout tabs = activity.getCurrentFragment().getView().findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // The search action is offered only on the second My trainings tab, so that tab is clicked
        // first.
        clickAction(activity, app.getString(R.string.menu_item_search));
        assertTrue(activity.getCurrentFragment() instanceof SearchFragment);

        // The query field lives in the action bar's custom view, not in the fragment.
        EditText query = activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_search);
        // Typing alone starts the search; no submit button is pressed.
        query.setText("searchable");
        ListView results = activity.getCurrentFragment().getView().findViewById(R.id.list_results);
        // Until the answer comes, the list is hidden and its one row is the loading footer.
        TestSupport.waitFor(() -> results.getVisibility() == View.VISIBLE
                && results.getAdapter() != null && results.getAdapter().getCount() == 1);

        // Opening the only result starts the profile screen with that user's ID in the userID
        // extra.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(other.getUserId().longValue(), started.getLongExtra("userID", -1));
    }

    @Test
    public void searchShowsTheNewestQueryWhenAnEarlierQueryAnswersLate() throws Exception {
        storeUser("Nina", "Newest");
        storeUser("Olga", "Older");
        me = storeUser("Mia", "Main");
        MainActivity activity = openMain(mainIntent());
        ListView results = openSearch(activity).getView().findViewById(R.id.list_results);
        EditText query = activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_search);

        // The answer for "older" waits on the main thread while the user types on.
        query.setText("older");
        // Waits in real time without running the looper, for up to 30 s, until no search thread is
        // alive, so the answer for "older" stays queued on the main thread.
        for (long end = System.currentTimeMillis() + 30000; !searchesDone() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // The newer query is typed while the answer for "older" is still waiting to be delivered.
        query.setText("newest");
        TestSupport.waitFor(() -> searchesDone() && results.getVisibility() == View.VISIBLE
                && results.getAdapter().getCount() == 1);

        // The single row is Nina's, so the late answer for "older" did not replace the newer
        // results.
        assertEquals("Nina Newest", ((User) results.getAdapter().getItem(0)).getFullName());
    }

    @Test
    public void searchPagesOnAfterTheUserLeftDuringANextPageLoadAndCameBack() {
        // Twelve users share the surname, so a search needs two pages.
        for (int i = 0; i < 12; i++) {
            storeUser("Paula" + i, "Pageable");
        }
        me = storeUser("Mia", "Main");
        MainActivity activity = openMain(mainIntent());
        SearchFragment search = openSearch(activity);
        EditText query = activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_search);
        query.setText("pageable");
        ListView results = search.getView().findViewById(R.id.list_results);
        // waitSettling runs looper frames between polls, so the first page's answer reaches the
        // list.
        waitSettling(() -> searchesDone() && results.getVisibility() == View.VISIBLE);
        // Page 1 holds ten of the twelve.
        assertEquals(10, results.getAdapter().getCount());

        // Scrolling to the end asks for page 2; the user opens another screen before it answers.
        activity.showMenu();
        // Lets the drawer open, while the list keeps its first page.
        settle();
        // Scrolling 5000 px lands past the last row and triggers the request for page 2.
        results.scrollListBy(5000);
        // About is opened straight away, before page 2 can answer, so its answer arrives while
        // search is not shown.
        clickInDrawer(activity, LeftMenuFragment.MenuItem.About);
        // Runs the fragment change at once, so the check that follows sees About.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getCurrentFragment() instanceof AboutFragment);
        // Waits for the page 2 request to finish while search is off screen.
        waitSettling(MainScreenTest::searchesDone);
        // onKeyUp returns true when the activity handled Back, which here brings the previous
        // fragment back.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        settle();
        // assertSame shows that the same SearchFragment object came back, not a new one.
        assertSame(search, activity.getCurrentFragment());

        // Back on the restored list, scrolling to the end asks for page 2 again.
        ListView shown = search.getView().findViewById(R.id.list_results);
        shown.scrollListBy(5000);
        waitSettling(MainScreenTest::searchesDone);
        // Ten rows from page 1 plus two from page 2 give 12, and no loading row is left.
        assertEquals(12, shown.getAdapter().getCount());
    }

    @Test
    public void aboutShowsTheBundledPage() throws Exception {
        MainActivity activity = openMain(mainIntent());
        openFromDrawer(activity, LeftMenuFragment.MenuItem.About);

        assertTrue(activity.getCurrentFragment() instanceof AboutFragment);
        WebView page = activity.getCurrentFragment().getView().findViewById(R.id.developers_list);
        // The page is loaded from the app's bundled assets, and the lines below check that the
        // asset exists and holds HTML.
        assertEquals("file:///android_asset/about_dorrador.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = app.getAssets().open("about_dorrador.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
        }
    }

    @Test
    public void drawerOpensLanguageAndLiveTrackingSettings() {
        MainActivity activity = openMain(mainIntent());

        openFromDrawer(activity, LeftMenuFragment.MenuItem.Preferences);
        PreferencesFragment preferences = (PreferencesFragment) activity.getCurrentFragment();
        ListPreference languages = preferences.findPreference("list_languages");
        // callChangeListener only calls the preference's listener with "de" and saves nothing
        // itself, so the locale value checked below is written by the app's listener.
        languages.callChangeListener("de");
        assertEquals("de", PreferenceManager.getDefaultSharedPreferences(app).getString("locale", null));

        openFromDrawer(activity, LeftMenuFragment.MenuItem.Live_Tracking);
        assertTrue(activity.getCurrentFragment() instanceof SettingsFragment);
        View root = activity.getCurrentFragment().getView();
        // The competition interval button is disabled on this screen.
        assertFalse(root.findViewById(R.id.btn_comp_settings_ti).isEnabled());

        root.findViewById(R.id.btn_free_settings_ti).performClick();
        android.app.AlertDialog chooser = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Picks entry 2 of the interval chooser.
        shadowOf(chooser).clickOnItem(2);
        settle();
        String[] intervals = app.getResources().getStringArray(R.array.timeIntervals);
        String[] traffic = app.getResources().getStringArray(R.array.trafficSize);
        // Choosing entry 2 stores 3 under PREF_FREE_FLY_TI in MyPreferences, while the button and
        // the traffic line show entry 2 of their arrays.
        assertEquals(3, app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                .getInt(SettingsFragment.PREF_FREE_FLY_TI, 0));
        assertEquals(intervals[2], text(root, R.id.btn_free_settings_ti));
        assertEquals(traffic[2], text(root, R.id.trainings_traffic));
    }

    @Test
    public void sendCoordinatesShowsTheFirstFixSharesItAndReleasesGps() {
        MainActivity main = openMain(mainIntent());
        openFromDrawer(main, LeftMenuFragment.MenuItem.Send_Coordinates);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CoordinatesActivity.class.getName(), intent.getComponent().getClassName());

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched on before the activity is built, so it asks for updates instead of
        // offering the settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CoordinatesActivity activity = Robolectric.buildActivity(CoordinatesActivity.class, intent).setup().get();
        settle();
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.block_progress).getVisibility());
        // While waiting for a fix, the activity has exactly one location listener.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.5);
        fix.setLongitude(7.25);
        fix.setAccuracy(12.8f);
        fix.setTime(System.currentTimeMillis());
        // Delivers the fix to the registered listener as the GPS would.
        shadowOf(lm).simulateLocation(fix);
        settle();

        assertEquals(View.GONE, root.findViewById(R.id.block_progress).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.block_info).getVisibility());
        // An accuracy of 12.8 is shown through accuracy_format as 12, so the fraction is dropped.
        assertEquals(app.getString(R.string.accuracy_format, 12), text(root, R.id.txt_accuracy));
        assertFalse(text(root, R.id.txt_coordinates).isEmpty());
        // After the first fix no location listener is left registered.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        root.findViewById(R.id.fab_text).performClick();
        // The text button opens an androidx AlertDialog with an edit field.
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.edit)).setText("At the car park");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("At the car park", text(root, R.id.txt_message));

        root.findViewById(R.id.fab_send).performClick();
        // The chooser intent carries the actual send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text builds latitude 46.5 and longitude 7.25 into a maps link.
        assertEquals("http://maps.google.com/maps?daddr=46.5,7.25", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendCoordinatesWithGpsOffOffersTheLocationSettings() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS off makes the activity offer the location settings in a dialog.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        CoordinatesActivity activity = Robolectric.buildActivity(CoordinatesActivity.class,
                CoordinatesActivity.getStartIntent(app)).setup().get();
        settle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void heartRateStrapIsFoundConnectedAndItsValuesReachTheWidgets() {
        // BLE support and an enabled adapter are set before the main screen exists, so the devices
        // screen finds Bluetooth ready.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        List<HeartRateEvent> events = new ArrayList<>();
        // This subscriber collects every HeartRateEvent posted on the bus; the finally block
        // unregisters it, so later tests do not feed it.
        Object widget = new Object() {
            @Subscribe
            public void onHeartRate(HeartRateEvent event) {
                events.add(event);
            }
        };
        EventBus.getBus().register(widget);
        try {
            MainActivity activity = openMain(mainIntent());
            openFromDrawer(activity, LeftMenuFragment.MenuItem.Devices);
            DevicesListFragment fragment = (DevicesListFragment) activity.getCurrentFragment();
            View root = fragment.getView();
            MySwitch off = root.findViewById(R.id.check_devices);
            // The switch starts checked, and unchecking it sets DevicesListFragment.getEnabled to
            // true.
            assertTrue(off.isChecked());
            off.setChecked(false);
            settle();
            assertTrue(DevicesListFragment.getEnabled());

            BluetoothDevice strap = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
            shadowOf(strap).setName("Strap");
            BluetoothGattService heart = heartService();
            // The adapter is taken from the activity's own Bluetooth service, where the scan
            // callback is registered.
            BluetoothAdapter scanning = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

            // The refresh icon spins without end while scanning; frames are then run only when asked.
            ShadowChoreographer.setPaused(true);
            // The refresh action starts the scan.
            findAction(activity, app.getString(R.string.menu_item_refresh)).performClick();
            settle();
            // Reports the strap to the app's scan callback with RSSI -50 and a short scan record.
            shadowOf(scanning).getSingleLeScanCallback().onLeScan(strap, -50, new byte[]{2, 1, 6});
            // Waits until the app has opened a GATT connection to the strap.
            waitSettling(() -> !shadowOf(strap).getBluetoothGatts().isEmpty());
            BluetoothGatt gatt = shadowOf(strap).getBluetoothGatts().get(0);
            // The service is added before the connection change, so the app's service discovery
            // finds it.
            shadowOf(gatt).addDiscoverableService(heart);
            shadowOf(strap).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            ListView list = root.findViewById(R.id.list);
            // Waits until the device list shows the one connected strap.
            waitSettling(() -> list.getAdapter().getCount() == 1);

            BluetoothGattCharacteristic measurement = heart.getCharacteristics().get(0);
            // The app has written the notification-enable value to the descriptor, so it asked for
            // measurements.
            assertEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                    measurement.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")).getValue());
            // The test expects the 72 in the second byte to arrive as heartRate.
            measurement.setValue(new byte[]{0, 72});
            // Calls the app's GATT callback directly, as a notification from the strap would.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
            waitSettling(() -> !events.isEmpty() && events.get(events.size() - 1).heartRate != null);
            assertEquals(Integer.valueOf(72), events.get(events.size() - 1).heartRate);
            // The last event carries status 1 together with the rate.
            assertEquals(1, events.get(events.size() - 1).status);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Strap", text(row, R.id.txt_device_name));
            // The device row shows the rate through device_heart_rate.
            assertEquals(app.getString(R.string.device_heart_rate, 72), text(row, R.id.txt_device_value));
        } finally {
            EventBus.getBus().unregister(widget);
        }
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheStoreLink() {
        // Version code 0 makes the installed app older than the server's version, so the main
        // screen offers the update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        MainActivity activity = openMain(mainIntent());
        TestSupport.waitFor(() -> {
            settle();
            return ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog;
        });
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The positive button opens the store's details page for this package.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theUpdateCheckAsksTheServerAtMostEverySixHours() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        openMain(mainIntent());
        TestSupport.waitFor(() -> {
            settle();
            return ShadowDialog.getLatestDialog() != null;
        });
        // Forgets the dialogs shown so far, so only a new one counts below.
        ShadowDialog.reset();

        // A second start right after the first check shows no dialog, because the check ran less
        // than six hours ago.
        openMain(mainIntent());
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void thePushTokenReachesTheServersTracker() {
        openMain(mainIntent());
        // Reads the token the messaging library hands out; the app must send the same value.
        String token = com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken().getResult();
        String trackerId = Tracker.getTrackerPref().getTrackerId();
        // Polls the server's copy of the stored tracker until its push ID holds the token.
        TestSupport.waitFor(() -> token.equals(ApiRequest.getService().getTracker(trackerId).getPushID()));
        // The app stores the tracker after the server has answered.
        TestSupport.waitFor(() -> token.equals(Tracker.getTrackerPref().getPushID()));
    }

    @Test
    public void aNewsNotificationOpensTheNews() {
        Map<String, String> data = new HashMap<>();
        data.put("action", "news");
        // The notification is built from a data map as a push message delivers it, and the main
        // screen reads it from the notify extra.
        Intent intent = mainIntent().putExtra("notify", ActionNotification.fromData(data));
        MainActivity activity = openMain(intent);
        // A news notification opens the news feed fragment straight away.
        assertTrue(activity.getCurrentFragment() instanceof NewsFeedFragment);
    }

    @Test
    public void aFollowNotificationOpensTheFollowersProfile() {
        Map<String, String> data = new HashMap<>();
        data.put("action", "follow");
        data.put("user", "77");
        data.put("username", "Fay Follower");
        MainActivity activity = openMain(mainIntent().putExtra("notify", ActionNotification.fromData(data)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Other started screens are skipped until the profile screen's intent appears.
        while (started != null && !UserActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        // The user value "77" arrives at the profile screen as the long extra userID.
        assertEquals(77L, started.getLongExtra("userID", -1));
    }

    // ----- helpers -----

    /** Registers a user and stores them with a tracker, as the login does. */
    private static User storeUser(String first, String last) {
        UserRegister register = new UserRegister();
        // A random UUID in the e-mail keeps repeated names from clashing on the backend, which
        // keeps users for the whole run.
        register.setEmail(first.toLowerCase() + "." + UUID.randomUUID() + "@example.org");
        register.setPassword("secret12");
        register.setName(first);
        register.setSurname(last);
        // execute returns the registered user directly, so the test needs no wait here.
        User user = new RegisterRequest(register).execute();
        // Clears the stored tracker before TrackerSetter sets one for the newly stored user.
        Tracker.clearTracker();
        try {
            new TrackerSetter().execute();
        } catch (Exception e) {
            // The checked exception becomes an AssertionError, so the test fails with its cause.
            throw new AssertionError(e);
        }
        return user;
    }

    /** Opens search as the user does: the action bar of the second My trainings tab offers it. */
    private SearchFragment openSearch(MainActivity activity) {
        activity.tabMyTrainings.performClick();
        settle();
        SlidingTabLayout tabs = activity.getCurrentFragment().getView().findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        clickAction(activity, app.getString(R.string.menu_item_search));
        return (SearchFragment) activity.getCurrentFragment();
    }

    /** True when none of the app's request threads is running. */
    private static boolean searchesDone() {
        // Only threads whose request is a SearchResultsLoader count, so other request threads may
        // still be running when this returns true.
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.isAlive()
                && t instanceof AsyncRequestExecutor && ((AsyncRequestExecutor<?>) t).request instanceof SearchResultsLoader);
    }

    private Intent mainIntent() {
        return new Intent(app, MainActivity.class);
    }

    private static MainActivity openMain(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static void settle() {
        // Moves the main looper's virtual clock on by 300 ms and runs every task that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Waits while frames run on the paused Choreographer's own clock (a spinner never settles). */
    private static void waitSettling(java.util.function.BooleanSupplier condition) {
        // Runs a settle before each check, so frames and posted results keep flowing while the
        // test waits.
        TestSupport.waitFor(() -> {
            settle();
            return condition.getAsBoolean();
        });
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void openFromDrawer(MainActivity activity, LeftMenuFragment.MenuItem item) {
        // The drawer is opened first, and settle lets it finish before a row is clicked.
        activity.showMenu();
        settle();
        clickInDrawer(activity, item);
        settle();
    }

    /** Clicks the item in the drawer the test has already opened. */
    private static void clickInDrawer(MainActivity activity, LeftMenuFragment.MenuItem item) {
        ListView list = activity.mFrag.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == item) {
                // A real row view is built and passed, so the list's listener sees a view with the
                // item's position and id.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        // An item missing from the drawer fails the test instead of clicking nothing.
        throw new AssertionError(item + " is not in the drawer");
    }

    /** Clicks the action-bar button BaseActivity.setMenu made for the menu item with this title. */
    private static void clickAction(MainActivity activity, String title) {
        // The action buttons appear only after the screen has set its menu, so the test polls
        // until one with this title exists.
        TestSupport.waitFor(() -> {
            settle();
            return findAction(activity, title) != null;
        });
        findAction(activity, title).performClick();
        settle();
    }

    private static View findAction(MainActivity activity, String title) {
        ViewGroup actions = ((BaseActivity) activity).blockMenu;
        // blockMenu is null until a menu is set, and the loop guard then returns null.
        for (int i = 0; actions != null && i < actions.getChildCount(); i++) {
            View action = actions.getChildAt(i);
            // Matches on the text of btn_action inside each button, and the first match wins.
            if (title.equals(((TextView) action.findViewById(R.id.btn_action)).getText().toString())) {
                return action;
            }
        }
        return null;
    }

    private static BluetoothGattService heartService() {
        // The service carries one characteristic that can notify and has a writable descriptor,
        // which the app can use to switch notifications on.
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(
                UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        measurement.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(measurement);
        return service;
    }
}
