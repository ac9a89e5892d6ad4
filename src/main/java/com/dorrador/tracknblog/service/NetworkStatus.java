/*
 * A lazily built singleton wraps the system ConnectivityManager. The constructor reads the current
 * state into `connected` and registers a default-network callback. That callback's onAvailable and
 * onLost both post `updateStatus` to the main looper, and `updateStatus` re-reads the state and
 * notifies only when the cached flag flips. `hardUpdateStatus` notifies regardless of change, and
 * `isConnected` bypasses the cache entirely.
 */
package com.dorrador.tracknblog.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.dorrador.tracknblog.App;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the device's connectivity and tells its listeners, on the main thread, whenever it
 * changes and whenever hardUpdateStatus is called.
 */
public class NetworkStatus {

    public interface NetworkStatusListener {
        void updateNetworkStatus(boolean isConnected);
    }

    private static NetworkStatus instance;

    /**
     * A copy-on-write list lets a listener remove itself from inside `updateNetworkStatus` without
     * a ConcurrentModificationException, because the loop walks a snapshot.
     */
    private final List<NetworkStatusListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Network callbacks arrive on a system thread; posting through this main-looper handler moves
     * `updateStatus` and the listener calls onto the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConnectivityManager connectivityManager;
    /**
     * The value listeners were last told. Without it, onAvailable for a second network while
     * already connected would notify everyone again.
     */
    private boolean connected;

    private NetworkStatus(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Seeding the flag before registering means the first callback is compared against the
        // real state rather than false.
        connected = readStatus();
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                handler.post(NetworkStatus.this::updateStatus);
            }

            @Override
            public void onLost(Network network) {
                handler.post(NetworkStatus.this::updateStatus);
            }
        });
    }

    /**
     * Synchronized so that two first callers build one instance, and so register one callback.
     */
    public static synchronized NetworkStatus getInstance() {
        if (instance == null) {
            instance = new NetworkStatus(App.getContext());
        }
        return instance;
    }

    public void addListener(NetworkStatusListener listener) {
        // Adding the same listener twice is ignored, so each listener gets one call per
        // notification.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkStatusListener listener) {
        listeners.remove(listener);
    }

    public boolean isConnected() {
        // This reads live state, so between a change and its posted update it can differ from what
        // listeners were last told.
        return readStatus();
    }

    /**
     * Reads the connectivity now and tells every listener, changed or not.
     */
    public void hardUpdateStatus() {
        connected = readStatus();
        notifyListeners();
    }

    private void updateStatus() {
        boolean now = readStatus();
        if (now != connected) {
            connected = now;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (NetworkStatusListener listener : listeners) {
            listener.updateNetworkStatus(connected);
        }
    }

    private boolean readStatus() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which counts as disconnected.
        return info != null && info.isConnected();
    }
}
