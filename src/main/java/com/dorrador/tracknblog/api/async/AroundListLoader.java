/*
 * Fetches one page of a nearby feed for the device's current position, running on the worker
 * thread that calls execute. It picks an enabled location provider and takes that provider's last
 * known fix. If there is no fix, it registers a listener on the main looper and polls the shared
 * volatile lastKnownLocation once per second for up to 30 seconds. The listener stores the first
 * fix it receives and unregisters itself, which ends the polling loop. The coordinates then go to
 * the server request, and the page number is copied onto the results.
 */
package com.dorrador.tracknblog.api.async;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.FeedResults;

import java.util.concurrent.TimeoutException;

import org.joda.time.DateTime;

public class AroundListLoader extends ServerRequest<FeedResults> {
    public Integer page;
    public LocationListener listener = null;
    /**
     * Volatile because the main-thread listener writes it while the worker thread reads it in the
     * wait loop.
     */
    public volatile Location lastKnownLocation;

    public AroundListLoader(Integer page) {
        this.page = page;
    }

    @Override
    public FeedResults execute() throws Exception {
        Context context = App.getContext();
        final LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // The network provider is tried first, then GPS; with neither enabled, execute returns
        // null without contacting the server.
        String provider = LocationManager.NETWORK_PROVIDER;
        boolean enable = service.isProviderEnabled(provider);
        if (!enable){
            provider = LocationManager.GPS_PROVIDER;
            enable = service.isProviderEnabled(provider);
            if (!enable){
                provider = null;
            }
        }
        if (provider == null){
            return null;
        }

        lastKnownLocation = service.getLastKnownLocation(provider);
        // Start of the wait window; for example, started at 12:00:00, the loop throws once the
        // clock passes 12:00:30.
        DateTime waitTill = DateTime.now();

        if (lastKnownLocation == null){
            // The update requests are posted to a main-looper Handler so the callbacks arrive on
            // the main thread, which has a Looper, rather than on this worker thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                service.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        lastKnownLocation = location;
                        service.removeUpdates(listener);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }
                });
                // GPS is always registered above; the network provider is added on the same
                // listener when it is enabled, so whichever reports first supplies the fix.
                boolean network = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (network){
                    service.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
                }
            });
        }

        while (lastKnownLocation == null){
            if (waitTill.plusSeconds(30).isBeforeNow()){
                service.removeUpdates(listener);
                throw new TimeoutException();
            }
            // Polling once a second gives about 30 checks before the timeout fires.
            Thread.sleep(1000);
        }
        final FeedResults results = ApiRequest.getService().getAround(lastKnownLocation.getLongitude(), lastKnownLocation.getLatitude(), page);
        results.setPage(page);
        return results;
    }
}
