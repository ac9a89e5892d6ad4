/*
 * Lists saved Bluetooth low energy devices, lets the user connect or disconnect one with a tap,
 * and turns a persisted smart Bluetooth mode on or off with a switch. Saved devices load from
 * DevicesRepo on a worker thread. Only after they arrive is the fragment registered as a listener
 * of the shared BLEScanner. Every scanner callback is posted to the fragment's Handler, which
 * matches the device by MAC address against the list shared with DevicesAdapter. The refresh
 * action starts a scan and its action view spins until the scan ends, while heart-rate devices
 * also publish each update on the event bus.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.DevicesAdapter;
import com.dorrador.tracknblog.bluetooth.BLEScanner;
import com.dorrador.tracknblog.db.DevicesRepo;
import com.dorrador.tracknblog.db.models.SmartBluetooth;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.HeartRateEvent;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.ui.view.MySwitch;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class DevicesListFragment extends Fragment implements BLEScanner.DevicesListener {

	public BaseActivity activity;
	private ListView listView;
	private MySwitch checkDevices;
	private DevicesAdapter adapter;
	/**
	 * Created with the fragment and bound to the Looper of the thread that constructs it; the
	 * repository result and every scanner callback are posted here so that list and view changes
	 * all run on that one thread.
	 */
	private Handler handler = new Handler();
	/**
	 * The same list object is handed to the adapter, so rows appear by adding here and then
	 * calling notifyDataSetChanged.
	 */
	private List<SmartBluetooth> devices = new ArrayList<>();
	/**
	 * Cached copy of the smart mode preference; it decides whether the refresh action view is
	 * shown.
	 */
	private boolean enabled;
	/**
	 * Set in onDestroy so that a repository result arriving later does not register this fragment
	 * with the scanner.
	 */
	private boolean destroyed;
	/**
	 * Null until the saved devices have loaded or the mode switch has been turned off.
	 */
	private BLEScanner bleScanner;
	private ObjectAnimator refreshAnimation;
	/**
	 * Action view of the refresh menu item, assigned in onPrepareOptionsMenu and rotated while a
	 * scan runs.
	 */
	private View btnRefresh;
	private static final String PREF_SMART_BLUETOOTH = "smart_bluetooth";

	public void setActionBar() {
	}

	/**
	 * Returns false when the flag has never been saved.
	 */
	public static boolean getEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		boolean smartBluetooth = pref.getBoolean(PREF_SMART_BLUETOOTH,
				false);
		return smartBluetooth;
	}

	/**
	 * Milliseconds for one full turn of the refresh icon.
	 */
	private static final int ROTATE_TIME = 700;
	/**
	 * Click events listener
	 */
	public View.OnClickListener bleStartScan = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			bleScanner.startScan();
		}
	};

	public View.OnClickListener bleStopScan = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			bleScanner.stopScan();
		}
	};

	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("Bluetooth", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		activity = (BaseActivity) getActivity();
		activity.setTitle(R.string.devices);
		enabled = getEnabled();

		setActionBar();


		// The platform BLE APIs start at API level 18; older devices get an alert whose OK button
		// leaves the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			adapter = new DevicesAdapter(devices, activity);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(this::onDeviceItemClicked);

			// Prepare tracker switch
			checkDevices.setOnCheckedChangeListener(this::onSmartModeSwitched);
			// The switch is checked when smart mode is off, so it shows the inverse of the saved
			// flag, and onSmartModeSwitched inverts it back; the listener set just above receives
			// this call whenever it changes the switch state.
			checkDevices.setChecked(! enabled);

			// Load previously saved devices
			loadFromDB();
		} else {
			showAlert(activity.getString(R.string.ble_not_supported), notSupported);
		}
	}

	private DialogInterface.OnClickListener notSupported = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.onBackPressed();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.refresh_content, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fr_devices_list, container, false);

		listView = (ListView) v.findViewById(R.id.list);
		checkDevices = (MySwitch) v.findViewById(R.id.check_devices);

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// The scanner exists only if attachScannerListener ran, so removal is skipped otherwise.
		if (bleScanner != null) {
			bleScanner.removeListener(this);
		}
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Releases the menu that onPrepareOptionsMenu handed to the activity.
		activity.clearMenu();
	}

	@Override
	public void onDeviceConnected(SmartBluetooth bluetooth) {
		handler.post(() -> applyDeviceConnected(bluetooth));
	}

	@Override
	public void onDeviceDisconnected(SmartBluetooth bluetooth) {
		handler.post(() -> applyDeviceDisconnected(bluetooth));
	}

	@Override
	public void onDeviceValueChange(SmartBluetooth bluetooth) {
		handler.post(() -> applyDeviceValueChange(bluetooth));
	}

	@Override
	public void onEndScan() {
		handler.post(this::onScanEnded);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			bleScanner.startScan();
		}
		// Returning false lets the activity and other fragments still process the selected item.
		return false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		activity.setMenu(menu);

		btnRefresh = menu.findItem(R.id.action_refresh).getActionView();
		// The refresh action is shown only while smart mode is on, matching switchScanVisibility.
		if (enabled) {
			btnRefresh.setVisibility(View.VISIBLE);
		} else {
			btnRefresh.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
		// A screen view is sent only when the application provides a tracker.
		if(tracker != null) {
			ScreenViewTracker.sendScreenView(DevicesListFragment.class, tracker);
		}
	}

	@Override
	public void onStartScan() {
		handler.post(this::onScanStarted);
	}

	// Loading devices saved in the database
	void fetchDevicesFromRepo() {
		// Runs on a worker thread (see loadFromDB). The list update, adapter refresh and listener
		// registration are posted back to the handler.
		List<SmartBluetooth> trackers = DevicesRepo.getInstance().getDevices();
		handler.post(() -> {
			devices.addAll(trackers);
			attachScannerListener();
		});
	}

	/**
	 * Runs on the handler after the saved devices were added; refreshes the list and then
	 * subscribes to scanner events.
	 */
	void attachScannerListener() {
		// Without this check, a load finishing after onDestroy would register a listener that is
		// never removed.
		if (destroyed) {
			return;
		}
		adapter.notifyDataSetChanged();
		bleScanner = BLEScanner.getInstance(activity);
		bleScanner.addListener(this, false);
	}

	public void onDeviceItemClicked(AdapterView<?> adapter, View view,	int position, long id) {
		SmartBluetooth bluetooth = (SmartBluetooth) this.adapter.getItem(position);
		// A disconnected device is handed to setSpecificDevice; a device with any other status is
		// disconnected instead.
		if (bluetooth.getStatus() == SmartBluetooth.DISCONNECTED) {
			bleScanner.setSpecificDevice(bluetooth);
		} else {
			bleScanner.disconnectDevice(bluetooth);
		}
	}

	void onSmartModeSwitched(CompoundButton buttonView, boolean isChecked) {
		// Example: turning the switch on gives isChecked true, so enabled becomes false, the
		// preference stores false, and scanning stops.
		boolean enabled = !isChecked;
		saveInPref(enabled);
		this.enabled = enabled;

		if (enabled) {
			switchScanVisibility(View.VISIBLE);
			// Turning smart mode on also turns the Bluetooth adapter on if it is off.
			setBluetooth(this.enabled);
		} else {
			switchScanVisibility(View.GONE);
			// The singleton is fetched here because the field may still be null if the saved
			// devices have not loaded yet; Bluetooth itself is left on.
			bleScanner = BLEScanner.getInstance(activity);
			bleScanner.stopScan();
			bleScanner.disconnectAll();

		}
	}

	/**
	 * Looks up the listed device by MAC address; a known entry has its fields copied in and its
	 * row refreshed, while an unknown one is appended and the whole list redrawn.
	 */
	void applyDeviceConnected(SmartBluetooth bluetooth) {
		SmartBluetooth currSmartBluetooth = adapter.getDevice(bluetooth.getMac());
		if (currSmartBluetooth != null) {
			updateDevice(bluetooth, currSmartBluetooth);
			adapter.updateDeviceData(bluetooth);
		} else {
			devices.add(bluetooth);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Unlike a connect, a disconnect for a device not in the list is ignored.
	 */
	void applyDeviceDisconnected(SmartBluetooth bluetooth) {
		SmartBluetooth currSmartBluetooth = adapter.getDevice(bluetooth.getMac());
		if (currSmartBluetooth != null) {
			updateDevice(bluetooth, currSmartBluetooth);
			adapter.updateDeviceData(bluetooth);
		}
	}

	void applyDeviceValueChange(SmartBluetooth bluetooth) {
		SmartBluetooth currSmartBluetooth = adapter.getDevice(bluetooth.getMac());
		if (currSmartBluetooth != null) {
			updateDevice(bluetooth, currSmartBluetooth);
			adapter.updateDeviceData(bluetooth);
		}
	}

	void onScanEnded() {
		stopRefreshAnimation();
	}

	void onScanStarted() {
		startRefreshAnimation();
	}

	private void loadFromDB() {
		// Keeps the repository read off the calling thread; fetchDevicesFromRepo posts the result
		// back.
		new Thread(this::fetchDevicesFromRepo).start();
	}

	private void saveInPref(boolean enabled) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(PREF_SMART_BLUETOOTH, enabled);
		// apply stores the value in memory at once and writes it to disk in the background.
		edit.apply();
	}

	/**
	 * Returns true when no change is needed, otherwise the result of enable or disable. Example:
	 * enable true with the adapter already on skips both calls and returns true.
	 */
	public static boolean setBluetooth(boolean enable) {
		boolean isEnabled = true;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean isEnabledPre = bluetoothAdapter.isEnabled();
		if (enable && !isEnabledPre) {
			isEnabled = bluetoothAdapter.enable();
		} else if(!enable && isEnabledPre) {
			isEnabled = bluetoothAdapter.disable();
		}

		return isEnabled;
	}

	private void showAlert(String message, DialogInterface.OnClickListener listener) {
		// Skips the dialog once the fragment is detached from its activity.
		if (isDetached()) {
			return;
		}
		ViewUtils.showAlert(activity, -1, message, new ViewUtils.DialogButton(listener, R.string.dialog_ok, ViewUtils.DialogButton.POSITIVE));
	}

	private void startRefreshAnimation() {
		// Winds down any earlier spin before a new animator replaces it in refreshAnimation.
		stopRefreshAnimation();

		// Disabled while spinning so the button cannot start overlapping scans;
		// stopRefreshAnimation enables it again.
		btnRefresh.setEnabled(false);
		refreshAnimation = ObjectAnimator.ofFloat(btnRefresh, "rotation", 0f, 360f);
		refreshAnimation.setInterpolator(new LinearInterpolator());
		// Repeats until onScanEnded stops it.
		refreshAnimation.setRepeatCount(ValueAnimator.INFINITE);
		refreshAnimation.setDuration(ROTATE_TIME);
		refreshAnimation.start();
	}

	private void stopRefreshAnimation() {
		btnRefresh.setEnabled(true);
		if (refreshAnimation != null && refreshAnimation.isRunning()) {
			// Setting the repeat count to zero lets the current turn finish instead of cutting the
			// rotation off midway.
			refreshAnimation.setRepeatCount(0);
		}
	}

	private void switchScanVisibility(int visibility) {
		listView.setVisibility(visibility);
		// The action view exists only after the menu has been prepared.
		if (btnRefresh != null) {
			btnRefresh.setVisibility(visibility);
		}
	}

	/**
	 * Copies status, battery and values from the scanner's object into the one held by the list,
	 * so rows keep their identity while showing fresh data.
	 */
	public static void updateDevice(SmartBluetooth bluetooth, SmartBluetooth currSmartBluetooth) {
		currSmartBluetooth.setStatus(bluetooth.getStatus());
		currSmartBluetooth.setBattery(bluetooth.getBattery());
		currSmartBluetooth.setValues(bluetooth.getValues());
		// For heart-rate devices, every connect, disconnect or value change posts the current
		// heart measurement and status as a HeartRateEvent.
		if (currSmartBluetooth.getType() == SmartBluetooth.TYPE_HEART_MEASURE) {
			Integer value = (Integer) currSmartBluetooth.getValue(SmartBluetooth.Characteristics.HEART_MEASUREMENT_CHARACTERISTIC);
			EventBus.getBus().post(new HeartRateEvent(value, currSmartBluetooth.getStatus()));
		}
	}
}
