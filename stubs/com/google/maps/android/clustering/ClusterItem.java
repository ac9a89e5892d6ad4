/*
 * Stand-in for the Maps Utils library's ClusterItem: something with a position (and the title
 * and snippet of its info window) that a ClusterManager groups on the map.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
