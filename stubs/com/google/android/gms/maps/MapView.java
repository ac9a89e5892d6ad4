/*
 * Stand-in for the Google Maps SDK's MapView: a View usable in layouts that holds one stand-in
 * GoogleMap. getMapAsync hands the map back posted on the main looper. It draws a plain
 * background for the map type and what the map keeps (circles, polylines, markers) at the
 * camera's position; a tap clicks a marker or the map and a drag pans while scroll gestures are
 * on. The lifecycle calls keep the camera across a saved state and otherwise do nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class MapView extends FrameLayout {

    private static final String STATE_KEY = "com.google.android.gms.maps.MapView";

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;
    private boolean dragging;
    private CameraPosition dragStart;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        map = new GoogleMap(this);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
        Bundle state = savedInstanceState == null ? null : savedInstanceState.getBundle(STATE_KEY);
        if (state != null) {
            map.setCamera(new CameraPosition(new LatLng(state.getDouble("lat"), state.getDouble("lng")),
                    state.getFloat("zoom"), state.getFloat("tilt"), state.getFloat("bearing")));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        Bundle state = new Bundle();
        state.putDouble("lat", camera.target.latitude);
        state.putDouble("lng", camera.target.longitude);
        state.putFloat("zoom", camera.zoom);
        state.putFloat("tilt", camera.tilt);
        state.putFloat("bearing", camera.bearing);
        outState.putBundle(STATE_KEY, state);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor(map.getMapType()));
        // The projection ignores tilt and bearing, so the map is drawn flat and north up whatever
        // the camera holds, unlike the Maps SDK, which tilts and rotates it.
        Projection projection = map.getProjection();

        paint.setStyle(Paint.Style.STROKE);
        for (Circle circle : map.circlesInOrder()) {
            if (!circle.isVisible()) {
                continue;
            }
            PointF centre = projection.toScreen(circle.getCenter());
            float radius = (float) (circle.getRadius() * projection.pixelsPerMetre(circle.getCenter().latitude));
            paint.setColor(circle.getStrokeColor());
            paint.setStrokeWidth(circle.getStrokeWidth());
            canvas.drawCircle(centre.x, centre.y, radius, paint);
        }

        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline polyline : map.polylinesInOrder()) {
            if (!polyline.isVisible() || polyline.getPoints().isEmpty()) {
                continue;
            }
            Path path = new Path();
            boolean first = true;
            for (LatLng point : polyline.getPoints()) {
                PointF p = projection.toScreen(point);
                if (first) {
                    path.moveTo(p.x, p.y);
                    first = false;
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        float density = map.density();
        for (Marker marker : map.markersInOrder()) {
            if (!marker.isVisible()) {
                continue;
            }
            RectF box = markerBounds(marker, projection, density);
            float pivotX = box.left + marker.getAnchorU() * box.width();
            float pivotY = box.top + marker.getAnchorV() * box.height();
            canvas.save();
            canvas.rotate(marker.getRotation(), pivotX, pivotY);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, box.left, box.top, null);
            } else {
                // Without an icon a plain red dot is drawn, where the Maps SDK shows its default
                // marker pin.
                paint.setColor(Color.rgb(0xd3, 0x2f, 0x2f));
                canvas.drawCircle(box.centerX(), box.centerY(), box.width() / 2f, paint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger pans and taps are handled; other pointers fall to the default case, so
        // pinch zoom, rotate and tilt never happen here whatever UiSettings says, unlike the Maps
        // SDK.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                dragStart = map.getCameraPosition();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && map.getUiSettings().isScrollGesturesEnabled()) {
                    dragging = true;
                }
                if (dragging) {
                    // The point first touched stays under the finger.
                    Projection start = new Projection(dragStart, getWidth(), getHeight(), map.density());
                    LatLng target = start.fromScreen(getWidth() / 2f - dx, getHeight() / 2f - dy);
                    map.setCamera(new CameraPosition(target, dragStart.zoom, dragStart.tilt, dragStart.bearing));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.cameraMoved(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                } else {
                    performClick();
                    map.tap(event.getX(), event.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.cameraMoved(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** Where a marker's icon lies on the screen (a 16 dp dot when it has none). */
    static RectF markerBounds(Marker marker, Projection projection, float density) {
        PointF p = projection.toScreen(marker.getPosition());
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
        float w = icon != null ? icon.getWidth() : 16 * density;
        float h = icon != null ? icon.getHeight() : 16 * density;
        float left = p.x - marker.getAnchorU() * w;
        float top = p.y - marker.getAnchorV() * h;
        return new RectF(left, top, left + w, top + h);
    }

    private static int backgroundColor(int mapType) {
        switch (mapType) {
            case GoogleMap.MAP_TYPE_SATELLITE:
                return Color.rgb(0x3b, 0x5b, 0x3a);
            case GoogleMap.MAP_TYPE_TERRAIN:
                return Color.rgb(0xdf, 0xe8, 0xc9);
            case GoogleMap.MAP_TYPE_HYBRID:
                return Color.rgb(0x4f, 0x6b, 0x4a);
            case GoogleMap.MAP_TYPE_NONE:
                return Color.rgb(0xf5, 0xf5, 0xf5);
            default:
                return Color.rgb(0xe9, 0xe5, 0xdc);
        }
    }
}
