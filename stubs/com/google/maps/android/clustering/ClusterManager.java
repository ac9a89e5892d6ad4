/*
 * Stand-in for the Maps Utils library's ClusterManager: holds the items, groups them on cluster()
 * by distance on screen at the camera's whole zoom (items within 100 dp of a group's first item
 * join it, as the library's default algorithm), has its renderer draw the groups, and routes
 * marker and info-window clicks of those markers to the item and cluster listeners; groups again
 * when the camera comes to rest.
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraIdleListener {

    private static final double MAX_DISTANCE_DP = 100.0;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
        void onClusterInfoWindowClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private final GoogleMap googleMap;
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    private final Set<T> items = new LinkedHashSet<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterInfoWindowClickListener<T> onClusterInfoWindowClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> onClusterItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.googleMap = map;
        this.markers = new MarkerManager.Collection(map);
        this.clusterMarkers = new MarkerManager.Collection(map);
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    /**
     * This stub only swaps the field, so the old renderer's markers stay until the next cluster().
     * The library's setRenderer also clears the old markers and clusters again.
     */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void addItems(Collection<T> items) {
        this.items.addAll(items);
    }

    /** Groups the items at the current camera and redraws them. Call on the main thread. */
    public void cluster() {
        // This stub groups and draws at once on the calling thread. The library runs its algorithm
        // on a background task and draws afterwards.
        renderer.onClustersChanged(group());
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
    }

    public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
        onClusterInfoWindowClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        onClusterItemInfoWindowClickListener = listener;
    }

    @Override
    public void onCameraIdle() {
        // This stub regroups every time the camera stops. The library's default algorithm regroups
        // only when the zoom has changed.
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        return item != null && onClusterItemClickListener != null
                && onClusterItemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            if (onClusterInfoWindowClickListener != null) {
                onClusterInfoWindowClickListener.onClusterInfoWindowClick(cluster);
            }
            return;
        }
        T item = renderer.getClusterItem(marker);
        if (item != null && onClusterItemInfoWindowClickListener != null) {
            onClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    private Set<Cluster<T>> group() {
        int zoom = (int) googleMap.getCameraPosition().zoom;
        // Half of 100 dp, in units of the whole Mercator square (256 dp wide at zoom 0).
        double span = MAX_DISTANCE_DP / Math.pow(2, zoom) / 256.0 / 2.0;
        List<StaticCluster<T>> clusters = new ArrayList<>();
        for (T item : items) {
            StaticCluster<T> home = null;
            // An item joins the first earlier group whose box holds it. The library's default
            // algorithm instead gives the item to the group whose centre is nearest.
            for (StaticCluster<T> cluster : clusters) {
                if (Math.abs(x(item.getPosition()) - x(cluster.position)) <= span
                        && Math.abs(y(item.getPosition()) - y(cluster.position)) <= span) {
                    home = cluster;
                    break;
                }
            }
            if (home == null) {
                home = new StaticCluster<>(item.getPosition());
                clusters.add(home);
            }
            home.items.add(item);
        }
        return new LinkedHashSet<>(clusters);
    }

    private static double x(LatLng p) {
        return (p.longitude + 180.0) / 360.0;
    }

    private static double y(LatLng p) {
        double phi = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, p.latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4.0 + phi / 2.0)) / (2.0 * Math.PI);
    }

    private static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        final LatLng position;
        final List<T> items = new ArrayList<>();

        StaticCluster(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
