/*
 * Shows one contest, its current task and the live-tracking controls, and handles photo uploads,
 * chat templates and task export. onCreateView only looks up views; onActivityCreated restores
 * state, wires listeners, starts a once-per-second countdown thread, and binds MessagesService and
 * RacesGetterService. When RacesGetterService connects, it loads the contest list and the race.
 * Status, race and message callbacks from the services are posted to the UI thread through
 * runOnUiThread before they touch views. Photos go from the camera to a size check, then the
 * editor dialog, then a geotagged copy, and are uploaded through AsyncRequestExecutor; results
 * come back in onRequestComplete. onDestroyView stops the timers, the thread and the listeners,
 * and onDestroy unbinds and stops both services.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.TaskTurnpointAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.CompetitionsListRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.UploadContestImage;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Paraglider;
import com.dorrador.tracknblog.api.models.TimeStatus;
import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Day;
import com.dorrador.tracknblog.db.models.Message;
import com.dorrador.tracknblog.db.models.Race;
import com.dorrador.tracknblog.service.MessagesService;
import com.dorrador.tracknblog.service.NetworkStatus;
import com.dorrador.tracknblog.service.RacesGetterService;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.utils.BitmapUtils;
import com.dorrador.tracknblog.utils.EditorDialog;
import com.dorrador.tracknblog.utils.GeoTagImage;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.dorrador.tracknblog.utils.TempSaver;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the listener for race and tracker status from RacesGetterService, unread-count changes
 * from MessagesService, completed server requests and the photo description entered in
 * EditorDialog.
 */
public class ContestFragment extends Fragment implements RacesGetterService.RaceUpdateListener,
        MessagesService.MessagesListener, AsyncRequestExecutor.RequestListener, EditorDialog.ResultListener {

    // Only for gps check timer
    private static final int GPS_CHECKER_TIMER = 25 * 1000;

    // GPS Location
    private static final int LOCATION_FIX_TIMEOUT = 25 * 1000; // 25 sec.

    /**
     * Request code passed to startActivityForResult in takePhoto and matched in onActivityResult.
     */
    private static final int PICK_FROM_CAMERA = 1;

    //GPS Location
    private LocationListener locationListener;
    /**
     * Holds the fix-timeout timer; cancelled by stopLocationUpdates, by the timeout alert's button
     * and by TimeOutTask itself.
     */
    private Timer locFixTimeoutTimer;

    /**
     * One full 0 to 360 degree turn of the refresh icon takes this many milliseconds, repeated
     * until stopRefreshAnimation or onDestroyView.
     */
    private static final int ROTATE_TIME = 700; //Time rotate animation in milliseconds

    /**
     * Left toolbar button of the activity; hidden while tracking is on and shown again by
     * setBtnToOffState and onDestroyView.
     */
    private View btnBack;
    private ObjectAnimator refreshAnimation;
    /**
     * One field serves both the contest-list refresh and the photo upload. refreshContest skips a
     * new request while this thread is alive, so a running upload also blocks a refresh. addPhoto
     * assigns a new executor without that check.
     */
    private AsyncRequestExecutor executor;
    private TextView timeTitle;
    private View turnpoints;
    private ImageView taskPreview;
    private View time;
    private ListView listView;
    private Button btnSwitchTracker;
    /**
     * True while the tracker is treated as on; switchTracker reads it to choose between the stop
     * dialog and the start dialogs.
     */
    private boolean starting;
    private Button btnLeaderboard;
    private Timer startCheckInTimer;
    private TextView contestName;
    private TextView contestPlace;
    private TextView daysLeft;
    private TextView taskName;
    private TextView gpsView;
    private TextView powerView;
    private TextView syncView;
    private TextView txtStatus;
    private TextView txtTime;
    private TextView txtInstructions;
    private TextView txtMessageCount;
    private Button btnTakePhoto;
    private View btnOpenChat;
    /**
     * Runs CountDownRunner; a new thread is started in every onActivityCreated and interrupted in
     * onDestroyView.
     */
    private Thread timerThread;
    /**
     * Timer for GPSCheckerTimer, replaced through rescheduleTimer and cancelled when the tracker
     * status is not 0 or the view is destroyed.
     */
    private Timer gpsCheckerTimer;
    private Button btnSendXCTrack;

    private CheckIn checkIn;
    /**
     * Set through setContest or restored from the saved state; most methods read its id without a
     * null check.
     */
    private Contest contest;
    /**
     * Current race taken from RacesGetterService.getCurrentRace; null means no task is set, and
     * updateTaskInfo then hides the task views.
     */
    private Race race;

    /**
     * Set in onActivityCreated; callbacks check it for null because service callbacks can arrive
     * before that.
     */
    private MainActivity activity;
    private SwipeRefreshLayout mSwipe;
    /**
     * Last unread count, kept so showChatTemplatesDialog can add it to the Chat entry's label.
     */
    private int msgCount;

    private RacesGetterService raceService;
    private MessagesService msgService;
    /**
     * Return value of bindService for the message service; onDestroy unbinds only when it is true.
     */
    private boolean msgServiceBound;
    /**
     * At most one progress dialog is tracked; both show methods dismiss the previous one before
     * replacing this field.
     */
    private ProgressDialog progressDialog;
    /**
     * True once the GPS-off alert was shown; cleared when a check finds GPS on again.
     */
    private boolean gpsAlertShown;

    /**
     * Refresh icon inside the options menu's action view, set in onPrepareOptionsMenu; it stays
     * null until the menu is prepared, so the animation methods check it.
     */
    private TextView btnAction;
    private ImageView qr_code;
    public DialogInterface.OnClickListener successListener = (dialog, which) -> dialog.dismiss();


    /**
     * On connect, hands the current contest and this fragment to the message service and shows its
     * unread count at once. On disconnect it only detaches the listener; msgService keeps its
     * reference.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d("Lifecycle", "service connect");
            MessagesService.MessageBinder mBinder = (MessagesService.MessageBinder) binder;
            msgService = mBinder.getService();
            msgService.setContest(contest);
            msgService.setListener(ContestFragment.this);
            int count = msgService.getUnreadCount();
            showMessagesCount(count);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("Lifecycle", "service disconnect");
            if (msgService != null) {
                msgService.removeListener();
            }
        }
    };

    /**
     * Confirms stopping. The button is not changed here; setBtnToOffState runs from
     * doApplyTrackerStatus for any non-zero tracker status.
     */
    public DialogInterface.OnClickListener switchOff = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            Log.d("Contest", "Switch off tracker");
            raceService.disconnectTracker();
        }
    };
    /**
     * Used when the user asks to start tracking while GPS is off: it opens the location settings
     * instead of starting the tracker.
     */
    public DialogInterface.OnClickListener switchOnGps = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            doOpenLocationSettings(dialog, which);
        }
    };
    /**
     * Confirms starting: connects the tracker and switches the button to its on state at once,
     * before any status update arrives.
     */
    public DialogInterface.OnClickListener switchOn = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            Log.d("Contest", "Switch on tracker");
            raceService.connectTracker();
            setBtnToOnState();
        }
    };
    /**
     * A new connection is created by createRaceConnection in each onActivityCreated, after the
     * previous one has been unbound.
     */
    private ServiceConnection mRacesConnection;
    /**
     * OK button of the GPS-timeout alert; also cancels the timeout timer and closes any progress
     * dialog left open.
     */
    private DialogInterface.OnClickListener gpsTimeoutListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (locFixTimeoutTimer != null) {
                locFixTimeoutTimer.cancel();
            }
            hideProgressDialog();
        }
    };
    private DialogInterface.OnClickListener dismissListener = (dialog, which) -> dialog.dismiss();

    /**
     * Yes/No alert with the live-tracking title: Yes runs the given listener and No only
     * dismisses.
     */
    private void buildAlertDialog(String msg, DialogInterface.OnClickListener listener) {
        ViewUtils.showAlert(
                activity,
                R.string.live_tracking,
                msg,
                new ViewUtils.DialogButton(listener, R.string.yes, ViewUtils.DialogButton.POSITIVE),
                new ViewUtils.DialogButton((dialog, which) -> dialog.dismiss(), R.string.no, ViewUtils.DialogButton.NEGATIVE));
    }

    /**
     * Uploads a captured photo, only when a day exists for the contest; otherwise it does nothing
     * and shows no message. It writes a geotagged copy, saves that copy to the gallery, posts a
     * progress notification and uploads the copy with the day's request string. The result comes
     * back in onRequestComplete, which clears the notification.
     */
    private void addPhoto(Uri file, String text) {

        //Getting a request string
        Day day = ContestRepo.getInstance().getDay(contest.getContestId());
        if (day != null) {
            String s = day.getRequestStr();
            // A new timestamped file for the copy lets the fixed camera temp file be overwritten
            // by the next capture without affecting this upload.
            Uri newPhoto = randomPhotoLink();
            GeoTagImage.markGeoTagImage(file, newPhoto,
                    ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER));
            BitmapUtils.saveToGallery(newPhoto);
            Utils.postNotificationWithProgress(App.getContext().getString(R.string.photo_uploading), R.drawable.icon, BaseActivity.class);
            UploadContestImage request = new UploadContestImage(
                    newPhoto, text, String.valueOf(contest.getContestId()), s);
            executor = new AsyncRequestExecutor<>(this, request);
            executor.start();
        }
    }

    /**
     * The first data load waits for binding: on connect the service is stored, this fragment
     * registers as its listener, and then the contest list and the race are requested. The
     * disconnect callback is empty, so raceService keeps its last value.
     */
    private void createRaceConnection() {
        mRacesConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Log.d("Lifecycle", "service connect");
                RacesGetterService.RacesGetterBinder mBinder = (RacesGetterService.RacesGetterBinder) binder;
                raceService = mBinder.getService();
                raceService.setListener(ContestFragment.this);
                refreshContest();
                loadTasks();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
    }

    /**
     * Called every second from CountDownRunner's background thread. The service query runs on that
     * thread and only the view updates are posted to the UI thread. It returns early until the
     * activity, service and race are all available.
     */
    private void doWork() {
        if (activity == null || isDetached() || raceService == null || race == null) {
            return;
        }
        final TimeStatus result = raceService.getTimeForTask(race);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A null status from the service hides the time row.
                if (result == null) {
                    setTimeVisibility(View.INVISIBLE);
                    return;
                }
                try {
                    // Display per status type: 3 hides the time and shows the task text followed
                    // by the complete label; 2 shows the start time in the status color; 1 shows
                    // it in orange; 0 shows the window-opening time in red. Other values leave the
                    // views unchanged.
                    switch (result.getType()) {
                        case 3:
                            setTimeVisibility(View.INVISIBLE);
                            String taskCompleteMessage = race.getRaceText();
                            taskName.setText(taskCompleteMessage + activity.getString(R.string.complete));
                            break;
                        case 2:
                            setTimeVisibility(View.VISIBLE);
                            timeTitle.setText(R.string.start_time);
                            txtTime.setText(result.getTimeValue());
                            txtTime.setTextColor(activity.getResources().getColor(R.color.status_color));
                            break;
                        case 1:
                            setTimeVisibility(View.VISIBLE);
                            timeTitle.setText(R.string.start_time);
                            txtTime.setText(result.getTimeValue());
                            txtTime.setTextColor(activity.getResources().getColor(R.color.orange));
                            break;
                        case 0:
                            setTimeVisibility(View.VISIBLE);
                            timeTitle.setText(R.string.window_opens);
                            txtTime.setText(result.getTimeValue());
                            txtTime.setTextColor(activity.getResources().getColor(R.color.red));
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Fixed path temp/tmp_image.jpg in the external cache, creating the folder if needed.
     * takePhoto, onActivityResult and onFinished all call this, so they must agree on this path
     * for the captured image to be found.
     */
    private Uri getPhotoLink() {
        File file = new File(activity.getExternalCacheDir() + "/temp");
        File photo = new File(file, "tmp_image.jpg");
        if (!file.exists()) {
            file.mkdirs();
        }
        Uri uri = Uri.fromFile(photo);
        return uri;
    }

    /**
     * Only dismisses; the field keeps the dialog, so later calls dismiss the same dialog again.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Checks, in order: the service is bound, the network is connected after a forced status
     * refresh, the paraglider is confirmed, and a day exists for the contest. Alerts appear only
     * for no network and no day. A null or unconfirmed paraglider returns false with no message.
     */
    private boolean isCanUploadPhoto() {
        if (raceService == null) {
            return false;
        }
        Paraglider p = raceService.getParaglider();
        NetworkStatus status = NetworkStatus.getInstance();
        // Forces a fresh status before isConnected is read, so the check does not use a stale
        // network state.
        status.hardUpdateStatus();

        if (!status.isConnected()) {
            ViewUtils.showAlert(
                    activity,
                    -1,
                    App.getContext().getString(R.string.check_internet_con)
            );
            return false;
        }
        if (p != null) {
            if (!p.isConfirmed()) {
                return false;
            }

            Day day = ContestRepo.getInstance().getDay(getContest().getContestId());
            if (day != null) {
                return true;
            } else {
                ViewUtils.showAlert(
                        activity, -1, App.getContext().getString(R.string.no_day_blog)
                );
            }
        }
        return false;

    }

    /**
     * Only the GPS provider counts; network-based location being on does not make this true.
     */
    private boolean isGPSOn() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    void doOpenLocationSettings(DialogInterface dialog, int which) {
        dialog.cancel();
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * This and the following do* methods are method-reference targets for the view listeners wired
     * in onActivityCreated and for the dialog buttons.
     */
    void doOnTakePhotoClick(View view) {
        takePhoto();
    }

    void doOpenInstructions(View view) {
        openInstructionsFragment();
    }

    /**
     * Used by both swipe-to-refresh and the menu refresh item: it reloads the contest list and
     * asks the service for the race.
     */
    void doRefreshAll() {
        refreshContest();
        loadTasks();
    }

    void doOpenChatTemplates(View view) {
        showChatTemplatesDialog();
    }

    void doOnSwitchTrackerClick(View view) {
        switchTracker();
    }

    /**
     * Opens the leaderboard in a browser. The URL is apiUrl + "leaderboard/<contest id>/<request
     * string>"; for example, contest 42 with request string "abc" gives ".../leaderboard/42/abc".
     * Without a day it does nothing.
     */
    void doOpenLeaderboard(View view) {
        Day day = ContestRepo.getInstance().getDay(getContest().getContestId());
        if (day != null) {
            String url = RunConfiguration.apiUrl + "leaderboard/%d/%s";
            Uri uri = Uri.parse(String.format(url, getContest().getContestId(), day.getRequestStr()));
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }
    }

    /**
     * Writes the task to a file with saveTask and offers it through a chooser with MIME type
     * application/xctsk and read permission granted on the content URI. It returns silently if the
     * write fails. race must be set; the send button is visible only when updateTaskInfo had a
     * race.
     */
    void doSendTaskToXctrack(DialogInterface dialog, int which) {
        Log.d("RACE", race.getXCTskV2());
        Uri uri = saveTask(race.getXCTskV2());
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/xctsk");
        startActivity(Intent.createChooser(intent, "Send to XCTrack"));
    }

    /**
     * Static so it can be passed as a method reference without an instance.
     */
    public static void doCancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    void doOnConfirmXctrackClick(View btnAction) {
        Activity context = getActivity();

        ViewUtils.showAlert(
                context,
                -1,
                context.getString(R.string.confirm_xctrack),
                new ViewUtils.DialogButton(this::doSendTaskToXctrack, R.string.yes, ViewUtils.DialogButton.POSITIVE),
                new ViewUtils.DialogButton(ContestFragment::doCancelDialog, R.string.cancel, ViewUtils.DialogButton.NEGATIVE));
    }

    /**
     * Shows the task as a QR code whose text is "XCTSK:" followed by the task text. The side is
     * 90% of the screen width; for example, 1080 px wide gives 972 by 972.
     */
    void doShowQrCodeDialog(View btnAction) {
        Dialog dialog = new Dialog(activity);
        // Window features must be requested before setContentView adds content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(getLayoutInflater().inflate(R.layout.qr_code_modal, null));

        try {
            QRCodeWriter qr_code_writer = new QRCodeWriter();
            DisplayMetrics displaymetrics = new DisplayMetrics();

            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = (int) (displaymetrics.widthPixels * 0.9);
            int height = width;

            BitMatrix bitMatrix = qr_code_writer.encode("XCTSK:" + race.getXCTskV2(), BarcodeFormat.QR_CODE, width, height);
            // The bit matrix is copied pixel by pixel into an RGB_565 bitmap, black for set bits
            // and white otherwise. If encoding fails, the stack trace is printed and the dialog is
            // shown without an image.
            Bitmap bmp = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.RGB_565);
            for (int x = 0; x < bitMatrix.getWidth(); x++) {
                for (int y = 0; y < bitMatrix.getHeight(); y++) {

                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            ImageView image = (ImageView) dialog.findViewById(R.id.qr_code_image);
            image.setImageBitmap(bmp);
        } catch (WriterException e) {
            e.printStackTrace();
        }


        dialog.show();
    }

    /**
     * Runs when the tracker stops: the GPS and sync icons go back to inactive, and the power icon
     * is not changed here.
     */
    void doResetIconsInactive() {
        setIconBackground(gpsView, R.color.item_deactive);
        setIconBackground(syncView, R.color.item_deactive);
    }

    /**
     * The last position is always the Chat entry and opens the chat fragment. That check comes
     * first, so the Chat entry never sends. Other entries send their text with double quotes
     * removed, after a GPS fix when sendLocation is set.
     */
    public void doOnChatTemplateSelected(ArrayAdapter arrayAdapter, DialogInterface dialog, int item) {
        ChatMessage chatMessage = (ChatMessage) arrayAdapter.getItem(item);
        if (arrayAdapter.getCount() - 1 == item) {
            openChatFragment();
        } else if (chatMessage.sendLocation) {
            startLocating(chatMessage.message.replaceAll("\"", ""));
        } else {
            sendMessage(chatMessage.message.replaceAll("\"", ""));
        }
    }

    /**
     * Target of the GPS-off alert's Settings button; unlike doOpenLocationSettings it does not
     * cancel the dialog.
     */
    void doOpenGpsSettings(DialogInterface dialog, int which) {
        Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(gpsOptionsIntent);
    }

    /**
     * GPS icon per status: 0 active, 2 error, 1 animated connecting background; other values leave
     * it as it is. The cast requires the item_connecting drawable to be an AnimationDrawable.
     */
    void doApplyGpsStatus(int gpsStatus) {
        switch (gpsStatus) {
            case 0:
                setIconBackground(gpsView, R.color.item_active);
                break;
            case 2:
                setIconBackground(gpsView, R.color.item_error);
                break;
            case 1:
                gpsView.setBackgroundResource(R.drawable.item_connecting);
                AnimationDrawable ad = (AnimationDrawable) gpsView.getBackground();
                ad.start();
                break;
        }
    }

    /**
     * Sync icon: 0 active and 1 animated connecting. There is no error color, and other values
     * leave the icon as it is.
     */
    void doApplyInternetStatus(int status) {
        switch (status) {
            case 0:
                setIconBackground(syncView, R.color.item_active);
                break;
            case 1:
                syncView.setBackgroundResource(R.drawable.item_connecting);
                AnimationDrawable ad = (AnimationDrawable) syncView.getBackground();
                ad.start();
                break;
        }
    }

    /**
     * Status 0 marks the tracker on: power icon active, the periodic GPS check started and the
     * button in its on state. Any other value reverses all three.
     */
    void doApplyTrackerStatus(int status) {
        switch (status) {
            case 0:
                setIconBackground(powerView, R.color.item_active);
                startGPSCheck();
                setBtnToOnState();
                starting = true;
                break;
            default:
                setIconBackground(powerView, R.color.item_deactive);
                stopGPSCheck();
                setBtnToOffState();
        }
    }

    void doRefreshTaskInfo() {
        updateTaskInfo();
    }

    /**
     * Colors the status text by the leaderboard status string: "landed" and "on_ground" are
     * orange, and every other status, including "absent", ends in the status color. A null
     * paraglider shows the checked-in text.
     */
    private void doApplyStatusText(Paraglider paraglider) {
        if (paraglider != null) {
            String status = paraglider.getLeaderBoard().getStatusText();
            switch (paraglider.getLeaderBoard().getStatus()) {
                case "absent":
                    txtStatus.setTextColor(activity.getResources().getColor(R.color.orange));
                    txtStatus.setTextColor(activity.getResources().getColor(R.color.status_color));
                    break;
                case "landed":
                case "on_ground":
                    txtStatus.setTextColor(activity.getResources().getColor(R.color.orange));
                    break;
                default:
                    txtStatus.setTextColor(activity.getResources().getColor(R.color.status_color));
            }
            txtStatus.setText(status);
        } else {
            txtStatus.setTextColor(activity.getResources().getColor(R.color.status_color));
            txtStatus.setText(activity.getString(R.string.checked_in));
        }
    }

    /**
     * Only asks the service to refresh; the new race arrives later through onRacesUpdate.
     */
    private void loadTasks() {
        if (raceService != null) {
            raceService.updateRace();
        }
    }

    private void openChatFragment() {
        Fragment chatFragment = ChatFragment.getInstance(contest);
        FragmentResolver.changeFragment(chatFragment, true, activity);
    }

    private void openInstructionsFragment() {
        LiveTrackerInstructionsFragment f = new LiveTrackerInstructionsFragment();
        FragmentResolver.changeFragment(f, true, getActivity());
    }

    /**
     * Per-contest folder under the external cache with a millisecond-timestamp name, such as
     * <cache>/7/tmp_<millis>.jpg for contest 7, so each upload copy gets its own file.
     */
    private Uri randomPhotoLink() {
        File file = new File(activity.getExternalCacheDir() + "/" + contest.getContestId());
        File photo = new File(file, "tmp_" + System.currentTimeMillis() + ".jpg");
        if (!file.exists()) {
            file.mkdirs();
        }
        Uri uri = Uri.fromFile(photo);
        return uri;
    }

    /**
     * Both branches start the same contest-list request; the request is skipped only when an
     * earlier executor thread is still alive. The spinning icon starts only when a request
     * actually starts, and onRequestComplete stops it.
     */
    private void refreshContest() {
        if (executor != null) {
            if (!executor.isAlive()) {
                startRefreshAnimation();
                CompetitionsListRequest request = new CompetitionsListRequest();
                executor = new AsyncRequestExecutor<>(this, request);
                executor.start();
            }
        } else {
            startRefreshAnimation();
            CompetitionsListRequest request = new CompetitionsListRequest();
            executor = new AsyncRequestExecutor<>(this, request);
            executor.start();
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so a new one is created each time. A TimerTask can
     * be scheduled only once, so callers must pass a fresh task, as startGPSCheck does. The wait
     * and the period are in milliseconds.
     */
    private Timer rescheduleTimer(Timer timer, TimerTask task, long wait, long delay) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(task, wait, delay);
        return timer;
    }

    /**
     * Each task overwrites task.xctsk in the app's "xctsk" external files folder. Write errors are
     * logged and null is returned. FileProvider throws IllegalArgumentException if
     * the file is not under a path configured for this authority.
     */
    private Uri saveTask(String contents) {
        File out = new File(getContext().getExternalFilesDir("xctsk"), "/task.xctsk");

        try {
            FileWriter fileWriter = new FileWriter(out, false);
            fileWriter.write(contents);
            fileWriter.flush();
            fileWriter.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The authority is a fixed string here, while takePhoto builds it from the package name;
        // both must match the provider declared for the app.
        Uri contentUri = FileProvider.getUriForFile(getContext(), "com.dorrador.tracknblog.provider", out);
        Log.d("XCTSK", contentUri.getScheme());
        Log.d("XCTSK", contentUri.getHost());
        Log.d("XCTSK", contentUri.getEncodedPath());
        return contentUri;
    }

    /**
     * Clears the back-key interception, shows the back button and the main menu again, and labels
     * the button as start.
     */
    private void setBtnToOffState() {
        starting = false;
        activity.setKeyListener(null);
        btnSwitchTracker.setSelected(false);
        btnBack.setVisibility(View.VISIBLE);
        btnSwitchTracker.setText(R.string.start_tracking);
        activity.showMainMenu();
    }

    /**
     * Installs BackKey so the activity's key handling sees back presses as handled while tracking,
     * and hides the back button and the main menu.
     */
    private void setBtnToOnState() {
        starting = true;
        activity.setKeyListener(new BackKey());
        btnSwitchTracker.setSelected(true);
        btnBack.setVisibility(View.INVISIBLE);
        btnSwitchTracker.setText(R.string.stop_tracking);
        activity.hideMainMenu();
    }

    private void setIconBackground(TextView indView, int color) {
        IconsHelper.setRoundBackground(color, indView);
    }

    /**
     * Sets the list's height to the sum of its measured rows plus the dividers between them, so
     * all turnpoints show without inner scrolling. For example, three 60 px rows with a 2 px
     * divider give 180 + 2 × 2 = 184 px. The convert view is reused while measuring.
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            // pre-condition
            return;
        }

        View itemView = null;
        int totalHeight = 0;
        // The width spec uses the list's current width; before the first layout that width can
        // still be 0.
        int itemWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            itemView = listAdapter.getView(i, itemView, listView);
            if (i == 0) {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemView.setLayoutParams(layoutParams);
            }
            itemView.measure(itemWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight = totalHeight + itemView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int dividerHeight = listView.getDividerHeight();
        params.height = totalHeight + (dividerHeight * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Both the photo and leaderboard buttons need a day for the contest, the same condition that
     * addPhoto and doOpenLeaderboard check.
     */
    private void setPhotoButton(Day day) {
        if (day != null) {
            btnLeaderboard.setVisibility(View.VISIBLE);
            btnTakePhoto.setVisibility(View.VISIBLE);
        } else {
            btnLeaderboard.setVisibility(View.GONE);
            btnTakePhoto.setVisibility(View.GONE);
        }
    }

    private void setTimeVisibility(int visibility) {
        timeTitle.setVisibility(visibility);
        txtTime.setVisibility(visibility);
    }

    /**
     * Error-titled alert with a single OK button that runs the given listener.
     */
    private void showAlert(String msg, DialogInterface.OnClickListener listener) {
        ViewUtils.showAlert(
                getActivity(),
                R.string.error_header,
                msg,
                new ViewUtils.DialogButton(listener, R.string.dialog_ok, ViewUtils.DialogButton.POSITIVE));
    }

    /**
     * Three templates: the first is sent as text only and the other two with the location. The
     * fourth entry reads "Chat" plus the unread count, for example "Chat(3)" when msgCount is 3.
     * doOnChatTemplateSelected treats the last position as Chat, so new templates must be added
     * before it.
     */
    private void showChatTemplatesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(null);
        final ArrayAdapter<ChatMessage> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_item);
        arrayAdapter.add(new ChatMessage(activity.getString(R.string.dont_need_retrieve), false));
        arrayAdapter.add(new ChatMessage(activity.getString(R.string.need_retrieve), true));
        arrayAdapter.add(new ChatMessage(activity.getString(R.string.need_assistance), true));
        String massegeCount = "Chat";
        if (msgCount > 0) {
            massegeCount += "(" + msgCount + ")";
        }
        arrayAdapter.add(new ChatMessage(massegeCount, false, false));

        builder.setNegativeButton(activity.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.setAdapter(arrayAdapter, (dialog, item) -> doOnChatTemplateSelected(arrayAdapter, dialog, item));
        builder.show();
    }

    /**
     * The description the user enters comes back through onFinished.
     */
    private void showEditorDialog() {
        EditorDialog newFragment = EditorDialog.newInstance(this);
        Log.d("Photo", "Show dialog");
        ViewUtils.showDialog(activity, newFragment);
    }

    /**
     * gpsAlertShown keeps repeated timer checks from stacking alerts until a check finds GPS on
     * again.
     */
    private void showGPSDisabledAlertToUser() {
        if (activity != null && !gpsAlertShown) {
            gpsAlertShown = true;
            ViewUtils.showAlert(
                    activity,
                    R.string.check_in,
                    activity.getString(R.string.check_gps_error),
                    new ViewUtils.DialogButton(this::doOpenGpsSettings, R.string.settings, ViewUtils.DialogButton.POSITIVE),
                    new ViewUtils.DialogButton((dialog, which) -> dialog.dismiss(), R.string.cancel, ViewUtils.DialogButton.NEGATIVE));
        }
    }

    /**
     * Its Cancel button also stops location updates and the timeout timer through
     * stopLocationUpdates.
     */
    private void showLocationProgressDialog() {
        hideProgressDialog();
        progressDialog = ViewUtils.showProgressDialog(
                activity,
                -1,
                R.string.locating,
                new ViewUtils.DialogButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        stopLocationUpdates();
                    }
                }, R.string.cancel, -2));
    }

    /**
     * The count is stored for the Chat label; the badge is hidden for zero or negative counts.
     */
    private void showMessagesCount(int count) {
        msgCount = count;
        if (count > 0) {
            txtMessageCount.setVisibility(View.VISIBLE);
            txtMessageCount.setText(String.valueOf(count));
        } else {
            txtMessageCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * First check after 100 ms, then every GPS_CHECKER_TIMER milliseconds; any earlier timer is
     * cancelled first.
     */
    private void startGPSCheck() {
        gpsCheckerTimer = rescheduleTimer(gpsCheckerTimer, new GPSCheckerTimer(), 100, GPS_CHECKER_TIMER);
    }

    /**
     * Any earlier animation is stopped first, and a new endless rotation is started on the menu's
     * refresh icon.
     */
    private void startRefreshAnimation() {
        if (btnAction != null) {
            stopRefreshAnimation();
            refreshAnimation = ObjectAnimator.ofFloat(btnAction, "rotation", 0f, 360f);
            refreshAnimation.setInterpolator(new LinearInterpolator());
            refreshAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            refreshAnimation.setDuration(ROTATE_TIME);
            refreshAnimation.start();
        }
    }

    /**
     * startService keeps the service running apart from the binding. Because it is already
     * started, binding with flag 0 (no auto-create) still connects.
     */
    private void startService() {
        Intent intent = new Intent(App.getContext(), RacesGetterService.class);
        App.getContext().startService(intent);
        App.getContext().bindService(intent, mRacesConnection, 0);
    }

    private void stopGPSCheck() {
        if (gpsCheckerTimer != null) {
            gpsCheckerTimer.cancel();
        }
    }

    /**
     * Also cancels the fix-timeout timer, so a fix, a cancel and a timeout all end the same way.
     */
    private void stopLocationUpdates() {
        Log.d("Contest", "stopLocationUpdates");
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (locFixTimeoutTimer != null) {
            locFixTimeoutTimer.cancel();
        }
    }

    /**
     * Lowers the repeat count to zero instead of cancelling, so the running turn is not cut off;
     * onDestroyView cancels outright.
     */
    private void stopRefreshAnimation() {
        if (btnAction != null && refreshAnimation != null) {
            if (refreshAnimation.isRunning()) {
                refreshAnimation.setRepeatCount(0);
            }
        }
    }

    /**
     * While tracking is on it asks to stop. Otherwise it asks to start, or offers the location
     * settings when GPS is off.
     */
    private void switchTracker() {
        if (starting) {
            buildAlertDialog(getString(R.string.stop_tracker_alert), switchOff);
        } else {
            if (!isGPSOn()) {
                buildAlertDialog(getString(R.string.gps_disabled), switchOnGps);
            } else {
                buildAlertDialog(getString(R.string.start_tracker_alert), switchOn);
            }
        }
    }

    /**
     * Launches the camera only after isCanUploadPhoto passes and a camera app resolves. Before
     * Android N, the output is a file URI. From N on, it is a FileProvider content URI, because
     * file URIs passed to other apps throw there. The result arrives in onActivityResult.
     */
    private void takePhoto() {
        if (!isCanUploadPhoto()) {
            return;
        }
        Log.d("Contest", "takePhoto");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoLink());
        } else {
            File newfile = new File(getPhotoLink().getPath());
            Uri contentUri = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                    getActivity().getApplicationContext().getPackageName() + ".provider",
                    newfile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        }

        try {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (intent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
                startActivityForResult(intent, PICK_FROM_CAMERA);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * A negative day count shows the day's text, or the current date when there is no day.
     * Otherwise the count is rounded up, so 2.3 days left shows as 3.
     */
    private void updateContestInfo() {
        if (contest != null) {
            Day day = ContestRepo.getInstance().getDay(contest.getContestId());
            setPhotoButton(day);
            contestName.setText(contest.getTitle());
            contestPlace.setText(contest.getFullPlace());
            if (contest.getDayLeft() < 0) {
                if (day != null) {
                    daysLeft.setText(day.format());
                } else {
                    daysLeft.setText(Day.formatCurrentDate());
                }
            } else {
                int dayLeft = (int) Math.ceil(contest.getDayLeft());
                daysLeft.setText(String.format(getString(R.string.days_left), dayLeft));
            }
        }
    }

    /**
     * With a race, it shows the task, the turnpoint list sized to its rows, and a preview
     * download. Without one, it hides those views and shows the task-not-set text in red.
     */
    private void updateTaskInfo() {
        if (race != null) {
            btnOpenChat.setVisibility(View.VISIBLE);
            btnSendXCTrack.setVisibility(View.VISIBLE);
            time.setVisibility(View.VISIBLE);
            turnpoints.setVisibility(View.VISIBLE);
            taskPreview.setVisibility(View.VISIBLE);
            taskName.setTextColor(activity.getResources().getColor(R.color.instructions));
            taskName.setText(race.getRaceText());
            TaskTurnpointAdapter mTaskTurnpointAdapter =
                    new TaskTurnpointAdapter(race.getTurnpoints(), activity);
            listView.setAdapter(mTaskTurnpointAdapter);
            setListViewHeightBasedOnChildren(listView);
            // Starts a new download on every call; the image view is filled when the download
            // finishes.
            new DownloadImageTask(taskPreview)
                    .execute(race.getPreview());
        } else {
            time.setVisibility(View.INVISIBLE);
            turnpoints.setVisibility(View.INVISIBLE);
            taskPreview.setVisibility(View.INVISIBLE);
            btnOpenChat.setVisibility(View.GONE);
            btnSendXCTrack.setVisibility(View.GONE);
            taskName.setTextColor(activity.getResources().getColor(R.color.red));
            taskName.setText(R.string.task_not_set);
        }
    }

    public CheckIn getCheckIn() {
        return checkIn;
    }

    public Contest getContest() {
        return contest;
    }

    /**
     * Order matters: restore the saved objects, take the activity, wire the listeners, fill the
     * views, start the countdown thread, then bind the services. With the instance retained,
     * msgService can survive a configuration change, so the else branch reuses it instead of
     * binding again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        if (savedInstanceState != null) {
            //getting objects after screen rotation
            contest = TempSaver.getObject(savedInstanceState.getString("contest"), Contest.class);
            checkIn = TempSaver.getObject(savedInstanceState.getString("checkin"), CheckIn.class);
        }
        activity = (MainActivity) getActivity();
        btnBack = activity.getBtnLeft();

        activity.setTitle(R.string.competitions);
        btnBack = activity.getBtnLeft();

        activity.setTab(MainActivity.TAB_COMPETITION);

        btnTakePhoto.setOnClickListener(this::doOnTakePhotoClick);

        txtInstructions.setOnClickListener(this::doOpenInstructions);
        mSwipe.setOnRefreshListener(this::doRefreshAll);

        btnOpenChat.setOnClickListener(this::doOpenChatTemplates);

        setIconBackground(gpsView, R.color.item_deactive);
        setIconBackground(syncView, R.color.item_deactive);
        txtStatus.setText(R.string.checked_in);
        if (contest != null) {
            updateContestInfo();
            race = RacesGetterService.getCurrentRace();
            updateTaskInfo();
        }
        Runnable timerTask = new CountDownRunner();
        timerThread = new Thread(timerTask);
        timerThread.start();

        if (msgService == null) {
            Intent serviceIntent = new Intent(App.getContext(), MessagesService.class);
            msgServiceBound = App.getContext().bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            msgService.setContest(contest);
            msgService.setListener(this);
        }
        // The previous race connection is unbound before a new one is created, so the old binding
        // does not stay registered.
        if (mRacesConnection != null) {
            App.getContext().unbindService(mRacesConnection);
        }
        createRaceConnection();

        btnSwitchTracker.setOnClickListener(this::doOnSwitchTrackerClick);

        // Binds directly if the service is already running; otherwise startService starts it and
        // then binds.
        if (RacesGetterService.isServiceRunning(App.getContext())) {
            Intent intent = new Intent(App.getContext(), RacesGetterService.class);
            App.getContext().bindService(intent, mRacesConnection, Context.BIND_AUTO_CREATE);
        } else {
            startService();
        }

        btnLeaderboard.setOnClickListener(this::doOpenLeaderboard);

        btnSendXCTrack.setOnClickListener(this::doOnConfirmXctrackClick);

        taskPreview.setOnClickListener(this::doShowQrCodeDialog);
    }

    /**
     * Only a successful camera result is handled; a cancelled capture is ignored. The fixed temp
     * file is checked with BitmapUtils.isPhotoCorrect(…, 700, 350). Success opens the description
     * editor, and the other results show an error alert.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        Log.d("Photo", "onActivityResult" + requestCode + " " + resultCode);
        switch (requestCode) {
            case PICK_FROM_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("Contest", "addPhoto");

                    BitmapUtils.Result result = BitmapUtils.isPhotoCorrect(getPhotoLink(), 700, 350);
                    if (result == BitmapUtils.Result.SUCCESS) {
                        showEditorDialog();
                    } else if (result == BitmapUtils.Result.WRONG_SIZE) {
                        Log.d("Photo", "WRONG_SIZE");
                        showAlert(
                                App.getContext().getString(R.string.wrong_size),
                                dismissListener
                        );
                    } else {
                        Log.d("Photo", "Undefined");
                        showAlert(
                                App.getContext().getString(R.string.undefined_error),
                                dismissListener
                        );
                    }
                }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called and the refresh item
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh_content, menu);
    }

    /**
     * Only looks up views; their listeners and content are set in onActivityCreated, once the
     * activity is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle resources) {
        View root = inflater.inflate(R.layout.fr_competitions_contest, container, false);
        contestName = (TextView) root.findViewById(R.id.comp_name);
        contestPlace = (TextView) root.findViewById(R.id.comp_place);
        daysLeft = (TextView) root.findViewById(R.id.comp_days_left);
        taskName = (TextView) root.findViewById(R.id.task_name);
        btnTakePhoto = (Button) root.findViewById(R.id.btn_take_photo);
        txtInstructions = (TextView) root.findViewById(R.id.instructions);
        mSwipe = (SwipeRefreshLayout) root.findViewById(R.id.swipe);
        txtMessageCount = (TextView) root.findViewById(R.id.message_count);
        powerView = (TextView) root.findViewById(R.id.ind_power);
        gpsView = (TextView) root.findViewById(R.id.ind_gps);
        btnOpenChat = root.findViewById(R.id.report_back);
        syncView = (TextView) root.findViewById(R.id.ind_sync);
        txtTime = (TextView) root.findViewById(R.id.txtTime);
        txtStatus = (TextView) root.findViewById(R.id.txtStatus);
        timeTitle = (TextView) root.findViewById(R.id.timeTitle);
        time = root.findViewById(R.id.time);
        taskPreview = (ImageView) root.findViewById(R.id.task_preview);
        turnpoints = root.findViewById(R.id.turnpoints);
        listView = (ListView) root.findViewById(R.id.turnpoint_list);
        btnSwitchTracker = (Button) root.findViewById(R.id.btn_switch_tracking);
        btnLeaderboard = (Button) root.findViewById(R.id.btn_leaderboard);
        btnSendXCTrack = (Button) root.findViewById(R.id.btn_send_xctrack);
        return root;
    }

    /**
     * Stops both services when the fragment is destroyed. The message service is unbound whenever
     * it was bound, also when it never connected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRacesConnection != null) {
            App.getContext().unbindService(mRacesConnection);
        }
        Intent intent = new Intent(App.getContext(), RacesGetterService.class);
        App.getContext().stopService(intent);
        if (mServiceConnection != null) {
            if (msgServiceBound) {
                App.getContext().unbindService(mServiceConnection);
                if (msgService != null) {
                    msgService.removeListener();
                    msgService.stopUpdate();
                }
            }
        }

        Intent messageServiceIntent = new Intent(App.getContext(), MessagesService.class);
        App.getContext().stopService(messageServiceIntent);
    }

    /**
     * Stops everything tied to the views: timers, the countdown thread, the animation, the
     * back-key hook and both service listeners. Services stay bound until onDestroy.
     */
    @Override
    public void onDestroyView() {
        activity.clearMenu();
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
        }
        if (startCheckInTimer != null) {
            startCheckInTimer.cancel();
        }
        btnBack.setVisibility(View.VISIBLE);
        activity.setKeyListener(null);
        if (timerThread != null) {
            if (timerThread.isAlive()) {
                timerThread.interrupt();
            }
        }

        if (gpsCheckerTimer != null) {
            gpsCheckerTimer.cancel();
        }
        if (raceService != null) {
            raceService.setListener(null);
        }
        if (msgService != null) {
            msgService.removeListener();
        }
        super.onDestroyView();
    }

    /**
     * Uploads the fixed temp photo with the description from the editor dialog.
     */
    @Override
    public void onFinished(String description) {
        addPhoto(getPhotoLink(), description);
    }

    @Override
    public void onMessagesChanged() {
        showMessagesCount(msgService.getUnreadCount());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                doRefreshAll();
                return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        IconsHelper.removeSwipe(mSwipe);
    }

    /**
     * The refresh icon is looked up again each time the menu is prepared, so the animation methods
     * act on the current menu's view.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        activity.setMenu(menu);
        btnAction = (TextView) menu.findItem(R.id.action_refresh).getActionView().findViewById(R.id.btn_action);
    }

    /**
     * The static current race is read here and applied to the views on the UI thread.
     */
    @Override
    public void onRacesUpdate() {
        race = RacesGetterService.getCurrentRace();
        if (activity != null) {
            activity.runOnUiThread(this::doRefreshTaskInfo);
        }
    }

    /**
     * Shared callback for both request types, told apart with instanceof; the progress UI is reset
     * first in both cases. The contest list reaches the activity only while the fragment is
     * visible. While the service reports a race running now, null results are dropped, so the
     * activity's current data stays.
     */
    @Override
    public void onRequestComplete(final ServerRequest request, ServerRequest.RequestResult result) {
        hideProgressDialog();
        mSwipe.setRefreshing(false);
        stopRefreshAnimation();
        if (request instanceof CompetitionsListRequest) {
            if (isVisible() && activity != null) {
                if (raceService == null || !raceService.isRunNow()) {
                    activity.onLoadComplete((List) result.getResult(), contest, result.getResultCode());
                } else if (result.getResult() != null) {
                    activity.onLoadComplete((List) result.getResult(), contest, result.getResultCode());
                }
            }
        }
        // Upload outcome: the progress notification is cleared. Success shows thanks only when the
        // result is Boolean true. A validation error shows the server's message, and other
        // failures show the request's error text.
        if (request instanceof UploadContestImage) {
            Utils.clearProgressNotification();
            if (result.getResultCode() == ServerRequest.SUCCESS) {
                Boolean b = (Boolean) result.getResult();
                if (b != null && b) {
                    ViewUtils.showAlert(
                            activity, -1, App.getContext().getString(R.string.thank_you)
                    );
                } else {
                    ViewUtils.showAlert(
                            activity, -1, App.getContext().getString(R.string.error)
                    );
                }
            } else if (result.getResultCode() == ServerRequest.VALIDATION_ERROR) {
                ViewUtils.showAlert(
                        activity, -1, AsyncRequestExecutor.getMessage(result.getError())
                );
            } else {
                ViewUtils.showAlert(
                        activity, -1, App.getContext().getString(result.getErrorText())
                );
            }
        }
    }

    /**
     * Writes the contest and check-in as JSON under the keys read back in onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("contest", TempSaver.getJson(contest));
        outState.putString("checkin", TempSaver.getJson(checkIn));
    }

    /**
     * A screen view is reported only when the analytics tracker exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        App application = (App) getActivity().getApplication();
        Tracker tracker = application.getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            ScreenViewTracker.sendScreenView(ContestFragment.class, tracker);
        }
    }

    @Override
    public void onStatusUpdate(final Paraglider paraglider) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    doApplyStatusText(paraglider);
                }
            });
        }
    }

    @Override
    public void onTrackerStop() {
        if (activity != null) {
            activity.runOnUiThread(this::doResetIconsInactive);
        }
    }

    /**
     * Needs a current race and a paraglider for the sender id; otherwise it stops, with a retry
     * alert only when the paraglider is missing. The post runs through a Retrofit callback, and
     * both outcomes close the progress dialog.
     */
    public void sendMessage(String message) {
        showProgressDialog();
        if (RacesGetterService.getCurrentRace() == null) {
            hideProgressDialog();
            return;
        }
        Message msg = new Message();
        if (raceService.getParaglider() != null) {
            msg.setFromID(raceService.getParaglider().getParagliderID());
            msg.setSender("mobile_app");
            msg.setBody(message);
            ApiRequest.getService().postMessage(String.valueOf(contest.getContestId()),
                    contest.getContestRealTime(), msg, new Callback<Message>() {
                        @Override
                        public void failure(RetrofitError error) {
                            hideProgressDialog();
                            int responseMessage = ApiRequest.resolveError(error);
                            showAlert(activity.getString(responseMessage), dismissListener);
                        }

                        @Override
                        public void success(Message msg, Response response) {
                            hideProgressDialog();
                            Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            hideProgressDialog();
            showAlert(activity.getString(R.string.try_again), dismissListener);
        }
    }

    public void setCheckIn(CheckIn checkIn) {
        this.checkIn = checkIn;
    }

    /**
     * Views are updated only when the fragment is attached; otherwise onActivityCreated fills them
     * later from this field.
     */
    public void setContest(Contest contest) {
        this.contest = contest;
        if (isAdded()) {
            updateContestInfo();
        }
    }

    /**
     * Takes no race; it only redraws from the current race field.
     */
    public void setRace() {
        if (isAdded()) {
            updateTaskInfo();
        }
    }

    public void showProgressDialog() {
        hideProgressDialog();
        progressDialog = ViewUtils.showProgressDialog(activity, R.string.please_wait);
    }

    /**
     * The timeout timer is scheduled first. On the first fix, updates and the timer stop, and the
     * message is sent with the location text on a new line. Minimum time and distance 0 request
     * updates as often as the provider delivers them.
     */
    public void startLocating(final String message) {
        // Add timeout timer:
        locFixTimeoutTimer = new Timer();
        locFixTimeoutTimer.schedule(new TimeOutTask(), LOCATION_FIX_TIMEOUT);

        if (!isGPSOn()) {
            showAlert(getString(R.string.check_gps_error), dismissListener);
        } else {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

            locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    String loc = Utils.getLocationText(location);
                    String fullMessage = message + "\n" + loc;
                    stopLocationUpdates();
                    sendMessage(fullMessage);
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {
                }

                @Override
                public void onProviderEnabled(String s) {
                }

                @Override
                public void onProviderDisabled(String s) {
                }
            };

            showLocationProgressDialog();
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

        }
    }

    @Override
    public void updateGPSStatus(final int gpsStatus) {
        if (activity != null) {
            activity.runOnUiThread(() -> doApplyGpsStatus(gpsStatus));
        }
    }

    @Override
    public void updateInternetStatus(final int status) {
        if (activity != null) {
            activity.runOnUiThread(() -> doApplyInternetStatus(status));
        }
    }

    /**
     * Tracker status changes the button state and the GPS check, so it is applied on the UI
     * thread.
     */
    @Override
    public void updateTrackerStatus(final int status) {
        if (activity != null) {
            activity.runOnUiThread(() -> doApplyTrackerStatus(status));
        }
    }

    /**
     * Reports true only for the back key; installed only while tracking is on.
     */
    public class BackKey implements MainActivity.KeyListener {

        private BackKey() {
        }

        @Override
        public boolean onKeyPressed(int keyCode, KeyEvent event) {
            return (keyCode == KeyEvent.KEYCODE_BACK);
        }
    }

    /**
     * Item of the chat templates dialog; toString supplies the text the ArrayAdapter shows. The
     * two-argument constructor leaves sendImmediately true.
     */
    public class ChatMessage {
        public boolean sendImmediately = true;
        public String message;
        public boolean sendLocation;

        private ChatMessage(String message, boolean sendLocation) {
            this.message = message;
            this.sendLocation = sendLocation;
        }

        private ChatMessage(String message, boolean sendImmediately, boolean sendLocation) {
            this.message = message;
            this.sendImmediately = sendImmediately;
            this.sendLocation = sendLocation;
        }

        @Override
        public String toString() {
            return message;
        }
    }

    /**
     * Calls doWork once per second until interrupted. An interrupt during sleep sets the flag
     * again so the loop ends, and other exceptions are printed without stopping the loop.
     */
    public class CountDownRunner implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    doWork();
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads the first URL only. Any failure returns null, which clears the image view.
     */
    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        public ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        public Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try (InputStream in = new URL(urldisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * Runs on the Timer thread and alerts only while the fragment is visible, once until a check
     * finds GPS on again.
     */
    public class GPSCheckerTimer extends TimerTask {
        @Override
        public void run() {
            if (!isGPSOn()) {
                if (isVisible()) {
                    showGPSDisabledAlertToUser();
                }
            } else {
                gpsAlertShown = false;
            }
        }
    }

    /**
     * Runs on the timer thread after LOCATION_FIX_TIMEOUT when no fix has stopped it: it stops
     * updates, closes the progress dialog and shows the fix error.
     */
    public class TimeOutTask extends TimerTask {
        @Override
        public void run() {
            stopLocationUpdates();
            hideProgressDialog();
            showAlert(getString(R.string.gps_fix_error), gpsTimeoutListener);
            if (locFixTimeoutTimer != null) {
                locFixTimeoutTimer.cancel();
            }
        }
    }
}
