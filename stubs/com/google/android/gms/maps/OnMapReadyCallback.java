/*
 * Stand-in for the Google Maps SDK's OnMapReadyCallback: told the GoogleMap of a MapView once it
 * is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
