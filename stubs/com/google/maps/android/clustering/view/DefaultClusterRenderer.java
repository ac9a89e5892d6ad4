/*
 * Stand-in for the Maps Utils library's DefaultClusterRenderer: draws the groups a ClusterManager
 * made as markers on its two marker collections, one marker per cluster that
 * shouldRenderAsCluster accepts (more than 4 items by default) and one per item otherwise, after
 * letting the subclass style each marker in onBeforeClusterRendered/onBeforeClusterItemRendered.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {

    // Named apart from the members that subclasses, often inner classes, reach in their outer
    // class (getMap(), mClusterManager, ...).
    private final ClusterManager<T> rendererClusterManager;
    private final Map<Marker, Cluster<T>> rendererClusters = new HashMap<>();
    private final Map<Marker, T> rendererItems = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.rendererClusterManager = clusterManager;
    }

    /** Replaces the drawn markers with those of the new groups. */
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        rendererClusterManager.getMarkerCollection().clear();
        rendererClusterManager.getClusterMarkerCollection().clear();
        rendererClusters.clear();
        rendererItems.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = rendererClusterManager.getClusterMarkerCollection().addMarker(options);
                rendererClusters.put(marker, cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    Marker marker = rendererClusterManager.getMarkerCollection().addMarker(options);
                    rendererItems.put(marker, item);
                }
            }
        }
    }

    public Cluster<T> getCluster(Marker marker) {
        return rendererClusters.get(marker);
    }

    public T getClusterItem(Marker marker) {
        return rendererItems.get(marker);
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 4;
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }
}
