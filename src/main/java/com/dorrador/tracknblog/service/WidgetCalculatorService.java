/*
 * Bound, sticky service holding the widget list for the current track while a partial wake lock
 * keeps the CPU running. startAll restores the widgets saved for the track, or the sport's
 * defaults, starts optional Bluetooth LE listening and then starts each widget; onDestroy saves
 * the widgets and stops everything. As a BLEScanner listener it matches each device event to a
 * stored device by MAC and passes both to DevicesListFragment.updateDevice. Clients reach the
 * service through CalculatorBinder and read values with getValueOfWidget.
 */
package com.dorrador.tracknblog.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.dorrador.tracknblog.bluetooth.BLEScanner;
import com.dorrador.tracknblog.db.DevicesRepo;
import com.dorrador.tracknblog.db.models.SmartBluetooth;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.ui.fragments.main.DevicesListFragment;
import com.dorrador.tracknblog.widget.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WidgetCalculatorService extends Service implements BLEScanner.DevicesListener {
    /**
     * Acquired in onCreate and released in onDestroy.
     */
    public PowerManager.WakeLock mWakeLock;
    public LocationWithSpeed lastLocation;
    public int sportID;
    public BLEScanner scanner;
    public Handler handler = new Handler();
    /**
     * Starts empty and is replaced by the stored devices only when startCalculator enables
     * Bluetooth LE; both getDevice methods search it.
     */
    public Collection<SmartBluetooth> devices;
    public boolean running;
    /**
     * Read in onCreate and again in startCalculator; stopCalculator removes the scanner listener
     * only if it is true.
     */
    public boolean enableSmartBluetooth;
    /**
     * Key under which widget state is saved and restored; set only by startAll.
     */
    public String trackID;
    public List<Widget> allWidgets = new ArrayList<>();

    public WidgetCalculatorService() {
        this.devices = new ArrayList<>();
    }

    public List<Widget> getAllWidgets() {
        return this.allWidgets;
    }

    /**
     * Returns the first device of that type, or null when none matches.
     */
    public SmartBluetooth getDevice(int deviceType) {
        for (SmartBluetooth smartBluetooth : this.devices) {
            if (smartBluetooth.getType() == deviceType) {
                return smartBluetooth;
            }
        }
        return null;
    }

    /**
     * Returns the first matching widget's value, or null when no id matches, which callers cannot
     * tell apart from a null value.
     */
    public Object getValueOfWidget(int id) {
        for (Widget w : this.allWidgets) {
            if (w.getId().intValue() == id) {
                return w.getRealValue();
            }
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Widget", "onBind");
        return new CalculatorBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Widget", "Create widget calculator");
        this.enableSmartBluetooth = DevicesListFragment.getEnabled();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Level 1 is PARTIAL_WAKE_LOCK, keeping the CPU on while the screen is off.
        this.mWakeLock = pm.newWakeLock(1, "Dorrador:Calculator");
        if (this.mWakeLock != null) {
            // The timeout is 864000000 ms, that is 10 days, after which the lock releases itself.
            this.mWakeLock.acquire(864000000);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("Widget", "Destroy widget calculator");
        // Widgets are saved before stopCalculator stops them; trackID is null if startAll never
        // ran.
        List<Widget> list = this.allWidgets;
        if (list != null) {
            Widget.saveToSharedPref(list, this.trackID);
        }
        stopCalculator();
        PowerManager.WakeLock wakeLock = this.mWakeLock;
        if (wakeLock != null) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public void onDeviceConnected(SmartBluetooth device) {
        updateDevice(device);
    }

    @Override
    public void onDeviceDisconnected(SmartBluetooth device) {
        updateDevice(device);
    }

    @Override
    public void onDeviceValueChange(SmartBluetooth device) {
        updateDevice(device);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d("Widget", "onRebind");
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The system recreates the service after killing it, but widgets are only started again
        // through startAll or setAllWidgets.
        return START_STICKY;
    }

    /**
     * Stops the old widgets before replacing the list, then starts the new ones.
     */
    public void setAllWidgets(List<Widget> allWidgets) {
        stopAllWidgets();
        this.allWidgets = allWidgets;
        startAllWidgets();
    }

    public void setSport(int sport) {
        setAllWidgets(Widget.getAllWidgets(sport));
    }

    public void startAll(int sport, String trackID) {
        Log.d("Widget", "start All");
        this.sportID = sport;
        this.trackID = trackID;
        // Stops any widgets currently running before the list is replaced from the saved state.
        stopAllWidgets();
        this.allWidgets = Widget.loadFromPref(sport, trackID);
        if (this.allWidgets == null || this.allWidgets.isEmpty()) {
            // Falls back to the sport's default widgets when nothing was saved for this track.
            setSport(sport);
        }
        startCalculator();
        startAllWidgets();
        // Overwrites this track's saved state with null once it is loaded; onDestroy writes it
        // again.
        Widget.saveToSharedPref(null, trackID);
    }

    public void startAllWidgets() {
        Log.d("Widget", "Start widgets");
        // Unlike stopAllWidgets, this loop assumes allWidgets is not null.
        for (Widget widget : this.allWidgets) {
            Log.d("Widget", "Start widget " + widget.getName());
            widget.startWidget();
        }
    }

    public void startCalculator() {
        this.running = true;
        Log.d("Widget", "start widget calculator");
        this.enableSmartBluetooth = DevicesListFragment.getEnabled();
        // Bluetooth LE needs API 18 or later; the stored devices are loaded before this service is
        // added as a scanner listener.
        if (Build.VERSION.SDK_INT >= 18 && this.enableSmartBluetooth) {
            DevicesListFragment.setBluetooth(true);
            this.scanner = BLEScanner.getInstance(this);
            this.devices = DevicesRepo.getInstance().getDevices();
            this.scanner.addListener(this, true);
        }
    }

    public void stopAllWidgets() {
        if (this.allWidgets != null) {
            for (Widget widget : this.allWidgets) {
                widget.stopWidget();
            }
        }
    }

    public void stopCalculator() {
        this.running = false;
        if (Build.VERSION.SDK_INT >= 18 && this.enableSmartBluetooth) {
            // Fetches the scanner again, since startCalculator may not have set it.
            this.scanner = BLEScanner.getInstance(this);
            this.scanner.removeListener(this);
        }
        stopAllWidgets();
    }

    public void updateDevice(SmartBluetooth device) {
        // Matches by MAC, so events for devices absent from the stored list are ignored.
        SmartBluetooth deviceToUpdate = getDevice(device.getMac());
        if (deviceToUpdate != null) {
            DevicesListFragment.updateDevice(device, deviceToUpdate);
        }
    }

    public SmartBluetooth getDevice(String mac) {
        for (SmartBluetooth smartBluetooth : this.devices) {
            if (smartBluetooth.getMac().equals(mac)) {
                return smartBluetooth;
            }
        }
        return null;
    }

    @Override
    public void onEndScan() {

    }

    @Override
    public void onStartScan() {

    }

    public class CalculatorBinder extends Binder {
        public WidgetCalculatorService getService() {
            return WidgetCalculatorService.this;
        }
    }
}
