/*
 * Shows one training track on a Google Map: the recorded path with start and end dots, an optional
 * XC route with its circle and distance label, and photo thumbnails grouped by a ClusterManager.
 * onCreateView binds the views, and onActivityCreated reads the arguments, wires the buttons, asks
 * for the map and starts the server request for the track in parallel. onMapReady sets up
 * clustering, draws locally stored points on a background thread (or shows a progress dialog when
 * there are none), starts loading thumbnails on another thread, and replays a server result that
 * arrived before the map. Background work hands its results back to the main thread through the
 * shared Handler, using runnables that hold only weak references to the fragment.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.FontViewFinder;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.TrainingTrackRequest;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.TrackPointRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.OnlineTrackImage;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.dorrador.tracknblog.db.models.TrackPoint;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.models.XCCircle;
import com.dorrador.tracknblog.models.XCPath;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.activities.GalleryActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.map.MapDialogUtils;
import com.dorrador.tracknblog.ui.map.MapType;
import com.dorrador.tracknblog.utils.Prefs;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.TrackPointConverter;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Map fragment that also serves as the request listener, the map-type dialog listener, the target
 * of all four cluster click callbacks, and a MenuSwitcher that hides the activity menu. It must be
 * built with getInstance so that initArgs finds its arguments.
 */
public class TrackPathFragment extends Fragment implements AsyncRequestExecutor.RequestListener,
        MapDialogUtils.MapDialogListener,
        ClusterManager.OnClusterClickListener<TrackImage>,
        ClusterManager.OnClusterInfoWindowClickListener<TrackImage>,
        ClusterManager.OnClusterItemClickListener<TrackImage>,
        ClusterManager.OnClusterItemInfoWindowClickListener<TrackImage>,
        MainActivity.MenuSwitcher {

    /**
     * Stroke width in pixels for the track polyline. The XC polyline uses half of it (integer
     * division gives 3), and the distance label uses it as its text outline width.
     */
    private final static int XC_STROKE_WIDTH = 6;
    /**
     * Every marker drawXCPath adds goes here, so setXCVisibility can show or hide them together
     * with the XC polyline and circle.
     */
    private List<Marker> xcMarkers = new ArrayList<>();
    private View btnSelectOptions;
    private GoogleMap map;
    private Polyline polyline;
    private Polyline xcPolyline;
    private Circle xcCircle;
    private Marker circleText;
    private User user;
    private Track track;
    private List<TrackImage> images;
    /**
     * Weak reference, so the fragment never keeps a dialog or its activity alive. It stays null
     * until showProgressDialog runs.
     */
    private WeakReference<ProgressDialog> prDialog;
    /**
     * Set in onActivityCreated when the sport's group is 0. It sets the XC flag of the server
     * request, whether the XC button is shown, and whether onRequestComplete draws the XC route.
     */
    private boolean loadXC;
    private MapView mapView;
    private TextView btnZoomIn;
    private TextView btnZoomOut;
    private TextView btnXCPath;
    /**
     * Starts true because the XC overlays are added visible; toggleXC flips it and applies it.
     */
    private boolean showXC = true;
    private TextView btnPhoto;
    /**
     * Set true by loadImageBitmaps only when the track has images. PersonRenderer reads it for
     * every marker it creates, and switchImages flips it for markers already on the map.
     */
    private boolean imagesVisible;
    private BaseActivity activity;
    public boolean blockVisible = false;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that built
     * the fragment. The background loaders use it to run map work on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Thumbnail per image. loadImageBitmaps fills it on a background thread, and addItems and the
     * renderer read it on the main thread after the LOAD_IMAGES post.
     */
    private Map<TrackImage, Bitmap> mBitmaps;
    private ClusterManager<TrackImage> mClusterManager;
    /**
     * While false, drawPath fits the camera to each path it draws.
     */
    private boolean cameraUpdated;
    /**
     * A server result that arrives while map is still null is parked in these two fields, and
     * onMapReady replays it exactly once.
     */
    private ServerRequest pendingRequest;
    private ServerRequest.RequestResult pendingResult;

    public TrackPathFragment() {
        mBitmaps = new HashMap<TrackImage, Bitmap>();
    }

    /**
     * Runs on the main thread through the LOAD_IMAGES post. Only images that got a bitmap, and
     * therefore have coordinates, become cluster items.
     */
    private void addItems() {
        mClusterManager.addItems(mBitmaps.keySet());
        // make sure to call cluster() after all items have been added.
        mClusterManager.cluster();
    }

    /**
     * Anchor 0.5/0.5 centres the icon on the point, so a round dot sits exactly on the track
     * position.
     */
    private Marker addMarker(Bitmap bitmap, LatLng latLng) {
        return map.addMarker(new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    /**
     * Persists the type read back from the map, and onMapReady restores it through
     * Prefs.getMapType on the next launch.
     */
    private void changeMapType(int type) {
        map.setMapType(type);
        Prefs.saveMapType(map.getMapType());
    }

    /**
     * The XCCircle radius is multiplied by 1000 because CircleOptions takes meters, so getRadius
     * is in kilometres. The label drawn next to the circle shows the diameter.
     */
    private void drawCircle(XCCircle xcCircle) {
        this.xcCircle = map.addCircle(new CircleOptions()
                .center(new LatLng(xcCircle.getCenterLat(), xcCircle.getCenterLon()))
                .radius(xcCircle.getRadius() * 1000)
                .strokeColor(activity.getResources().getColor(R.color.map_gray))
                .strokeWidth(3));
        // Diameter used in the label and truncated to an int, so a radius of 12.7 gives a gap of
        // 25.4, shown as 25.
        double gap = xcCircle.getRadius() * 2;
        Bitmap b =
                textAsBitmap(String.format(activity.getString(R.string.circuit_gap), (int) (gap)), activity.getResources().getDimension(R.dimen.xc_text_size));
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(b);

        // Flat marker, so the label stays on the map plane. getCircleRight places it just past the
        // circle's edge.
        circleText = map.addMarker(new MarkerOptions()
                .icon(bitmapDescriptor)
                .position(getCircleRight(xcCircle))
                .anchor(0.5f, 0.5f)
                .flat(true));
    }

    /**
     * An empty list draws nothing and leaves the camera alone. With a single point, the start and
     * end dots land on the same spot.
     */
    private void drawPath(List<LatLng> list) {
        if (list.isEmpty()) {
            return;
        }

        LatLng firstPoint = list.get(0);
        float markerSize = activity.getResources().getDimension(R.dimen.path_icon_size);
        if (firstPoint != null) {
            // The start dot uses the start color; the end dot below uses the path color, so the
            // two ends can be told apart.
            addMarker(getCircle(R.color.start_marker_color), firstPoint);
        }

        LatLng lastPoint = list.get(list.size() - 1);
        if (lastPoint != null) {
            addMarker(getCircle(R.color.path_color), lastPoint);
        }
        PolylineOptions polyOptions = new PolylineOptions();
        polyOptions.width(XC_STROKE_WIDTH);
        polyOptions.color(activity.getResources().getColor(R.color.path_color));
        polyOptions.geodesic(true);
        polyOptions.addAll(list);

        // The path can be drawn twice, first from local points and then from the server response,
        // so the old line is removed to keep only one polyline.
        if (polyline != null) {
            polyline.remove();
        }
        polyline = map.addPolyline(polyOptions);
        if(!cameraUpdated) {
            updateCamera(list);
        }

    }

    /**
     * The first point gets the start icon, the last point gets the finish icon, and the points
     * between get smaller gray icons. A single point counts as the start only, because index 0 is
     * checked first.
     */
    private void drawXCPath(XCPath xcPath) {
        float markerSize = activity.getResources().getDimension(R.dimen.xc_icon_size);
        if (xcPath.getXcCircle() != null) {
            drawCircle(xcPath.getXcCircle());
        }
        List<LatLng> list = xcPath.getConvertedPoints();

        for (int index = 0; index < list.size(); index++) {
            if (index == 0) {
                // Start and finish icons are half of xc_icon_size and the gray points a third, so
                // with a 30 px dimension they are 15 px and 10 px.
                xcMarkers.add(addMarker(R.drawable.point_start, list.get(index), markerSize / 2));
            } else if (index == list.size() - 1) {
                xcMarkers.add(addMarker(R.drawable.point_finish, list.get(index), markerSize / 2));
            } else {
                xcMarkers.add(addMarker(R.drawable.point_gray, list.get(index), markerSize / 3));
            }
        }
        PolylineOptions polyOptions = new PolylineOptions();

        // The division happens in int before the cast, so 6 / 2 gives 3.0.
        polyOptions.width((float) (XC_STROKE_WIDTH / 2));
        polyOptions.color(activity.getResources().getColor(R.color.map_gray));
        polyOptions.geodesic(true);
        polyOptions.addAll(list);
        xcPolyline = map.addPolyline(polyOptions);
    }

    /**
     * Scales the bitmap to a size-by-size square, then crops it to a circle with a white rim
     * through getCircleBitmap.
     */
    private Bitmap getBitmapMarker(Bitmap bitmap, int size) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
        scaled = getCircleBitmap(scaled);

        return scaled;
    }

    /**
     * The parameter is a color resource for the inner fill. The bitmap is sized so the shadow and
     * stroke fit: with shadow 4, stroke 2 and size 20 it is 4*2+2*2+20 = 32 px square, with its
     * centre at 4+2+10 = 16.
     */
    private Bitmap getCircle(int startMarkerColorRes) {
        Resources resources = App.getContext().getResources();
        int stroke = resources.getDimensionPixelSize(R.dimen.circle_stroke);
        int shadow = resources.getDimensionPixelSize(R.dimen.circle_shadow);
        int size = resources.getDimensionPixelSize(R.dimen.circle_size);

        int center = shadow + stroke + size / 2;
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(shadow * 2 + stroke * 2 + size, shadow * 2 + stroke * 2
                + size, conf);
        Canvas canvas = new Canvas(bitmap);

        // First pass: a white disc stroked with the full stroke width and a shadow. Half the
        // stroke extends past the fill radius and forms the white rim.
        Paint paint = getPaint(Paint.Style.FILL_AND_STROKE, stroke, shadow, 0);
        canvas.drawCircle(center, center, size / 2f, paint);

        // Second pass: the colored fill on the same radius, covering the white centre but not the
        // outer half of the stroke.
        paint = getPaint(Paint.Style.FILL, stroke, shadow, startMarkerColorRes);
        canvas.drawCircle(center, center, size / 2f, paint);

        return bitmap;
    }

    /**
     * The output is 2 px wider and taller than the input. The source is drawn at a 0.5 px offset
     * so the 1 px outline stays inside the bitmap. The radius is half the smaller side.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float centerY = height / 2F;
        float centerX = width / 2F;
        float radius = Math.min(centerY, centerX);

        Bitmap output = Bitmap.createBitmap(width + 2, height + 2, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setStyle(Paint.Style.FILL);

        canvas.drawCircle(centerX + 0.5f, centerY + 0.5f, radius, paint);

        // SRC_IN keeps source pixels only where the white disc was drawn, which crops the image to
        // a circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0.5f, 0.5f, paint);

        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(1);
        canvas.drawCircle(centerX + 0.5f, centerY + 0.5f, radius, paint);

        return output;
    }

    /**
     * Moves only the latitude, so the label sits north of the centre at radius plus 500 m. For a
     * 10 km radius: 10500 / 6378137 * 57.2958 ≈ 0.0943 degrees added to the centre latitude.
     */
    private LatLng getCircleRight(XCCircle circle) {
        double DISTANCE = circle.getRadius() * 1000 + 500;
        double RADIUS_OF_EARTH_METERS = 6378137F;
        double LAT = circle.getCenterLat();
        double LNG = circle.getCenterLon();
        double x = (DISTANCE / RADIUS_OF_EARTH_METERS) * (180 / Math.PI);
        x += LAT;
        return new LatLng(x, LNG);
    }

    /**
     * The images are copied into an ArrayList so the Bundle gets a Serializable list. With null
     * images the key is left out and initArgs leaves images null.
     */
    public static TrackPathFragment getInstance(User user, Track track, List<TrackImage> images) {
        TrackPathFragment fragment = new TrackPathFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("training", track);
        bundle.putSerializable("user", user);
        if (images != null) {
            bundle.putSerializable("images", new ArrayList<TrackImage>(images));
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * FILL_AND_STROKE gives a white, shadowed stroke paint (black at alpha 180) and ignores color.
     * Any other style gives a plain fill in the color resource and ignores stroke and shadow.
     */
    private Paint getPaint(Paint.Style style, int stroke, int shadow, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (Paint.Style.FILL_AND_STROKE == style) {
            paint.setShadowLayer(shadow, 0, 0, Color.argb(180, 0, 0, 0));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(stroke);
            paint.setStrokeJoin(Paint.Join.ROUND);
            return paint;
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(App.getContext().getResources().getColor(color));
            return paint;
        }
    }

    /**
     * Reads the arguments written by getInstance. A missing key leaves its field null, yet track
     * and user are dereferenced later in onActivityCreated, onMapReady and onStart.
     */
    private void initArgs() {
        Bundle bundle = getArguments();
        if (bundle.containsKey("training")) {
            track = (Track) bundle.getSerializable("training");
        }
        if (bundle.containsKey("user")) {
            user = (User) bundle.getSerializable("user");
        }
        if (bundle.containsKey("images")) {
            images = (List<TrackImage>) bundle.getSerializable("images");
        }
    }

    /**
     * Runs on the main thread through TrackListRunnable. The XC button is hidden because this path
     * has no XC data; a later server response can still draw the path again.
     */
    void drawOfflinePath(List<TrackPoint> trackPoints, List<LatLng> list) {
        btnXCPath.setVisibility(View.GONE);
        if (!trackPoints.isEmpty()) {
            drawPath(list);
        }
    }

    /**
     * One runnable type dispatches four jobs by mood. POINTS and ADD_IMAGES run on new background
     * threads started by loadOffline and showImages; LOAD_IMAGES and START_IMAGES are posted to
     * the handler so they run on the main thread. If the fragment has been collected, run does
     * nothing.
     */
    private class TrackPathRunnable implements Runnable {
        final static int POINTS = 0;
        final static int ADD_IMAGES = 1;
        final static int LOAD_IMAGES = 2;
        final static int START_IMAGES = 3;
        private final WeakReference<TrackPathFragment> fr;
        private int mood;

        public TrackPathRunnable(TrackPathFragment fr, int mood) {
            this.fr = new WeakReference<>(fr);
            this.mood = mood;
        }

        @Override
        public void run() {
            TrackPathFragment trackPathFragment = fr.get();
            if (trackPathFragment != null) {
                switch (mood) {
                    case POINTS:
                        trackPathFragment.readOfflineTrackPoints();
                        break;
                    case ADD_IMAGES:
                        trackPathFragment.loadImageBitmaps();
                        break;
                    case LOAD_IMAGES:
                        trackPathFragment.addItems();
                        break;
                    case START_IMAGES:
                        trackPathFragment.showPhotoButton();
                        break;
                }
            }
        }
    }

    /**
     * Runs on a background thread: it reads and converts the stored points off the main thread,
     * then posts the drawing back through the handler, because map objects are only touched on the
     * main thread.
     */
    private void readOfflineTrackPoints() {
        TrackPointRepo trackPointRepo = TrackPointRepo.getInstance();
        List<TrackPoint> trackPoints = trackPointRepo.getAll(track.getTrackID());
        final List<LatLng> latLngPoints = TrackPointConverter.convert(trackPoints);
        handler.post(new TrackListRunnable(this, trackPoints, latLngPoints));
    }

    /**
     * Static, so it keeps no implicit link to the fragment. It carries both the raw points, used
     * for the empty check, and the converted coordinates, used for drawing.
     */
    private static class TrackListRunnable implements Runnable {

        List<TrackPoint> points;
        List<LatLng> list;
        private final WeakReference<TrackPathFragment> fr;

        public TrackListRunnable(TrackPathFragment fr, List<TrackPoint> trackPoints, List<LatLng> latLngPoints) {
            this.fr = new WeakReference<>(fr);
            points = trackPoints;
            list = latLngPoints;
        }

        @Override
        public void run() {
            TrackPathFragment trackPathFragment = fr.get();
            if (trackPathFragment != null) {
                trackPathFragment.drawOfflinePath(this.points, this.list);
            }
        }
    }

    /**
     * Animates one zoom level in from the current camera. The view argument exists only to match
     * the click-listener signature.
     */
    void zoomInMap(View view) {
        CameraUpdate zoom = CameraUpdateFactory.zoomIn();
        getMap().animateCamera(zoom);
    }

    void zoomOutMap(View view) {
        CameraUpdate zoom = CameraUpdateFactory.zoomOut();
        getMap().animateCamera(zoom);
    }

    /**
     * Flips the shared flag and reapplies it to all XC overlays that exist so far.
     */
    void toggleXC(View view) {
        showXC = !showXC;
        setXCVisibility(showXC);
    }

    /**
     * Camera-move-started listener: both buttons are enabled on any camera move, and the reason
     * code argument is ignored.
     */
    public void enableZoomButtons(int zoom) {
        this.btnZoomIn.setEnabled(true);
        this.btnZoomOut.setEnabled(true);
    }

    /**
     * Runs once the MapView has its map. The map is stored first because every later step uses it.
     * The cluster manager is built before the image thread starts, so addItems always finds it.
     * The pending server result is replayed last, after any progress dialog is shown, so
     * closeProgressDialog in the replay dismisses it.
     */
    void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        if (loadXC) {
            btnXCPath.setVisibility(View.VISIBLE);
            btnXCPath.setOnClickListener(this::toggleXC);
        }
        setupCluster();
        this.map.setOnCameraMoveStartedListener(this::enableZoomButtons);

        // The options button is hidden whenever the map is ready; only the map-type selector stays
        // reachable.
        btnSelectOptions.setVisibility(View.INVISIBLE);
        changeMapType(Prefs.getMapType());

        final long trackPointsCount = TrackPointRepo.getInstance().
                getAllCount(track.getTrackID());
        // Locally stored points are drawn at once from the database. With none, the user waits
        // behind a dialog until the server response arrives.
        if (trackPointsCount > 0) {
            Log.d("mapcallback", "count > 0");
            loadOffline();
        } else {
            Log.d("mapcallback", "count = 0");
            showProgressDialog();
        }
        showImages();
        // The pending fields are cleared before the replay so the same result is never handled
        // twice.
        if (pendingResult != null) {
            ServerRequest.RequestResult result = pendingResult;
            pendingResult = null;
            onRequestComplete(pendingRequest, result);
            pendingRequest = null;
        }
    }

    private void showPhotoButton() {
        btnPhoto.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on a background thread. With no images it returns before posting anything, so the photo
     * button stays hidden and imagesVisible stays false. Images without coordinates, or whose
     * thumbnail fails to load, are skipped.
     */
    private void loadImageBitmaps() {
        if (images == null || images.isEmpty()) {
            return;
        }
        // Posted before the slow loads, so the photo button appears while the thumbnails are still
        // downloading.
        handler.post(new TrackPathRunnable(this, TrackPathRunnable.START_IMAGES));
        imagesVisible = true;
        String imageUrl;
        for (TrackImage image : images) {
            imageUrl = null;
            // A locally stored image loads from its own URI; an online image loads its thumbnail
            // URL from UrlResolver.
            if (image.isLocalExist()) {
                imageUrl = image.getLoadingUri();
            } else if (image instanceof OnlineTrackImage) {
                imageUrl = UrlResolver.getImageUrl(((OnlineTrackImage) image).getThumbnail());
            }

            if (image.getLatitude() != null && image.getLongitude() != null) {
                // Blocking load, which is acceptable only because this method runs off the main
                // thread.
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageUrl);
                if (bitmap != null) {
                    mBitmaps.put(image, bitmap);
                }
            }
        }
        handler.post(new TrackPathRunnable(this, TrackPathRunnable.LOAD_IMAGES));
    }

    private void loadOffline() {
        new Thread(new TrackPathRunnable(this, TrackPathRunnable.POINTS)).start();
    }

    /**
     * circleText is toggled only inside the circle check because drawCircle creates the two
     * together.
     */
    private void setXCVisibility(boolean onOff) {
        for (Marker marker : xcMarkers) {
            marker.setVisible(onOff);
        }
        if (xcPolyline != null) {
            xcPolyline.setVisible(onOff);
        }
        if (xcCircle != null) {
            xcCircle.setVisible(onOff);
            circleText.setVisible(onOff);
        }
    }

    /**
     * The cluster manager receives the map's camera-idle, marker-click and info-window events, so
     * it re-clusters after each camera stop and forwards clicks to this fragment's four cluster
     * callbacks. The renderer is created after mClusterManager is assigned because its constructor
     * passes that field to its superclass.
     */
    private void setupCluster() {
        Log.d("Cluster", "start setupCluster");
        mClusterManager = new ClusterManager<TrackImage>(getActivity(), getMap());

        mClusterManager.setRenderer(new PersonRenderer());
        getMap().setOnCameraIdleListener(mClusterManager);
        getMap().setOnMarkerClickListener(mClusterManager);
        getMap().setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
    }

    private void showImages() {
        new Thread(new TrackPathRunnable(this, TrackPathRunnable.ADD_IMAGES)).start();
    }

    /**
     * Triggered by the photo button. It applies the flipped flag to the item and cluster markers
     * shown now; markers rendered later pick it up through the renderer.
     */
    void switchImages() {
        imagesVisible = !imagesVisible;
        for (Marker marker : mClusterManager.getMarkerCollection().getMarkers()) {
            marker.setVisible(imagesVisible);
        }
        for (Marker marker : mClusterManager.getClusterMarkerCollection().getMarkers()) {
            marker.setVisible(imagesVisible);
        }
    }

    /**
     * Draws the text twice, a black outline and then a white fill over it, so the label reads on
     * any map background. The bitmap is sized from the font metrics of the outline paint.
     */
    private Bitmap textAsBitmap(String text, float textSize) {
        Paint paintFill = new Paint();
        paintFill.setTextSize(textSize);
        paintFill.setColor(activity.getResources().getColor(R.color.white));
        paintFill.setTextAlign(Paint.Align.LEFT);

        Paint paintStroke = new Paint();
        paintStroke.setTextSize(textSize);
        paintStroke.setColor(activity.getResources().getColor(R.color.black));
        paintStroke.setStrokeWidth(XC_STROKE_WIDTH);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setTextAlign(Paint.Align.LEFT);

        // ascent is negative, so for an ascent of -30.2 the baseline is 30.7 cast to 30; with a
        // descent of 8.1 the height becomes 38.
        float baseline = (int) (-paintStroke.ascent() + 0.5f); // round
        int width = (int) (paintStroke.measureText(text)); // round
        int height = (int) (baseline + paintStroke.descent()); // round
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        canvas.drawText(text, 0, baseline, paintStroke);
        canvas.drawText(text, 0, baseline, paintFill);

        return image;
    }

    /**
     * Renders clusters as the first image with the item count, and single items as their own
     * thumbnail. Both icon generators use the multi_image layout; the single-item copy has its
     * count text hidden.
     */
    public class PersonRenderer extends DefaultClusterRenderer<TrackImage> {
        private final IconGenerator mIconGenerator = new IconGenerator(App.getContext());

        private final IconGenerator mClusterIconGenerator = new IconGenerator(App.getContext());
        private final ImageView mClusterImageView;
        private final ImageView mImageView;
        private final int mDimension;

        public PersonRenderer() {
            // Reads getMap() and mClusterManager from the fragment, so it must be built after both
            // are set, as setupCluster does.
            super(App.getContext(), getMap(), mClusterManager);

            mIconGenerator.setBackground(null);

            mClusterIconGenerator.setBackground(null);
            View multiImage = LayoutInflater.from(getActivity()).inflate(R.layout.multi_image, null);
            mClusterIconGenerator.setContentView(multiImage);
            mClusterImageView = (ImageView) multiImage.findViewById(R.id.image);

            multiImage = LayoutInflater.from(getActivity()).inflate(R.layout.multi_image, null);
            View text = multiImage.findViewById(R.id.text);
            text.setVisibility(View.GONE);
            mImageView = (ImageView) multiImage.findViewById(R.id.image);

            // Resolves through the enclosing fragment's resources; it is the edge length for the
            // cluster thumbnail drawable.
            mDimension = (int) getResources().getDimension(R.dimen.multi_image_size);

            mIconGenerator.setContentView(multiImage);
        }

        @Override
        public void onBeforeClusterRendered(Cluster<TrackImage> cluster, MarkerOptions markerOptions) {
            // The cluster icon shows the first image of the cluster and the item count.
            int width = mDimension;
            int height = mDimension;

            Bitmap bitmap = null;

            // Takes whichever item the cluster's collection yields first, then breaks.
            for (TrackImage p : cluster.getItems()) {
                bitmap = mBitmaps.get(p);
                break;
            }

            Drawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
            drawable.setBounds(0, 0, width, height);
            mClusterImageView.setImageDrawable(drawable);
            // The icon is a snapshot of the view at this moment, so the drawable has to be set
            // beforehand.
            Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
            markerOptions.visible(imagesVisible);
        }

        @Override
        public boolean shouldRenderAsCluster(Cluster cluster) {
            return cluster.getSize() > 1;
        }

        @Override
        public void onBeforeClusterItemRendered(TrackImage image, MarkerOptions markerOptions) {
            mImageView.setImageBitmap(mBitmaps.get(image));
            Bitmap icon = mIconGenerator.makeIcon();
            markerOptions.visible(imagesVisible);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }
    }


    /**
     * Fits the camera to all points with 50 px padding. Callers here pass only non-empty lists,
     * since drawPath returns early on an empty list.
     */
    private void updateCamera(List<LatLng> pointList) {

        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : pointList) {
            builder.include(latLng);
        }
        final LatLngBounds bounds = builder.build();
        if (!pointList.isEmpty()) {
            try {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            } catch (IllegalStateException e) {
                // The map has no size yet, so move the camera after the layout is done.
                final View mapView = getView();
                // If the fragment's view is gone or its observer is dead, there is nothing to wait
                // on, so the camera is left as it is.
                if (mapView == null || !mapView.getViewTreeObserver().isAlive()) {
                    return;
                }
                mapView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            @SuppressLint("NewApi")
                            public void onGlobalLayout() {
                                // The listener removes itself first, so the camera moves only
                                // once, after the first layout pass.
                                mapView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                map.moveCamera(CameraUpdateFactory.newLatLngBounds(
                                        bounds, 50));
                            }
                        });
            }
        }
    }

    /**
     * Does nothing when no dialog was shown or its reference has been collected.
     */
    public void closeProgressDialog() {
        ProgressDialog dialog = prDialog != null ? prDialog.get() : null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public GoogleMap getMap() {
        return map;
    }

    /**
     * Truncates size to whole pixels and stretches the drawable over that square, for example 15.6
     * becomes 15 by 15.
     */
    private Bitmap getBitmapMarker(int drawableRes, float size) {
        int pixels = (int) size;
        Bitmap bitmap = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = activity.getResources().getDrawable(drawableRes);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private Marker addMarker(int drawableRes, LatLng latLng, float size) {
        Bitmap bitmap = getBitmapMarker(drawableRes, size);
        return map.addMarker(new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    /**
     * initArgs must run first because track and user are used below. loadXC is settled before the
     * request is built, since the request carries it. The server request and the map load run in
     * parallel, and whichever finishes last triggers the drawing.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initArgs();
        activity = (BaseActivity) getActivity();

        setActionBar();

        // Only sports in group 0 get the XC route.
        if (SportManager.getInstance().getSport(track.getSport()).getGroup() == 0) {
            loadXC = true;
        }

        btnZoomIn.setOnClickListener(this::zoomInMap);
        btnZoomOut.setOnClickListener(this::zoomOutMap);
        btnPhoto.setOnClickListener(view -> switchImages());

        //Hiding widget block
        activity.findViewById(R.id.widget_block).setVisibility(View.GONE);

        //Routine work with LifeCycle Map
        mapView.onCreate(savedInstanceState);

        // Gets to GoogleMap from the MapView and does initialization stuff
        mapView.getMapAsync(this::onMapReady);

        // Request to server for track to get points and others
        TrainingTrackRequest request = new TrainingTrackRequest(String.valueOf(user.getUserId()), String.valueOf(track.getTrainingID()), loadXC);
        // onRequestComplete receives the result; if the map is not ready yet, the result is
        // parked.
        new AsyncRequestExecutor<>(this, request).start();

    }

    @Override
    public boolean onClusterClick(Cluster<TrackImage> cluster) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("Images", new ArrayList<>(images));
        intent.putExtra("currentPage", 0);
        startActivity(intent);
        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<TrackImage> cluster) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_map, container, false);
        MapsInitializer.initialize(getActivity());

        mapView = (MapView) view.findViewById(R.id.mapview);
        btnZoomIn = (TextView) view.findViewById(R.id.btn_zoom_in);
        btnZoomOut = (TextView) FontViewFinder.findViewWithFont(btnZoomIn, view, R.id.btn_zoom_out);

        btnPhoto = (TextView) FontViewFinder.findViewWithFont(btnZoomOut, view, R.id.btn_photo);
        btnPhoto.setTypeface(RetinaIconsFont.getInstance());

        View optionBlock = view.findViewById(R.id.options_block);
        TextView btnSelectMap = (TextView) view.findViewById(R.id.select_map_type);
        btnSelectMap.setOnClickListener(v -> MapDialogUtils.showMapTypesAlert(getActivity(), this));

        btnXCPath = (TextView) FontViewFinder.findViewWithFont(btnSelectMap, view, R.id.btn_xc_path);

        btnSelectOptions = FontViewFinder.findViewWithFont(btnXCPath, view, R.id.select_options_type);
        return view;
    }

    @Override
    public boolean onClusterItemClick(TrackImage image) {
        int position = images.indexOf(image);
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("Images", new ArrayList<>(images));
        intent.putExtra("currentPage", position);
        startActivity(intent);
        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(TrackImage image) {

    }

    @Override
    public boolean isShowMenu() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapTypeSelected(MapType mapType) {
        changeMapType(mapType.getType());
    }

    @Override
    public void onRequestComplete(ServerRequest serverRequest, ServerRequest.RequestResult result) {
        if (map == null) {
            pendingRequest = serverRequest;
            pendingResult = result;
            return;
        }
        closeProgressDialog();
        if (result.getResultCode() == ServerRequest.SUCCESS) {
            @SuppressWarnings("unchecked")
            Pair<List<LatLng>, XCPath> body = (Pair<List<LatLng>, XCPath>) result.getResult();
            drawPath(body.first);
            if (loadXC) {
                XCPath xcPath = body.second;
                if (xcPath != null) {
                    drawXCPath(xcPath);
                } else {
                    btnXCPath.setVisibility(View.GONE);
                }
            }
        } else {
            int resID = result.getErrorText();

            showAlert(activity.getString(resID));

        }
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        int labelId;
        if (UserRepo.getInstance().getUser(User.loadUserID()).getUserId().equals(user.getUserId())) {
            labelId = R.string.ga_action_look_map_own_track;
        } else {
            labelId = R.string.ga_action_look_other_person_map_track;
        }
        Tracker tracker = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(App.getContext().getString(R.string.ga_cat_track))
                    .setAction(App.getContext().getString(labelId))
                    .build());

            tracker.setScreenName(ScreenNames.getName(TrackPathFragment.class));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public void setActionBar() {
        activity.setTitle(R.string.map_str);
    }

    public void showAlert(String msg) {
        ViewUtils.showAlert(activity, -1, msg);
    }

    /**
     * Keeps only a weak reference; closeProgressDialog dismisses it when the server response is
     * handled.
     */
    public void showProgressDialog() {
        prDialog = new WeakReference<ProgressDialog>(ViewUtils.showProgressDialog(activity, R.string.please_wait));
    }

}
