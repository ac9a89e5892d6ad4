/*
 * Finds Bluetooth LE devices, connects to them one at a time, and passes their heart rate and
 * battery readings to registered listeners. startScan begins an LE scan whose callback adds found
 * devices to a queue, and a connector timer pops one device per tick and opens a GATT connection
 * unless connectedNow shows a connection is still in progress. The GATT callback discovers
 * services, records devices with a matching enabled entry of Services in connected and gatts,
 * enables their notifications and reads battery. Devices with no such service are marked bad so
 * later scans skip them. The scan ends after SCAN_INTERVAL, when Bluetooth turns off, or when the
 * last listener is removed, and one shared instance comes from getInstance.
 */
package com.dorrador.tracknblog.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.dorrador.tracknblog.db.DevicesRepo;
import com.dorrador.tracknblog.db.models.SmartBluetooth;
import com.dorrador.tracknblog.db.models.SmartBluetooth.Characteristics;
import com.dorrador.tracknblog.db.models.SmartBluetooth.Services;
import com.dorrador.tracknblog.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.dorrador.tracknblog.db.models.SmartBluetooth.Characteristics.BATTERY_CHARACTERISTIC;
import static com.dorrador.tracknblog.db.models.SmartBluetooth.Characteristics.HEART_MEASUREMENT_CHARACTERISTIC;
import static com.dorrador.tracknblog.db.models.SmartBluetooth.Services.BATTERY_SERVICE;
import static com.dorrador.tracknblog.db.models.SmartBluetooth.Services.HEART_SERVICE;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEScanner {
    private static final String TAG = "BLEScanner";
    /**
     * Milliseconds after which TimerCancel stops the scan, so each scan lasts 30 s unless
     * restarted.
     */
    private static final int SCAN_INTERVAL = 30000;
    /**
     * Period in milliseconds of ConnectorTask, so at most one queued device starts connecting
     * every 2 s.
     */
    private static final int CONNECT_INTERVAL = 2000;
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static BLEScanner scanner;
    private final Context context;
    /**
     * Copy-on-write so listeners can be added or removed while timer or Bluetooth callback threads
     * iterate over the list.
     */
    private List<DevicesListener> listeners = new CopyOnWriteArrayList<>();
    private Timer scannerTimer;
    private Timer connectorTimer;
    /**
     * Addresses of devices that exposed no usable service; the scan callback skips them for the
     * life of this instance, and only true is ever stored.
     */
    private HashMap<String, Boolean> badDevices = new HashMap<>();
    /**
     * True while a connect, service discovery or battery read is in flight; ConnectorTask starts
     * no new connection while it is set. It is written from Bluetooth callback threads and read on
     * the timer thread.
     */
    private volatile boolean connectedNow;
    /**
     * When set, the scan looks only for this device's address and stops as soon as it is seen.
     */
    private SmartBluetooth specificDevice;
    /**
     * Devices with at least one usable service, keyed by MAC; every access outside
     * getConnectedDevices synchronizes on the map itself.
     */
    private HashMap<String, SmartBluetooth> connected = new HashMap<>();
    /**
     * Open GATT connections by address, used by disconnectDevice to turn off notifications and
     * disconnect.
     */
    private ConcurrentHashMap<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * Devices waiting to connect, filled by the scan callback and drained by ConnectorTask; access
     * synchronizes on the list.
     */
    private LinkedList<BluetoothDevice> queue = new LinkedList<>();
    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it makes the peripheral send notifications.
     */
    private static final UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Any status with STATE_DISCONNECTED drops and closes the connection. A state change that
        // matches neither branch leaves connectedNow untouched.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "onConnectionStateChange " + status + " " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "Connected to GATT server.");

                connectedNow = true;
                // Attempts to discover services after successful connection.
                boolean state = gatt.discoverServices();
                Log.i(TAG, "Attempting to start service discovery:" + state);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectedNow = false;
                // removeDevice notifies listeners only if the address was in connected, so a
                // device that never passed service discovery causes no onDeviceDisconnected.
                removeDevice(gatt.getDevice().getAddress());
                gatt.close();
                Log.i(TAG, "Disconnected from GATT server.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, "onServicesDiscovered");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                checkGattServices(gatt, gatt.getServices());
            } else {
                // A failed discovery drops the device and requests disconnect, which also clears
                // connectedNow so the connector can move on.
                removeDevice(gatt.getDevice().getAddress());
                disconnectCurrentDevice(gatt);
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        // Only battery reads are handled, and only for devices already in connected.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicRead");
            SmartBluetooth device;
            synchronized (connected) {
                device = connected.get(gatt.getDevice().getAddress());
            }
            if (device != null) {
                // Compares the string form of the UUID, so the constant's text must match
                // UUID.toString's lowercase hyphenated form.
                if (BATTERY_CHARACTERISTIC.text.equals(characteristic.getUuid().toString())) {
                    // The battery level is one unsigned byte, in percent.
                    final int battery = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    device.setBattery(battery);
                    onValueChange(device);
                }
            }
            // Cleared even when the device is unknown or the characteristic isn't battery, so any
            // completed read frees the connector.
            connectedNow = false;
        }

        // Notifications are acted on only for heart-measure devices and only for the heart
        // measurement characteristic.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d(TAG, "onCharacteristicChanged");

            String deviceId = gatt.getDevice().getAddress();
            SmartBluetooth smartDevice;
            synchronized (connected) {
                smartDevice = connected.get(deviceId);
            }
            if (smartDevice != null) {
                if (smartDevice.getType() == SmartBluetooth.TYPE_HEART_MEASURE) {
                    UUID uuid = characteristic.getUuid();
                    if (uuid.equals(UUID.fromString(HEART_MEASUREMENT_CHARACTERISTIC.text))) {

                        // Bit 0 of the measurement's flags byte tells a UINT16 heart rate from a
                        // UINT8 one; the value follows the flags.
                        final int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                        int format = -1;
                        if ((flag & 0x01) != 0) {
                            format = BluetoothGattCharacteristic.FORMAT_UINT16;
                        } else {
                            format = BluetoothGattCharacteristic.FORMAT_UINT8;
                        }
                        // Example: bytes 0x01 0x48 0x00 have bit 0 set, so a little-endian UINT16
                        // at offset 1 gives 72; bytes 0x00 0x48 read as UINT8 give 72 too.
                        final int heartRate = characteristic.getIntValue(format, 1);
                        smartDevice.setValue(HEART_MEASUREMENT_CHARACTERISTIC, heartRate);
                        onValueChange(smartDevice);
                    }
                }
            }
        }
    };

    /**
     * The receiver follows the adapter's on and off transitions for the whole life of the context
     * it is registered on.
     */
    private BLEScanner(Context context) {
        Log.d(TAG, "BLEScanner");
        this.context = context;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        BroadcastReceiver bleStop = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // ERROR is used when the extra is missing, which matches neither case, so
                    // nothing happens.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            startScan();
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            // Cancelling the connector first also empties the queue, so nothing
                            // queued tries to connect after Bluetooth goes off.
                            cancelConnectTimer();
                            stopScan();
                            break;
                    }
                }
            }
        };
        context.registerReceiver(bleStop, filter);
    }

    /**
     * A second call for the same MAC replaces the map entry but still notifies listeners again.
     */
    private void addDevice(SmartBluetooth device) {
        Log.d(TAG, "addDevice");
        synchronized (connected) {
            connected.put(device.getMac(), device);
        }
        device.setStatus(SmartBluetooth.CONNECTED);
        for (DevicesListener l : listeners) {
            l.onDeviceConnected(device);
        }
    }

    /**
     * Stops the connector and drops every queued device; addListener treats a null connectorTimer
     * as "not running".
     */
    private void cancelConnectTimer() {
        Log.d(TAG, "cancelConnectTimer");
        if (connectorTimer != null) {
            connectorTimer.cancel();
            connectorTimer = null;
        }
        synchronized (queue) {
            queue.clear();
        }
    }

    /**
     * Walks every discovered service against every Services entry by UUID string. For a match
     * whose value is true it reuses or creates and saves the stored record, registers the gatt and
     * device, and enables notifications for each listed characteristic. A battery service
     * additionally starts a read that keeps connectedNow set until onCharacteristicRead.
     */
    private void checkGattServices(BluetoothGatt gatt, List<BluetoothGattService> gattServices) {
        Log.d(TAG, "checkGattServices");
        boolean found = false;
        boolean batteryRead = false;
        if (gattServices == null) {
            // Without a service list the device stays connected, but the connector is released.
            connectedNow = false;
            return;
        }
        for (BluetoothGattService gattService : gattServices) {

            String uuid = gattService.getUuid().toString();
            for (Services service : Services.values()) {
                Log.d(TAG, "service:" + service.text + " value:" + service.value);
                Log.d(TAG, "UUID:" + uuid);
                if (uuid.equals(service.text)) {
                    if (service.value) {
                        BluetoothDevice bluetoothDevice = gatt.getDevice();
                        String deviceId = bluetoothDevice.getAddress();
                        // A stored record keeps its saved name and type; a new record gets a type
                        // only when the matched service is HEART_SERVICE.
                        SmartBluetooth device = DevicesRepo.getInstance().getDevice(deviceId);
                        if (device == null) {
                            device = new SmartBluetooth();
                            device.setName(bluetoothDevice.getName());
                            device.setMac(bluetoothDevice.getAddress());

                            if (service == HEART_SERVICE) {
                                Log.d(TAG, "Found Heart rate service");
                                device.setType(SmartBluetooth.TYPE_HEART_MEASURE);
                            }
                            DevicesRepo.getInstance().saveDevice(device);
                        }

                        // A device with two usable services reaches addDevice twice: one entry in
                        // connected, but two onDeviceConnected calls.
                        gatts.put(bluetoothDevice.getAddress(), gatt);
                        addDevice(device);
                        // enable notifications for every characteristic of the service
                        for (Characteristics ch : service.chars) {
                            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(ch.text));
                            gatt.setCharacteristicNotification(gattCharacteristic, true);
                            BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        }
                        found = true;
                    }
                }
            }
            // Checked separately from the Services match, so battery is read even when no usable
            // service was found; such a device is still disconnected below.
            if (gattService.getUuid().toString().equals(BATTERY_SERVICE.text)) {
                connectedNow = true;
                BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(BATTERY_CHARACTERISTIC.text));
                if (characteristic != null) {
                    // Stays true once any read has been started.
                    batteryRead |= gatt.readCharacteristic(characteristic);
                }
            }
        }
        // A device with no matching enabled service goes into badDevices and is dropped.
        if (!found) {
            // this is not device that we support, or from which we can receive any data
            synchronized (badDevices) {
                badDevices.put(gatt.getDevice().getAddress(), true);
            }
            disconnectCurrentDevice(gatt);
        } else if (!batteryRead) {
            // No battery read is pending, so nothing else will clear the flag.
            connectedNow = false;
        }
    }

    /**
     * The scan callback fires for every advertisement, so the same device is seen many times. In
     * general mode the queue holds each address once and bad addresses never enter it. In specific
     * mode the matching device is queued without a duplicate check and the scan stops.
     */
    private void createCallback() {
        Log.d(TAG, "createCallback");
        mLeScanCallback = (device, rssi, scanRecord) -> {
            if (specificDevice == null) {
                Boolean isBad;
                synchronized (badDevices) {
                    isBad = badDevices.get(device.getAddress());
                }
                synchronized (queue) {
                    if ((isBad == null || isBad == false) && !queueContains(device)) {
                        queue.add(device);
                    }
                }
            } else {
                if (device.getAddress().equals(specificDevice.getMac())) {
                    synchronized (queue) {
                        queue.add(device);
                    }
                    // Setting CONNECTED before stopScan keeps stopScan from reverting the status
                    // to DISCONNECTED; stopScan then clears specificDevice.
                    specificDevice.setStatus(SmartBluetooth.CONNECTED);
                    stopScan();
                }
            }
        };
    }

    /**
     * Listeners are told first; the later STATE_DISCONNECTED callback calls removeDevice again,
     * finds nothing and notifies no one.
     */
    private void disconnectCurrentDevice(BluetoothGatt gatt) {
        Log.d(TAG, "disconnectCurrentDevice");
        removeDevice(gatt.getDevice().getAddress());
        gatt.disconnect();
        connectedNow = false;
    }

    /**
     * The context is used only on the first call; later calls ignore their argument.
     */
    public static BLEScanner getInstance(Context context) {
        Log.d(TAG, "getInstance");
        if (scanner == null) {
            scanner = new BLEScanner(context);
        }
        return scanner;
    }

    private void onStartScan() {
        Log.d(TAG, "onStartScan");
        for (DevicesListener l : listeners) {
            l.onStartScan();
        }
    }

    private void onStopScan() {
        Log.d(TAG, "onStopScan");
        for (DevicesListener l : listeners) {
            l.onEndScan();
        }
    }

    private void onValueChange(SmartBluetooth device) {
        Log.d(TAG, "onValueChange");
        for (DevicesListener l : listeners) {
            l.onDeviceValueChange(device);
        }
    }

    /**
     * Linear search by address; callers hold the queue lock.
     */
    private boolean queueContains(BluetoothDevice device) {
        for (BluetoothDevice d : queue) {
            if (d.getAddress().equals(device.getAddress())) {
                Log.d(TAG, "queueContains " + d.getAddress());
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing for an address not in connected, so repeated disconnects yield one
     * notification.
     */
    private void removeDevice(String deviceId) {
        Log.d(TAG, "removeDevice");
        SmartBluetooth devToRemove;
        synchronized (connected) {
            devToRemove = connected.remove(deviceId);
        }
        if (devToRemove != null) {
            devToRemove.setStatus(SmartBluetooth.DISCONNECTED);
            for (DevicesListener l : listeners) {
                l.onDeviceDisconnected(devToRemove);
            }
        }
    }

    public void addListener(DevicesListener devicesListener, boolean startImmediatelly) {
        Log.d(TAG, "addListener");
        listeners.add(devicesListener);
        // Starts scanning only when asked and no connector is running.
        if (connectorTimer == null && startImmediatelly) {
            startScan();
        }
    }

    public void disconnectAll() {
        Log.d(TAG, "disconnectAll");
        List<SmartBluetooth> devices;
        synchronized (connected) {
            // Iterates a snapshot because Bluetooth callbacks may change connected during the
            // loop.
            devices = new ArrayList<>(connected.values());
        }
        for (SmartBluetooth d : devices) {
            disconnectDevice(d);
        }
    }

    /**
     * Does nothing without a recorded gatt. Notifications are turned off only for heart-measure
     * devices. The connected entry goes away later, when STATE_DISCONNECTED arrives.
     */
    public void disconnectDevice(SmartBluetooth b) {
        Log.d(TAG, "disconnectDevice");
        BluetoothGatt gatt = gatts.get(b.getMac());
        if (gatt != null) {
            Services service = null;
            if (b.getType() == SmartBluetooth.TYPE_HEART_MEASURE) {
                service = HEART_SERVICE;
            }
            if (service != null) {
                BluetoothGattService gattService = gatt.getService(UUID.fromString(service.text));

                if (gattService != null) {
                    for (Characteristics ch : service.chars) {
                        gatt.setCharacteristicNotification(gattService.getCharacteristic(UUID.fromString(ch.text)), false);
                    }
                }
            }

            gatt.disconnect();
            gatts.remove(b.getMac());
        }
    }

    /**
     * Returns the map's live values view, read without the lock, so it changes as devices connect
     * or disconnect.
     */
    public Collection<SmartBluetooth> getConnectedDevices() {
        return connected.values();
    }

    public void removeListener(DevicesListener devicesListener) {
        Log.d(TAG, "removeListener");
        listeners.remove(devicesListener);
        // With no listener left, scanning, connecting and all connections are stopped.
        if (listeners.isEmpty()) {
            cancelConnectTimer();
            stopScan();
            disconnectAll();
        }
    }

    public void setSpecificDevice(SmartBluetooth specificDevice) {
        Log.d(TAG, "setSpecificDevice");
        // Ignored for null or while a scan timer is running; listeners then see CONNECTING through
        // onValueChange.
        if (specificDevice != null && this.scannerTimer == null) {
            this.specificDevice = specificDevice;

            startScan();
            specificDevice.setStatus(SmartBluetooth.CONNECTING);
            onValueChange(specificDevice);
        }
    }

    /**
     * Each call restarts scanning: the old callback's scan is stopped, a new callback is made, and
     * the 30 s stop timer restarts. With the adapter off, listeners still get onStartScan, and the
     * timer later calls stopScan, which sends onEndScan.
     */
    public void startScan() {
        Log.d(TAG, "startScan");
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }

        onStartScan();

        new Handler(context.getMainLooper());

        if (mLeScanCallback != null) {
            BluetoothAdapter previousAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (previousAdapter != null) {
                previousAdapter.stopLeScan(mLeScanCallback);
            }
        }
        createCallback();
        if (scannerTimer != null) {
            scannerTimer.cancel();
        }
        scannerTimer = new Timer(true);
        scannerTimer.schedule(new TimerCancel(), SCAN_INTERVAL);
        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter;
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) return;
        if (mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            // Passes ConnectorTask with delay 0 and period CONNECT_INTERVAL; the returned timer
            // becomes connectorTimer, which ConnectorTask checks before each connection.
            connectorTimer = Utils.rescheduleTimer(connectorTimer, new ConnectorTask(), 0L, CONNECT_INTERVAL);
        }
    }

    /**
     * The connector keeps running, so devices already queued still connect after the scan ends. A
     * specific device still CONNECTING is reverted to DISCONNECTED and reported.
     */
    public void stopScan() {
        Log.d(TAG, "stopScan");
        if (specificDevice != null) {
            if (specificDevice.getStatus() == SmartBluetooth.CONNECTING) {
                specificDevice.setStatus(SmartBluetooth.DISCONNECTED);
                onValueChange(specificDevice);
            }
            specificDevice = null;
        }
        onStopScan();
        if (scannerTimer != null) {
            scannerTimer.cancel();
        }
        scannerTimer = null;
        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Callbacks may arrive on timer and Bluetooth callback threads as well as on the caller's
     * thread.
     */
    public interface DevicesListener {

        void onStartScan();

        void onEndScan();

        void onDeviceValueChange(SmartBluetooth device);

        void onDeviceConnected(SmartBluetooth device);

        void onDeviceDisconnected(SmartBluetooth device);
    }

    /**
     * Each tick connects at most one queued device.
     */
    public class ConnectorTask extends TimerTask {

        @Override
        public void run() {
            Log.d(TAG, "ConnectorTask ->run");
            // A null connectorTimer means the connector was cancelled, so a tick already under way
            // does nothing.
            if (!connectedNow && connectorTimer != null) {
                // queue is fed from the LE scan callback
                final BluetoothDevice device;
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        return;
                    }
                    device = queue.pop();
                }
                boolean known;
                synchronized (connected) {
                    // A device already in connected leaves the queue without a new connection.
                    known = connected.containsKey(device.getAddress());
                }
                if (!known) {
                    // Set before the thread starts so the next tick cannot pop another device
                    // meanwhile.
                    connectedNow = true;
                    Runnable r = () -> {
                        device.connectGatt(context, false, mGattCallback);
                        Log.d(TAG, "connect to device " + device.getAddress() + " " + device.getName());
                    };
                    // connectGatt runs on its own thread; the timer thread returns at once.
                    Thread t = new Thread(r);
                    t.start();
                } else {
                    Log.d(TAG, "load with device " + device.getAddress());
                }
            }
        }
    }

    /**
     * Scheduled by startScan to end the scan after SCAN_INTERVAL.
     */
    public class TimerCancel extends TimerTask {
        @Override
        public void run() {
            Log.d(TAG, "TimerCancel => run");
            stopScan();
        }
    }


}
