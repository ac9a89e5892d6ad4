/*
 * Serves as the app's main screen. onCreate first checks that a stored user exists, and logs out
 * if none does. It then binds the bottom tab bar and the drawer, picks a starting fragment, asks
 * for missing runtime permissions, checks for a newer app version, refreshes the Firebase push
 * token and loads the contest list at most once a day. Launch and later intents go through
 * onNewIntent, which turns push notification extras into screens. Tab clicks, the competition
 * result path in onLoadComplete and back stack changes all meet in switchContent, updateTabs and
 * resolveMenu. These share the currentTab/prevTab pair, the static activity reference, the key
 * listener and one menu height animator.
 */
package com.dorrador.tracknblog.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.CompetitionsListRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.api.models.Version;
import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.DatabaseHelper;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.PushNotification;
import com.dorrador.tracknblog.models.Tracker;
import com.dorrador.tracknblog.proto.MessageSender;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.service.BaseLocationService;
import com.dorrador.tracknblog.service.MessagesService;
import com.dorrador.tracknblog.service.ParaglidingService;
import com.dorrador.tracknblog.service.RacesGetterService;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.ui.fragments.contest.BlankLoaderFragment;
import com.dorrador.tracknblog.ui.fragments.contest.CheckInFragment;
import com.dorrador.tracknblog.ui.fragments.contest.ContestFragment;
import com.dorrador.tracknblog.ui.fragments.contest.ContestListFragment;
import com.dorrador.tracknblog.ui.fragments.contest.FragmentNoContest;
import com.dorrador.tracknblog.ui.fragments.main.CurrentsSportsFragment;
import com.dorrador.tracknblog.ui.fragments.main.EventPagerFragment;
import com.dorrador.tracknblog.ui.fragments.main.FeedPagerFragment;
import com.dorrador.tracknblog.ui.fragments.main.LeftMenuFragment;
import com.dorrador.tracknblog.ui.fragments.main.NewsFeedFragment;
import com.dorrador.tracknblog.ui.fragments.main.TrainingsFragment;
import com.dorrador.tracknblog.ui.fragments.track.TrackFragment;
import com.dorrador.tracknblog.ui.fragments.tracker.TrackerFragment;
import com.dorrador.tracknblog.ui.fragments.user.UserFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One live instance is published through the static activity field once onCreate finds a user.
 * Views are bound in onCreate, so helpers that touch tabs, badgeComp or mainMenu must run after
 * that point.
 */
public class MainActivity extends BaseActivity {

    /**
     * The single combined permission request in onCreate is sent with the fine-location code, so
     * its result arrives under that code whatever permissions it carried.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 12345;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 12346;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 12347;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE= 12348;

    /**
     * updateTabs maps each tab value to exactly one tab view; TAB_NONE and any unknown value leave
     * every tab unselected.
     */
    public static final int TAB_NONE = 0;
    public static final int TAB_LINE = 1;
    public static final int TAB_FREE_FLY = 2;
    public static final int TAB_MY_TRAININGS = 3;
    public static final int TAB_COMPETITION = 4;
    public static final int TAB_EVENT = 5;
    /**
     * onSaveInstanceState writes currentTab under this key.
     */
    public static final String TAB_TAG = "currentTab";
    public static final String FRAGMENT_USER = "UserFragment";
    /**
     * The versionCode stored next to the registration id; getRegistrationId treats the id as
     * missing when the two versions differ.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    public LeftMenuFragment mFrag;
    public TextView tabFree, tabCompetition, tabEvent, tabMyTrainings, tabLine, badgeComp;
    public LinearLayout blockMenu;
    /**
     * Starts on the free-fly tab. prevTab keeps the tab that was active before setTab, clearTabs
     * or switchContent with showMainMenu; switchTab leaves prevTab unchanged.
     */
    public int currentTab = TAB_FREE_FLY;
    public View mainMenu;
    public int prevTab;
    public DrawerLayout drawerLayout;
    /**
     * Assigned in onCreate only after a user is found, so it stays null (or keeps an older
     * instance) when onCreate logs out early.
     */
    public static MainActivity activity;
    /**
     * onKeyUp dereferences this without a null check; onCreate installs BackKey through
     * setKeyListener(null) before any key can arrive.
     */
    public KeyListener keyListener;
    /**
     * Created on the main thread in onCreate, so runnables posted from openTraining's worker
     * thread run on the UI thread.
     */
    public Handler handler ;

    /**
     * Filled by the Firebase token callback and then read by the worker thread in updateTracker.
     */
    public String regid;


    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * onActivityResult looks for this code and, when the result's "fragment" extra is 1, opens the
     * trainings list instead of forwarding the result.
     */
    public static final int REQUEST_TRACKER_ACTIVITY = 9000;

    public boolean isFirstRun = true;

    /**
     * Проверка Google Play Services
     *
     * @return true - если доступен и false - если не доступен Google Play Services.
     */
    private boolean checkPlayServices() {
        // Any result other than SUCCESS, such as services missing, disabled or needing an update,
        // yields false, and updateGCM then skips the token fetch.
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        return api.isGooglePlayServicesAvailable(App.getContext()) == ConnectionResult.SUCCESS;
    }

    /**
     * Проверка того, что на телефоне активен трек (т.е. тестовый или реальный)
     */
    private void checkTracking(){
        // A non-null track id means recording is in progress, so the tracker screen is brought up
        // on top of this one.
        if(TrackInfoSender.getTrackId() != null){
            Log.d("Fragment", "fly mode");
            startActivity(TrackerActivity.getStartIntent(this, -1));
        }

    }

    /**
     * Copies every extra of args, then adds the fragment name under "fragment".
     */
    public static Intent getStartIntent(Context context, Bundle args, String fragment){
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtras(args);
        intent.putExtra("fragment", fragment);
        return intent;
    }

    public static MainActivity getActivity(){
        return activity;
    }


    /**
     * Returns the integer versionCode, which is what the stored registration id is compared
     * against. A NameNotFoundException for the app's own package is rethrown unchecked.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Every tab first clears the back stack, so the new fragment becomes the root and the back
     * button returns to the menu icon. Called from the overridden setActionBar(int).
     */
    private void initListeners() {
        tabLine.setOnClickListener(v -> {
            FragmentResolver.clearBackStack(this);
            switchContent(NewsFeedFragment.newInstance(), false, false);
        });
        tabMyTrainings.setOnClickListener(v -> {
            FragmentResolver.clearBackStack(this);
            switchContent(FeedPagerFragment.newInstance(), false, false);
        });
        tabFree.setOnClickListener(v -> {
            FragmentResolver.clearBackStack(this);
            setSportsFragment();
        });
        tabCompetition.setOnClickListener(v -> {
            FragmentResolver.clearBackStack(this);
            // With cached contests, onLoadComplete is given display null and therefore shows or
            // refreshes the contest list. With none, a loader fragment is shown.
            List<Contest> contests = ContestRepo.getInstance().getContests();
            if(contests!= null && !contests.isEmpty()) {
                onLoadComplete(contests,null, -1);
            } else{
                switchContent(new BlankLoaderFragment(), false, false);
            }
        });
        tabEvent.setOnClickListener(v -> {
            FragmentResolver.clearBackStack(this);
            switchContent(EventPagerFragment.newInstance(), false, false);
        });
        tabMyTrainings.setOnClickListener(v -> {
            FragmentResolver.clearBackStack(this);
            switchContent(FeedPagerFragment.newInstance(), false, false);
        });
    }

    /**
     * Compares dates only, ignoring the time of day. Example: a contest that ends on day D at any
     * hour gives D+1 after plusDays(1); the comparison is >= 0 while today is D or D+1, so the
     * contest counts as actual through the whole following day and not from D+2.
     */
    private boolean isContestActual(Contest contest){
        DateTime endTime = contest.getRealEndTime();
        DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();
        return comparator.compare(endTime.plusDays(1), DateTime.now()) >= 0;
    }

    /**
     * Order matters in onCreate: the user check comes first, then views are bound, then
     * setActionBar and restoreFragment, which use btnLeft, btnBack and the tab views, then the
     * permission, update, token and contest work.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the shared Tracker instance.
        com.google.android.gms.analytics.Tracker tracker = ((App) getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        // Without a stored user, logOut clears local data, starts the login screen and finishes.
        // The return leaves every view field unbound.
        User user = UserRepo.getInstance().getUser(User.loadUserID());
        if(user == null){
            Log.d("MainActivity", "User null");
            logOut();
            return;
        }

        // Tags analytics hits with the user id when an analytics tracker is available.
        if(tracker!=null)
        tracker.set("&uid", String.valueOf(user.getUserId()));
        activity = this;
          handler = new Handler();

        int flags = getApplicationInfo().flags;


        // Must precede every findViewById below, or each lookup returns null.
        setContentView(R.layout.a_main_content_frame);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        mainMenu = findViewById(R.id.main_menu);

        tabFree = (TextView) findViewById(R.id.tabFreeFly);
        tabFree.setTypeface(RetinaIconsFont.getInstance());

        tabCompetition = (TextView) findViewById(R.id.tabCompTab);
        tabCompetition.setTypeface(RetinaIconsFont.getInstance());

        tabEvent = (TextView) findViewById(R.id.tabEventTab);
        tabEvent.setTypeface(RetinaIconsFont.getInstance());

        tabLine = (TextView) findViewById(R.id.tabLine);
        tabLine.setTypeface(RetinaIconsFont.getInstance());


        tabMyTrainings = (TextView) findViewById(R.id.tabMyTrainings);
        tabMyTrainings.setTypeface(RetinaIconsFont.getInstance());
        badgeComp = (TextView) findViewById(R.id.badge_comp);

        // Runs after every tab view is bound. restoreFragment right after calls updateBackButton,
        // which uses btnLeft and btnBack, and setSportsFragment, which may call setTab and so
        // updateTabs over all tab views.
        setActionBar();


        restoreFragment(savedInstanceState);


        // Runtime permissions exist only from Marshmallow on. Each permission not yet granted is
        // collected so that a single system prompt asks for all of them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            List<String> permissions = new ArrayList<>();

            if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // Background location is added on Q whether or not fine location is held. On R and
            // later it is added only once fine location is already granted. Example: on R with
            // fine location denied, the first launch asks only for fine location, and background
            // location is asked for on a later launch after fine was granted.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                    || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
                permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
            if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.CAMERA);
            };

            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            };
            if(checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.GET_ACCOUNTS);
            }
            // FOREGROUND_SERVICE exists from P on, so earlier releases skip the check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.FOREGROUND_SERVICE);
                }
            }
            // No prompt is shown when everything is already granted. getActivity() here is this
            // instance, which was assigned above.
            if(permissions.size() > 0){

                ActivityCompat.requestPermissions(MainActivity.getActivity(), permissions.toArray(new String[permissions.size()]), MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }

        }
        // Reapplies tab selection after restoreFragment, which may have changed currentTab.
        updateTabs();

        showWelcomeMessage();



        // Returns at once unless Utils reports that an update check is due.
        checkForUpdates();

        // Writes every default shared preference entry to the debug log, one line per key.
        Map<String, ?> keys = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getAll();

        Log.d("- Starting -", "Printing");
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            Log.d("map values", entry.getKey() + ":::: " + entry.getValue().toString());

        }
        Log.d("--- End ---", "Printing");

        // Asynchronous: the token arrives later in a callback, which then starts updateTracker.
        updateGCM();
        // Replays the launch intent through onNewIntent, so notification extras that start the
        // activity are handled the same way as those delivered to a running one. This also runs
        // checkTracking.
        if(getIntent() != null) {
            onNewIntent(getIntent());
        }

        loadContests();
        // A one-shot layout listener waits until the first layout pass, when the content fragment
        // is attached, and only then decides whether the bottom menu shows. It removes itself so
        // later layouts do not repeat this.
        final View view = drawerLayout;
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver != null) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    Fragment currentFragment = getCurrentFragment();
                    resolveMenu(currentFragment);
                }
            });
        }
        // null installs the default BackKey handler.
        setKeyListener(null);
        if(getIntent() == null) {
            checkTracking();
        }
        // Each onCreate puts a fresh LeftMenuFragment into the drawer frame; updateUser relies on
        // mFrag being set here.
        setMenu();


    }


    /**
     * When the last successful fetch is over a day old, an async contest list request is started;
     * a successful CompetitionsListRequest is handled in onRequestComplete. Otherwise the badge is
     * refreshed from cached data right away.
     */
    private void loadContests() {
        boolean flag = isNeedContestRequest();
        if(flag){
            CompetitionsListRequest request = new CompetitionsListRequest();
            AsyncRequestExecutor executor = new AsyncRequestExecutor<>(this, request);
            executor.start();
        } else{
            updateCompBadge();
        }
    }

    /**
     * The time of the last successful fetch is kept in millis in the "requests" file. The default
     * 0 makes the first run request: epoch plus one day is long past. Example: saved at time T,
     * the method returns true once now is after T plus 24 hours.
     */
    private boolean isNeedContestRequest() {
        SharedPreferences pref = getSharedPreferences("requests", MODE_PRIVATE);
        long savedTime = pref.getLong("contest", 0);
        DateTime last = new DateTime(savedTime);
        DateTime needReloadTime = last.plusDays(1);
        return needReloadTime.isBeforeNow();
    }

    /**
     * A retained TrackerFragment takes priority and is shown with the back stack cleared.
     * Otherwise the sports fragment becomes the root, and a ContestFragment replaces it when live
     * tracking is in competition mode and a check-in exists.
     */
    private void restoreFragment(Bundle savedInstanceState) {
        updateBackButton();
        Fragment currentFragment = FragmentResolver.findFragment(this);
        Fragment trackerFragment = FragmentResolver.findRetainFragment(this, TrackerFragment.class);
        Log.d("Fragment", "findFragment="+currentFragment);
        if(trackerFragment != null){
            switchContent(trackerFragment, false, true);
        } else{
            FragmentResolver.clearBackStack(this);
           setSportsFragment();
            boolean trackerService = false;
            int mode = 0;

            // Launch intent extras decide here. Only without an intent is the running tracker
            // service queried, and then mode stays 0.
            if(getIntent() != null){
                trackerService  = getIntent().getBooleanExtra("tracker", false);
                mode = getIntent().getIntExtra("mode", 0);
            } else {

                trackerService = ParaglidingService.isLiveTrackerRunning(App.getContext());
            }




            // Both conditions are needed, plus a stored check-in; if any is missing, the sports
            // fragment stays.
            if(trackerService && mode == BaseLocationService.COMPETITION_MODE){
                CheckIn checkIn = ContestRepo.getInstance().getCheckIn();
                if(checkIn != null){
                    Contest contest = ContestRepo.getInstance().getContest(checkIn.getContestId());
                    ContestFragment fragment = new ContestFragment();
                    fragment.setCheckIn(checkIn);
                    fragment.setContest(contest);
                    switchContent(fragment, false, true);
                }
            }


        }
    }

    /**
     * Only when Play Services are usable. On success the token is saved to regid and updateTracker
     * syncs it on a worker thread; a failure is logged and nothing is sent.
     */
    private void updateGCM() {
        if (checkPlayServices()) {

            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w("FCM", "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();

                            Log.d("FCM", "FCM token " + token);
                            regid = token;
                            updateTracker();
                        }
                    });

        }



    }


    /**
     * The file name is LoginActivity's simple class name, so any code opening that name sees the
     * same registration id and version.
     */
    private SharedPreferences getGCMPreferences(Context context) {

        return context.getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when no id is stored or when it was stored under another versionCode. The
     * MIN_VALUE default makes a missing version always count as a mismatch.
     */
    private String getRegistrationId(Context context) {

        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {

            return "";
        }

        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {

            return "";
        }
        return registrationId;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_TRACKER_ACTIVITY && data != null){

            int resultID = data.getIntExtra("fragment", 0);
            if(resultID == 1) {
                openMyTrainings();
                return;
            }
        }
        Fragment currentFragment = getCurrentFragment();
        if(currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shown only when the launch intent carries "register" true. Setting the extra to false on the
     * held intent keeps later reads of it from showing the dialog again.
     */
    private void showWelcomeMessage() {
        Intent actIntent = getIntent();
        if(actIntent != null && actIntent.getBooleanExtra("register",false)){
            showAlertDialog(R.string.welcome_message, R.string.welcome_heade);
            actIntent.putExtra("register",false);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkTracking();
        PushNotification notify = (PushNotification) intent.getSerializableExtra("notify");
        if(notify != null ){
            String action = notify.getAction();
            switch (action){
                case "like":
                    openTraining(notify,true);
                    break;
                case "follow":
                    Intent startIntent = UserActivity.getStartIntent(MainActivity.this, UserFragment.getBundle(notify.getUser(), notify.getUsername()));
                    startActivity(startIntent);
                    break;
                case "training":

                    openTraining(notify,false);
                    break;
                case "news":
                    FragmentResolver.clearBackStack(MainActivity.this);
                    switchContent(NewsFeedFragment.newInstance(),false,false);
                    break;
                case "comment":
                       if(notify.getTrainingOwner() != null) {
                           openTraining(notify, false, notify.getTrainingOwner());
                       } else openTraining(notify, true);
                    break;
                case "comment_reply":
                    openTraining(notify,false,notify.getTrainingOwner());
            }
        }
    }

    /**
     * Loads off the main thread, because the ApiRequest service calls here return their results
     * directly. The owner id is the user's own id when useOwnId is set, else the notification's
     * user, and authors[0] overrides both when given. Example: openTraining(n, false, "42")
     * fetches the profile and the training for "42". With no authors the varargs array is empty,
     * not null.
     */
    private void openTraining(final PushNotification notify, final boolean useOwnId, final String... authors) {
       showProgressDialog();
        new Thread(()->{
            User user = UserRepo.getInstance().getUser(User.loadUserID());
            User owner ;
            String ownerId;
            if(useOwnId) ownerId = String.valueOf(user.getUserId());
            else ownerId = String.valueOf(notify.getUser());
            try {
                if(authors != null && authors.length>0) {
                   owner = ApiRequest.getService().getProfile(authors[0]);
                    ownerId =authors[0];
                } else {
                    owner =  ApiRequest.getService().getProfile(ownerId);
                }

               OnlineTrack track = ApiRequest.getService().getTraining(ownerId, notify.getTrainingID());
                // The UI work is posted back through the main-thread handler; the progress dialog
                // is closed on both the success and the error path.
                handler.post(() -> {
                    closeProgressDialog();
                    if (track != null && owner != null) {
                        User trackOwner = owner;
                        // For the user's own trainings the locally stored user stands in for the
                        // fetched profile. The last TrackFragment argument is true when viewer and
                        // owner ids match.
                        if (useOwnId) {
                            trackOwner = user;
                        }
                        // Skips the fragment transaction when the activity is closing.
                        if (!isFinishing()) {
                            TrackFragment trackFragment = TrackFragment.getInstance(track, trackOwner,
                                    user.getUserId().equals(trackOwner.getUserId()));
                            drawerLayout.closeDrawers();
                            FragmentResolver.changeFragment(trackFragment, true, this);
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (RetrofitError e) {
               // Converts the Retrofit failure into a string resource id shown in a toast.
               final int message = ApiRequest.resolveError(e);
                runOnUiThread(() -> {
                    closeProgressDialog();
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected tab value in the state bundle.
        outState.putInt(TAB_TAG, currentTab);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The installed listener gets the key first. BackKey consumes BACK, so only other keys
        // reach the default handling.
        if(keyListener.onKeyPressed(keyCode,event)) return true;
        return super.onKeyUp(keyCode, event);
    }

    public TextView getBtnLeft() {
        return btnLeft;
    }

    public Fragment getCurrentFragment() {

        // Returns null while nothing is attached to the content frame.
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public boolean isMenuShowing() {

        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    public void showMenu() {
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Yes exits the whole app through ExitActivity; No only dismisses the dialog.
     */
    public void showShutDownDialog() {
        ViewUtils.showAlert(getActivity(), -1, getString(R.string.shutdown),
                new ViewUtils.DialogButton((dialog, which) -> ExitActivity.exitApplication(getActivity()), R.string.yes, ViewUtils.DialogButton.POSITIVE),
                new ViewUtils.DialogButton((dialog, which) -> dialog.dismiss(), R.string.no, ViewUtils.DialogButton.NEGATIVE));
    }

    private void setMenu() {

        mFrag = new LeftMenuFragment();

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        tx.replace(R.id.menu_frame, mFrag);
        tx.commit();
    }

    /**
     * A retained CurrentsSportsFragment is reused as is. Only when a new one is created is the
     * free-fly tab selected here.
     */
    public void setSportsFragment() {
        Fragment fragment = FragmentResolver.findRetainFragment(this, CurrentsSportsFragment.class);
        if(fragment == null) {
            fragment = new CurrentsSportsFragment();
            setTab(TAB_FREE_FLY);
        }
        switchContent(fragment, false, false);
    }

    public void updateUser(){
        mFrag.updateUser();
    }

    /**
     * showMainMenu true clears the tab selection to TAB_NONE and keeps the old tab in prevTab. The
     * drawer is closed in every case.
     */
    public void switchContent(Fragment fragment, boolean showMainMenu, boolean clearBackStack) {

        FragmentResolver.changeFragment(fragment, clearBackStack, this);

        if (showMainMenu) {
            prevTab = currentTab;
            currentTab = TAB_NONE;
            updateTabs();
        }
        drawerLayout.closeDrawers();
    }

    public void setTab(int tabIndex) {
        prevTab = currentTab;
        currentTab = tabIndex;
        updateTabs();
    }

    /**
     * Unlike setTab, this leaves prevTab untouched.
     */
    public void switchTab(int tabIndex) {
        currentTab = tabIndex;
        updateTabs();
    }

    /**
     * An empty back stack shows the menu icon, which opens the drawer. Otherwise the previous icon
     * is shown and performs back. The listener in setActionBar(int) reruns this on every back
     * stack change.
     */
    public void updateBackButton() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            btnLeft.setText(R.string.font_menu_settings);
            btnBack.setOnClickListener(v -> showMenu());
        } else {
            btnLeft.setText(R.string.font_menu_prev);
            btnBack.setOnClickListener(v -> onBackPressed());
        }
    }

    @Override
    public void setActionBar(int titleID){
        super.setActionBar(titleID);
        btnBack.setOnClickListener(v -> showMenu());

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                Fragment currentFragment = getCurrentFragment();
                updateBackButton();
                resolveMenu(currentFragment);
            }
        });
        initListeners();
    }

    /**
     * Clears every tab before selecting one, so at most one tab view is selected at any time.
     */
    private void updateTabs() {
        tabLine.setSelected(false);
        tabCompetition.setSelected(false);
        tabFree.setSelected(false);
        tabMyTrainings.setSelected(false);
        tabEvent.setSelected(false);

        switch (currentTab) {
            case TAB_NONE:
                break;
            case TAB_LINE:
                tabLine.setSelected(true);
                break;
            case TAB_FREE_FLY:
                tabFree.setSelected(true);
                break;
            case TAB_MY_TRAININGS:
                tabMyTrainings.setSelected(true);
                break;
            case TAB_COMPETITION:
                tabCompetition.setSelected(true);
                break;
            case TAB_EVENT:
                tabEvent.setSelected(true);
                break;
        }

    }

    /**
     * Отправляет присвоенный при регистрации gcmID на сервер
     */
    private void updateTracker() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("FCM","updateTracker 1");
                storeRegistrationId(getApplicationContext(), regid);

                Tracker tracker =  Tracker.getTrackerPref();

                if (tracker == null)  {return;};

                Log.d("FCM","1 dbtracker "+ tracker.getPushID() + " regid "+regid);
                String version = "";
                try {
                    PackageInfo packageInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
                    // If the lookup throws, version stays empty and is compared as such.
                    version = packageInfo.versionName;
                } catch (Exception e) {
                }
                if(TextUtils.isEmpty(regid) || tracker.getPushID() == null || !tracker.getPushID().equals(regid) || !version.equals(tracker.getVersion())) {
                    Log.d("FCM","2 dbtracker "+ tracker.getPushID() + " regid "+regid);
                    // An empty token passes the outer test but is never sent. The tracker is
                    // re-read, and logOut is called if it has vanished in the meantime.
                    if(!TextUtils.isEmpty(regid)){
                        Tracker updated = Tracker.getTrackerPref();
                        if(updated == null){
                            Log.d("MainActivity","Logout tracker=null");
                            logOut();
                            return;
                        }
                        updated.setPushID(regid);
                        updated.setVersion(version);

                        try {
                            Tracker t = ApiRequest.getService().updateTracker(updated.getTrackerId(), updated);
                            if (t != null){
                                Tracker.saveInPref(t);
                            }
                        } catch (RetrofitError retrofitError) {
                            // On a server error the stored id is cleared; putString with null
                            // removes the key.
                            storeRegistrationId(MainActivity.this, null);
                        }
                    }

                }
            }
        }).start();
    }

    /**
     * Сохраняет регистрационный ID присвоенный серверами Google
     */
    private void storeRegistrationId(Context context, String regid) {

        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regid);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    /**
     * Only fragments implementing MenuSwitcher change the bottom menu. Other fragments, and null,
     * leave it as it is.
     */
    private void resolveMenu(Fragment displayedFragment) {

        Log.d("Menu", "fragment="+displayedFragment);
        if(displayedFragment instanceof MenuSwitcher){
            boolean show = ((MenuSwitcher) displayedFragment).isShowMenu();
            if(show){
                showMainMenu();
            }else {
                hideMainMenu();
            }
        }
    }

    /**
     * A null argument restores the default BackKey handler, so keyListener is never left null.
     */
    public void setKeyListener(KeyListener listener){
        if(listener == null) listener = new BackKey();
        keyListener = listener;
    }

    public interface KeyListener{
        boolean onKeyPressed(int keyCode, KeyEvent event);
    }

    /**
     * Puts TrainingsFragment at the root of an emptied back stack; currentTab is not changed.
     */
    public void openMyTrainings(){
        FragmentResolver.clearBackStack(this);
        TrainingsFragment trainingsFragment = new TrainingsFragment();
        FragmentResolver.changeFragment(trainingsFragment, false, this);
    }

    /**
     * BACK pops one back stack entry when there is one, else runs the default back action. It
     * returns true either way, so onKeyUp never passes BACK to super.
     */
    public class BackKey implements KeyListener{

        private BackKey() {}

        @Override
        public boolean onKeyPressed(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                int i = getSupportFragmentManager().getBackStackEntryCount();

                if (i > 0) {
                    getSupportFragmentManager();
                    getSupportFragmentManager().popBackStack();
                }
                else {
                    onBackPressed();
                }
                return true;
            }
            return false;
        }
    }
    /**
     * Tears down in order: Facebook session, background services, message sender, local database,
     * auth token, Facebook widget flag. Then it opens the login screen and finishes this activity.
     * The Facebook SDK is initialized before its LoginManager is used.
     */
    public void logOut(){
        Log.d("MainActivity","Logout Call UI");
        FacebookSdk.sdkInitialize(this);
        LoginManager.getInstance().logOut();
        stopService(new Intent(getApplicationContext(), RacesGetterService.class));
        stopService(new Intent(getApplicationContext(), MessagesService.class));
        MessageSender.getInstance().stop();
        DatabaseHelper helper = new DatabaseHelper(App.getContext());
        helper.clearAll();
        Token.clearToken();
        SocialWidgetManager.getWidgetByID(SocialWidgetManager.FACEBOOK_WIDGET).setSelected(false);


        Intent loginIntent = new Intent(this,LoginActivity.class);
        startActivity(loginIntent);

        finish();
    }




    /**
     * A running animation is cancelled so show and hide never run at once. measure(0, 0) uses
     * unspecified specs and so gives the menu's natural height. The layout height is animated from
     * the current value to that height over 200 ms, for example 0 up to the measured height, and
     * nothing happens if they already match.
     */
    public void showMainMenu() {
        Log.d("Menu", "showMainMenu");
        if (menuAnimator != null && menuAnimator.isRunning()) menuAnimator.cancel();
        mainMenu.measure(0, 0);
        final int measuredHeight = mainMenu.getMeasuredHeight();
        if(mainMenu.getHeight() != measuredHeight){
            menuAnimator = ValueAnimator.ofInt(mainMenu.getHeight(), measuredHeight);
            menuAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int from = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = mainMenu.getLayoutParams();
                    params.height = from;
                    mainMenu.setLayoutParams(params);


                }
            });
            menuAnimator.setDuration(200);
            menuAnimator.start();
        }

    }

    /**
     * Animates the layout height down to 0. Returns true when an animation started and false when
     * the menu was already collapsed.
     */
    public boolean hideMainMenu() {
        Log.d("Menu", "hideMainMenu");
        if (menuAnimator != null && menuAnimator.isRunning()) menuAnimator.cancel();
        final int measuredHeight = mainMenu.getMeasuredHeight();

        if(mainMenu.getHeight() != 0){
            menuAnimator = ValueAnimator.ofInt(mainMenu.getHeight(), 0);
            menuAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = mainMenu.getLayoutParams();
                    params.height = value;
                    mainMenu.setLayoutParams(params);
                }
            });
            menuAnimator.setDuration(200);
            menuAnimator.start();
            return true;
        }
return false;
    }

    /**
     * Shared by showMainMenu and hideMainMenu, so each can cancel the other's animation.
     */
    public ValueAnimator menuAnimator;

    /**
     * prevTab is updated only from a real tab. Example: on TAB_EVENT the first call stores EVENT
     * in prevTab; a second call leaves prevTab as EVENT.
     */
    public void clearTabs() {
        if (currentTab != TAB_NONE) {
            prevTab = currentTab;
        }
        currentTab = TAB_NONE;
        updateTabs();
    }

    /**
     * An active check-in takes priority and shows an accept icon in the icon font. Otherwise the
     * count of cached contests is shown in the default font, for example "3" for three contests.
     * With no contests the badge is hidden. The typeface is reset because the same view may have
     * shown the icon before.
     */
    public void updateCompBadge() {
        if(ContestRepo.getInstance().getCheckIn() != null){
            badgeComp.setVisibility(View.VISIBLE);
            badgeComp.setTypeface(RetinaIconsFont.getInstance());
            badgeComp.setText(R.string.font_action_accept);
            badgeComp.setBackgroundResource(R.drawable.badge_checkin);
        }else {
            List<Contest> contests = ContestRepo.getInstance().getContests();

            if( contests != null && contests.size() > 0 ){
                badgeComp.setVisibility(View.VISIBLE);
                badgeComp.setTypeface(Typeface.DEFAULT);
                badgeComp.setText(String.valueOf(contests.size()));
                badgeComp.setBackgroundResource(R.drawable.badge_contest);
            } else {
                badgeComp.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects the competition tab. A null list means loading failed: with no check-in, the
     * no-contest message says no server connection when a network is up and no internet otherwise;
     * with a check-in, its contest is shown. A non-empty list with no display contest shows the
     * list. An empty list shows no competitions found.
     */
    public void onLoadComplete(List<Contest> contests, Contest display, int intentContestID) {
        Fragment fragment = null;
        Fragment curentFragment = getCurrentFragment();
        currentTab = TAB_COMPETITION;
        updateTabs();
        updateCompBadge();
        if(contests == null){

            CheckIn checkIn = ContestRepo.getInstance().getCheckIn();
            if(checkIn == null){
                if(isNetworkAvailable()){
                    fragment = switchNoContest(curentFragment, R.string.no_server_connection);
                }else {
                    fragment = switchNoContest(curentFragment, R.string.no_internet_comp);
                }
            }else {
                Contest contest = ContestRepo.getInstance().getContest(checkIn.getContestId());
                fragment = switchToContestFragment(curentFragment,checkIn, contest);
            }
        } else{
            if(contests.size() >=1 && display==null){
                fragment = switchContestList(curentFragment, contests);
            } else if(contests.isEmpty()){
                fragment = switchNoContest(curentFragment, R.string.no_comp_found);
            } else {
                // The contest whose id matches display is chosen, falling back to the first
                // element. Example: display id 7 and list ids [3, 7] pick 7. A check-in to that
                // contest while it is still actual opens ContestFragment; anything else opens the
                // check-in screen.
                Contest current = contests.get(0);

                for (Contest contest : contests) {
                    if(contest.getContestId().equals(display.getContestId())){
                        current = contest;
                    }
                }
                CheckIn checkIn = ContestRepo.getInstance().getCheckIn();

                if(checkIn != null
                && checkIn.getContestId().equals(current.getContestId())
                && isContestActual(current)){
                    fragment = switchToContestFragment(curentFragment,checkIn, current);
                } else{
                    fragment = switchToCheckInFragment(curentFragment, current);
                }
            }
        }
        // null means the current fragment was updated in place, so no transaction is needed.
        if(fragment != null){
            switchContent(fragment, false, false);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and it reports connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns null when a no-contest screen is already shown; in that case its message is not
     * changed.
     */
    public Fragment switchNoContest(Fragment curentFragment, int no_comp_found) {
        Fragment fragment;
        if(!(curentFragment instanceof FragmentNoContest)) {
            fragment = new FragmentNoContest();
            ((FragmentNoContest)fragment).setMessageID(no_comp_found);
        } else {
            fragment = null;
        }
        return fragment;
    }

    /**
     * Stamps the current time as the last successful contest fetch for isNeedContestRequest.
     */
    private void updateLastContestTime() {
        SharedPreferences pref = getSharedPreferences("requests", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        long time = System.currentTimeMillis();
        editor.putLong("contest", time);
        editor.apply();
    }

    /**
     * An existing ContestFragment gets the new check-in and contest and null is returned.
     * Otherwise a new one is built for the caller to show.
     */
    public Fragment switchToContestFragment(Fragment fragment, CheckIn checkIn, Contest current) {

        if(fragment instanceof ContestFragment ){

            ContestFragment contestFragment = (ContestFragment) fragment;
            contestFragment.setCheckIn(checkIn);
            contestFragment.setContest(current);
            fragment = null;
        } else{
            fragment = new ContestFragment();
            ((ContestFragment)fragment).setCheckIn(checkIn);
            ((ContestFragment)fragment).setContest(current);

        }
        return fragment;
    }

    /**
     * Follows the same pattern as switchToContestFragment: an existing CheckInFragment is updated
     * in place and null is returned.
     */
    public Fragment switchToCheckInFragment(Fragment curentFragment, Contest current) {

        Fragment fragment;
        if(curentFragment instanceof CheckInFragment ){

            ((CheckInFragment) curentFragment).setContest(current);
            fragment = null;
        } else{
            fragment = new CheckInFragment();
            ((CheckInFragment)fragment).setContest(current);
        }
        return fragment;
    }


    /**
     * Follows the same pattern as switchToContestFragment: an existing ContestListFragment gets
     * the new list and null is returned.
     */
    public Fragment switchContestList(Fragment curentFragment, List<Contest> contests) {
        Fragment fragment;
        if(curentFragment instanceof ContestListFragment){
            ((ContestListFragment) curentFragment).setContests(contests);
            fragment = null;
        } else {
            fragment = new ContestListFragment();
            ((ContestListFragment) fragment).setContests(contests);
        }
        return fragment;
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
       if(request instanceof CompetitionsListRequest && result != null && result.getResultCode() == ServerRequest.SUCCESS) {
           updateLastContestTime();
           updateCompBadge();
       }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
            case MY_PERMISSIONS_REQUEST_CAMERA:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                return;
        }
    }

    /**
     * Implemented by content fragments to tell whether the bottom menu should show; asked on first
     * layout and after every back stack change.
     */
    public interface MenuSwitcher{
        boolean isShowMenu();
    }

    /**
     * Asynchronous. The last-check time is stamped only when the server returned a version, so a
     * failure or a missing version leads to another check next time. A dialog appears when the
     * server's number is larger than the local versionCode.
     */
    public void checkForUpdates() {
      if(!Utils.isNeedUpdateRequest()) return;
        ApiRequest.getService().getLastVersion(new Callback<Version>() {
            @Override
            public void success(Version version, Response response) {

             Integer serverVersion =  version.getVersion();
            if(serverVersion !=null) {
                Utils.setLastUpdateTime();
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    Integer currentVersion = packageInfo.versionCode;
                    if(serverVersion > currentVersion){
                        showAlertNewVersion(packageInfo.packageName);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * The dialog cannot be cancelled. Update now opens this package's store page, and later only
     * dismisses. It is shown on the UI thread and only while the activity is not finishing.
     */
    private void showAlertNewVersion(final String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(R.string.new_app)
                .setCancelable(false)
                .setPositiveButton(R.string.update_now, (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName))))
                .setNegativeButton(R.string. update_later, (dialog, which) -> dialog.dismiss());
        runOnUiThread(() -> {
            if(!isFinishing()){
                builder.create().show();
            }
        });

    }

    /**
     * Takes the message first and the header second, but ViewUtils.showAlert receives the header
     * first.
     */
    private void showAlertDialog(int message,int header){
        ViewUtils.showAlert(this, header, getString(message));
    }

}
