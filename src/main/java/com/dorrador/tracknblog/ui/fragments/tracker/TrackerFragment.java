/*
 * Runs the live-tracking screen for one sport: a slide button starts or stops a session, and a
 * drag-sortable list shows the sport's widgets. Starting runs a chain of checks (GPS, social
 * dialog, confirmation message), then starts and binds ParaglidingService. Its first point
 * triggers a countdown on a Timer, which creates and saves an OfflineTrack and then binds
 * WidgetCalculatorService. Photos taken during the session are geotagged, stored and uploaded.
 * Stopping builds stats from calculator values on a worker thread, then opens the done screen or
 * discards the training. The session state (trackID, track, images) is written into the fragment's
 * arguments so it survives recreation.
 */
package com.dorrador.tracknblog.ui.fragments.tracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.WidgetShowAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.CurrentWidgetsLoader;
import com.dorrador.tracknblog.api.async.TrainingImageSyncRequest;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.OfflineImage;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.SocialWidgetEvent;
import com.dorrador.tracknblog.events.WidgetEvent;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.proto.TrackEventProto;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.service.BaseLocationService;
import com.dorrador.tracknblog.service.NetworkStatus;
import com.dorrador.tracknblog.service.ParaglidingService;
import com.dorrador.tracknblog.service.StatsCalculatorService;
import com.dorrador.tracknblog.service.WidgetCalculatorService;
import com.dorrador.tracknblog.social.SocialWidget;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;
import com.dorrador.tracknblog.ui.view.GradientTextView;
import com.dorrador.tracknblog.ui.view.SlideButton;
import com.dorrador.tracknblog.utils.BitmapUtils;
import com.dorrador.tracknblog.utils.CustomTypefaceSpan;
import com.dorrador.tracknblog.utils.GeoTagImage;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.SocialDialog;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.dorrador.tracknblog.widget.Widget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TrackerFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Widget>>,
        SlideButton.SlideButtonListener, BaseLocationService.LiveTrackerListener, NetworkStatus.NetworkStatusListener, BaseLocationService.PathListener, MainActivity.MenuSwitcher {

    // The request code must be 0 or greater.
    private static final int PICK_FROM_CAMERA = 1;
    private static final int REQUEST_SOCIAL_DIALOG = 2;

    /**
     * Not referenced by any code in this class.
     */
    private static final int PUBLISH_SEND_REQUEST_TIME = 300000;
    /**
     * Lower bound for the stats duration. finishTracking keeps a training only when the duration
     * is strictly greater than this value; otherwise it deletes the training.
     */
    private static final int MIN_TRAINING_DURATION = 60;


    /**
     * Start value of currentCounter. The ticks show 3, 2 and 1, and the fourth tick, at 0, shows
     * the go text.
     */
    private static final int START_COUNTDOWN = 3;
    /**
     * Delay in milliseconds between showing the go text and GoTask starting the calculator and
     * closing the countdown dialog.
     */
    private static final int GO_DURATION = 1000;
    /**
     * Vibration length in milliseconds, passed to Vibrator.vibrate when the start signal plays.
     */
    private static final int VIBRATE_DURATION = 1500;

    /**
     * True while the network listener last reported no network. It is passed to the activity's
     * snackbar and reset to false when tracking finishes.
     */
    private boolean networkError;

    private Loader<List<Widget>> widgetLoader;

    /**
     * Non-null only while a training exists, either created by the countdown or restored from the
     * arguments. Photos, uploads, stats and the resume path all check it first.
     */
    private OfflineTrack track;
    /**
     * Held weakly so a dialog whose window is gone is not kept alive. A non-null reference also
     * marks that a waiting dialog was already requested.
     */
    private WeakReference<ProgressDialog> pd;

    private DragSortListView dragSortListView;
    private GradientTextView txtSlide;
    private SlideButton btnSwitchTracker;
    private View backgroundSlider;
    private TextView alertMessage;
    private AlertDialog countdownAlert;
    private TextView txtPhotosCount;

    private View btnMenuMap;
    private View btnMenuSocial;
    private View btnMenuWidget;


    private Sport sport;
    private WidgetCalculatorService calculator;

    private SocialDialog socialDialog;
    private String trackID;
    private String name;

    private AsyncRequestExecutor executor;

    private ValueAnimator txtSlideAnim = null;
    /**
     * True while the slide button is in its "on" (stop) state. handleSlide reads it to choose
     * between stopping and starting.
     */
    private boolean starting;
    private View btnTakePhoto;
    private View btnBack;

    private Timer countdown;
    /**
     * Remaining countdown steps. onPointAdded resets it to START_COUNTDOWN, and each CountDownTask
     * tick decrements it.
     */
    private int currentCounter = START_COUNTDOWN;

    /**
     * Photos of the current training, in capture order. Each image's pos is its index at
     * insertion, and the list is mirrored into the arguments under "images".
     */
    private ArrayList<TrackImage> images = new ArrayList<>();
    /**
     * The same list instance is handed to WidgetShowAdapter, so onLoadFinished refills it in place
     * and then notifies the adapter instead of replacing it.
     */
    private final List<Widget> widgetList = new ArrayList<Widget>();
    private WidgetShowAdapter adapter;
    /**
     * Set when the tracker service connection is established. connectButtonPressed returns early
     * while it is true, so a second slide cannot bind twice.
     */
    private boolean trackerBound = false;

    /**
     * Cached map screen, created once by openMapSetting and reused on every later visit.
     * finishTracking releases it.
     */
    private Fragment mapFragment;

    private TrackerActivity activity;
    private User user;
    private int sportID;

    private ParaglidingService mService;
    private ServiceConnection mTrackerConnection;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * fragment. Timer tasks and the finishing thread use it to get back to that thread for view
     * work.
     */
    private final Handler handler = new Handler();


    /**
     * Creates a fragment for a new session. It stores only sportID and name, so initArgs leaves
     * track and trackID null and the screen opens in the stopped state.
     */
    public static TrackerFragment getInstance(int sportID, String name) {
        TrackerFragment trackerFragment = new TrackerFragment();
        Bundle args = new Bundle();
        args.putInt("sportID", sportID);
        args.putString("name", name);
        trackerFragment.setArguments(args);
        return trackerFragment;
    }

    /**
     * Creates a fragment for an existing training. initArgs casts "training" to OfflineTrack, and
     * a non-null track makes onActivityCreated take the resume path.
     */
    public static TrackerFragment getInstance(int sportID, String name, Track training, String trackID) {
        TrackerFragment trackerFragment = new TrackerFragment();
        Bundle args = new Bundle();
        args.putInt("sportID", sportID);
        args.putString("name", name);
        args.putString("trackID", trackID);
        args.putSerializable("training", training);
        trackerFragment.setArguments(args);
        return trackerFragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast means this fragment can only be hosted by TrackerActivity.
        activity = (TrackerActivity) getActivity();

        user = UserRepo.getInstance().getUser(User.loadUserID());

        // Without a stored user nothing is wired up, so listeners, the adapter and the loader are
        // all left unset.
        if (user == null) {
            return;
        }
        initArgs();

        // Images missing from the arguments are reloaded from the repository for the restored
        // trackID.
        if (track !=null && images.isEmpty()) {
            images = new ArrayList<>(TrainingRepo.getInstance().getTrackImages(trackID));
        }

        sport = SportManager.getInstance().getSport(sportID);

        SpannableString spannableString = getTitle(name, null);

        activity.setTitle(spannableString);
        setActionBar();

        // The seek bar's progress only drives the fade of the slide label. Start and stop
        // decisions come through the SlideButtonListener callbacks.
        btnSwitchTracker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A zero height means the label is not laid out yet, so fading it would have no
                // visible effect.
                if (txtSlide.getHeight() != 0) {
                    seek(progress);
                }
            }
        });
        btnSwitchTracker.setSlideButtonListener(this);

        adapter = new WidgetShowAdapter(widgetList, activity, sportID);
        dragSortListView.setAdapter(adapter);
        btnTakePhoto.setOnClickListener(this::onTakePhotoClick);

        dragSortListView.setDropListener(onDrop);
        widgetLoader = activity.getSupportLoaderManager().initLoader(sportID + 500, null, this);

        // The fragment can be retained across activity recreation (see connectButtonPressed), so
        // connections from the previous activity are unbound before new connection objects replace
        // them. Without this the old bindings would stay registered.
        unbindQuietly(mTrackerConnection);
        unbindQuietly(mCalculatorConnection);
        createTrackerConnection();
        createCalculatorConnection();

        // Resume path: the service is already tracking, or a training came back from the
        // arguments. The service is started again and bound with flags 0, which does not
        // auto-create it, so the startService call is what keeps it alive. Once connected, the
        // connection either starts the calculator (track exists) or waits for the first point
        // (track null).
        if (ParaglidingService.isLiveTrackerRunning(activity.getApplicationContext()) || track != null) {
            widgetLoader.forceLoad();
            setSlideButtonToOnState();
            updateConnectGui();
            final Intent trackerIntent = new Intent(activity.getApplicationContext(), ParaglidingService.class);
            trackerIntent.putExtra("currentMode", BaseLocationService.FREE_FLY_MODE);
            activity.getApplicationContext().startService(trackerIntent);
            android.util.Log.d("Tracker","bindTracker=" + activity.getApplicationContext().bindService(trackerIntent, mTrackerConnection, 0));
        } else {
            setSlideButtonToOffState();
            widgetLoader.forceLoad();
        }
    }

    /**
     * On connect, all widgets are started for the current sportID and trackID. trackID therefore
     * has to be set before startCalculator runs, which GoTask ensures by running after
     * createTraining.
     */
    private void createCalculatorConnection() {
        mCalculatorConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                final WidgetCalculatorService.CalculatorBinder binder = (WidgetCalculatorService.CalculatorBinder) service;
                calculator = binder.getService();
                calculator.startAll(sportID, trackID);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                android.util.Log.d("Tracker", "calculator disconnect");
                final TrackerActivity mainActivity = activity;
            }
        };
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not currently bound,
     * for example after finishTracking already unbound it. That exception is ignored here, and a
     * null connection (first launch) is skipped.
     */
    private void unbindQuietly(ServiceConnection connection) {
        if (connection == null) {
            return;
        }
        try {
            activity.getApplicationContext().unbindService(connection);
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Every key is optional. A missing sportID keeps the field's current value, and an "images"
     * entry replaces the in-memory list, which is how photos survive recreation.
     */
    private void initArgs() {
        final Bundle args = getArguments();
        if (args.containsKey("sportID")) {
            sportID = args.getInt("sportID", sportID);
        }
        if (args.containsKey("name")) {
            name = args.getString("name");
        }
        if (args.containsKey("trackID")) {
            trackID = args.getString("trackID");
        }
        if (args.containsKey("training")) {
            track = (OfflineTrack) args.getSerializable("training");
        }
        if (args.containsKey("images")) {
            images = (ArrayList<TrackImage>) args.getSerializable("images");
        }
    }

    @Override
    public void onServiceStop() {

    }

    @Override
    public void onStartDragButton() {

    }

    @Override
    public void onEndDragButton() {

    }

    @Override
    public void updateGPSStatus(int progress) {

    }

    @Override
    public void updateInternetStatus(int progress) {

    }

    /**
     * Called by NetworkStatus. Regaining the network retries any pending photo upload before the
     * snackbar state is refreshed.
     */
    @Override
    public void updateNetworkStatus(boolean isEnabled) {
        networkError = !isEnabled;
        if (isEnabled) {
            uploadImages();
        }
        updateMessages();
    }


    /**
     * Builds a fresh, non-cancelable dialog for the stop flow, separate from the cancelable one
     * tracked in pd.
     */
    private ProgressDialog getProgressDialog() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(App.getContext().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    @Override
    public boolean isShowMenu() {
        return !ParaglidingService.isLiveTrackerRunning(App.getContext());
    }

    /**
     * Order of the checks: a running session asks to stop; disabled GPS offers location settings;
     * otherwise the social dialog, then the ass message, come before starting. Each of the two
     * dialogs resumes the start chain from its own callback (onActivityResult or
     * confirmAssMessage).
     */
    @Override
    public void handleSlide() {
        if (starting) {
            buildAlertDialog(getString(R.string.stop_training_alert), switchOff);
        } else if (!isGPSOn()) {
            buildAlertDialog(getString(R.string.gps_disabled), switchOn);
        } else if (isShowSocialMessage()) {
            showSocialDialog();
        } else if (isShowAssMessage(sport)) {
            showAssMessage();
        } else {
            connectButtonPressed();
            setSlideButtonToOnState();
        }
    }

    /**
     * "Yes" runs the given listener and "No" just dismisses the dialog.
     */
    private void buildAlertDialog(String message, DialogInterface.OnClickListener listener) {
        ViewUtils.showAlert(activity, -1, message, new ViewUtils.DialogButton(listener, R.string.yes, ViewUtils.DialogButton.POSITIVE),
                new ViewUtils.DialogButton((dialog, which) -> dialog.dismiss(), R.string.no, ViewUtils.DialogButton.NEGATIVE));
    }

    /**
     * Started first and then bound with flags 0, so the service lives on even after unbinding
     * until finishTracking stops it explicitly.
     */
    private void startCalculator() {
        final Intent calculatorIntent = new Intent(activity.getApplicationContext(), WidgetCalculatorService.class);
        activity.getApplicationContext().startService(calculatorIntent);
        activity.getApplicationContext().bindService(calculatorIntent, mCalculatorConnection, 0);
        android.util.Log.d("Tracker", "bind widget calculator");
    }

    private final DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    adapter.moveItem(from, to);
                }
            };


    /**
     * Sorting starts on a long press of the row's drag handle. Removal is disabled, so items can
     * only be reordered, and onDrop forwards the move to the adapter.
     */
    private DragSortController buildController(DragSortListView dslv) {
        DragSortController dragSortController = new DragSortController(dslv);
        dragSortController.setDragHandleId(R.id.drag_handle);
        dragSortController.setRemoveEnabled(false);
        dragSortController.setSortEnabled(true);
        dragSortController.setBackgroundColor(App.getContext().getResources().getColor(android.R.color.transparent));
        dragSortController.setDragInitMode(DragSortController.ON_LONG_PRESS);
        dragSortController.setFlingHandleId(R.id.drag_handle);
        dragSortController.setRemoveMode(DragSortController.FLING_REMOVE);
        return dragSortController;
    }


    /**
     * A new 100 ms alpha fade from 1 to 0 is built on each call and driven by hand through
     * setCurrentPlayTime, never started.
     */
    private void createAnimation() {

        txtSlideAnim = ObjectAnimator.ofFloat(txtSlide, "alpha", 1, 0).setDuration(100);
        txtSlideAnim.setRepeatCount(0);
        txtSlideAnim.setRepeatMode(0);

    }


    /**
     * Maps slider progress to animation time as progress × 5 / 4 milliseconds. For example,
     * progress 40 gives 50 ms, about halfway through the fade, and progress 80 gives 100 ms, the
     * fully faded end.
     */
    private void seek(long position) {
        createAnimation();
        txtSlideAnim.setCurrentPlayTime(position * 5 / 4);
    }

    /**
     * The same temp/tmp_image.jpg in the external cache is used for every capture. addPhoto passes
     * it, together with a new per-track, timestamp-named Uri, to the geotagging step.
     */
    private Uri getPhotoLink() {
        final File tempFolder = new File(activity.getExternalCacheDir() + "/" + "temp");
        final File newfile = new File(tempFolder, "tmp_image" + ".jpg");
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }

        return Uri.fromFile(newfile);
    }

    /**
     * A network snackbar is shown only when the public widget is selected.
     */
    private void updateMessages() {
        if (getActivity() == null) {
            return;
        }
        if (SocialWidgetManager.getWidgetByID(SocialWidgetManager.PUBLIC_WIDGET_BEFORE).isSelected()) {
            ((TrackerActivity)getActivity()).showSnackbar(networkError);
        }
    }

    private DialogInterface.OnClickListener switchOff = this::confirmStopTracker;
    private DialogInterface.OnClickListener switchOn = this::openLocationSettings;

    /**
     * Cancel button of the dialog that waits for the first GPS point. It clears the dialog
     * reference, resets the slide button and runs the normal stop flow.
     */
    private DialogInterface.OnClickListener cancelTracker = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            pd = null;
            setSlideButtonToOffState();
            disconnectButtonPressed();
        }
    };


    /**
     * A no-op while pd is non-null, so at most one waiting dialog is requested per session until
     * closeProgressDialog or cancelTracker clears the reference.
     */
    public void showProgressDialog(int message, DialogInterface.OnClickListener listener) {
        if (pd == null) {
            pd = new WeakReference<>(ViewUtils.showProgressDialog(activity, -1, message,
                        new ViewUtils.DialogButton(listener, R.string.cancel, DialogInterface.BUTTON_NEGATIVE)));

        }
    }

    /**
     * dismiss can throw if the dialog's window is already gone. That is ignored, and the reference
     * is cleared in every case so a later showProgressDialog can show a new dialog.
     */
    public void closeProgressDialog() {
        try {
            if (pd != null && pd.get() != null) {
                pd.get().dismiss();
            }
        } catch (Exception e) {

        }
        pd = null;
    }


    private boolean isToolTipNeed() {
        SharedPreferences prefs = activity.getSharedPreferences("Screens", Context.MODE_PRIVATE);
        return !prefs.getBoolean("WidgetScreen", false);

    }

    /**
     * Only the GPS provider is checked; network-based location does not count.
     */
    private boolean isGPSOn() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * Switches the screen into tracking mode: back is blocked and the menu shows only the map
     * entry.
     */
    private void updateConnectGui() {
        lockAllButtons();
        updateMenu(true);
    }


    /**
     * BackKey consumes the back key so the user cannot leave the screen while tracking; the
     * visible back button is hidden as well. btnBack must already be set by setActionBar.
     */
    private void lockAllButtons() {
        activity.setKeyListener(new BackKey());
        btnBack.setVisibility(View.INVISIBLE);
    }

    private void setDefaultView() {
        unlockAllButtons();
    }


    /**
     * Reverses lockAllButtons and restores the social and widget menu entries.
     */
    private void unlockAllButtons() {
        activity.setKeyListener(null);
        btnBack.setVisibility(View.VISIBLE);
        updateMenu(false);
    }

    /**
     * Retaining the instance keeps this fragment, with its bindings and timer, alive through
     * activity recreation while a session runs. The service is started in the foreground and
     * bound; the rest of the start flow continues in the connection callback.
     */
    private void connectButtonPressed() {
        if (trackerBound) {
            return;
        }
        setRetainInstance(true);
        final Tracker t = ((App) activity.getApplication()).getTracker(
                App.TrackerName.APP_TRACKER);
        if (t != null) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_cat_tracker))
                    .setAction(getString(R.string.ga_action_tracker_start))
                    .build());
        }
        updateConnectGui();
        widgetLoader.forceLoad();
        final Intent trackerIntent = new Intent(activity.getApplicationContext(), ParaglidingService.class);
        trackerIntent.putExtra("currentMode", BaseLocationService.FREE_FLY_MODE);
        ContextCompat.startForegroundService(activity.getApplicationContext(), trackerIntent);
        android.util.Log.d("Tracker", "create tracker service");
        createTrackerConnection();
        android.util.Log.d("tracker", "bind tracker service");
        activity.getApplicationContext().bindService(trackerIntent, mTrackerConnection, 0);

    }

    /**
     * A new connection object replaces the old one each time, so unbindQuietly must be called with
     * the previous object before this runs.
     */
    private void createTrackerConnection() {
        mTrackerConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, android.os.IBinder service) {
                android.util.Log.d("Tracker", "tracker connect");
                // This is called when the connection with the service has been
                // established, giving us the object we can use to
                // interact with the service.
                final BaseLocationService.LiveTrackerBinder binder = (BaseLocationService.LiveTrackerBinder) service;
                mService = (ParaglidingService) binder.getService();
                mService.setCurrentMode(BaseLocationService.FREE_FLY_MODE);
                mService.setPathListener(TrackerFragment.this);
                // Registers for network changes and asks for an immediate status, so
                // updateNetworkStatus fires right away rather than on the next change.
                NetworkStatus instance = NetworkStatus.getInstance();
                instance.addListener(TrackerFragment.this);
                instance.hardUpdateStatus();
                trackerBound = true;

                updateTrainingPhotosCount(images.size());

                final Intent calculatorIntent = new Intent(activity.getApplicationContext(), WidgetCalculatorService.class);
                // New session: this fragment is registered as the live-tracker listener, and a
                // cancelable dialog waits until onPointAdded. Resumed session: the calculator
                // starts at once.
                if (track == null) {
                    mService.setListener(TrackerFragment.this);
                    showProgressDialog(R.string.wait_points, cancelTracker);
                } else {
                    android.util.Log.d("Tracker", "bind widget calculator");
                    startCalculator();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // This is called when the connection with the service has been
                // unexpectedly disconnected -- that is, its process crashed.
                android.util.Log.d("Tracker", "service disconnect");
                // trackerBound is cleared only while an activity is attached.
                if (activity != null) {
                    trackerBound = false;
                }
            }
        };
    }

    /**
     * Shows a blocking dialog, sends the track-end event, and runs finishTracking on a new thread.
     * The local pd is the dialog later dismissed by discardTraining or startStatsAndEdit; it is
     * separate from the field.
     */
    private void disconnectButtonPressed() {
        android.util.Log.d("tracker","disconnectButtonPressed");
        if (getMainActivity() != null) {
            getMainActivity().showSnackbar(false);
        }
        setRetainInstance(false);

        ProgressDialog pd = getProgressDialog();
        pd.show();

        TrackInfoSender.sendTrackEnd();

        new Thread(() -> finishTracking(pd)).start();
    }

    /**
     * Moves the label from centred to right-aligned, which leaves room for the slider on its left.
     * The label's own animation is turned off, since the slider now drives its fade.
     */
    private void setSlideButtonToOnState() {
        backgroundSlider.setBackgroundResource(R.drawable.slide_button_red);
        txtSlide.setAnimate(false);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txtSlide.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        txtSlide.setLayoutParams(lp);

        txtSlide.setText(R.string.stop_training);
        btnTakePhoto.setVisibility(View.VISIBLE);
        starting = true;
    }

    /**
     * Undoes the "on" layout, restores the label animation and hides the camera button. The no-op
     * touch listener returns false, so touches pass through the label.
     */
    private void setSlideButtonToOffState() {
        backgroundSlider.setBackgroundResource(R.drawable.slide_button_green);
        txtSlide.setText(R.string.start_training);
        txtSlide.setOnTouchListener((v, event) -> false);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txtSlide.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        txtSlide.setLayoutParams(lp);

        txtSlide.setAnimate(true);
        starting = false;
        btnTakePhoto.setVisibility(View.GONE);
    }

    /**
     * Must run before lockAllButtons and unlockAllButtons, which use btnBack. The title view
     * lookup has no effect.
     */
    public void setActionBar() {
        btnBack = activity.findViewById(R.id.btn_back);
        TextView actionTitle = ((TextView) activity.findViewById(R.id.action_bar_title));
    }

    /**
     * The sound depends on whether the sport's group is 0. MediaPlayer.create returns null when it
     * fails, and that and any vibrator failure end in the catch, so the countdown carries on.
     */
    public void playStartSignal() {

        try {
            MediaPlayer mp;
            if (sport.getGroup() != 0) {
                mp = MediaPlayer.create(App.getContext(), R.raw.tracker_start_2);
            } else {
                mp = MediaPlayer.create(App.getContext(), R.raw.traker_start);
            }
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
            final Vibrator v = (Vibrator) App.getContext().getSystemService(Context.VIBRATOR_SERVICE);

            v.vibrate(VIBRATE_DURATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to true, so the social dialog shows until the "social_checked" preference is stored
     * as false.
     */
    private boolean isShowSocialMessage() {
        SharedPreferences prefs = App.getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);

        return prefs.getBoolean("social_checked", true);
    }

    /**
     * The ass message applies only to sports in group 0 and shows until "ass_checked" is stored as
     * false.
     */
    private boolean isShowAssMessage(Sport sport) {
        SharedPreferences prefs = App.getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);

        return sport.getGroup() == 0
                && prefs.getBoolean("ass_checked", true);
    }

    private void setShowMessage(boolean isReal) {
        App.getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("ass_checked", isReal)
                .apply();
    }

    /**
     * Keeps the created dialog and its text view in countdownAlert and alertMessage so later
     * CountDownTask ticks update the same dialog. It is non-cancelable, so only GoTask closes it.
     */
    private void showAlert(String message) {
        if (getActivity() == null) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater factory = LayoutInflater.from(activity);
        View view = factory.inflate(R.layout.tracker_dialog, null);
        alertMessage = (TextView) view.findViewById(R.id.alert_message);
        builder.setView(view);
        builder.setCancelable(false);
        alertMessage.setText(message);
        countdownAlert = builder.create();
        countdownAlert.show();
    }

    private void showAssMessage() {
        if (getActivity() == null) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm_message, null);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        builder.setView(view);
        // The OK button is the only way out, since the dialog is non-cancelable.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> confirmAssMessage(checkBox, dialog, which));
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * A checked box stores the preference so the message is skipped from then on. Either way the
     * session starts, as in the last branch of handleSlide.
     */
    public void confirmAssMessage(CheckBox checkBox, DialogInterface dialog, int which) {
        if (checkBox.isChecked()) {
            setShowMessage(false);
        }
        connectButtonPressed();
        setSlideButtonToOnState();
    }


    /**
     * Runs once per session: an existing track makes this a no-op. trackID comes from the
     * TRACK_STARTED event, privacy follows the public widget, and the training id is the current
     * time in milliseconds. The new state is saved to the repository and the arguments before the
     * calculator uses trackID.
     */
    private void createTraining() {
        if (track != null) {
            return;
        }
        trackID = TrackInfoSender.sendTrackEvent(TrackEventProto.TrackEvent.Event.TRACK_STARTED, sportID);
        images.clear();
        track = new OfflineTrack();
        track.setSport(sportID);
        boolean isPrivate = !SocialWidgetManager.getWidgetByID(SocialWidgetManager.PUBLIC_WIDGET_BEFORE).isSelected();
        track.setPrivateMode(isPrivate);
        track.setStartTime(new Date());
        track.setTrackID(trackID);
        track.setTrainingID(System.currentTimeMillis());
        TrainingRepo.getInstance().saveTraining(track);
        saveToBundle(getArguments());
        android.util.Log.d("tracker","Create new training training:" + track);
    }

    /**
     * Stored in the arguments rather than a saved-state bundle, so initArgs can restore the list.
     */
    private void saveImages() {
        Bundle args = getArguments();
        args.putSerializable("images", images);
    }

    /**
     * Writes nothing until a training exists, so an idle screen keeps only sportID and name in its
     * arguments.
     */
    private void saveToBundle(Bundle outState) {
        if (track == null) {
            return;
        }
        outState.putString("trackID", trackID);
        outState.putSerializable("training", track);
        outState.putSerializable("images", images);
    }

    /**
     * Hidden at zero. The text size drops from 12 to 10 once the count has two digits: 9 photos
     * show at 12, and 10 photos at 10.
     */
    private void updateTrainingPhotosCount(int size) {
        if (size == 0) {
            txtPhotosCount.setVisibility(View.GONE);
        } else {
            txtPhotosCount.setVisibility(View.VISIBLE);
            if (size < 10) {
                txtPhotosCount.setTextSize(12);
            } else {
                txtPhotosCount.setTextSize(10);
            }
            txtPhotosCount.setText(String.valueOf(size));
        }
    }

    private Fragment getMapFragment() {
        return mapFragment;
    }

    private void setMapFragment(Fragment mapFragment) {
        this.mapFragment = mapFragment;

    }

    private TrackerActivity getMainActivity() {
        return activity;
    }

    /**
     * Returns early until onPrepareOptionsMenu has captured the action views.
     */
    private void updateMenu(boolean isActive) {
        if (btnMenuMap == null) {
            return;
        }
        if (isActive) {
            btnMenuMap.setVisibility(View.VISIBLE);
            btnMenuSocial.setVisibility(View.GONE);
            btnMenuWidget.setVisibility(View.GONE);
        } else {
            btnMenuMap.setVisibility(View.GONE);
            btnMenuSocial.setVisibility(View.VISIBLE);
            btnMenuWidget.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only the first point matters: the listener is removed at once, so later points do not
     * restart the countdown. A running countdown is cancelled, reset to 3 and rescheduled with
     * arguments 0 and 1000.
     */
    @Override
    public void onPointAdded() {

        mService.setListener(null);

        // A finishing activity skips closing the waiting dialog; CountDownTask closes it anyway on
        // its first tick.
        if (!activity.isFinishing()) {
            try {
                closeProgressDialog();
            } catch (Exception e) {

            }
        }
        if (countdown != null) {
            countdown.cancel();
        }
        currentCounter = START_COUNTDOWN;
        countdown = Utils.rescheduleTimer(countdown, new CountDownTask(), 0, 1000);
    }

    /**
     * Runs on the Timer's thread, so its work is posted to handler. It starts the calculator only
     * now that createTraining has set trackID, then closes the countdown dialog.
     */
    public class GoTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    try {
                        startCalculator();
                        if (countdownAlert != null) {
                            countdownAlert.dismiss();
                            countdownAlert = null;
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Each tick runs on the UI thread through handler. With counter 3, the ticks show 3, 2 and 1,
     * each with a tick sound. At 0 the tick creates the training, replaces the periodic timer with
     * a one-shot GoTask after GO_DURATION, shows the go text and plays the start signal.
     */
    public class CountDownTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    TrackerFragment.this.closeProgressDialog();
                    try {
                        if (currentCounter == 0) {

                            createTraining();

                            countdown.cancel();
                            // Sport id 40 shows the stay text instead of go.
                            if (sport.getSportId() == 40) {
                                alertMessage.setText(activity.getString(R.string.stay));
                            } else {
                                alertMessage.setText(activity.getString(R.string.go));
                            }
                            countdown = new Timer();
                            countdown.schedule(new GoTask(), GO_DURATION);
                            playStartSignal();
                        } else {
                            MediaPlayer mp;
                            if (sport.getGroup() != 0) {
                                mp = MediaPlayer.create(activity, R.raw.tick_2);
                            } else {
                                mp = MediaPlayer.create(activity, R.raw.tick);
                            }
                            mp.setOnCompletionListener(MediaPlayer::release);
                            mp.start();

                            // The first visible tick creates the dialog; later ticks only change
                            // its text.
                            if (countdownAlert == null) {
                                showAlert(String.valueOf(currentCounter));
                            } else {
                                alertMessage.setText(String.valueOf(currentCounter));
                            }
                            currentCounter--;
                        }
                    } catch (Exception e) {

                    }

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fr_tracker, container, false);

        dragSortListView = (DragSortListView) v.findViewById(R.id.drag_widget_list);
        // The controller serves as both float-view manager and touch listener; drag handling needs
        // both.
        DragSortController controller = buildController(dragSortListView);
        dragSortListView.setFloatViewManager(controller);
        dragSortListView.setOnTouchListener(controller);
        dragSortListView.setDragEnabled(true);
        txtPhotosCount = (TextView) v.findViewById(R.id.txt_photo_count);
        txtSlide = (GradientTextView) v.findViewById(R.id.txt_slide);
        btnSwitchTracker = (SlideButton) v.findViewById(R.id.btn_switch_tracking);
        backgroundSlider = v.findViewById(R.id.background);
        btnTakePhoto = v.findViewById(R.id.btn_take_photo);
        TextView icoTakePhoto = (TextView) v.findViewById(R.id.ico_take_photo);
        icoTakePhoto.setTypeface(RetinaIconsFont.getInstance());

        return v;
    }

    @Override
    public void onLoadFinished(Loader<List<Widget>> loader, List<Widget> data) {
        // The adapter shares widgetList, so it is refilled in place. Iterating over data while
        // removing from widgetList avoids changing the list being iterated.
        widgetList.clear();
        widgetList.addAll(data);

        // the calories widget needs the user's weight
        for (Widget widget : data) {
            if (widget.getId() == Widget.WIDGET_CALORIES) {
                // The calories widget is dropped when the user's weight is missing or zero.
                if (user.getWeight() == null || user.getWeight() == 0) {
                    widgetList.remove(widget);
                }
            }
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public Loader<List<Widget>> onCreateLoader(int id, Bundle args) {
        return new CurrentWidgetsLoader(App.getContext(), sportID);
    }

    @Override
    public void onLoaderReset(Loader<List<Widget>> loader) {

    }

    public void onTakePhotoClick(View v) {
        takePhoto();
    }

    /**
     * Photos are allowed only while a training exists and fewer than TrackImage.MAX_IMAGES_COUNT
     * images are stored for it.
     */
    private void takePhoto() {

        android.util.Log.d("tracker","takePhoto");

        if (track == null) {
            return;
        }

        if (TrainingRepo.getInstance().getImagesCount(track.getTrainingID()) >= TrackImage.MAX_IMAGES_COUNT) {

            ViewUtils.showAlert(activity, -1, activity.getString(R.string.too_many_photos));
        } else {
            Intent imageIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoLink());
            } else {
                File file = new File(getPhotoLink().getPath());
                Uri photoURI = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                        getActivity().getApplicationContext().getPackageName() + ".provider",
                        file);
                imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }

            try {
                imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Nothing happens when no camera app can handle the intent.
                if (imageIntent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
                    startActivityForResult(imageIntent, PICK_FROM_CAMERA);
                }

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * data is the shared temp capture. pic is a fresh per-track file, and the last known GPS
     * location used for the geotag may be null. The image is saved to the repository, appended
     * with pos equal to its index, mirrored into the arguments and queued for upload.
     */
    private void addPhoto(Uri data) {
        android.util.Log.d("tracker","addPhoto");
        Uri pic = randomPhotoLink();

        final Tracker t = ((App) activity.getApplication()).getTracker(
                App.TrackerName.APP_TRACKER);
        if (t != null) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_cat_tracker))
                    .setAction(getString(R.string.ga_actiona_add_photo))
                    .build());
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        GeoTagImage.markGeoTagImage(data, pic, location);
        BitmapUtils.fixImage(pic);
        //Save image to gallery
        BitmapUtils.saveToGallery(pic);
        final OfflineImage image = new OfflineImage();
        image.setTrackID(track.getTrackID());
        image.setLocalPath(pic.toString());
        image.setPos(images.size());
        TrainingRepo.getInstance().saveImage(image);
        images.add(image);
        updateTrainingPhotosCount(images.size());
        saveImages();
        uploadImages();

    }

    /**
     * Skipped when there is no training, no photo, or an upload still running. Each request covers
     * the whole track, so one run picks up every image added before it starts.
     */
    public void uploadImages() {
        if (track == null || images.isEmpty() || (executor != null && executor.isAlive())) {
            return;
        }
        final TrainingImageSyncRequest request = new TrainingImageSyncRequest(track);
        executor = new AsyncRequestExecutor<>(null, request);
        executor.start();
    }

    /**
     * Files go under a folder named after trackID. The millisecond timestamp gives each capture
     * its own name, for example tmp_1700000000000.jpg.
     */
    private Uri randomPhotoLink() {
        final File trackFolder = new File(activity.getExternalCacheDir() + "/" + trackID);
        final File newfile = new File(trackFolder, "tmp_" + System.currentTimeMillis() + ".jpg");

        if (!trackFolder.exists()) {
            trackFolder.mkdirs();
        }

        return Uri.fromFile(newfile);
    }

    /**
     * Targeting this fragment with REQUEST_SOCIAL_DIALOG brings the close back to
     * onActivityResult, which continues the start chain.
     */
    private void showSocialDialog() {

        socialDialog = SocialDialog.newInstance();

        socialDialog.setTargetFragment(this, REQUEST_SOCIAL_DIALOG);

        ViewUtils.showDialog(getActivity(), socialDialog);
    }

    /**
     * Runs on the worker thread started by disconnectButtonPressed; dialog and screen changes are
     * posted to handler. The training is kept only with a non-empty path, stats present and
     * duration above MIN_TRAINING_DURATION. Otherwise it is discarded, which includes the case
     * where createStats returned early because no calculator was bound.
     */
    void finishTracking(ProgressDialog pd) {
        if (track != null) {
            track.setEndTime(new Date());
        }

        createStats();
        boolean lockScreen = true;
        if (track != null) {
            final List<LatLng> pathpoints = mService.getPoints();
            if (pathpoints != null && !pathpoints.isEmpty() && track.getStats() != null && track.getStats().getDuration() > MIN_TRAINING_DURATION) {

                TrainingRepo.getInstance().saveTraining(track);
                handler.post(() -> startStatsAndEdit(pathpoints, pd));
                lockScreen = false;
            }


        }
        if (lockScreen) {
            handler.post(() -> discardTraining(pd));
        }

        if (mapFragment != null) {
            mapFragment.setRetainInstance(false);
            mapFragment = null;
        }

        final Tracker t = ((App) activity.getApplication()).getTracker(
                App.TrackerName.APP_TRACKER);
        if (t != null) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_cat_tracker))
                    .setAction(getString(R.string.ga_action_tracker_end))
                    .build());
        }
        // Unbinding is wrapped because the connection may not be bound, for example when the
        // service disconnected earlier.
        try {
            activity.getApplicationContext().unbindService(mTrackerConnection);
        } catch (Exception e) {

        }

        NetworkStatus.getInstance().removeListener(this);

        // Teardown runs whether the training was kept or discarded: listeners, notification and
        // bound flag are reset, live tracking is stopped, and the calculator is stopped, unbound
        // and its service stopped.
        networkError = false;
        Utils.clearNotification();
        trackerBound = false;
        mService.removeListener();
        mService.stopLiveTracking();
        try {
            if (calculator != null) {
                calculator.stopAllWidgets();
            }
            activity.getApplicationContext().unbindService(mCalculatorConnection);
        } catch (Exception e) {

        }

        final Intent calculatorIntent = new Intent(activity.getApplicationContext(), WidgetCalculatorService.class);
        activity.getApplicationContext().stopService(calculatorIntent);

    }

    private ServiceConnection mCalculatorConnection;

    /**
     * Deletes the offline training and its image list, clears the ids so the next start creates a
     * new training, reloads widgets and unlocks the screen.
     */
    void discardTraining(ProgressDialog pd) {

        if (track != null) {
            TrainingRepo.getInstance().deleteOffline(track);
            images.clear();
        }

        trackID = null;
        track = null;
        widgetLoader.forceLoad();
        android.util.Log.d("Tracker","Delete training training:" + track);
        setDefaultView();
        pd.dismiss();
    }

    /**
     * Needs both a training and a bound calculator. Values are read by widget id and cast
     * directly, so a widget holding another type would throw. Missing values leave the stat's
     * defaults.
     */
    private void createStats() {
        if (track == null || calculator == null) {
            return;
        }
        Stat stats = new Stat();
        stats.setStatID(System.currentTimeMillis());
        stats.setType(Stat.TYPE_OFFLINE);
        track.setStats(stats);
        // Group 0 records duration, distance and the values of widgets 9 and 10 as max vario and
        // max ASL. Other groups record average speed, duration and distance.
        if (sport.getGroup() == 0) {
            final Object duration = calculator.getValueOfWidget(4);
            final Object distance = calculator.getValueOfWidget(5);
            if (distance != null) {
                stats.setDistance((Double) distance);
            }
            if (duration != null) {
                stats.setDuration((Integer) duration);
            }
            final Object vario = calculator.getValueOfWidget(9);
            if (vario != null) {
                stats.setMaxVario((Double) vario);
            }
            final Object maxAsl = calculator.getValueOfWidget(10);
            if (maxAsl != null) {
                stats.setMaxAsl((Double) maxAsl);
            }

        } else {
            // Example: an avgSpeed value of 5.0 is stored as 18.0.
            final Object avgSpeed = calculator.getValueOfWidget(6);
            final Object duration = calculator.getValueOfWidget(4);
            final Object distance = calculator.getValueOfWidget(5);
            if (avgSpeed != null) {
                // The widget keeps m/s; the stats hold km/h.
                stats.setAvgSpeed((Double) avgSpeed * 3.6);
            }
            if (duration != null) {
                stats.setDuration((Integer) duration);
            }
            if (distance != null) {
                stats.setDistance((Double) distance);
            }
        }
    }

    /**
     * Starts the stats service for trackID before opening the done screen with the recorded path,
     * then closes the blocking dialog.
     */
    public void startStatsAndEdit(List<LatLng> pathpoints, ProgressDialog pd) {

        final Intent publishStatsIntent = StatsCalculatorService.getStartIntent(getActivity(), trackID);
        getActivity().startService(publishStatsIntent);
        openTrainingEdit(pathpoints);
        pd.dismiss();

    }

    /**
     * Yes button of the stop confirmation. The stop flow starts before the button resets, so the
     * worker thread is already running when the UI switches back.
     */
    void confirmStopTracker(DialogInterface dialog, int which) {
        dialog.cancel();
        disconnectButtonPressed();
        setSlideButtonToOffState();
    }

    void openLocationSettings(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * The widget and social settings screens are pushed with the fourth argument true.
     */
    private void openWidgetSetting() {
        FragmentResolver.changeFragment(TrackerWidgetsFragment.getInstance(sportID), true, getActivity());
    }

    private void openSocialSetting() {
        FragmentResolver.changeFragment(TrackerSocialFragment.getInstance(true), true, getActivity());
    }

    /**
     * The map is opened only when both services are bound. Back is unblocked first, and the cached
     * map fragment is reused across visits.
     */
    private void openMapSetting() {
        if (calculator == null || mService == null) {
            return;
        }
        getMainActivity().setKeyListener(null);
        if (getMapFragment() == null) {
            setMapFragment(TrackerPathFragment.getInstance(sportID, widgetList));
        }
        FragmentResolver.changeFragment(getMapFragment(), true, getMainActivity());

    }

    private void openTrainingEdit(List<LatLng> pathpoints) {
        activity.setKeyListener(null);
        FragmentResolver.changeFragment(TrainingDoneFragment.getInstance(track, pathpoints), true, activity);
    }

    /**
     * Appends a space and an icon-font glyph for public or private to the name. A null publicEvent
     * reads the current public-widget setting. Both spans start at name.length(), so for "Run"
     * they cover index 3 to the end, the space and glyph, in the icon font at 0.8 size.
     */
    private SpannableString getTitle(String name, Boolean publicEvent) {
        StringBuilder builder = new StringBuilder(name);
        builder.append(" ");
        if (publicEvent == null) {
            publicEvent = SocialWidgetManager.getWidgetByID(SocialWidgetManager.PUBLIC_WIDGET_BEFORE).isSelected();
        }
        Log.d("SocialDialog", "" + publicEvent);
        if (publicEvent) {
            builder.append(getString(R.string.font_public));
        } else {
            builder.append(getString(R.string.font_private));
        }

        SpannableString spannableString = new SpannableString(builder.toString());
        spannableString.setSpan(new CustomTypefaceSpan(RetinaIconsFont.getInstance()), name.length(), spannableString.length(), 0);
        spannableString.setSpan(new RelativeSizeSpan(0.8f), name.length(), spannableString.length(), 0);
        return spannableString;
    }

    @Subscribe
    public void onSocialWidgetEvent(SocialWidgetEvent event) {
        SocialWidget widget = event.widget;
        if (widget != null) {
            activity.setTitle(getTitle(name, widget.isSelected()));
        } else {
            activity.setTitle(getTitle(name, null));
        }
    }
    @Subscribe
    public void onWidgetEvent(WidgetEvent event) {
        adapter.updateWidget(event.widget);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Tracker t = ((App) getActivity().getApplication()).getTracker(
                App.TrackerName.APP_TRACKER);
        // Set screen name.
        if (t != null) {
            ScreenViewTracker.sendScreenView(TrackerFragment.class, t);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bus subscriptions above receive events only between onResume and onPause.
        EventBus.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Otto throws IllegalArgumentException when the object is not registered; that is
            // ignored here.
            EventBus.getBus().unregister(this);
        } catch (IllegalArgumentException e) {

        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        android.util.Log.d("Photo","onActivityResult");
        // After a successful photo the camera is reopened immediately, so photos can be taken in a
        // row until the camera is cancelled.
        if (requestCode == PICK_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
            addPhoto(getPhotoLink());
            takePhoto();
        }
        // Closing the social dialog continues the start chain with the ass message or a direct
        // start.
        if (requestCode == REQUEST_SOCIAL_DIALOG) {
            socialDialog = null;
            if (isShowAssMessage(sport)) {
                showAssMessage();
            } else {
                connectButtonPressed();
                setSlideButtonToOnState();
            }
        }
        // For REQUEST_SOCIAL_DIALOG the reference was just cleared, so only other request codes
        // are forwarded to the dialog.
        if (socialDialog != null) {
            socialDialog.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_tracker, menu);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The action views are captured each time the menu is prepared. updateMenu then matches
        // them to whether tracking is running.
        activity.setMenu(menu);

        btnMenuMap = menu.findItem(R.id.action_location).getActionView();
        btnMenuSocial = menu.findItem(R.id.action_share).getActionView();
        btnMenuWidget = menu.findItem(R.id.action_widget).getActionView();

        updateMenu(ParaglidingService.isLiveTrackerRunning(activity.getApplicationContext()));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_widget) {
            openWidgetSetting();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            openSocialSetting();
            return true;
        } else if (item.getItemId() == R.id.action_location) {
            openMapSetting();
            return true;
        }
        return false;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.clearMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Widgets", "Destroy");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Widgets", "onStop");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Session state goes into the arguments instead of outState, the same bundle initArgs
        // reads back.
        saveToBundle(getArguments());
    }


    /**
     * Returns true only for the back key, which blocks leaving the screen while installed by
     * lockAllButtons. Other keys pass through.
     */
    public static class BackKey implements TrackerActivity.KeyListener {
        private BackKey() {
        }

        @Override
        public boolean onKeyPressed(int keyCode, KeyEvent event) {
            return (keyCode ==
                    KeyEvent.KEYCODE_BACK);
        }
    }

}
