/*
 * Shows a contest's chat as a swipe-refreshable list, lets the user post a message, and can append
 * the device's GPS position to the draft. The list comes from a bound MessagesService. Once the
 * connection delivers the service, the fragment registers as its listener and, on each change
 * notification, copies the service's messages into the adapter's backing list. Sending posts the
 * edit text through the HTTP API and, on success, asks the service to fetch messages again.
 * Locating runs a GPS listener alongside a 25-second timer, and whichever finishes first stops
 * both.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.MessageAdapter;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Message;
import com.dorrador.tracknblog.service.MessagesService;
import com.dorrador.tracknblog.service.RacesGetterService;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.TempSaver;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatFragment extends Fragment implements
    MessagesService.MessagesListener, MainActivity.MenuSwitcher {

  /**
   * Milliseconds before a pending GPS fix is abandoned: 25 * 1000 = 25000, i.e. 25 seconds, passed
   * to Timer.schedule in startLocating.
   */
  private static final int LOCATION_FIX_TIMEOUT = 25 * 1000;

  /**
   * Rebuilt from the arguments in initArgs; stays null if the bundle lacks the "contest" key.
   */
  private Contest contest;

  /**
   * The adapter gets this same list instance, and onMessagesChanged refills it in place rather
   * than replacing it, so the adapter keeps seeing updates.
   */
  private List<Message> messages = new ArrayList<>();
  private MessageAdapter messageAdapter;

  private MessagesService msgService;
  /**
   * Holds the result of bindService and guards unbindService in onDetach, so the service is
   * unbound only after a successful bind.
   */
  private boolean serviceBound;

  private EditText messageEdit;
  private Button send;

  private TextView addLocation;

  /**
   * Both this field and the timer are set by startLocating and released by stopLocationUpdates;
   * each new locate request overwrites them.
   */
  private LocationListener locationListener;
  private Timer locFixTimeoutTimer;

  /**
   * A single slot shared by the send and locate dialogs; each show method dismisses the previous
   * dialog before storing a new one.
   */
  private ProgressDialog progressDialog;

  /**
   * Captured in onActivityCreated and nulled in onDetach; TimeOutTask checks it to skip UI work
   * after detach.
   */
  private BaseActivity activity;

  private DialogInterface.OnClickListener gpsErrorListener = (dialog, which) -> dialog.dismiss();
  private DialogInterface.OnClickListener gpsTimeoutListener = (dialog, which) -> dialog.dismiss();

  private SwipeRefreshLayout mSwipe;
  private ListView list;

  public ServiceConnection mServiceConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName className, IBinder service) {
      Log.d("Lifecycle", "service connect");
      // The binder must be a MessagesService.MessageBinder, otherwise this cast throws.
      msgService = ((MessagesService.MessageBinder)service).getService();
      msgService.setContest(contest);
      msgService.setListener(ChatFragment.this);
      // Loads the service's current messages at once instead of waiting for its first change
      // notification.
      onMessagesChanged();
      msgService.markAllUsRead();

      new Handler().postDelayed(() -> {
      }, 500);
    }

    public void onServiceDisconnected(ComponentName className){
      Log.d("Lifecycle", "service disconnect");
      if (msgService != null) {
        msgService.removeListener();
        msgService = null;
      }
    }
  };

  /**
   * Creates a ChatFragment with arguments.
   */
  public static ChatFragment getInstance(Contest contest) {
    ChatFragment fr = new ChatFragment();
    Bundle bundle = new Bundle();
    // The contest travels as JSON text so initArgs can rebuild it with TempSaver.getObject when
    // the fragment is recreated.
    bundle.putString("contest", TempSaver.getJson(contest));
    fr.setArguments(bundle);
    return fr;
  }

  private void hideProgressDialog() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  private void initArgs() {
    Bundle args = getArguments();
    // Precondition: arguments must be set, as getInstance does; getArguments returns null
    // otherwise.
    if (args.containsKey("contest")) {
      contest = TempSaver.getObject(args.getString("contest"), Contest.class);
    }
  }

  private boolean isGPSOn() {
    LocationManager lm = (LocationManager) getActivity().
        getSystemService(Context.LOCATION_SERVICE);
    // True only when the GPS provider itself is enabled; other providers are not considered.
    return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  void sendMessage() {
    showProgressDialog();
    // The wait dialog is shown first and dismissed again when there is no current race, so nothing
    // is posted in that case.
    if (RacesGetterService.getCurrentRace() == null) {
      hideProgressDialog();
      return;
    }
    Message msg = new Message();
    msg.setSender("mobile_app");
    msg.setBody(messageEdit.getText().toString());
    // Both the contest id and its real-time value come from contest, which must therefore have
    // been restored by initArgs.
    ApiRequest.getService().postMessage(String.valueOf(contest.getContestId()),
        contest.getContestRealTime(), msg, new Callback<Message>() {

          @Override
          public void success(Message result, Response response) {
            hideProgressDialog();
            // The draft is cleared only on success, so it survives a failed post; the refetch then
            // makes the sent message appear in the list.
            messageEdit.setText("");
            msgService.startUpdateMessages();
          }

          @Override
          public void failure(RetrofitError error) {
            hideProgressDialog();
          }
        });
  }

  private void showAlert(String message, DialogInterface.OnClickListener listener) {
    ViewUtils.showAlert(activity,
        R.string.check_in,
        message,
        new ViewUtils.DialogButton(listener, R.string.ok, ViewUtils.DialogButton.POSITIVE));
  }

  private void showLocationProgressDialog() {
    // Dismissing first means progressDialog never loses track of a dialog that is still visible.
    hideProgressDialog();
    progressDialog = ViewUtils.showProgressDialog(activity, -1,
        R.string.locating, new ViewUtils.DialogButton(this::onLocationCancelClick,
        R.string.cancel, DialogInterface.BUTTON_NEGATIVE));
  }

  /**
   * Cancel button handler: closes the dialog and releases both the GPS listener and the timeout
   * timer.
   */
  void onLocationCancelClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    stopLocationUpdates();
  }

  void startLocating() {
    if (!isGPSOn()) {
      showAlert(getString(R.string.check_gps_error), gpsErrorListener);
    } else {
      // The timeout is armed before the listener is registered, so it fires even if no fix ever
      // arrives.
      locFixTimeoutTimer = new Timer();
      locFixTimeoutTimer.schedule(new TimeOutTask(), LOCATION_FIX_TIMEOUT);
      LocationManager locationManager =
          (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

      locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status,
            Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
          String locationText = Utils.getLocationText(location);
          // Example: an empty draft becomes just the location text, while a draft "hi" becomes
          // "hi", a newline, then the location text.
          if (TextUtils.isEmpty(messageEdit.getText())) {
            messageEdit.setText(locationText);
          } else {
            messageEdit.setText(messageEdit.getText() + "\n" + locationText);
          }

          // Everything is released on the first fix, so each request appends exactly one location.
          hideProgressDialog();
          stopLocationUpdates();
        }
      };

      showLocationProgressDialog();
      // Without either location permission, no update request is made.
      if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
          != PackageManager.PERMISSION_GRANTED
          && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
          != PackageManager.PERMISSION_GRANTED) {
        return;
      }
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
          locationListener);
    }
  }

  private void stopLocationUpdates() {
    LocationManager locationManager =
        (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    // The null checks let this run before startLocating has ever created a listener or timer.
    if (locationListener != null) {
      locationManager.removeUpdates(locationListener);
    }
    if (locFixTimeoutTimer != null) {
      locFixTimeoutTimer.cancel();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initArgs();

    // The host activity must be a BaseActivity, otherwise this cast throws.
    activity = (BaseActivity) getActivity();

    // Resize mode keeps the input row above the keyboard; onDestroyView switches back to pan mode.
    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    send.setOnClickListener(v -> sendMessage());

    activity.setTitle(R.string.chat_header_text);

    addLocation.setOnClickListener(v -> startLocating());

    messageAdapter = new MessageAdapter(activity, messages);
    list.setAdapter(messageAdapter);
    mSwipe.setOnRefreshListener(this::refreshMessages);

    // When a service is already held from an earlier connection, it is pointed at this contest and
    // listener instead of binding again.
    if (msgService == null) {
      Intent chatIntent = new Intent(activity, MessagesService.class);
      serviceBound = activity.bindService(chatIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    } else {
      msgService.setContest(contest);
      msgService.setListener(this);
    }
  }

  void refreshMessages() {
    // The spinner stops at once; fresh data arrives later through onMessagesChanged.
    mSwipe.setRefreshing(false);
    if (msgService != null) {
      msgService.startUpdateMessages();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fr_chat, container, false);

    send = (Button) view.findViewById(R.id.btn_send);
    list = (ListView) view.findViewById(R.id.chat_list);
    mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
    messageEdit = (EditText) view.findViewById(R.id.edit_message);
    addLocation = (TextView) view.findViewById(R.id.btn_add_loc);
    // The add-location button shows a glyph from the icon font rather than plain text.
    addLocation.setTypeface(RetinaIconsFont.getInstance());

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Hides the keyboard for whichever view still has focus before the layout goes away.
    InputMethodManager imm = (InputMethodManager) activity.
        getSystemService(Context.INPUT_METHOD_SERVICE);
    View v = activity.getCurrentFocus();
    if (v != null) {
      imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    activity.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
  }

  /**
   * The service is unbound only while bound. activity is nulled afterwards, so it must not be
   * used after detach.
   */
  @Override
  public void onDetach() {
    if (serviceBound) {
      activity.unbindService(mServiceConnection);
      serviceBound = false;
    }
    activity = null;
    super.onDetach();
  }

  @Override
  public void onMessagesChanged() {
    // Touches msgService and the views without null checks, so it may only run after
    // onActivityCreated while a service is connected.
    mSwipe.setRefreshing(false);
    List<Message> list = msgService.getMessages();
    msgService.markAllUsRead();
    messages.clear();
    messages.addAll(list);
    messageAdapter.notifyDataSetChanged();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    super.onStart();
    Tracker tracker = ((App) getActivity().getApplication())
        .getTracker(App.TrackerName.APP_TRACKER);
    // The tracker can be null, in which case no screen view is sent.
    if (tracker != null) {
      ScreenViewTracker.sendScreenView(ChatFragment.class, tracker);
    }
  }

  @Override
  public boolean isShowMenu() {
    // Tells the host, through MainActivity.MenuSwitcher, not to show its menu for this screen.
    return false;
  }

  /**
   * Runs on the Timer's background thread, so its UI work is posted to the main looper. The
   * activity check there drops the alert if the fragment detached in the meantime.
   */
  public class TimeOutTask extends TimerTask {
    @Override
    public void run() {
      new Handler(Looper.getMainLooper()).post(() -> {
        if (activity == null) {
          return;
        }
        stopLocationUpdates();
        hideProgressDialog();
        showAlert(getString(R.string.gps_fix_error), gpsTimeoutListener);
      });
      // Cancelling here ends the timer thread at once; stopLocationUpdates cancels the timer again
      // when the posted block runs, which has no further effect.
      if (locFixTimeoutTimer != null) {
        locFixTimeoutTimer.cancel();
      }
    }
  }

  public void showProgressDialog() {
    // The earlier dialog, such as a locating dialog, is replaced by the wait dialog.
    hideProgressDialog();
    progressDialog = ViewUtils.showProgressDialog(activity, R.string.please_wait);
  }

}
