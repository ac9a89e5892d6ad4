/*
 * Listener class with a single, empty characteristic-change callback.
 */
package com.dorrador.tracknblog.bluetooth;

public class DevicesListener {
    public void onCharacteristicChanged() {
    }


}
