/*
 * Shows the path being recorded by a bound location service on a Google map, with a round start
 * marker, a triangular end marker turned toward the direction of travel, and a polyline through
 * every point. The map view is created in onActivityCreated. Drawing happens in onPointAdded,
 * which does nothing until both the service binding and the asynchronous map have arrived. It is
 * called from each of them and from the service's path listener, so whichever comes last draws the
 * first frame. The follow and manual flags decide whether camera moves keep re-centring on the
 * newest point. Widget events from the Otto bus fill up to three stat views.
 */
package com.dorrador.tracknblog.ui.fragments.tracker;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.App.TrackerName;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.FontViewFinder;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.WidgetEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.service.BaseLocationService;
import com.dorrador.tracknblog.service.NetworkStatus;
import com.dorrador.tracknblog.service.ParaglidingService;
import com.dorrador.tracknblog.service.WidgetCalculatorService;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.ui.map.MapDialogUtils;
import com.dorrador.tracknblog.ui.map.MapType;
import com.dorrador.tracknblog.utils.Prefs;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.widget.Widget;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.LatLngBounds.Builder;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.otto.Subscribe;

import java.util.List;

public class TrackerPathFragment extends Fragment implements
        BaseLocationService.PathListener,
        NetworkStatus.NetworkStatusListener,
        BaseLocationService.LiveTrackerListener,
        MainActivity.MenuSwitcher,
        MapDialogUtils.MapDialogListener {
    /**
     * Null until the tracker connection delivers its binder; every caller checks for null before
     * use.
     */
    public BaseLocationService service;

    /**
     * Set when the calculator binding connects; nothing else in this fragment reads it.
     */
    public WidgetCalculatorService calculator;

    /**
     * Reset to null in setupMap so that onPointAdded builds a new polyline on each newly delivered
     * map instead of updating one from an older map.
     */
    public Polyline polyline;

    public GoogleMap map;
    public MapView mapView;

    /**
     * True once updateCamera has re-centred. While false, onPointAdded re-centres on the next
     * point even when follow is off. Cleared in onDestroyView and onDetach so a rebuilt view
     * re-centres again.
     */
    public boolean cameraUpdated;

    /**
     * First recorded location, read once from the service. It survives while the instance is
     * retained, so the start marker is redrawn at the same place.
     */
    public LatLng firstLoc;


    public Marker startMarker;
    public Marker endMarker;

    /**
     * Current camera bearing, copied in onCameraChange. The end marker is rotated by its negative.
     */
    public float bearing;
    /**
     * Camera position captured in onDestroyView and applied last in setupMap, so a recreated map
     * reopens on the view the user left.
     */
    public CameraPosition position;

    public PolylineOptions polyLineOptions = new PolylineOptions();

    public TrackerActivity activity;

    public View messagesBlock;

    /**
     * Newest point on the path; updateCamera targets it and does nothing while it is null.
     */
    public LatLng lastLoc;

    /**
     * Direction of travel in degrees between the last two points. It keeps its previous value
     * whenever too few points exist to compute a new one.
     */
    public float lastBearing;

    public View optionsBlock;
    public View optionMe;
    public View optionFollow;
    public View optionTrack;

    /**
     * Mirrors whether optionsBlock is shown; only toggleOptionsBlock and hideOptions change it,
     * together with the animation.
     */
    public boolean blockOptionsVisible = false;

    public TextView btnZoomIn;
    public TextView btnZoomOut;

    /**
     * Starts at -1, which no real zoom equals, so the first camera change always counts as a zoom
     * change.
     */
    private float previousZoomLevel = -1;

    public int sportID;

    /**
     * When true, each new point moves the camera onto it. Any camera change not started by
     * updateCamera clears it, and onResume and the follow option set it again.
     */
    public boolean follow = true;

    public TextView btnSelectType;

    public TextView btnSelectOptions;

    /**
     * Set just before updateCamera animates, so the next onCameraChange treats that move as
     * programmatic and leaves follow alone; that callback then clears it.
     */
    public boolean manual;

    /**
     * Widgets whose position in this list picks stat slots 1 to 3 in onWidgetEvent; null when the
     * arguments carried none.
     */
    public List<Widget> widgets;

    /**
     * Inverse of the last connectivity report; passed to the activity's snackbar.
     */
    public boolean networkError;

    public void setActionBar() {
        this.activity.findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
    }

    /**
     * Created in createConnections before any bind. The same instances must be passed to
     * unbindService, which is why they are kept as fields.
     */
    private ServiceConnection mTrackerConnection;

    private ServiceConnection mCalculatorConnection;

    /**
     * Anchor 0.5, 0.5 centres the bitmap on the point, so the circle sits exactly on the first
     * location.
     */
    private Marker addMarker(Bitmap bitmap, LatLng point) {
        return map.addMarker(new MarkerOptions().position(point).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    /**
     * Builds an isosceles triangle with its apex at center and its base height pixels below. For
     * example, center (16, 6), width 20 and height 30 give the corners (6, 36) and (26, 36).
     */
    private Path calculate(Point center, int width, int height) {
        Point bottomLeft = new Point(center.x - width / 2, center.y + height);
        Point bottomRight = new Point(center.x + width / 2, center.y + height);

        Path path = new Path();
        path.moveTo(center.x, center.y);
        path.lineTo(bottomLeft.x, bottomLeft.y);
        path.lineTo(bottomRight.x, bottomRight.y);
        path.close();
        return path;
    }

    /**
     * Saves the type the map reports after the change, not the raw argument, so the stored
     * preference matches what is shown.
     */
    private void changeMapType(int type) {
        map.setMapType(type);
        Prefs.saveMapType(map.getMapType());
    }

    /**
     * With flags 0, bindService does not create either service. Each connection fires only once
     * its service is already running, so the map stays empty until tracking runs.
     */
    private void connectServices() {
        Intent serviceIntent = new Intent(activity, ParaglidingService.class);
        activity.bindService(serviceIntent, mTrackerConnection, 0);

        Intent calculatorIntent = new Intent(activity, WidgetCalculatorService.class);
        activity.bindService(calculatorIntent, mCalculatorConnection, 0);
    }

    /**
     * Must run before connectServices, because binding with a null connection fails.
     */
    private void createConnections() {
        mTrackerConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                Log.d("Lifecycle", "service connect");
                BaseLocationService.LiveTrackerBinder b = (BaseLocationService.LiveTrackerBinder) binder;
                service = b.getService();
                service.setListener(TrackerPathFragment.this);
                service.setPathListener(TrackerPathFragment.this);
                // Draws right away, using whatever points the service already holds, if the map is
                // ready; otherwise setupMap draws later.
                onPointAdded();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {}
        };

        mCalculatorConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {}

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                WidgetCalculatorService.CalculatorBinder b = (WidgetCalculatorService.CalculatorBinder) service;
                calculator = b.getService();
            }
        };
    }

    /**
     * Returns the initial bearing in degrees east of true north from the first point to the
     * second.
     */
    private float getAngle(LatLng firstPoint, LatLng secondPoint) {
        return getLocation(firstPoint).bearingTo(getLocation(secondPoint));
    }

    /**
     * Draws the drawable scaled to a square of path_icon_size pixels on a transparent ARGB bitmap.
     */
    private Bitmap getBitmapMarker(int resourceID) {
        int size = (int) this.activity.getResources().getDimension(R.dimen.path_icon_size);

        Bitmap image = Bitmap.createBitmap(size, size, Config.ARGB_8888);

        Canvas canvasTemp = new Canvas(image);

        Drawable shape = this.activity.getResources().getDrawable(resourceID);
        shape.setBounds(0, 0, image.getWidth(), image.getHeight());
        shape.draw(canvasTemp);

        return image;
    }

    /**
     * fillColor is a colour resource id, resolved in getPaint. The bitmap leaves room on each side
     * for the shadow and the stroke.
     */
    private Bitmap getCircle(int fillColor) {
        Resources res = App.getContext().getResources();

        int strokeFatness = res.getDimensionPixelSize(R.dimen.circle_stroke);
        int shadowFatness = res.getDimensionPixelSize(R.dimen.circle_shadow);
        int circleSize = res.getDimensionPixelSize(R.dimen.circle_size);

        // Centre of the square bitmap. With circleSize 20, stroke 2 and shadow 4 it is 4 + 2 + 10
        // = 16, in a bitmap of 20 + 8 + 4 = 32 pixels.
        float triangleCenter = shadowFatness + strokeFatness + (circleSize / 2);

        Bitmap image = Bitmap.createBitmap(
                circleSize + 2 * shadowFatness + strokeFatness * 2,
                circleSize + 2  * shadowFatness + strokeFatness * 2,
                Config.ARGB_8888);

        Canvas canvasTemp = new Canvas(image);

        // Draw the background.
        Paint paint = this.getPaint(Style.FILL_AND_STROKE, strokeFatness, shadowFatness, 0);
        // This white pass is stroked across the circle's edge, so half the stroke width sticks out
        // past the coloured fill drawn next, and its shadow blurs outward from there.
        canvasTemp.drawCircle(triangleCenter, triangleCenter, circleSize / 2f, paint);

        // Draw the fill color.
        paint = this.getPaint(Style.FILL, strokeFatness, shadowFatness, fillColor);
        canvasTemp.drawCircle(triangleCenter, triangleCenter, circleSize / 2f, paint);
        return image;
    }

    /**
     * The "sportID" key must match the one read in initArgs and written in saveToBundle.
     */
    public static TrackerPathFragment getInstance(int sportID, List<Widget> widgets) {
        TrackerPathFragment fr = new TrackerPathFragment();
        Log.d("TrackerPath", "create Maps Screen");
        Bundle bundle = new Bundle();
        bundle.putInt("sportID", sportID);
        Widget.saveWidgetsToBundle(widgets, bundle);
        Log.d("TrackerPath", "create Maps Screen bundle saved");
        fr.setArguments(bundle);

        return fr;
    }

    /**
     * The provider string is empty; only latitude and longitude are set, which is all bearingTo
     * needs.
     */
    private Location getLocation(LatLng point) {
        Location location = new Location("");
        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);
        return location;
    }

    /**
     * In the FILL_AND_STROKE branch fillColor is ignored, so callers pass 0. In the FILL branch it
     * must be a valid colour resource id.
     */
    private Paint getPaint(Style paintStyle, int strokeFatness, 
                                            int shadowFatness, int fillColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        if (Style.FILL_AND_STROKE == paintStyle) {
            // Black at alpha 180 of 255, blurred by shadowFatness pixels with no offset, so the
            // shadow spreads evenly around the shape.
            paint.setShadowLayer(shadowFatness, 0, 0, Color.argb(180, 0, 0, 0));
            paint.setStyle(Style.FILL_AND_STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeFatness);
            paint.setStrokeJoin(Join.ROUND);
        } else {
            paint.setStyle(Style.FILL);
            paint.setColor(App.getContext().getResources().getColor(fillColor));
        }
        return paint;
    }

    /**
     * Draws the end-marker triangle pointing up and then rotates it by angle degrees clockwise.
     * The returned bitmap grows to fit, so angles other than multiples of 90 give a larger image
     * than the source.
     */
    private Bitmap getTriangle(float angle) {
        Resources res = App.getContext().getResources();

        int strokeFatness = res.getDimensionPixelSize(R.dimen.triangle_stroke);
        int shadowFatness = res.getDimensionPixelSize(R.dimen.triangle_shadow);
        int triangleWidth = res.getDimensionPixelSize(R.dimen.triangle_width);
        int triangleHeight = res.getDimensionPixelSize(R.dimen.triangle_height);

        Point center = new Point();
        // The apex is placed at the horizontal middle, inset by shadow plus stroke. With width 20,
        // stroke 2 and shadow 4 it lands at (16, 6), and the base lies at y 36 in a 32 by 42
        // bitmap.
        center.x = shadowFatness + strokeFatness + (triangleWidth / 2);
        center.y = shadowFatness + strokeFatness;

        Path trianglePath = this.calculate(center, triangleWidth, triangleHeight);

        Bitmap image = Bitmap.createBitmap(
                                            triangleWidth + 2 * shadowFatness 
                                                + 2 * strokeFatness,
                                            triangleHeight + 2 * shadowFatness 
                                                + 2 * strokeFatness,
                                            Config.ARGB_8888);

        Canvas canvasTemp = new Canvas(image);

        // Draw the background.
        Paint paint = this.getPaint(Style.FILL_AND_STROKE, strokeFatness, shadowFatness, 0);
        canvasTemp.drawPath(trianglePath, paint);

        // Draw the fill color.
        paint = this.getPaint(Style.FILL, strokeFatness, shadowFatness, R.color.path_color);
        canvasTemp.drawPath(trianglePath, paint);

        // Rotation matrix.
        Matrix matrix = new Matrix();
        // Rotating about the origin is allowed here, since createBitmap moves the rotated result
        // back into a bitmap sized to its bounds.
        matrix.postRotate(angle);

        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(),
                                                                matrix, true);
    }

    /**
     * Matches widgets by id and returns the position of the first match, or -1 when the list is
     * null or has no such id.
     */
    private int getWidgetIndex(Widget newWidget) {
        if (this.widgets != null) {
            for (Widget widget : this.widgets) {
                if (widget.getId().equals(newWidget.getId())) {
                    return this.widgets.indexOf(widget);
                }
            }
        }
        return -1;
    }

    /**
     * Slides the block 100 pixels down over 300 ms and sets it to GONE only when the animation
     * ends, so it stays visible while it slides.
     */
    private void hideBlock(final View block) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(block, "translationY", 0f, 100f);
        translationY.setDuration(300);
        translationY.addListener(new AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator arg0) {}
            
            @Override
            public void onAnimationRepeat(Animator arg0) {}
            
            @Override
            public void onAnimationEnd(Animator arg0) {
                block.clearAnimation();
                block.setVisibility(View.GONE);
            }
            
            @Override
            public void onAnimationCancel(Animator arg0) {}
        });
        translationY.start();
    }

    /**
     * Makes the same downward slide with no duration set and marks the block GONE at the end.
     * setupMap uses it to start with the options closed.
     */
    private void hideBlockNoAnim(final View block) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(block, "translationY", 0f, 100f);
        translationY.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                block.clearAnimation();
                block.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        translationY.start();
    }

    /**
     * Only animates when the block is shown, so closing an already closed block does not replay
     * the slide.
     */
    private void hideOptions() {
        if (this.blockOptionsVisible) {
            this.hideBlock(this.optionsBlock);
            this.blockOptionsVisible = false;
        }
    }

    /**
     * Reads the arguments bundle, which onSaveInstanceState also writes to. sportID keeps its old
     * value when the key is absent, and an empty or null widget list leaves the current widgets in
     * place.
     */
    private void initArgs() {
        Bundle bundle = this.getArguments();
        if (bundle.containsKey("sportID")) {
            this.sportID = (bundle.getInt("sportID"));
        }
        List<Widget> widgets = Widget.getWidgetsFromBundle(bundle, this.sportID);
        if (widgets != null && !widgets.isEmpty()) {
            this.widgets = widgets;
        }
    }

    /**
     * Writes into the arguments bundle itself, so the next initArgs call reads these values back.
     */
    private void saveToBundle(Bundle bundle) {
        bundle.putInt("sportID", this.sportID);
        Widget.saveWidgetsToBundle(this.widgets, bundle);
    }

    /**
     * A reused marker gets only a new icon, not a new position, so callers must also set its
     * position.
     */
    private Marker setMarker(Marker current, Bitmap bitmap, LatLng point) {
        if (current != null) {
            current.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            return current;
        }
        return this.map.addMarker(new MarkerOptions().position(point).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    /**
     * The block is made visible before the slide starts, so the 100-to-0 movement is seen.
     */
    private void showBlock(final View block) {
        block.setVisibility(View.VISIBLE);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(block, "translationY", 100f, 0f);
        translationY.setDuration(300);
        translationY.start();
    }

    private void toggleOptionsBlock() {
        if (this.blockOptionsVisible) {
            this.hideBlock(this.optionsBlock);
            this.blockOptionsVisible = false;
        } else {
            this.showBlock(this.optionsBlock);
            this.blockOptionsVisible = true;
        }
    }

    /**
     * Negates the camera bearing so that, as the camera turns, the triangle keeps pointing the
     * same way on the map.
     */
    public void updateAngle() {
        if (endMarker != null) {
            endMarker.setRotation(-bearing);
        }
    }

    /**
     * Moves to the newest point at zoom 17 with north up. Setting manual first keeps
     * onCameraChange from clearing follow for this move. Nothing happens when no point exists yet
     * or the fragment is detached.
     */
    private void updateCamera() {
        if (lastLoc != null && !isDetached()) {
            manual = true;
            CameraUpdate cu = CameraUpdateFactory.newCameraPosition(
                    CameraPosition.builder().target(lastLoc).zoom(17).bearing(0).build());
            map.animateCamera(cu);
            cameraUpdated = true;
        }
    }

    /**
     * Fits every point on screen with 50 pixels of padding. An empty list is skipped because
     * LatLngBounds.Builder.build throws when nothing was included.
     */
    private void updateCamera(List<LatLng> points) {
        if (!points.isEmpty()) {
            Builder tempBuilder = LatLngBounds.builder();
            for (LatLng point : points) {
                tempBuilder.include(point);
            }
            LatLngBounds bounds = tempBuilder.build();
            CameraUpdate cus = CameraUpdateFactory.newLatLngBounds(bounds, 50);
            this.map.animateCamera(cus);
        }
    }

    /**
     * Shows the network state only while attached and when the social widget for public sharing
     * before the flight is selected.
     */
    private void updateMessages() {
        if ((this.getActivity() != null) && SocialWidgetManager.getWidgetByID(SocialWidgetManager.PUBLIC_WIDGET_BEFORE).isSelected()) {
            ((TrackerActivity) this.getActivity()).showSnackbar(this.networkError);
        }
    }

    public void setWidgets() {}

    public GoogleMap getMap() {
        return map;
    }

    /**
     * The order matters: arguments first, then connection objects before binding, and
     * mapView.onCreate before getMapAsync. setupMap waits for the map callback.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.initArgs();
        // Retaining the instance keeps firstLoc, position, the widgets and the connections across
        // configuration changes, while the views are rebuilt.
        this.setRetainInstance(true);
        this.activity = (TrackerActivity) this.getActivity();
        this.createConnections();
        this.connectServices();
        this.setActionBar();

        this.mapView.onCreate(savedInstanceState);

        this.mapView.getMapAsync(new OnMapReadyCallback() {
            
            @Override
            public void onMapReady(GoogleMap map) {
                TrackerPathFragment.this.map = map;
                TrackerPathFragment.this.setupMap();
            }
        });
    }

    /**
     * Runs when the map arrives: listeners, overlays, buttons and the network listener.
     */
    private void setupMap() {
        this.map.getUiSettings().setZoomControlsEnabled(false);
        // Tapping the map turns follow off, so the camera stays where the user put it.
        this.map.setOnMapClickListener(new OnMapClickListener() {
            
            @Override
            public void onMapClick(LatLng arg0) {
                if (TrackerPathFragment.this.follow) {
                    TrackerPathFragment.this.follow = false;
                }
            }
        });


        this.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition arg0) {
                TrackerPathFragment.this.bearing = arg0.bearing;
                TrackerPathFragment.this.updateAngle();
                // Any camera change not started by updateCamera clears follow, whether it came
                // from zoom, pan or rotation.
                if (TrackerPathFragment.this.previousZoomLevel != arg0.zoom
                        && TrackerPathFragment.this.manual == false) {
                    TrackerPathFragment.this.follow = false;
                }
                if (TrackerPathFragment.this.follow
                        && TrackerPathFragment.this.manual == false) {
                    TrackerPathFragment.this.follow = false;
                }
                TrackerPathFragment.this.previousZoomLevel = arg0.zoom;
                TrackerPathFragment.this.btnZoomIn.setEnabled(true);
                TrackerPathFragment.this.btnZoomOut.setEnabled(true);
                // Exact float comparison: the zoom buttons are disabled only when the camera sits
                // exactly at the map's limit.
                if (TrackerPathFragment.this.map.getMaxZoomLevel() == arg0.zoom) {
                    TrackerPathFragment.this.btnZoomIn.setEnabled(false);
                }
                if (TrackerPathFragment.this.map.getMinZoomLevel() == arg0.zoom) {
                    TrackerPathFragment.this.btnZoomOut.setEnabled(false);
                }
                // manual covers just one camera change; the next change counts as the user's own.
                if (TrackerPathFragment.this.manual == true) {
                    TrackerPathFragment.this.manual = false;
                }
            }

        });

        // Initialize the overlays

        // Start and end markers.
        this.startMarker = null;
        this.endMarker = null;

        // Polyline.
        this.polyline = null;
        // Redraws everything that is available on this map. If the service has not connected yet,
        // the connection callback calls this again.
        this.onPointAdded();

        // Only recentres when this fragment instance has not done so yet; a saved position is
        // applied after it.
        if (!this.cameraUpdated) {
            this.updateCamera();
        }


        // Applied after any recentring, so a returning user sees the view they left.
        if (this.position != null) {
            this.map.moveCamera(CameraUpdateFactory.newCameraPosition(this.position));
        }
        // Both zoom buttons turn follow off explicitly, so new points stop moving the camera away
        // from the chosen zoom.
        this.btnZoomIn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TrackerPathFragment.this.follow = false;
                CameraUpdate zoomIn = CameraUpdateFactory.zoomIn();
                TrackerPathFragment.this.getMap().animateCamera(zoomIn);
            }
        });
        this.btnZoomOut.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TrackerPathFragment.this.follow = false;
                CameraUpdate zoomOut = CameraUpdateFactory.zoomOut();
                TrackerPathFragment.this.getMap().animateCamera(zoomOut);
            }
        });

        // Jumps back to the newest point once without setting follow, so later points do not keep
        // moving the camera.
        optionMe.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackerPathFragment.this.hideOptions();
                TrackerPathFragment.this.updateCamera();
            }
        });

        // Shows the whole track; follow is cleared first so the next point does not pull the
        // camera back to the newest location.
        optionTrack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                TrackerPathFragment.this.hideOptions();
                if (TrackerPathFragment.this.service != null) {
                    TrackerPathFragment.this.follow = false;
                    List<LatLng> originPoints = TrackerPathFragment.this.service.getPoints();
                    TrackerPathFragment.this.updateCamera(originPoints);
                }
            }
        });

        // Only sets the flag; the camera moves with the next point that arrives.
        optionFollow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                TrackerPathFragment.this.hideOptions();
                TrackerPathFragment.this.follow = true;
            }
        });
        
        this.btnSelectType.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MapDialogUtils.showMapTypesAlert(TrackerPathFragment.this.getActivity(), 
                                                            TrackerPathFragment.this);
            }
        });
        
        this.btnSelectOptions.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TrackerPathFragment.this.toggleOptionsBlock();
            }
        });

        // Closes the options block before the user can open it, so blockOptionsVisible, which
        // starts false, matches what is shown.
        this.hideBlockNoAnim(this.optionsBlock);
        this.changeMapType(Prefs.getMapType());
        this.setWidgets();

        // Listening starts only after the map exists; onDestroyView removes this listener.
        NetworkStatus ns = NetworkStatus.getInstance();
        ns.addListener(this);
        ns.hardUpdateStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fr_map, container, false);
        // Initialises the Maps SDK so that BitmapDescriptorFactory and CameraUpdateFactory can be
        // used before the map callback arrives.
        MapsInitializer.initialize(this.getActivity());

        this.messagesBlock = root.findViewById(R.id.message_block);
        this.mapView = (MapView) root.findViewById(R.id.mapview);

        this.btnZoomIn = (TextView) root.findViewById(R.id.btn_zoom_in);
        this.btnZoomOut = (TextView) FontViewFinder.findViewWithFont(this.btnZoomIn, root, R.id.btn_zoom_out);

        this.optionsBlock = FontViewFinder.findViewWithFont(this.btnZoomOut, root, R.id.options_block);
        this.optionMe = root.findViewById(R.id.option_me);
        this.optionFollow = root.findViewById(R.id.option_follow);
        this.optionTrack = root.findViewById(R.id.option_track);

        this.btnSelectType = (TextView) root.findViewById(R.id.select_map_type);
        this.btnSelectOptions = (TextView) FontViewFinder.findViewWithFont(this.btnSelectType, root, R.id.select_options_type);
        this.btnSelectOptions.setTypeface(RetinaIconsFont.getInstance());
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both connections were registered by bindService, so both are unbound even when the
        // service never connected.
        if (this.service != null) {
            this.service.setListener(null);
        }
        this.activity.unbindService(this.mTrackerConnection);
        this.activity.unbindService(this.mCalculatorConnection);
        this.mapView.onDestroy();
    }

    /**
     * Stops network and service callbacks while no views exist, and saves the camera position for
     * setupMap to restore.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NetworkStatus ns = NetworkStatus.getInstance();
        ns.removeListener(this);
        if (this.service != null) {
            this.service.removeListener();
        }
        // Makes the next map recentre once on the newest point.
        this.cameraUpdated = false;
        if (this.map != null) {
            this.position = this.map.getCameraPosition();
        }
        if (this.activity != null && this.activity.isChangingConfigurations()) {
            // A retained instance is not destroyed on rotation, so the old map view is released here.
            this.mapView.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A reattached instance recentres once on its next map.
        this.cameraUpdated = false;
        if (this.activity != null && this.activity.isChangingConfigurations()) {
            // The next activity binds its own connections in onActivityCreated.
            this.activity.unbindService(this.mTrackerConnection);
            this.activity.unbindService(this.mCalculatorConnection);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.mapView.onLowMemory();
    }

    @Override
    public boolean isShowMenu() {
        return false;
    }

    @Override
    public void onMapTypeSelected(MapType type) {
        changeMapType(type.getType());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Otto throws IllegalArgumentException when this object is not registered, so an unmatched
        // unregister is ignored instead of crashing.
        try {
            EventBus.getBus().unregister(this);
        } catch (IllegalArgumentException e) {}
    }

    /**
     * Both the service and the map are required; a call with either missing does nothing, and the
     * other's arrival triggers a new call. For points A, B, C the end marker goes to C, turned by
     * the bearing from B to C.
     */
    @Override
    public void onPointAdded() {
        if (this.service != null && this.map != null) {
            // The first location is read only once. lastLoc starts there so updateCamera has a
            // target before any path point exists.
            if (this.firstLoc == null) {
                LocationWithSpeed location = this.service.getFirstLocation();
                if (location != null) {
                    this.firstLoc = new LatLng(location.getLatitude(), location.getLongitude());
                }
                this.lastLoc = this.firstLoc;
            }
            // The circle is created only once per map, because setupMap reset the marker to null.
            if (this.startMarker == null && this.firstLoc != null) {
                Bitmap bitmap = getCircle(R.color.start_marker_color);
                this.startMarker = this.addMarker(bitmap, this.firstLoc);
            }
            List<LatLng> points = this.service.getPoints();
            if (!points.isEmpty()) {
                this.lastLoc = points.get(points.size() - 1);
                Location lLocation = this.getLocation(this.lastLoc);
                Location nLocation = null;
                // A previous point is taken only when more than two points exist. With two points
                // or fewer, lastBearing keeps its previous value, starting at 0.
                if (points.size() > 2) {
                    LatLng previousLocation = points.get(points.size() - 2);
                    nLocation = this.getLocation(previousLocation);
                }
                // The camera follows only while follow is on, except for the very first centring.
                if (!this.cameraUpdated || this.follow) {
                    this.updateCamera();
                }
                if (nLocation != null) {
                    this.lastBearing = nLocation.bearingTo(lLocation);
                }
                // The triangle bitmap is rebuilt on every point so its built-in rotation matches
                // the newest heading, and the marker is moved because setMarker does not move it.
                if (this.endMarker != null) {
                    Bitmap bitmap = getTriangle(lastBearing);
                    this.endMarker = this.setMarker(this.endMarker, bitmap, this.lastLoc);
                    this.endMarker.setPosition(this.lastLoc);
                    this.endMarker.setRotation(-this.bearing);
                } else {
                    Bitmap bitmap = getTriangle(lastBearing);
                    MarkerOptions endOptions = new MarkerOptions();
                    endOptions.position(lastLoc).anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    this.endMarker = this.map.addMarker(endOptions);
                    this.endMarker.setRotation(-this.bearing);
                }
            }
            // The first call builds a 6-pixel geodesic line through all points; later calls
            // replace its whole point list instead of appending.
            if (this.polyline == null) {
                this.polyLineOptions = new PolylineOptions();
                this.polyLineOptions.width(6);
                this.polyLineOptions.color(this.activity.getResources().getColor(R.color.path_color));
                this.polyLineOptions.geodesic(true);
                this.polyLineOptions.addAll(this.service.getPoints());
                this.polyline = this.map.addPolyline(this.polyLineOptions);
            } else {
                this.polyline.setPoints(this.service.getPoints());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mapView.onPause();
    }

    /**
     * Returning to the screen always restores follow mode and recentres, but only once the map
     * exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.mapView.onResume();
        if (this.map != null) {
            follow = true;
            this.updateCamera();
        }
    }

    /**
     * The map's own state is not saved here; only sportID and the widgets are written back into
     * the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.saveToBundle(this.getArguments());
    }

    @Override
    public void onServiceStop() {}

    /**
     * Registers for bus events, so onWidgetEvent runs only between onStart and onStop, and reports
     * a screen view when the analytics tracker is available.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("TrackerPath", "onStart Maps Screen");
        EventBus.getBus().register(this);
        Tracker tracker = ((App) this.getActivity().getApplication())
                .getTracker(TrackerName.APP_TRACKER);
        if (tracker != null) {
            ScreenViewTracker.sendScreenView(TrackerPathFragment.class, tracker);
        }
    }

    @Override
    public void updateGPSStatus(int state) {}

    @Override
    public void updateInternetStatus(int state) {}

    /**
     * Each connectivity change refreshes the message right away.
     */
    @Override
    public void updateNetworkStatus(boolean isConnected) {
        this.networkError = !isConnected;
        updateMessages();
    }

    /**
     * Called on the bus for each widget update. Only the first three widgets in the list have
     * matching views, looked up by the names istatN and statN.
     */
    @Subscribe
    public void onWidgetEvent(WidgetEvent widgetEvent) {
        Resources res = this.activity.getResources();
        String packageName = this.activity.getPackageName();
        // Adding 1 turns list positions 0 to 2 into slot numbers 1 to 3 and turns the not-found
        // value -1 into 0, which the next check rejects. For example, a widget at position 1 fills
        // istat2 and stat2.
        int index = this.getWidgetIndex(widgetEvent.widget) + 1;
        if (index <= 3 && index > 0) {
            int iconId = res.getIdentifier("istat" + index, "id", packageName);
            int statId = res.getIdentifier("stat" + index, "id", packageName);
            TextView statView = (TextView) this.activity.findViewById(statId);
            TextView iconView = (TextView) this.activity.findViewById(iconId);
            iconView.setTypeface(RetinaIconsFont.getInstance());
            // The value and icon are written only when the stat view exists in the activity's
            // current layout.
            if (statView != null) {
                statView.setText(widgetEvent.widget.getValue());
                iconView.setText(Html.fromHtml(widgetEvent.widget.getIcon()));
            }
        }
    }

}
