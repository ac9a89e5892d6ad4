/*
 * Binds a list of SmartBluetooth devices to recycled item_device rows and finds listed devices by
 * MAC. Device state is read from the listed objects at each draw. updateDeviceData copies none of
 * the given device's data; it only redraws when a device with that MAC is listed. Callers
 * therefore change the listed object first.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.models.SmartBluetooth;

import java.util.List;

/**
 * Rows of the Bluetooth devices screen: name, connection status, battery level and, for a heart
 * rate sensor, the last heart rate. The list is the fragment's own, so changes to it show after
 * notifyDataSetChanged.
 */
public class DevicesAdapter extends BaseAdapter {

    public List<SmartBluetooth> devices;
    public Context context;
    public LayoutInflater inflater;

    public DevicesAdapter(List<SmartBluetooth> devices, Context context) {
        this.devices = devices;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The listed device with this MAC, or null when none is listed.
     */
    public SmartBluetooth getDevice(String mac) {
        // Linear search where the first match wins. Entries with no MAC are skipped, so a null mac
        // argument finds nothing.
        for (SmartBluetooth device : devices) {
            if (device.getMac() != null && device.getMac().equals(mac)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Redraws the rows after the listed entry of this device has been updated.
     */
    public void updateDeviceData(SmartBluetooth bluetooth) {
        // A device that is not in the list causes no redraw.
        if (getDevice(bluetooth.getMac()) != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        if (v == null) {
            v = inflater.inflate(R.layout.item_device, viewGroup, false);
        }
        SmartBluetooth device = devices.get(i);
        TextView txtName = (TextView) v.findViewById(R.id.txt_device_name);
        TextView txtStatus = (TextView) v.findViewById(R.id.txt_device_status);
        TextView txtBattery = (TextView) v.findViewById(R.id.txt_device_battery);
        TextView txtValue = (TextView) v.findViewById(R.id.txt_device_value);

        // A device with no name is shown by its MAC.
        txtName.setText(device.getName() != null ? device.getName() : device.getMac());

        // Every status other than CONNECTED and CONNECTING reads as disconnected.
        switch (device.getStatus()) {
            case SmartBluetooth.CONNECTED:
                txtStatus.setText(R.string.device_connected);
                break;
            case SmartBluetooth.CONNECTING:
                txtStatus.setText(R.string.device_connecting);
                break;
            default:
                txtStatus.setText(R.string.device_disconnected);
        }

        // Visibility is set on both branches because rows are reused. A device that reports no
        // battery level hides the field.
        if (device.getBattery() == SmartBluetooth.UNAVAILABLE) {
            txtBattery.setVisibility(View.GONE);
        } else {
            txtBattery.setVisibility(View.VISIBLE);
            txtBattery.setText(context.getString(R.string.device_battery, device.getBattery()));
        }

        Object heartRate = device.getValue(SmartBluetooth.Characteristics.HEART_MEASUREMENT_CHARACTERISTIC);
        // The heart rate shows only for a heart rate sensor that is connected and has a value. A
        // stored value stays hidden once the device is no longer connected.
        if (device.getType() == SmartBluetooth.TYPE_HEART_MEASURE && heartRate != null
                && device.getStatus() == SmartBluetooth.CONNECTED) {
            txtValue.setVisibility(View.VISIBLE);
            txtValue.setText(context.getString(R.string.device_heart_rate, heartRate));
        } else {
            txtValue.setVisibility(View.GONE);
        }
        return v;
    }
}
