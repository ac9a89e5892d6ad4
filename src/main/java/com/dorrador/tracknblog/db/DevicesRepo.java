/*
 * Reads and writes SmartBluetooth records through one lazily created instance that owns its own
 * DatabaseHelper on the shared database file. Each method catches any exception and falls back to
 * null, an empty list or doing nothing.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.models.SmartBluetooth;

import java.util.ArrayList;
import java.util.List;

public class DevicesRepo {

	private static DevicesRepo instance;

	private DatabaseHelper helper;

	private DevicesRepo(Context context) {
		helper = new DatabaseHelper(context);
	}

	private DatabaseHelper getHelper() {
		return helper;
	}

	public static DevicesRepo getInstance() {
		if (instance == null) {
			instance = new DevicesRepo(App.getContext());
		}

		return instance;
	}

	/**
	 * Matches rows on the mac column and returns the first one; returns null when nothing matches
	 * or the query fails.
	 */
	public SmartBluetooth getDevice(String mac) {
		try {
			List<SmartBluetooth> devices = getHelper().getSmartBluetoothDao().queryForEq("mac", mac);
			if (!devices.isEmpty()) {
				return devices.get(0);
			}
		} catch (Exception ex) {}

		return null;
	}

	public List<SmartBluetooth> getDevices() {
		try {
			return getHelper().getSmartBluetoothDao().queryForAll();
		} catch (Exception e) {
			return new ArrayList<>();
		}
	}

	public void saveDevice(SmartBluetooth device) {
		try {
			getHelper().getSmartBluetoothDao().createOrUpdate(device);
		} catch (Exception e) {}
	}
}
