/*
 * Shows one contest's details and runs a check-in attempt for it. After Wi-Fi, GPS and network
 * checks, the fragment arms a two-minute timeout, shows a progress dialog, posts a start-check-in
 * request every 10 s on a timer thread, and starts and binds CheckInService, which reports sent
 * location points through onPointSent. The first non-empty batch of points starts polling the
 * check-in status every 2 s. A "checked_in" status saves a CheckIn and offers to open
 * ContestFragment, while distance errors, 404/406 replies, the timeout or the cancel button end in
 * stopService, which releases the binding, the service and the three timers. The timer tasks run
 * on background threads and share the started flag, the point count and the last status with the
 * UI code; pull-to-refresh and the menu refresh item reload the competitions list and pass it to
 * MainActivity.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.CompetitionsListRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Day;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.CheckInStatus;
import com.dorrador.tracknblog.models.TrackerID;
import com.dorrador.tracknblog.service.BaseLocationService;
import com.dorrador.tracknblog.service.CheckInService;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;
import com.dorrador.tracknblog.utils.TempSaver;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CheckInFragment extends Fragment implements AsyncRequestExecutor.RequestListener,
        BaseLocationService.PointSenderListener {
    /**
     * Period in ms of the status poll, which only starts once the service has reported sent
     * points.
     */
    private static final int CHECK_IN_STATUS_REQUEST_FREQUENCY = 2000;
    /**
     * 2 * 60 * 1000 = 120000 ms, after which TimeOutTask ends the attempt whatever its state.
     */
    private static final long CHECK_IN_TIMEOUT = 2 * 60 * 1000;
    /**
     * Period in ms between start-check-in retries until the server accepts or answers 409.
     */
    private static final int START_CHECK_IN_REQUEST_FREQUENCY = 10000;

    /**
     * A contest whose getDayLeft is above this is refused, so 3.5 days shows check_in_not_possible
     * while 3 starts the attempt.
     */
    private static final int MIN_DAYS_LEFT_COUNT = 3;

    private TextView contestName;
    private TextView contestPlace;
    private TextView daysLeft;
    private LinearLayout checkInErrors;
    private SwipeRefreshLayout mSwipe;
    private Button btnCheckIn;
    private Contest contest;
    private MainActivity activity;
    /**
     * Set true only in onServiceConnected; stopService uses it to choose between stopLiveTracking
     * and stopping the service by intent.
     */
    private boolean mBound;
    private CheckInService mService;
    private ProgressDialog pd;
    private ServiceConnection mServiceConnection;
    /**
     * Each of these three timers is cancelled and nulled in stopService, and the start and poll
     * timers are only created while their field is null, so every attempt gets fresh timers.
     */
    private Timer startCheckInTimer;
    private Timer serverCheckerTimer;
    private Timer checkInTimeoutTimer;
    /**
     * Latest polled status, reset to null by startCheckIn; TimeOutTask reads it to pick its
     * message.
     */
    private CheckInStatus lastCheckInStatus;
    /**
     * Written on the start timer's thread and read on the poll timer's thread; polling does
     * nothing until it is true.
     */
    private boolean started;
    /**
     * Points reported in the current attempt; if it is still 0 at timeout the GPS-fix error is
     * shown.
     */
    private int sendedPointsCount = 0;
    private static final int ROTATE_TIME = 700;
    /**
     * Kept so a new refresh can stop the previous rotation before starting another.
     */
    private ObjectAnimator refreshAnimation;

    /**
     * Held so refreshContest can skip starting a second request while one is still alive.
     */
    private AsyncRequestExecutor executor;
    /**
     * Comes from the refresh item's action view in onPrepareOptionsMenu; while null, no rotation
     * is shown.
     */
    private TextView btnAction;

    /**
     * Runs on startCheckInTimer's thread and posts the start request with the stored tracker id
     * until it succeeds or the server answers 409.
     */
    public class StartCheckInTask extends TimerTask {
        @Override
        public void run() {
            com.dorrador.tracknblog.models.Tracker t = com.dorrador
                    .tracknblog.models.Tracker.getTrackerPref();
            try {
                ApiRequest.getService().postStartCheckIn(String.valueOf(contest.getContestId()),
                        new TrackerID(t.getTrackerId()));
                started = true;
                // Only cancelled here, not nulled, so postStartCheckInRequest will not create
                // another timer until stopService clears the field.
                if (startCheckInTimer != null)
                    startCheckInTimer.cancel();
            } catch (RetrofitError e) {
                // Network failures are retried on the next tick; other error codes besides 409
                // leave started false, and the request is retried as well.
                if (e.getKind() == RetrofitError.Kind.NETWORK)
                    return;
                Response response = e.getResponse();
                // 409: check-in was already started
                if (response.getStatus() == 409) {
                    started = true;
                    if (startCheckInTimer != null)
                        startCheckInTimer.cancel();
                }
            }
        }
    }

    /**
     * Polls the server's check-in status every 2 s once points are being sent, but does nothing
     * until the start request has been accepted.
     */
    public class ServerCheckerTask extends TimerTask {
        @Override
        public void run() {
            if (!started)
                return;

            // The dialog is touched on the UI thread because this task runs on the poll timer's
            // thread.
            activity.runOnUiThread(() -> showConnectingMessage());

            try {
                CheckInStatus st = ApiRequest.getService()
                        .getCheckIn(String.valueOf(contest.getContestId()));
                lastCheckInStatus = st;
                // Polling and timeout are cancelled before stopService so neither can fire after
                // success; the alert's OK button then opens ContestFragment via successListener.
                if (st.getStatus().equals("checked_in")) {
                    if (serverCheckerTimer != null)
                        serverCheckerTimer.cancel();

                    if (checkInTimeoutTimer != null)
                        checkInTimeoutTimer.cancel();
                    stopService();
                    createCheckIn(contest);
                    showAlert(R.string.check_in_success, successListener);
                } else {
                    // Any other status without a distance error keeps polling until success or
                    // timeout.
                    if (st.isDistanceError()) {
                        if (serverCheckerTimer != null)
                            serverCheckerTimer.cancel();

                        if (checkInTimeoutTimer != null)
                            checkInTimeoutTimer.cancel();
                        stopService();
                        // The required distance from the server is formatted into the
                        // distance_error text for the user.
                        double dist = st.getNeedDistance();
                        String f = String.format(
                                getString(R.string.distance_error), dist);
                        showAlert(f, dissmissListener);
                    }
                }
            } catch (RetrofitError e) {
                // Network errors are skipped and retried on the next tick; codes other than 404
                // and 406 are ignored and polling goes on.
                if (e.getKind() == RetrofitError.Kind.NETWORK)
                    return;
                Response resp = e.getResponse();
                int status = resp.getStatus();
                // 404 and 406 end the attempt and show an alert.
                if (status == 404) {
                    stopService();
                    showAlert(R.string.error, dissmissListener);
                } else if (status == 406) {
                    stopService();
                    showAlert(R.string.error, dissmissListener);
                }
            }
        }

        private void showConnectingMessage() {
            if (pd != null)
                pd.setMessage(getString(R.string.connecting_to_a_server));
        }
    }

    /**
     * Fires once after CHECK_IN_TIMEOUT and picks a message. With no points sent it reports no GPS
     * fix. With points sent but no status ever received it reports a network error. Otherwise it
     * shows check_in_fail when the last status is a check-in error, and timeout_checkin when it is
     * not.
     */
    public class TimeOutTask extends TimerTask {
        @Override
        public void run() {
            checkInTimeoutTimer.cancel();
            stopService();
            if (sendedPointsCount == 0) {
                showAlert(R.string.gps_fix_error, dissmissListener);
                return;
            }

            if (lastCheckInStatus != null) {
                if (lastCheckInStatus.isCheckInError()) {
                    showAlert(R.string.check_in_fail, dissmissListener);
                } else {
                    showAlert(R.string.timeout_checkin, dissmissListener);
                }
            } else {
                showAlert(R.string.network_error, dissmissListener);
            }
        }
    }

    /**
     * Restores the contest saved under "contest", wires the swipe, instructions and check-in
     * listeners, and then shows the contest and refreshes it; the views were set in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (MainActivity) getActivity();

        if (savedInstanceState != null) {
            String contestJson = savedInstanceState.getString("contest");
            contest = TempSaver.getObject(contestJson, Contest.class);
        }
        activity.setTitle(R.string.competitions);
        UserRepo.getInstance().getUser(User.loadUserID());

        mSwipe.setOnRefreshListener(() -> refreshContest());

        // The instructions view is looked up in the activity's hierarchy, not in this fragment's
        // root view, so it may be absent.
        TextView instructions = (TextView) activity.findViewById(R.id.instructions);
        if (instructions != null) {
            instructions.setOnClickListener(view -> openInstructionsFragment());
        }

        if (btnCheckIn != null) {
            btnCheckIn.setOnClickListener(this::onCheckInClicked);
        }

        updateContestInfo();
        refreshContest();
    }

    void onCheckInClicked(View view) {
        if (contest != null) {
            // Days-left example: getDayLeft 5 shows the alert, and 2 starts the check-in.
            if (contest.getDayLeft() > MIN_DAYS_LEFT_COUNT) {
                showAlert(getString(R.string.check_in_not_possible), dissmissListener);
            } else {
                startCheckIn();
            }
        }
    }

    void openInstructionsFragment() {
        CheckInInstructionsFragment instructionsFragment = new CheckInInstructionsFragment();
        FragmentResolver.changeFragment(instructionsFragment, true, activity);
    }

    /**
     * Resets the per-attempt state, then returns with an alert if Wi-Fi is connected, GPS is
     * disabled or there is no network. Only after these checks are the timeout, the progress
     * dialog, the start requests and the location service started, in that order.
     */
    private void startCheckIn() {
        started = false;
        sendedPointsCount = 0;
        lastCheckInStatus = null;
        if (checkIsWifiOn()) {
            showAlert(R.string.wifi_error, dissmissListener);
            return;
        }

        if (isGPSOn()) {
            showAlert(R.string.check_gps_error, dissmissListener);
            return;
        }

        if (!isNetworkAvailable()) {
            showAlert(R.string.check_in_network_error, dissmissListener);
            return;
        }
        // Cancels an earlier attempt's timeout so its task cannot end this new attempt.
        if (checkInTimeoutTimer != null)
            checkInTimeoutTimer.cancel();
        checkInTimeoutTimer = new Timer();
        checkInTimeoutTimer.schedule(new TimeOutTask(), CHECK_IN_TIMEOUT);

        showProgressDialog();
        postStartCheckInRequest();
        startLocationService();
    }

    private void postStartCheckInRequest() {
        // While a start timer exists no second one is created, so repeated taps do not stack
        // requests.
        if (startCheckInTimer == null)
            startCheckInTimer = Utils.rescheduleTimer(null,
                    new StartCheckInTask(), 100,
                    START_CHECK_IN_REQUEST_FREQUENCY);
    }

    /**
     * Returns true when the GPS provider is disabled, and startCheckIn treats that as an error.
     */
    private boolean isGPSOn() {
        LocationManager locationManager = (LocationManager) activity
                .getSystemService(Context.LOCATION_SERVICE);
        return !locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns false when the fragment has no activity or there is no connected active network.
     */
    private boolean isNetworkAvailable() {
        boolean result = false;
        if (activity != null) {
            ConnectivityManager manager = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();

            result = info != null && info.isConnected();
        }

        return result;
    }

    private boolean checkIsWifiOn() {
        // Debuggable builds skip the Wi-Fi check
        if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return false;
        }

        ConnectivityManager connManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Returns true when a Wi-Fi network is connected, which blocks the check-in in
        // non-debuggable builds.
        return mWifi.isConnected();
    }

    /**
     * Starting the service before binding keeps it running apart from the binding; bindService
     * with flags 0 does not create the service itself.
     */
    private void startLocationService() {
        createServiceConnection();
        Intent locationService = new Intent(activity, CheckInService.class);
        activity.startService(locationService);
        activity.bindService(locationService, mServiceConnection, 0);
    }

    private void startServerCheck() {
        // onPointSent calls this for every batch, and the null check means polling starts only
        // once per attempt.
        if (serverCheckerTimer == null)
            serverCheckerTimer = Utils.rescheduleTimer(serverCheckerTimer,
                    new ServerCheckerTask(), 100,
                    CHECK_IN_STATUS_REQUEST_FREQUENCY);
    }

    private void showAlert(int resID, DialogInterface.OnClickListener listener) {
        showAlert(activity.getString(resID), listener);
    }

    /**
     * Does nothing without a contest or while the previous request's executor is still alive.
     */
    void refreshContest() {
        if (contest != null) {
            if (executor == null || !executor.isAlive()) {
                startRefreshAnimation();
                CompetitionsListRequest req = new CompetitionsListRequest();
                executor = new AsyncRequestExecutor<>(this, req);
                executor.start();
            }
        }
    }

    /**
     * Spins the refresh icon from 0 to 360 degrees every 700 ms, repeating until
     * stopRefreshAnimation.
     */
    private void startRefreshAnimation() {
        if (btnAction != null) {
            stopRefreshAnimation();

            refreshAnimation = ObjectAnimator
                    .ofFloat(btnAction, "rotation", 0, 360);
            refreshAnimation.setInterpolator(new LinearInterpolator());
            refreshAnimation
                    .setRepeatCount(ObjectAnimator.INFINITE);
            refreshAnimation.setDuration(ROTATE_TIME);
            refreshAnimation.start();
        }
    }

    private void stopRefreshAnimation() {
        if (btnAction != null) {
            if (refreshAnimation != null && refreshAnimation.isRunning()) {
                // Setting the repeat count to 0 lets the current turn finish instead of snapping
                // the icon back.
                refreshAnimation.setRepeatCount(0);
            }
        }
    }

    private void showAlert(String message,
            DialogInterface.OnClickListener listener) {

        // Returns without showing anything once the fragment is detached; timer threads also call
        // this.
        if (isDetached()) return;

        ViewUtils.showAlert(activity, R.string.check_in, message,
                new ViewUtils.DialogButton(listener, R.string.ok, ViewUtils.DialogButton.POSITIVE));
    }

    private DialogInterface.OnClickListener dissmissListener = (
        (
            (dialog, id) -> {dialog.dismiss();}
        )
    );

    /**
     * OK on the success alert dismisses it and moves to ContestFragment.
     */
    DialogInterface.OnClickListener successListener =
            (DialogInterface dialog, int id) -> {
        dialog.dismiss();
        checkIn();
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is handed to MainActivity, and onDestroyView clears it there.
        activity.setMenu(menu);

        MenuItem logItem = menu.findItem(R.id.action_refresh);
        View view = logItem.getActionView();

        // Refreshed each time the menu is prepared, so the animation targets the current action
        // view.
        btnAction = (TextView) view.findViewById(R.id.btn_action);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh_content, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item starts the same reload as pull-to-refresh.
        if (item.getItemId() == R.id.action_refresh) {
            refreshContest();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fr_competitions_check_in,
                container, false);

        // These views are cached for updateContestInfo, the check-in button and the swipe
        // listener.
        contestName = (TextView) rootView.findViewById(R.id.comp_name);
        contestPlace = (TextView) rootView.findViewById(R.id.comp_place);
        daysLeft = (TextView) rootView.findViewById(R.id.comp_days_left);
        checkInErrors = (LinearLayout) rootView
                .findViewById(R.id.check_in_errors);
        mSwipe = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        btnCheckIn = (Button) rootView.findViewById(R.id.btn_check_in);

        return rootView;
    }

    private void createServiceConnection() {
        // A new connection is made for each attempt, and stopService unbinds and nulls it.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                    IBinder service) {
                // The binder must be a LiveTrackerBinder and its service a CheckInService, or
                // these casts throw.
                BaseLocationService.LiveTrackerBinder serviceBinder = (BaseLocationService.LiveTrackerBinder) service;
                mService = (CheckInService) serviceBinder.getService();
                mBound = true;
                // Registers this fragment so the service's sent points reach onPointSent.
                mService.setPointSenderListener(CheckInFragment.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                mBound = false;
                if (mService != null)
                    mService.removeListener();
            }

        };
    }

    /**
     * Shared teardown for success, errors, timeout, cancel and onDestroy. A repeat call finds the
     * fields null and only dismisses the dialog again.
     */
    private void stopService() {
        closeProgressDialog();
        if (mServiceConnection != null) {
            activity.unbindService(mServiceConnection);
            mServiceConnection = null;
            if (!mBound)
                activity.stopService(new Intent(activity, CheckInService.class));
        }
        if (mService != null) {
            // mBound is set only in onServiceConnected, so if the service never connected,
            // stopLiveTracking is not called and the service is stopped directly above. It is
            // posted to the UI thread because callers may be timer threads.
            if (mBound) {
                mBound = false;
                activity.runOnUiThread(() -> mService.stopLiveTracking());
            }
        }
        // Nulling each timer lets the next attempt create a fresh one, since a cancelled Timer
        // cannot schedule again.
        if (startCheckInTimer != null) {
            startCheckInTimer.cancel();
            startCheckInTimer = null;
        }

        if (serverCheckerTimer != null) {
            serverCheckerTimer.cancel();
            serverCheckerTimer = null;
        }

        if (checkInTimeoutTimer != null) {
            checkInTimeoutTimer.cancel();
            checkInTimeoutTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        stopService();
        if (pd != null)
            pd.dismiss();

        if (checkInTimeoutTimer != null)
            checkInTimeoutTimer.cancel();

        if (serverCheckerTimer != null)
            serverCheckerTimer.cancel();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        activity.clearMenu();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The contest is stored as JSON under "contest", the key onActivityCreated reads back.
        outState.putString("contest", TempSaver.getJson(contest));
    }

    /**
     * Before the fragment is added the contest is only stored, and onActivityCreated displays it
     * later.
     */
    public void setContest(Contest contest) {
        this.contest = contest;

        if (isAdded()) {
            updateContestInfo();
        }
    }

    private void updateContestInfo() {
        if (contest != null) {
            contestName.setText(contest.getTitle());
            contestPlace.setText(contest.getFullPlace());

            // A negative day count shows the stored Day for the contest, or today's date if none
            // is stored; otherwise the count is rounded up, so 2.3 shows "3 days left".
            if (contest.getDayLeft() < 0) {
                Day day = ContestRepo.getInstance().getDay(
                        contest.getContestId());
                if (day != null)
                    daysLeft.setText(day.format());
                else
                    daysLeft.setText(Day.formatCurrentDate());
            } else {
                int left = (int) Math.ceil(contest.getDayLeft());
                daysLeft.setText(left + " days left");
            }
        }
    }

    public void showProgressDialog() {
        // pd is replaced on each attempt, and its cancel button ends the attempt through
        // onProgressCancelClicked.
        pd = ViewUtils.showProgressDialog(activity, -1, R.string.locating,
                new ViewUtils.DialogButton(this::onProgressCancelClicked,
                        R.string.cancel, DialogInterface.BUTTON_NEGATIVE));
    }

    /**
     * Cancelling ends the attempt like a failure, but shows no alert.
     */
    void onProgressCancelClicked(DialogInterface dialog, int id) {
        dialog.dismiss();
        stopService();
    }

    public void closeProgressDialog() {
        if (pd != null)
            pd.dismiss();
    }

    /**
     * Saves the contest id and start and end times, which checkIn reads back through
     * ContestRepo.getCheckIn.
     */
    private void createCheckIn(Contest contest) {
        CheckIn ci = new CheckIn();
        ci.setContestId(contest.getContestId());
        ci.setEndTime(contest.getEndTime());
        ci.setStartTime(contest.getStartTime());
        ContestRepo.getInstance().saveCheckIn(ci);
    }

    private void checkIn() {
        // Opens ContestFragment with this contest and the CheckIn just stored.
        ContestFragment contestFragment = new ContestFragment();
        contestFragment.setContest(contest);
        contestFragment.setCheckIn(ContestRepo.getInstance().getCheckIn());
        FragmentResolver.changeFragment(contestFragment, false, activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity lifecycleActivity = getActivity();
        Tracker t = ((App) lifecycleActivity.getApplication())
                .getTracker(App.TrackerName.APP_TRACKER);
        // A screen view is sent on each start, but only when the app's tracker is available.
        if (t != null) {
            ScreenViewTracker.sendScreenView(CheckInFragment.class, t);
        }

    }

    /**
     * Called by CheckInService with the size of each sent batch; empty batches are ignored, and
     * the first non-empty one starts polling.
     */
    @Override
    public void onPointSent(int size) {
        if (size > 0) {
            sendedPointsCount += size;
            startServerCheck();
        }
    }

    public void cleanCheckInErrors() {
        // Posted to the UI thread so it can be called from background threads.
        activity.runOnUiThread(() -> checkInErrors.removeAllViews());
    }

    /**
     * Callback from AsyncRequestExecutor; it is ignored once the fragment has no activity.
     * Otherwise it always stops both refresh indicators, and it forwards the contest list, the
     * current contest and the result code to MainActivity only while the fragment is visible.
     */
    @Override
    public void onRequestComplete(ServerRequest request,
            ServerRequest.RequestResult result) {

        if (getActivity() == null)
            return;

        mSwipe.setRefreshing(false);
        stopRefreshAnimation();

        if (request instanceof CompetitionsListRequest) {

            if (isVisible() && getActivity() != null) {
                if (result != null) {
                    activity.onLoadComplete((List<Contest>) result.getResult(),
                            contest, result.getResultCode());
                }
            }
        }
    }
}
