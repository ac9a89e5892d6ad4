/*
 * Robolectric tests that drive the app's social screens from end to end. Each test first registers
 * a fresh user through signIn, which makes that user the signed-in one. It then builds the
 * activity the app would open, often by clicking a drawer entry or a button and starting the
 * recorded Intent. Finally it polls with TestSupport.waitFor until the screen shows the backend's
 * answer. Small helpers find fragments, drawer entries, list rows by adapter item, and the latest
 * AppCompat alert. tearDown runs settle so request threads finish, then clears the static races
 * task and the account property before the next test.
 */
package com.dorrador.tracknblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.AuthRequest;
import com.dorrador.tracknblog.api.async.RegisterRequest;
import com.dorrador.tracknblog.api.async.TrackerSetter;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Credentials;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.proto.TrackEventProto;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.ui.activities.BugTrackingActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.PasswordEditActivity;
import com.dorrador.tracknblog.ui.activities.ProfileEditActivity;
import com.dorrador.tracknblog.ui.activities.UserActivity;
import com.dorrador.tracknblog.ui.fragments.main.LeftMenuFragment;
import com.dorrador.tracknblog.social.SocialWidget;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.ui.fragments.main.FeedPagerFragment;
import com.dorrador.tracknblog.ui.fragments.main.NewsFeedFragment;
import com.dorrador.tracknblog.ui.fragments.main.UserAroundFragment;
import com.dorrador.tracknblog.ui.fragments.main.UserFeedFragment;
import com.dorrador.tracknblog.ui.fragments.social.SocialAccountFragment;
import com.dorrador.tracknblog.ui.fragments.user.UserFragment;

import com.dorrador.tracknblog.service.RacesGetterService;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The feed, profiles, follows, profile and password edit, bug report; each from the
 * screen where the app opens it, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * Static, so it keeps counting across every test in the class. Together with System.nanoTime
     * it makes each generated email distinct, so a registration never collides with an account
     * made earlier.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();

    @Before
    public void setUp() {
        // Runs before each test and ahead of any signIn, because signIn sends its registration
        // request at once.
        TestSupport.startServer();
    }

    /**
     * Lets the requests this test's screens started finish before the next test resets the app,
     * so none of them reaches the next test's fresh state.
     */
    static void settle() {
        // The 10000 ms deadline bounds the wait, so a request thread that never ends cannot hang
        // the run.
        long end = System.currentTimeMillis() + 10000;
        // Scans every live thread for an AsyncRequestExecutor. While one remains, the main looper
        // is idled so callbacks it posted get delivered, then the loop sleeps 20 ms and checks
        // again.
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.isAlive() && t instanceof AsyncRequestExecutor)) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt the wait stops at once, and the final idle and the races task reset
                // below are skipped.
                return;
            }
        }
        // One last idle after the loop handles results posted by the thread that finished last,
        // before the state is reset.
        shadowOf(Looper.getMainLooper()).idle();
        // The races service's task is static; the next test starts with none.
        RacesGetterService.currentTask = null;
    }

    @After
    public void tearDown() {
        // settle comes first so requests started in this test complete while the property is still
        // set.
        settle();
        // openSocialAccounts sets this property; clearing it keeps a later test from signing in
        // with that account.
        System.clearProperty("stub.account.email");
    }

    /** Registers a new account through the app's own request; it is then the signed-in user. */
    static User signIn(String name) {
        UserRegister register = new UserRegister();
        // For the first call with "News", the address looks like "News1.<nanos>@example.com"; the
        // name and surname are fixed, but the email is unique.
        register.setEmail(name + COUNTER.incrementAndGet() + "." + System.nanoTime() + "@example.com");
        register.setPassword("secret1");
        register.setName(name);
        register.setSurname("Pilot");
        // execute runs the request on this thread, so a null user fails the test here, before any
        // screen is built.
        User user = new RegisterRequest(register).execute();
        assertNotNull(user);
        // As the app does after a sign-in: this device's tracker is set for the user.
        try {
            new TrackerSetter().execute();
        } catch (Exception e) {
            // Any failure is wrapped in AssertionError so the test fails with the cause, since
            // signIn declares no checked exceptions.
            throw new AssertionError(e);
        }
        return user;
    }

    private static MainActivity startMain() {
        // setup() takes the activity through create, start and resume; the idle then runs anything
        // those steps posted to the main looper.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Only the activity's top-level fragments are searched, and the first instance of the type
        // wins. Child fragments are not found, which is why openFeedPage walks the pager's child
        // manager itself.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void clickMenu(MainActivity main, LeftMenuFragment.MenuItem item) {
        LeftMenuFragment menu = fragment(main, LeftMenuFragment.class);
        ListView list = menu.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Entries are matched with == against the adapter's items, not by label or position.
            if (adapter.getItem(i) == item) {
                // The position is passed as both position and id, with no row view. The idle after
                // the click records the started activity or the fragment change before the caller
                // inspects them.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + item);
    }

    /** The app's alerts are AppCompat dialogs shown through ViewUtils. */
    static androidx.appcompat.app.AlertDialog latestAlert() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is a platform AlertDialog, such as the gender
        // picker, or one already dismissed.
        return dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing()
                ? (androidx.appcompat.app.AlertDialog) dialog : null;
    }

    static String latestAlertMessage() {
        androidx.appcompat.app.AlertDialog alert = latestAlert();
        if (alert == null) {
            return null;
        }
        TextView message = alert.findViewById(android.R.id.message);
        // Both a missing alert and a missing message view give null. Polls written as
        // someString.equals(latestAlertMessage()) therefore just stay false until the alert
        // appears.
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void newsTabShowsTheServersNewsAndStoresTheFeed() {
        signIn("News");
        MainActivity main = startMain();
        main.findViewById(R.id.tabLine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NewsFeedFragment news = fragment(main, NewsFeedFragment.class);
        assertNotNull(news);
        // The feed loads in the background, so the test polls until the adapter exists and holds
        // at least one row.
        TestSupport.waitFor(() -> news.adapter != null && news.adapter.getCount() > 0);
        // The first page is kept for offline use.
        assertFalse(TrainingRepo.getInstance().getFeed().isEmpty());
    }

    @Test
    public void newsRefreshKeepsTheStatsOfTheUsersOwnTrainings() {
        signIn("Stats");
        // A local training with a distance of 12.5 is saved before the feed loads. After the
        // refresh it is read back by its track ID and must still report 12.5.
        OfflineTrack own = new OfflineTrack();
        own.setSport(4);
        own.setTrackID("own-" + System.nanoTime());
        own.setPrivateMode(false);
        Stat stat = new Stat();
        stat.setDistance(12.5);
        own.setStats(stat);
        TrainingRepo.getInstance().saveTraining(own);

        MainActivity main = startMain();
        main.findViewById(R.id.tabLine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NewsFeedFragment news = fragment(main, NewsFeedFragment.class);
        TestSupport.waitFor(() -> news.adapter != null && news.adapter.getCount() > 0);
        Stat kept = TrainingRepo.getInstance().getOffline(own.getTrackID()).getStats();
        // A missing Stat compares null against 12.5, which fails with a clear message instead of a
        // NullPointerException.
        assertEquals(Double.valueOf(12.5), kept == null ? null : kept.getDistance());
    }

    /** A page of the my-trainings tab's pager: 1 the feed, 2 trainings around. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T openFeedPage(MainActivity main, int page, Class<T> type) {
        main.findViewById(R.id.tabMyTrainings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.pager);
        // Page indexes follow the pager's order; the tab click above must come first so the pager
        // is on screen.
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        T shown = null;
        // The loop keeps the last matching child fragment, since the pager's child manager can
        // hold neighbouring pages as well.
        for (Fragment f : fragment(main, FeedPagerFragment.class).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                shown = (T) f;
            }
        }
        assertNotNull(shown);
        return shown;
    }

    private static UserAroundFragment openAround(MainActivity main) {
        return openFeedPage(main, 2, UserAroundFragment.class);
    }

    @Test
    public void feedShowsATrainingOfAFollowedUser() {
        User followed = signIn("Followed");
        // A training of the followed user, recorded on this device.
        TrackInfoSender.sendTrackEvent(TrackEventProto.TrackEvent.Event.TRACK_STARTED, 4);
        TrackInfoSender.sendTrackEnd();
        // Polls the API until the first page of that user's trainings is non-empty, so the upload
        // is done before the user changes.
        TestSupport.waitFor(() -> !ApiRequest.getService()
                .getTrainings(String.valueOf(followed.getUserId()), 1, null).getResults().isEmpty());
        // From here Reader is the signed-in user, so the follow request goes out as Reader.
        signIn("Reader");
        RecordTest.request("POST", "api/user/" + followed.getUserId() + "/follow", "{}");

        MainActivity main = startMain();
        UserFeedFragment feed = openFeedPage(main, 1, UserFeedFragment.class);
        TestSupport.waitFor(() -> feed.adapter != null && feed.adapter.getCount() > 0);
        // A null convertView and a throwaway ListView parent inflate a fresh row for position 0.
        // The expected "Followed Pilot" joins signIn's name and its fixed surname.
        View row = feed.adapter.getView(0, null, new ListView(main));
        assertEquals("Followed Pilot", ((TextView) row.findViewById(R.id.txt_user)).getText().toString());
    }

    private static void setProviders(boolean on) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // GPS and network are switched together, so the screen sees either both providers or none.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    @Test
    public void trainingsAroundAskForALocationProvider() {
        signIn("Around");
        // Set before startMain so the fragment finds no provider when it first asks.
        setProviders(false);
        MainActivity main = startMain();
        UserAroundFragment around = openAround(main);
        TextView warning = around.getView().findViewById(R.id.txt_warning);
        TestSupport.waitFor(() -> main.getString(R.string.no_location_providers).equals(warning.getText().toString()));
        // Along with the warning, the link view must be visible.
        assertEquals(View.VISIBLE, around.getView().findViewById(R.id.txt_link).getVisibility());
    }

    @Test
    public void trainingsAroundALocationWithNoneNearbySaySo() {
        signIn("Nearby");
        setProviders(true);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-45.0);
        here.setLongitude(170.0);
        // The current time is set on the location, and it is installed as the network provider's
        // last known fix before the activity starts. The screen is expected to report that no
        // tracks are around yet.
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        MainActivity main = startMain();
        UserAroundFragment around = openAround(main);
        TextView warning = around.getView().findViewById(R.id.txt_warning);
        TestSupport.waitFor(() -> main.getString(R.string.no_tracks_around_yet).equals(warning.getText().toString()));
    }

    @Test
    public void profileFromTheDrawerShowsTheSignedInUser() {
        User me = signIn("Drawer");
        MainActivity main = startMain();
        clickMenu(main, LeftMenuFragment.MenuItem.Profile);
        // Under Robolectric the click only records the Intent; the test starts UserActivity from
        // it itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        UserActivity profile = start(UserActivity.class, next);
        TestSupport.waitFor(() -> textOf(profile, R.id.txt_user_name).startsWith("Drawer Pilot"));
        // On the viewer's own profile the edit button shows and the follow button is gone.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_edit_profile).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.btn_follow).getVisibility());
        // The user ID stored on the device is the one the server gave at registration.
        assertEquals(me.getUserId(), User.loadUserID());
    }

    private static String textOf(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A missing view yields "", not null, so polls such as startsWith can run before the
        // layout is filled.
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void followFromAnotherUsersProfileCountsAFollower() {
        User other = signIn("Other");
        signIn("Follower");
        // The bundle carries only an id and a display name, so the profile is loaded from the
        // server.
        UserActivity profile = start(UserActivity.class, UserActivity.getStartIntent(
                app(), UserFragment.getBundle(other.getUserId(), "Other Pilot")));
        TestSupport.waitFor(() -> textOf(profile, R.id.txt_user_name).startsWith("Other Pilot"));
        View follow = profile.findViewById(R.id.btn_follow);
        assertFalse(follow.isSelected());
        assertEquals(View.GONE, profile.findViewById(R.id.btn_edit_profile).getVisibility());
        follow.performClick();
        // A just-registered account has no followers, so after one follow the count reads exactly
        // "1".
        TestSupport.waitFor(() -> textOf(profile, R.id.txt_followers_count).equals("1"));
        assertTrue(follow.isSelected());
        // Confirms the follow on the server as well, not only in the button state.
        assertTrue(ApiRequest.getService().getProfile(String.valueOf(other.getUserId())).isFollowedByMe());
    }

    @Test
    public void aFailedFollowPutsTheButtonBack() {
        User ghost = signIn("Ghost");
        signIn("Lonely");
        // A profile handed over whole is shown at once; the server knows no user with this id.
        ghost.setUserId(987654321L);
        UserActivity profile = start(UserActivity.class, UserActivity.getStartIntent(
                app(), UserFragment.getBundle(ghost)));
        View follow = profile.findViewById(R.id.btn_follow);
        follow.performClick();
        // The button is selected right away, before any response. It turns back only after the
        // failure alert's positive button is clicked.
        assertTrue(follow.isSelected());
        TestSupport.waitFor(() -> latestAlert() != null);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(follow.isSelected());
    }

    @Test
    public void editProfileFromOwnProfileSavesTheNewName() {
        User me = signIn("Before");
        UserActivity profile = start(UserActivity.class, UserActivity.getStartIntent(
                app(), UserFragment.getBundle(me)));
        TestSupport.waitFor(() -> textOf(profile, R.id.txt_user_name).startsWith("Before"));
        profile.findViewById(R.id.btn_edit_profile).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProfileEditActivity.class.getName(), next.getComponent().getClassName());

        ProfileEditActivity edit = start(ProfileEditActivity.class, next);
        EditText firstName = edit.findViewById(R.id.etFirstName);
        assertEquals("Before", firstName.getText().toString());
        firstName.setText("After");
        ((EditText) edit.findViewById(R.id.etWeight)).setText("72.5");
        // onActionClick is called directly, as the toolbar action would call it.
        edit.onActionClick();
        // The activity finishes only once the save has been answered.
        TestSupport.waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        User saved = ApiRequest.getService().getMyProfile();
        assertEquals("After", saved.getFirstName());
        // The 0.001 delta absorbs floating-point error in the stored weight.
        assertEquals(72.5, saved.getWeight(), 0.001);
    }

    @Test
    public void profileEditSendsThePickedGenderAndShowsItWhenOpenedAgain() {
        signIn("Gender");
        ProfileEditActivity edit = start(ProfileEditActivity.class, ProfileEditActivity.getStartIntent(app()));
        edit.findViewById(R.id.txtGender).performClick();
        // The genders are listed by label: Female, Male.
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        edit.onActionClick();
        TestSupport.waitFor(edit::isFinishing);
        JsonObject stored = JsonParser.parseString(RecordTest.request("GET", "api/user/profile", null)).getAsJsonObject();
        // The raw JSON is the failure message. An absent gender key yields null rather than an
        // exception. The JSON holds "F", while the model read at the end reports "Female".
        assertEquals(stored.toString(), "F", stored.has("gender") ? stored.get("gender").getAsString() : null);

        // Opened again, the stored gender is shown and kept by a save that leaves it alone.
        ProfileEditActivity again = start(ProfileEditActivity.class, ProfileEditActivity.getStartIntent(app()));
        assertEquals("Female", textOf(again, R.id.txtGender));
        again.onActionClick();
        TestSupport.waitFor(again::isFinishing);
        assertEquals("Female", ApiRequest.getService().getMyProfile().getGender());
    }

    @Test
    public void profileEditRequiresTheNames() {
        signIn("Named");
        ProfileEditActivity edit = start(ProfileEditActivity.class, ProfileEditActivity.getStartIntent(app()));
        EditText lastName = edit.findViewById(R.id.etLastName);
        lastName.setText("");
        edit.onActionClick();
        // The idle lets any validation posted to the main looper run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(lastName.getError());
        // The activity must stay open, because the missing last name blocks the save.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void passwordChangeIsOpenedFromProfileEditAndTakesEffect() {
        User me = signIn("Password");
        ProfileEditActivity edit = start(ProfileEditActivity.class, ProfileEditActivity.getStartIntent(app()));
        edit.findViewById(R.id.btn_change_password).performClick();
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(PasswordEditActivity.class.getName(), next.getComponent().getClassName());

        PasswordEditActivity pass = start(PasswordEditActivity.class, next);
        ((EditText) pass.findViewById(R.id.etCurPass)).setText("secret1");
        ((EditText) pass.findViewById(R.id.etNewPass)).setText("secret2");
        ((EditText) pass.findViewById(R.id.etReNewPass)).setText("secret2");
        pass.onActionClick();
        TestSupport.waitFor(() -> pass.getString(R.string.pass_success_changed).equals(latestAlertMessage()));
        // A non-null result from a sign-in with the new password shows that the server applied the
        // change.
        assertNotNull(new AuthRequest(new Credentials(me.getEmail(), "secret2")).execute());
    }

    private static View row(ListView list, int widgetId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by widget ID, not by position.
            if (((SocialWidget) adapter.getItem(i)).getWidgetID() == widgetId) {
                // A fresh view is inflated on every call, so tests call row again after each
                // change to see the adapter's current state.
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no widget " + widgetId);
    }

    /** Signs in a new pilot whose sign-in account is one of its own, and opens the social accounts. */
    private static SocialAccountFragment openSocialAccounts(String name) {
        // The sign-in stand-ins sign in the account this setting names.
        System.setProperty("stub.account.email", name + COUNTER.incrementAndGet() + "." + System.nanoTime() + "@example.com");
        signIn(name);
        MainActivity main = startMain();
        clickMenu(main, LeftMenuFragment.MenuItem.Social_Account);
        // Returns null if the drawer click did not add the fragment.
        return fragment(main, SocialAccountFragment.class);
    }

    @Test
    public void googleAccountLinksFromTheDrawerAndUnlinks() {
        SocialAccountFragment social = openSocialAccounts("Social");
        ListView list = social.getView().findViewById(R.id.list_social);
        int google = SocialWidgetManager.GOOGLE_WIDGET;
        // The row title is captured before linking. It must differ once linked and return to this
        // value after unlinking.
        String title = ((TextView) row(list, google).findViewById(R.id.txt_name)).getText().toString();

        ((SwitchCompat) row(list, google).findViewById(R.id.checkbox)).setChecked(true);
        // Polls with a freshly inflated row until the adapter reports the switch as on.
        TestSupport.waitFor(() -> ((SwitchCompat) row(list, google).findViewById(R.id.checkbox)).isChecked());
        assertFalse(title.equals(((TextView) row(list, google).findViewById(R.id.txt_name)).getText().toString()));

        ((SwitchCompat) row(list, google).findViewById(R.id.checkbox)).setChecked(false);
        TestSupport.waitFor(() -> !((SwitchCompat) row(list, google).findViewById(R.id.checkbox)).isChecked());
        assertEquals(title, ((TextView) row(list, google).findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void leavingTheSocialAccountsDisconnectsTheLinkedGoogleClient() {
        SocialAccountFragment social = openSocialAccounts("Leaver");
        ListView list = social.getView().findViewById(R.id.list_social);
        ((SwitchCompat) row(list, SocialWidgetManager.GOOGLE_WIDGET).findViewById(R.id.checkbox)).setChecked(true);
        TestSupport.waitFor(() -> ((SwitchCompat) row(list, SocialWidgetManager.GOOGLE_WIDGET).findViewById(R.id.checkbox)).isChecked());

        // Moving to another drawer entry is what should tear the social accounts screen down.
        clickMenu((MainActivity) social.getActivity(), LeftMenuFragment.MenuItem.About);
        // The client is read straight from the fragment's field right after the menu click.
        assertFalse(social.mGoogleApiClient.isConnected());
    }

    @Test
    public void facebookAndTwitterLinkFromTheDrawerWithTheAccountsName() {
        ListView list = openSocialAccounts("Networks").getView().findViewById(R.id.list_social);
        // This is the email that openSocialAccounts put in the property, so the linked account
        // shows it.
        String account = System.getProperty("stub.account.email");
        // Each network is linked in turn. Its row must show the account's email and stay switched
        // on.
        for (int network : new int[]{SocialWidgetManager.FACEBOOK_WIDGET, SocialWidgetManager.TWITTER_WIDGET}) {
            ((SwitchCompat) row(list, network).findViewById(R.id.checkbox)).setChecked(true);
            TestSupport.waitFor(() -> account.equals(((TextView) row(list, network).findViewById(R.id.txt_name)).getText().toString()));
            assertTrue(((SwitchCompat) row(list, network).findViewById(R.id.checkbox)).isChecked());
        }
    }

    @Test
    public void bugReportFromTheDrawerNeedsADescription() {
        signIn("Reporter");
        MainActivity main = startMain();
        clickMenu(main, LeftMenuFragment.MenuItem.BugReport);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BugTrackingActivity.class.getName(), next.getComponent().getClassName());
        BugTrackingActivity report = start(BugTrackingActivity.class, next);

        report.onActionClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty description brings up the fill_comment alert instead of sending.
        assertEquals(report.getString(R.string.fill_comment), latestAlertMessage());

        ((EditText) report.findViewById(R.id.txt_desc)).setText("The map does not load");
        report.onActionClick();
        // With a description, the send goes through and the bug_sent alert appears.
        TestSupport.waitFor(() -> report.getString(R.string.bug_sent).equals(latestAlertMessage()));
    }

    private static android.content.Context app() {
        // Each helper that needs a Context, such as a system service or a start intent, uses
        // Robolectric's application.
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
