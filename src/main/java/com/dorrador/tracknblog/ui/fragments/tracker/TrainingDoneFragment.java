/*
 * Shows the summary of a finished training: its stats, a static map of the recorded path, a grid
 * of attached photos, a list of social sharing toggles and a description field. The track and its
 * points arrive in the fragment arguments and are written back there on save, so a recreated
 * fragment reads them again in initArgs. onActivityCreated wires everything after onCreateView has
 * bound the views, then starts worker threads that load social widgets and stored images and post
 * their results to the main-thread handler. Photos flow from the picker dialog through
 * onActivityResult to addPhoto, which stores an OfflineImage in TrainingRepo and inserts it into
 * the shared images list. The accept menu item saves the track with its sharing flags and
 * description, then finishes the activity with a result.
 */
package com.dorrador.tracknblog.ui.fragments.tracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.DropImageAdapter;
import com.dorrador.tracknblog.adapters.FontViewFinder;
import com.dorrador.tracknblog.adapters.SocialAdapter;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.OfflineImage;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.dorrador.tracknblog.dragndrop.DragController;
import com.dorrador.tracknblog.dragndrop.DragSource;
import com.dorrador.tracknblog.dragndrop.DynGridView;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.social.SocialWidget;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.ui.fragments.social.SocialFragment;
import com.dorrador.tracknblog.ui.view.LockableScrollView;
import com.dorrador.tracknblog.utils.BitmapUtils;
import com.dorrador.tracknblog.utils.GeoTagImage;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.dorrador.tracknblog.widget.AvgSpeedWidget;
import com.dorrador.tracknblog.widget.DurationWidget;
import com.dorrador.tracknblog.widget.MaxAslWidget;
import com.dorrador.tracknblog.widget.MaxVSpeedWidget;
import com.dorrador.tracknblog.widget.Widget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Of the DynGridView callbacks, only drag start and end do work here. The social adapter callbacks
 * drive the sharing toggles.
 */
public class TrainingDoneFragment extends SocialFragment implements DragController.DragListener,
        DynGridView.DynGridViewListener, SocialAdapter.SocialAdapterListener, MainActivity.MenuSwitcher {

    /**
     * Host activity, assigned in onActivityCreated. Most methods below read it, so they must not
     * run before that point.
     */
    private TrackerActivity activity;
    private TextView txtDistance;
    private TextView txtStat1;
    private TextView txtStat2;
    private TextView imgStat1;
    private TextView imgStat2;
    private ListView listSocial;
    private DynGridView grid;
    private View btnBack;
    private SocialAdapter socialAdapter;
    /**
     * Backing list shared with socialAdapter. Its contents are only swapped inside a handler post,
     * so the adapter sees changes on the main thread.
     */
    private List<SocialWidget> socialWidgets = new ArrayList<>();
    private static final String IMAGES_PREFIX = "OFFLINE";
    private DropImageAdapter imageAdapter;
    private MapView mapView;
    /**
     * Temp file URI for a camera capture, or the picked content URI for a gallery image. It is
     * saved under "imageUri" and restored, so it survives the activity being recreated while the
     * camera app is open.
     */
    private Uri mImageCaptureUri;
    /**
     * Selection state of the Facebook (id 3) and Twitter (id 5) widgets at load time, set on the
     * loader thread. saveTraining compares against it to flag only networks that were newly
     * selected.
     */
    private boolean facebook;
    private boolean twitter;
    public ProgressDialog prDialog;
    /**
     * Created in onActivityCreated on the main thread. Worker threads post UI updates through it.
     */
    private Handler handler;
    private static final int PICK_FROM_CAMERA = 10;
    private static final int PICK_FROM_FILE = 13;
    private OfflineTrack track;
    private List<LatLng> points;
    /**
     * Items backing imageAdapter. A null entry is kept as the last element: it is appended at
     * setup and after each scan, and addPhoto inserts new photos before it.
     */
    private List<TrackImage> images = new ArrayList<>();
    /**
     * Set once the image scan starts, so a second call to scanImagesFromDisk does nothing.
     */
    private boolean scan = false;
    private EditText edDesc;
    private LockableScrollView scrollView;
    private DragController dragController;
    private GoogleMap map;
    /**
     * True when drawTrackPathUi ran before the map arrived, so that setMap draws the path once it
     * gets the map.
     */
    private boolean pathPending;

    /**
     * Packs the track and its points into the arguments. The points are copied into an ArrayList
     * because Bundle stores parcelable lists only as ArrayList.
     */
    public static TrainingDoneFragment getInstance(OfflineTrack track, List<LatLng> points) {
        TrainingDoneFragment f = new TrainingDoneFragment();
        Bundle b = new Bundle();
        b.putSerializable("training", track);
        b.putParcelableArrayList("points", new ArrayList<LatLng>(points));
        f.setArguments(b);
        return f;
    }

    /**
     * Reads back what getInstance or saveToBundle stored. A missing key leaves the field as it
     * was, and getArguments must be non-null.
     */
    private void initArgs() {
        Bundle b = getArguments();
        if (b.containsKey("training"))
            track = (OfflineTrack) b.getSerializable("training");

        if (b.containsKey("points"))
            points = b.getParcelableArrayList("points");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initArgs();
        MapsInitializer.initialize(getActivity());

        // Empties the image loader's in-memory cache before the photo grid starts loading.
        // onDestroy does the same.
        ImageLoader.getInstance().clearMemoryCache();

        // Restores the capture URI so that a camera result arriving after recreation still has its
        // target.
        if (savedInstanceState != null) {
            String uri = savedInstanceState.getString("imageUri");
            if (uri != null) {
                mImageCaptureUri = Uri.parse(uri);
            }
        }

        // The cast fails unless the host is a TrackerActivity.
        activity = (TrackerActivity) getActivity();
        setActionBar();
        activity.setTitle(R.string.complete_training);

        // MapView needs each lifecycle event forwarded to it. onResume, onPause, onLowMemory and
        // onDestroy below forward the rest.
        mapView.onCreate(savedInstanceState);
        // map stays null until the async callback runs setMap, which also sets it up.
        mapView.getMapAsync(this::setMap);

        handler = new Handler();
        edDesc.setOnFocusChangeListener(this::hideKeyboardOnFocusLost);

        // Six columns. updateGridHeight also divides by 6, so both values must change together.
        grid.setNumColumns(6);

        loadSocialWidgets();

        dragController = new DragController(getActivity());
        dragController.setDragListener(TrainingDoneFragment.this);
        // Trailing null slot added before the adapter is created. scanImagesFromDisk later
        // rebuilds the list with the same trailing slot.
        images.add(null);
        grid.setSwipeEnabled(true);
        grid.setDragController(dragController);
        imageAdapter = new DropImageAdapter(this, images, dragController, grid);
        grid.setAdapter(imageAdapter);


        socialAdapter = new SocialAdapter(socialWidgets, this, this, 4);
        // Stops the parent from intercepting the touch, passes the event on to the scroll view,
        // and returns false so the list still handles it.
        listSocial.setOnTouchListener((v, event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            getScrollView().onTouchEvent(event);
            return false;
        });


        listSocial.setAdapter(socialAdapter);
        // Runs against the list as it is now. refreshSocialListUi resizes again once the loader
        // thread posts the widgets.
        updateListHeight();
        scanFolder();

        // scan is set by the scan thread. Whether or not this resize runs, updateGridAfterScan
        // resizes the grid when the scan results are posted.
        if (scan)
            updateGridHeight();

        updateTrainingInfo();

        // The 500 ms delay gives the map time to arrive. If it still has not, pathPending makes
        // setMap draw the path later. Empty or missing points skip drawing, which matters because
        // drawPath reads the first and last point.
        if (points != null && !points.isEmpty())
            handler.postDelayed(this::drawTrackPathUi, 500);
    }

    public LockableScrollView getScrollView() {
        return scrollView;
    }

    /**
     * Sizes the non-scrolling grid to fit every row. It measures the first cell and assumes every
     * cell has that height. Height is rows × cellHeight + (rows − 1) × divider, with rows =
     * ceil(count / 6). For example, 8 items give 8 / 6 = 1 plus 1 for the remainder, so 2 rows;
     * with 100 px cells and an 8 px divider that is 2 × 100 + 1 × 8 = 208 px.
     */
    public void updateGridHeight() {
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                grid.getMeasuredWidth(), View.MeasureSpec.UNSPECIFIED);
        View item = imageAdapter.getView(0, null, grid);
        item.measure(expandSpec, View.MeasureSpec.UNSPECIFIED);

        int rowCount = imageAdapter.getCount() / 6;
        if (imageAdapter.getCount() % 6 > 0)
            rowCount++;

        double diameter = activity.getResources().getDimension(R.dimen.images_divider);
        double rowCountDouble = item.getMeasuredHeight() * rowCount;

        double dividerCountDouble = (rowCount - 1);

        double layoutHeight = (dividerCountDouble * diameter) + rowCountDouble + 0;
        ViewGroup.LayoutParams lp = grid.getLayoutParams();
        lp.height = (int) layoutHeight;
        grid.setLayoutParams(lp);
        grid.requestLayout();
    }

    /**
     * Works out the height that shows every social row without scrolling, assuming all rows are as
     * tall as the first. With 3 rows of 60 px and a 2 px divider, the target is 180 + 2 × 2 = 184
     * px. It then animates from the current layout height to that value.
     */
    private void updateListHeight() {
        int listWidth = listSocial.getWidth();
        int listHeight = 0;
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                listWidth, View.MeasureSpec.UNSPECIFIED);

        if (!socialAdapter.isEmpty()) {
            View item = socialAdapter.getView(0, null, listSocial);
            item.measure(expandSpec, View.MeasureSpec.UNSPECIFIED);
            listHeight += item.getMeasuredHeight() * socialAdapter.getCount();
        }

        int startHeight = listSocial.getLayoutParams().height;
        int dividerHeight = listSocial.getDividerHeight();
        int finishHeight = listHeight + (dividerHeight * (socialAdapter.getCount() - 1));
        animateListHeight(startHeight, finishHeight);
    }

    /**
     * The icon string is parsed as HTML into the TextView's text, and the colour comes from the
     * widget's colour resource.
     */
    private void setWidgetIcon(Widget widget, TextView view) {
        view.setText(Html.fromHtml(widget.getIcon()));
        view.setTextColor(App.getContext().getResources().getColor(widget.getColor()));
    }

    /**
     * Checks the stored image count for this training against TrackImage.MAX_IMAGES_COUNT before
     * offering a source. At or above the limit, it only shows an alert.
     */
    public void captureImageInitialization() {
        if (TrainingRepo.getInstance().getImagesCount(
                track.getTrainingID()) >= TrackImage.MAX_IMAGES_COUNT) {
            String p = activity.getString(R.string.too_many_photos);
            showAlert(p);
            return;
        }

        // The order matters: onCaptureChoice treats index 0 as the camera and any other index as
        // the gallery.
        String[] items = new String[]{getString(R.string.take_from_camera),
                getString(R.string.select_from_gallery)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.select_dialog_item, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.select_image);
        builder.setAdapter(adapter, this::onCaptureChoice);

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onSocialWidgetChecked(SocialWidget widget, boolean checked) {
        switch (widget.getWidgetID()) {
            case 2://public
                widget.setSelected(checked);
                loadSocialWidgets();
                break;
            case 3://facebook
                if (checked)
                    facebookLogIn(widget);
                else {
                    widget.setSelected(false);
                    onWidgetUpdate();
                }
                break;
            case 5: //twitter
                if (checked)
                    twitterLogin(widget);
                else {
                    widget.setSelected(false);
                    onWidgetUpdate();
                }
                break;
            case 6: //google
                if (checked) {
                    googleLogin(widget);
                } else {
                    widget.setSelected(false);
                    onWidgetUpdate();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onWidgetUpdate() {
        socialAdapter.notifyDataSetChanged();
    }

    /**
     * Installed on the activity in onStart. It returns true only for the back key, and false for
     * every other key.
     */
    public class BackKey implements TrackerActivity.KeyListener {

        private BackKey() {
        }

        @Override
        public boolean onKeyPressed(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        }
    }


    /**
     * Hides the activity's back button while this screen is shown. onDestroyView makes it visible
     * again.
     */
    public void setActionBar() {
        btnBack = activity.findViewById(R.id.btn_back);
        btnBack.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only binds views here. onActivityCreated, which runs later, uses all of these fields.
        View rootView = inflater.inflate(R.layout.fr_training_done, container, false);
        mapView = (MapView) rootView.findViewById(R.id.mapview);
        txtDistance = (TextView) rootView.findViewById(R.id.txt_training_distance);
        txtStat1 = (TextView) rootView.findViewById(R.id.txt_stat1);
        txtStat2 = (TextView) rootView.findViewById(R.id.txt_stat2);
        imgStat1 = (TextView) rootView.findViewById(R.id.img_stat1);
        imgStat2 = (TextView) rootView.findViewById(R.id.img_stat2);
        imgStat1.setTypeface(RetinaIconsFont.getInstance());

        edDesc = (EditText) FontViewFinder.findViewWithFont(imgStat2, rootView, R.id.txt_desc);

        scrollView = (LockableScrollView) rootView.findViewById(R.id.scrollView);

        listSocial = (ListView) rootView.findViewById(R.id.list_social);

        // A tap anywhere on the root view outside a child that takes the click dismisses the soft
        // keyboard.
        rootView.setOnClickListener(this::hideKeyboardOnRootClick);

        grid = (DynGridView) rootView.findViewById(R.id.grid);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment itself, the reverse of the order in onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the current track and points into the arguments Bundle, which the framework keeps
        // with the fragment. initArgs then finds them after recreation.
        saveToBundle(getArguments());

        if (mImageCaptureUri != null)
            outState.putString("imageUri", mImageCaptureUri.toString());
    }

    /**
     * Only non-null values are written. The points go in as a fresh ArrayList.
     */
    private void saveToBundle(Bundle bundle) {
        if (track != null) {
            bundle.putSerializable("training", track);
        }

        if (points != null) {
            bundle.putParcelableArrayList("points", new ArrayList<>(points));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the loader's memory cache and re-initialises the loader through BitmapUtils with
        // the application context.
        ImageLoader.getInstance().clearMemoryCache();
        BitmapUtils.initImageLoader(App.getContext());

        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        // btnBack and dragController are both set in onActivityCreated, which has run by the time
        // the view is torn down.
        btnBack.setVisibility(View.VISIBLE);
        dragController.removeDragListener(this);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.accept_content, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Accept saves the training and closes the activity. Other items return false so that
        // others can handle them.
        if (id == R.id.action_accept) {
            sendOfflineTrainings();
            return true;

        } else
            return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hands the inflated menu to the host activity.
        activity.setMenu(menu);
        MenuItem pItem = menu.findItem(R.id.action_accept);


        TextView btn = (TextView) pItem.getActionView().findViewById(R.id.btn_action);
    }

    /**
     * Does nothing until the map exists. It expects a non-empty list, because it reads the first
     * and last points for the start and finish markers. It draws a 3-pixel geodesic line through
     * all points, then fits the camera to them.
     */
    private void drawPath(List<LatLng> points) {
        if (map == null)
            return;

        LatLng start = points.get(0);
        if (start != null)
            addMarker(R.drawable.start, start);

        LatLng finish = points.get(points.size() - 1);
        if (finish != null)
            addMarker(R.drawable.fifish, finish);

        PolylineOptions options = new PolylineOptions();
        options.width(3);
        options.color(activity.getResources().getColor(R.color.path_color));
        options.geodesic(true);
        options.addAll(points);
        map.addPolyline(options);

        updateCamera(points);
    }

    /**
     * Builds bounds that enclose every point and moves the camera to them with the padding
     * dimension. If the camera update throws, for example because the map view has no size yet,
     * the catch drops the move and the map keeps its current camera.
     */
    private void updateCamera(List<LatLng> points) {
        LatLngBounds.Builder builder = LatLngBounds.builder();

        for (LatLng point : points) {
            builder.include(point);
        }
        LatLngBounds bound = builder.build();

        final int padding = (int) activity.getResources()
                .getDimension(R.dimen.training_done_map_padding);
        try {
            CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(bound, padding);
            map.animateCamera(camUpdate);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * The distance is in kilometres. Values up to 1 are shown in metres, truncated: 0.734 gives
     * "734 m". Below 10 it keeps two decimals (3.456 gives "3.46 km"), below 100 one decimal
     * (42.37 gives "42.4 km"), and above that the value is truncated to an integer (156.8 gives
     * "156 km"). The decimal separator follows the default locale. A null distance throws when
     * unboxed.
     */
    public SpannableString getDistanceSpannableHeader(Double distance) {
        String s = "";
        SpannableString span = null;

        if (distance <= 1) {
            int iDist = (int) (distance * 1000);
            s = String.format(Locale.getDefault(), "%d", iDist);
            span = new SpannableString(s + " m");

        } else if (distance < 10) {
            s = String.format(Locale.getDefault(), "%.2f", distance);
            span = new SpannableString(s + " km");

        } else if (distance < 100) {
            s = String.format(Locale.getDefault(), "%.1f", distance);
            span = new SpannableString(s + " km");

        } else {
            s = String.format(Locale.getDefault(), "%d", distance.intValue());
            span = new SpannableString(s + " km");
        }

        int num = s.length();
        // Doubles the size of the number plus the one character after it, leaving the unit at
        // normal size.
        span.setSpan(new RelativeSizeSpan(2f), 0, num + 1, 0);

        return span;
    }

    /**
     * Used as the header when no distance is shown. The whole duration string is drawn at double
     * size.
     */
    public SpannableString getDurationSpannable(String duration) {
        int num = duration.length();
        SpannableString span = new SpannableString(duration);
        span.setSpan(new RelativeSizeSpan(2f), 0, num, 0);

        return span;
    }

    /**
     * When the sport's group is non-zero, the header shows distance and the two stats are duration
     * and average speed. For group 0, the header shows duration and the stats are maximum altitude
     * and maximum vertical speed.
     */
    private void updateTrainingInfo() {
        Stat stat = track.getStats();
        if (SportManager.getInstance().getSport(track.getSport()).getGroup() != 0) {
            Double distance = stat.getDistance();
            txtDistance.setText(getDistanceSpannableHeader(distance));
            setWidgetIcon(new DurationWidget(), imgStat1);
            setWidgetIcon(new AvgSpeedWidget(), imgStat2);
            txtStat1.setText(stat.getDurationStr());
            txtStat2.setText(stat.getAvgSpeedStr());

        } else {
            txtDistance.setText(getDurationSpannable(stat.getDurationStr()));
            setWidgetIcon(new MaxAslWidget(), imgStat1);
            txtStat1.setText(stat.getMaxAslStr());
            setWidgetIcon(new MaxVSpeedWidget(), imgStat2);
            txtStat2.setText(stat.getMaxVarioStr());
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // The description field's window token identifies which window's keyboard to hide.
        imm.hideSoftInputFromWindow(edDesc.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // Page scrolling is locked during a photo drag, so the drag gesture is not taken by the
        // scroll view. onDragEnd unlocks it.
        scrollView.setScrollingEnabled(false);
    }

    @Override
    public void onDragEnd() {
        scrollView.setScrollingEnabled(true);
    }

    /**
     * Must run on the main thread. It resizes the grid for the new item count before the adapter
     * redraws.
     */
    public void updateGridAfterScan() {
        updateGridHeight();
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the scan thread. It reads this track's images from TrainingRepo, then swaps them
     * into the shared list inside a handler post, re-adding the trailing null slot.
     */
    private void scanImagesFromDisk() {
        if (scan)
            return;

        scan = true;
        List<TrackImage> result = TrainingRepo.getInstance()
                .getTrackImages(track.getTrackID());
        handler.post(() -> {
            images.clear();
            images.addAll(result);
            images.add(null);
            updateGridAfterScan();
        });
    }

    public void showAlert(String message) {
        ViewUtils.showAlert(activity, -1, message);
    }

    /**
     * Runs on a worker thread. After the analytics event, it calls GeoTagImage only when the two
     * URIs differ, so gallery copies, which pass the same URI twice, skip it. The new image's
     * position is the list size including the trailing null: with 3 photos plus null it is stored
     * as 4 and inserted at index 3, just before the null. The grid refresh and the error toast are
     * both posted to the main thread. Any exception in the try shows only the toast.
     */
    private void addPhoto(Uri data, Uri extraData) {
        Tracker tracker = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(activity.getString(R.string.ga_cat_tracker_finish))
                    .setAction(activity.getString(R.string.ga_actiona_add_photo))
                    .build());
        }

        try {
            if (!data.equals(extraData))
                GeoTagImage.markGeoTagImage(extraData, data, null);

            OfflineImage offlineImage = new OfflineImage();
            offlineImage.setTrackID(track.getTrackID());
            offlineImage.setLocalPath(data.toString());
            offlineImage.setPos(images.size());
            TrainingRepo.getInstance().saveImage(offlineImage);
            BitmapUtils.fixImage(data);
            int lastIndex = images.size() - 1;
            images.add(lastIndex, offlineImage);

            handler.post(this::updateGridAfterPhoto);

        } catch (Exception e) {
            handler.post(this::showPhotoErrorToast);
        }
    }

    /**
     * Both result paths do their file work on a new thread, because addPhoto writes to the
     * repository and to files. Request codes other than these two go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICK_FROM_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    new Thread(this::updateGridAndAddPhoto).start();
                }

                break;

            case PICK_FROM_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    new Thread(() -> copyGalleryPhoto(data)).start();
                }

                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Streams the input into the file at the URI's path and returns the byte count. Any exception
     * gives 0, and so does an empty input, so callers treat 0 as failure. The output stream is
     * closed here, but the input stream is left to the caller.
     */
    public static int copy(InputStream in, Uri fileUri) {
        byte[] buf = new byte[50];
        int len;
        int allLen = 0;
        try (OutputStream out = new FileOutputStream(fileUri.getPath())) {
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                allLen += len;
            }
        } catch (Exception e) {
            return 0;
        }

        return allLen;
    }

    /**
     * This and the other DynGridView callbacks up to onSwipeDown have empty bodies here.
     */
    @Override
    public void onItemClick(View v, int pos, int value) {
        //stub
    }

    @Override
    public void onDropCompleted(View target, View dragView) {
        //stub
    }

    @Override
    public void onItemsChanged(int start, int count) {
        //stub
    }

    @Override
    public void onDragStart() {
        //stub
    }

    @Override
    public void onDragStop() {
        //stub
    }

    @Override
    public void onItemFavClick(View v, int pos, int value) {
        //stub
    }

    @Override
    public void onItemDeleted(int start, int count) {
        //stub
    }

    @Override
    public void onSwipeLeft() {
        //stub
    }

    @Override
    public void onSwipeRight() {
        //stub
    }

    @Override
    public void onSwipeUp() {
        //stub
    }

    @Override
    public void onSwipeDown() {
        //stub
    }

    @Override
    public boolean isShowMenu() {
        return false;
    }

    /**
     * Each start re-installs the back-key listener, bumps the view counter and reports a screen
     * view when an analytics tracker exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        activity.setKeyListener(new BackKey());
        incShowCount();
        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            ScreenViewTracker.sendScreenView(TrainingDoneFragment.class, tracker);
        }
    }

    /**
     * Counts views of this screen in the "Screens" preferences under "TrainingDone". The count
     * increments only while it is at most 10, so it stops at 11: 10 becomes 11, and 11 stays 11.
     * apply writes the change asynchronously.
     */
    private void incShowCount() {
        SharedPreferences prefs = activity.getSharedPreferences("Screens", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        int count = prefs.getInt("TrainingDone", 0);

        if (count <= 10) {
            count++;
            editor.putInt("TrainingDone", count);
        }

        editor.apply();
    }

    /**
     * The icon is centred on the point, not anchored at its bottom edge.
     */
    private Marker addMarker(int resId, LatLng latLng) {
        Bitmap b = getBitmapMarker(resId);

        return map.addMarker(new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(b)));
    }

    /**
     * Draws the drawable scaled into a square bitmap the size of path_icon_size_small, because the
     * marker icon must be given as a bitmap.
     */
    private Bitmap getBitmapMarker(int resId) {
        int mSize = (int) activity.getResources()
                .getDimension(R.dimen.path_icon_size_small);
        Bitmap bitmap = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Drawable drawable = activity.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Reports success to the activity's caller with extra "fragment" set to 1, then closes the
     * activity.
     */
    private void finishSuccess() {
        Intent data = new Intent();
        data.putExtra("fragment", 1);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * The analytics event is sent only for a non-empty description. Privacy is read from the
     * manager's PUBLIC_WIDGET_BEFORE widget, not from the local list. When public, a selected
     * Facebook or Twitter widget sets its flag only if it was unselected at load time. For
     * example, Facebook unselected at load and checked now sets setFacebook(true). Other ids,
     * including 6, set no flag.
     */
    private void saveTraining() {
        String desc = edDesc.getText().toString();
        if (!TextUtils.isEmpty(desc)) {
            Tracker tracker = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
            if (tracker != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_cat_tracker_finish))
                        .setAction(getString(R.string.ga_actiona_add_story))
                        .build());
            }
        }
        boolean privateMode = !SocialWidgetManager.getWidgetByID(SocialWidgetManager.PUBLIC_WIDGET_BEFORE)
                .isSelected();
        if (!privateMode) {
            for (SocialWidget w : socialWidgets) {
                if (w.getWidgetID() == 2)
                    continue;
                if (w.isSelected()) {
                    switch (w.getWidgetID()) {
                        case 3:
                            if (!facebook)
                                track.setFacebook(true);
                            break;
                        case 5:
                            if (!twitter)
                                track.setTwitter(true);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        track.setPrivateMode(privateMode);
        track.setDescription(desc);
        TrainingRepo.getInstance().saveTraining(track, false);
    }

    /**
     * The save runs on the main thread and finishes before the activity is closed.
     */
    private void sendOfflineTrainings() {
        saveTraining();
        finishSuccess();
    }

    private void loadSocialWidgets() {
        new Thread(this::loadSocialWidgetsInBackground).start();
    }

    private void scanFolder() {
        new Thread(this::scanImagesFromDisk).start();
    }

    /**
     * Same steps as updateGridAfterScan, posted after a photo is added.
     */
    private void updateGridAfterPhoto() {
        updateGridHeight();
        imageAdapter.notifyDataSetChanged();
    }

    private void showPhotoErrorToast() {
        Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
    }

    /**
     * The camera wrote to the fixed temp file. A new timestamped URI becomes the stored path and
     * the temp file is passed second, so the two URIs differ and addPhoto calls GeoTagImage with
     * both.
     */
    private void updateGridAndAddPhoto() {
        Uri data = getPhotoLink();
        Uri extra = randomPhotoLink();
        addPhoto(extra, data);
    }

    /**
     * A null result intent is ignored. The picked URI replaces mImageCaptureUri, and the content
     * is copied into a timestamped file under the track's folder. A zero-byte copy shows the error
     * toast, while an IOException is only printed.
     */
    private void copyGalleryPhoto(Intent intent) {
        if (intent != null) {
            mImageCaptureUri = intent.getData();
            try (InputStream in = activity.getContentResolver().openInputStream(mImageCaptureUri)) {
                Uri data = randomPhotoLink();
                if (copy(in, data) == 0) {
                    handler.post(this::showPhotoErrorToast);
                    return;
                }
                addPhoto(data, data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records whether the map is still missing before calling drawPath, which returns early in
     * that case.
     */
    private void drawTrackPathUi() {
        pathPending = map == null;
        drawPath(points);
    }

    /**
     * Every capture uses the same file name, so each new photo overwrites the previous temp file.
     */
    private Uri getPhotoLink() {
        File dir = new File(activity.getExternalCacheDir() + "/" + "temp");
        File f = new File(dir, "tmp_image.jpg");

        if (!dir.exists())
            dir.mkdirs();

        return Uri.fromFile(f);
    }

    /**
     * Return a new timestamped photo link in the track's cache folder
     */
    private Uri randomPhotoLink() {
        // Two calls in the same millisecond produce the same file name.
        File dir = new File(activity.getExternalCacheDir() + "/" + track.getTrackID());
        File f = new File(dir, "tmp_" + System.currentTimeMillis() + ".jpg");

        if (!dir.exists())
            dir.mkdirs();

        return Uri.fromFile(f);
    }

    /**
     * Each animation frame passes the interpolated height to updateListLayoutHeight over 300 ms.
     */
    private void animateListHeight(int startHeight, int endtHeight) {
        ValueAnimator anim = ValueAnimator.ofInt(startHeight, endtHeight);
        anim.addUpdateListener(this::updateListLayoutHeight);
        anim.setDuration(300);
        anim.start();
    }

    /**
     * Called after the widget list is replaced. It redraws the rows and re-animates the list to
     * fit the new count.
     */
    private void refreshSocialListUi() {
        socialAdapter.notifyDataSetChanged();
        updateListHeight();
    }

    /**
     * Setting the params again makes the list re-layout at the animated height.
     */
    void updateListLayoutHeight(ValueAnimator animation) {
        int height = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = listSocial.getLayoutParams();
        params.height = height;
        listSocial.setLayoutParams(params);
    }

    /**
     * Runs on a worker thread. It fetches the widgets, records the initial Facebook and Twitter
     * selection and retitles the public widget (id 2). The widgets are swapped into the list the
     * adapter reads only inside a handler post.
     */
    private void loadSocialWidgetsInBackground() {
        List<SocialWidget> widgets = SocialWidgetManager.getWidgetsDisabled(2, true);

        for (SocialWidget w : widgets) {
            switch (w.getWidgetID()) {
                case 3:
                    facebook = w.isSelected();
                    break;

                case 5:
                    twitter = w.isSelected();
                    break;

                case 2:
                    w.setTitle(R.string.public_track);
                    break;

                default:
                    break;
            }
        }

        handler.post(() -> {
            socialWidgets.clear();
            socialWidgets.addAll(widgets);
            refreshSocialListUi();
        });
    }

    /**
     * The map is display-only: my-location, zoom controls and all gestures are off. If
     * drawTrackPathUi already ran without a map, the path is drawn here.
     */
    public void setMap(GoogleMap googleMap) {
        this.map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setMyLocationEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(false);
        if (pathPending)
            drawPath(points);
    }

    /**
     * Both choices first set mImageCaptureUri to the fixed temp file. Index 0 opens the camera and
     * any other index opens a gallery chooser.
     */
    public void onCaptureChoice(DialogInterface dialog, int item) {
        mImageCaptureUri = getPhotoLink();
        if (item == 0) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app gets the file through the FileProvider, as a file:// URI is refused.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".provider", new File(mImageCaptureUri.getPath())));
            // Lets the camera app write into the URI that the FileProvider hands it.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            try {
                startActivityForResult(intent, PICK_FROM_CAMERA);

            } catch (ActivityNotFoundException e) {
                // With no camera app, the exception is only printed and no result arrives.
                e.printStackTrace();
            }

        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            // The chooser lists every app that can return an image, and its pick comes back under
            // PICK_FROM_FILE.
            startActivityForResult(Intent.createChooser(intent, "Complete action using"),
                    PICK_FROM_FILE);
        }
    }

    public void hideKeyboardOnRootClick(View v) {
        hideKeyboard();
    }

    /**
     * The keyboard is hidden only when the description loses focus, not when it gains it.
     */
    void hideKeyboardOnFocusLost(View v, boolean hasFocus) {
        if (!hasFocus)
            hideKeyboard();
    }

}
