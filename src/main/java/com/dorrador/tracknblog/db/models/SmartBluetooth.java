/*
 * Stored Bluetooth device with generated ID, MAC, name and type, plus connection status, battery
 * level and last readings kept only in memory. Two enums hold the UUID text for services and
 * characteristics; each service lists its characteristics and carries a mutable flag. Readings are
 * stored per characteristic through setValue and read back with getValue or getValues.
 */
package com.dorrador.tracknblog.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

@DatabaseTable
public class SmartBluetooth {

    /**
     * Codes for the status field; UNAVAILABLE also marks an unknown battery level.
     */
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 2;
    public static final int CONNECTING = 3;
    public static final int UNAVAILABLE = -1;
    /**
     * Equals an int field's default, so a new device's type is TYPE_HEART_MEASURE until setType
     * changes it.
     */
    public final static int TYPE_HEART_MEASURE = 0;

    public enum Characteristics {

        HEART_MEASUREMENT_CHARACTERISTIC	("00002a37-0000-1000-8000-00805f9b34fb"),
        DEVICE_NAME_CHARACTERISTIC			("00002a00-0000-1000-8000-00805f9b34fb"),
        APPEARANCE_CHARACTERISTIC			("00002a01-0000-1000-8000-00805f9b34fb"),


        SYSTEM_ID_CHARACTERISTIC 				("00002a23-0000-1000-8000-00805f9b34fb"),
        MODEL_NUMBER_STRING_CHARACTERISTIC		("00002a24-0000-1000-8000-00805f9b34fb"),
        SERIAL_NUMBER_STRING_CHARACTERISTIC		("00002a25-0000-1000-8000-00805f9b34fb"),
        FIRMWARE_REVISION_STRING_CHARACTERISTIC	("00002a26-0000-1000-8000-00805f9b34fb"),
        HARDWARE_REVISION_STRING_CHARACTERISTIC	("00002a27-0000-1000-8000-00805f9b34fb"),
        SOFTWARE_REVISION_STRING_CHARACTERISTIC	("00002a28-0000-1000-8000-00805f9b34fb"),
        MANUFACTURER_NAME_STRING_CHARACTERISTIC	("00002a29-0000-1000-8000-00805f9b34fb"),
        IEEE_STRING_CHARACTERISTIC				("00002a2a-0000-1000-8000-00805f9b34fb"),

        CROSS_TRAINER_DATA_CHARACTERISTIC	("00002ace-0000-1000-8000-00805f9b34fb"),
        INDOOR_BIKE_DATA_CHARACTERISTIC		("00002ad2-0000-1000-8000-00805f9b34fb"),
        ROWER_DATA_CHARACTERISTIC			("00002ad1-0000-1000-8000-00805f9b34fb"),
        STAIR_CLIMBER_DATA_CHARACTERISTIC	("00002ad0-0000-1000-8000-00805f9b34fb"),
        STEP_CLIMBER_DATA_CHARACTERISTIC	("00002acf-0000-1000-8000-00805f9b34fb"),
        TREADMILL_DATA_CHARACTERISTIC		("00002acd-0000-1000-8000-00805f9b34fb"),

        BATTERY_CHARACTERISTIC				("00002a19-0000-1000-8000-00805f9b34fb");



        public final String text;

        private Characteristics(final String text) {
            this.text = text;
        }

        /**
         * Returning the UUID text instead of the constant name means concatenation or
         * String.valueOf yields the UUID.
         */
        @Override
        public String toString() {
            return text;
        }

    }

    public enum Services {

        HEART_SERVICE				("0000180d-0000-1000-8000-00805f9b34fb",
                new Characteristics[] {SmartBluetooth.Characteristics.HEART_MEASUREMENT_CHARACTERISTIC}, true),

        GENERIC_ACCESS_SERVICE		("00001800-0000-1000-8000-00805f9b34fb",
                new Characteristics[] {SmartBluetooth.Characteristics.DEVICE_NAME_CHARACTERISTIC,
                        SmartBluetooth.Characteristics.APPEARANCE_CHARACTERISTIC}, false),

        DEVICE_INFORMATION_SERVICE	("0000180a-0000-1000-8000-00805f9b34fb",
                new Characteristics[] {SmartBluetooth.Characteristics.SYSTEM_ID_CHARACTERISTIC,
                        SmartBluetooth.Characteristics.MODEL_NUMBER_STRING_CHARACTERISTIC,
                        SmartBluetooth.Characteristics.SERIAL_NUMBER_STRING_CHARACTERISTIC,
                        SmartBluetooth.Characteristics.FIRMWARE_REVISION_STRING_CHARACTERISTIC,
                        SmartBluetooth.Characteristics.HARDWARE_REVISION_STRING_CHARACTERISTIC,
                        SmartBluetooth.Characteristics.SOFTWARE_REVISION_STRING_CHARACTERISTIC,
                        SmartBluetooth.Characteristics.MANUFACTURER_NAME_STRING_CHARACTERISTIC,
                        SmartBluetooth.Characteristics.IEEE_STRING_CHARACTERISTIC}, false),

        BATTERY_SERVICE				("0000180f-0000-1000-8000-00805f9b34fb",
                new Characteristics[] {SmartBluetooth.Characteristics.BATTERY_CHARACTERISTIC}, false);



        public final String text;
        /**
         * The array is public, mutable and owned by the constant, so any change to it is seen by
         * every user of that service.
         */
        public final SmartBluetooth.Characteristics[] chars;
        /**
         * Mutable and shared by the whole process, as it sits on the enum constant; starts true
         * for HEART_SERVICE only, the one whose values are read.
         */
        public boolean value;

        /**
         * Characteristics is a separate enum, so its constants already exist when these arrays are
         * built.
         */
        private Services(final String text, final SmartBluetooth.Characteristics[] chars, final boolean value) {
            this.text = text;
            this.chars = chars;
            this.value = value;
        }

        public final String getText() {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }

    }


    /**
     * Generated by the database on insert, so it stays null until the device is first saved.
     */
    @DatabaseField(generatedId = true)
    public Long id;

    @DatabaseField
    private String mac;

    @DatabaseField
    private String name;

    @DatabaseField
    private int type;

    /**
     * status, battery and values have no DatabaseField: a device built or loaded from the database
     * starts DISCONNECTED, with battery UNAVAILABLE and no readings.
     */
    private int status = DISCONNECTED;

    private int battery = UNAVAILABLE;

    private Map<Characteristics, Object> values = new HashMap<>();

    public int getBattery() {
        return battery;
    }

    public String getMac() {

        return mac;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns null for a characteristic never set; the caller casts the Object back to the type it
     * stored.
     */
    public Object getValue(Characteristics characteristic) {
        return values.get(characteristic);
    }

    /**
     * Returns the live map, so a caller's changes alter this device's readings.
     */
    public Map<Characteristics, Object> getValues() {
        return values;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(Characteristics characteristic, Object value) {
        values.put(characteristic, value);
    }

    /**
     * Keeps the given map itself rather than a copy, so it is then shared with the caller.
     */
    public void setValues(Map<Characteristics, Object> values) {
        this.values = values;
    }
}
