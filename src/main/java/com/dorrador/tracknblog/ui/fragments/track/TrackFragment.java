/*
 * Shows one training track. It reads the track, the user and an edit flag from the fragment
 * arguments, then fills the header, stats table, description, like and comment counts, photo strip
 * and a map preview, and sends button taps to other screens. onCreateView only binds views.
 * onActivityCreated wires listeners, requests comments, sets up the map and calls update, which
 * uses the stored offline copy or fetches the server copy before redrawing. Progress overlays over
 * the map and media areas fade only once each image the layout needs has loaded or failed, which
 * the loading listeners record in view tags. Offline tracks can be written to a file picked in the
 * system document picker.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.StatsAdapter;
import com.dorrador.tracknblog.adapters.TrainingCommentsAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.LikePostRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.TrainingCommentsRequest;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.TrackPointRepo;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.Country;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.dorrador.tracknblog.db.models.TrackPoint;
import com.dorrador.tracknblog.db.models.TrainingComment;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.activities.GalleryActivity;
import com.dorrador.tracknblog.ui.activities.UserActivity;
import com.dorrador.tracknblog.ui.fragments.user.UserFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.ui.helper.NonScrollableListHelper;
import com.dorrador.tracknblog.ui.helper.StatsViewHelper;
import com.dorrador.tracknblog.ui.helper.TableLayoutViewer;
import com.dorrador.tracknblog.ui.view.ResponsiveScrollView;
import com.dorrador.tracknblog.utils.CustomTypefaceSpan;
import com.dorrador.tracknblog.utils.DateFormat;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.TrackPointConverter;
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
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.danlew.android.joda.JodaTimeAndroid;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the scroll listener so the bottom menu can slide away and back, and the request
 * listener so like and comment results come back to onRequestComplete.
 */
public class TrackFragment extends Fragment implements ResponsiveScrollView.ScrollListener, AsyncRequestExecutor.RequestListener {

    /**
     * Duration in milliseconds of one full turn of the refresh icon; the animation repeats this
     * turn until it is stopped.
     */
    private static final int ROTATE_TIME = 700;
    /**
     * Number of description lines shown while the description is collapsed;
     * handleDescriptionToggle switches between this and no limit.
     */
    private static final int MAX_LINES = 4;
    /**
     * Scale applied to the distance and duration parts of the header, relative to the rest of the
     * text.
     */
    private static final float FONT_INCREASE_SIZE = 1.3F;
    /**
     * Request code for the document picker; onActivityResult writes the file only when this code
     * comes back with RESULT_OK.
     */
    private static final int CREATE_FILE = 1;

    private SwipeRefreshLayout mSwipe;

    private TextView txtUser;
    private ImageView imgUser;
    private TextView imgSportIcon;
    private StatsAdapter statsAdapter;
    private TableLayoutViewer statsHelper;
    private TextView txtTitle;
    private TextView txtDate;
    private TextView txtPreviewText;
    private ImageView imgMapPreview;
    private ImageView imgFlagPic;
    private MapView mapView;

    private TextView txtLike;
    private TextView txtComments;
    private TextView imgLike;
    private TextView imgComments;

    private LinearLayout statsGrid;
    private LinearLayout commentsBlock;

    private View commentDivider;
    private View imgPhotoBlock;
    private View imagesWrap;
    private View rightBlock;
    private View blockProgressMap;
    private View blockProgressMedia;
    private ImageView imgPhoto1;
    private ImageView imgPhoto2;
    private ImageView imgPhoto3;

    private View blockUser;
    private View menuBlock;
    private View mapHolder;
    private View previewBlock;

    private ObjectAnimator refreshAnimation;
    private ObjectAnimator show;
    private ObjectAnimator hide;

    private TextView btnLike;
    private TextView txtDescription;

    private TextView txtViewAllComments;
    private TextView txtViewAllStats;
    private TextView btnComment;
    private TextView btnPhoto;
    private TextView btnText;
    private TextView btnSettings;
    private TextView btnShare;
    private TextView btnSave;

    private TextView btnRefresh;
    /**
     * Starts true because the menu is on screen at first; showMenu and hideMenu animate only when
     * this flag actually changes, so repeated scroll events do not restart the slide.
     */
    private boolean showMenu = true;

    /**
     * Backing list shared with statsAdapter; updateTrainingInfo refills it in place so the adapter
     * sees the new rows without being recreated.
     */
    private List<StatsViewHelper> statsList = new ArrayList<>();

    /**
     * Backing list shared with commentsAdapter and handed to the comment screen; onRequestComplete
     * refills it in place.
     */
    private List<TrainingComment> comments = new ArrayList<>();
    private TrainingCommentsAdapter commentsAdapter;
    private NonScrollableListHelper commentsHelper;

    /**
     * Sorted copy of the track's images. It is cleared and refilled on each setImageBlock, and the
     * same list is passed to the gallery, images and path screens.
     */
    private ArrayList<TrackImage> images = new ArrayList<>();

    private Track track;
    private User user;
    private Sport sport;

    private GoogleMap map;

    /**
     * Defaults to true when the arguments carry no edit flag.
     */
    private boolean canEdit = true;

    private BaseActivity activity;
    private boolean showAllDescription;

    /**
     * Created in onActivityCreated on the main thread, so work posted to it from the point-reading
     * thread runs on the UI thread.
     */
    private Handler handler;

    /**
     * Set after the first map fade; later fades skip the explicit 500 ms duration and use the
     * animator's default.
     */
    private boolean mapAnimationPlayed;
    private boolean mediaAnimationPlayed;

    /**
     * Tag protocol for the preview image: null while loading and Boolean true after a failure, so
     * resolveMapBlock can tell "still loading" from "failed". On failure the static image is
     * hidden and the live map is drawn from stored points instead.
     */
    private ImageLoadingListener mapPreviewLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {
            // Clears any failure mark left by an earlier load of this view.
            view.setTag(null);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            view.setTag(true);
            imgMapPreview.setVisibility(View.GONE);
            drawPreview();
            resolveMapBlock();
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            resolveMapBlock();
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };

    /**
     * Same tag protocol as the map preview listener, applied to the three photo views. Any single
     * failed photo hides the whole photo strip, then lets resolveMediaBlock decide whether the
     * overlay can fade.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {
            view.setTag(null);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            view.setTag(true);
            Log.d("TrainingImage", "failed=" + s);
            imgPhotoBlock.setVisibility(View.GONE);
            imagesWrap.setVisibility(View.GONE);
            resolveMediaBlock();
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            resolveMediaBlock();
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };

    /**
     * Adds a marker whose icon is centred on the position, because the anchor is the bitmap's
     * middle, not its bottom edge.
     */
    private Marker addMarker(int id, LatLng position) {
        Bitmap bitmap = getBitmapMarker(id);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(position)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        return map.addMarker(markerOptions);
    }

    /**
     * Draws start and finish markers plus the route line. It expects at least one point, because
     * it reads the first and last entries, and handlePreviewPath only calls it when the track has
     * stored points. Clearing the map first keeps a refresh from stacking a second copy of the
     * route. It returns quietly if the map has not arrived or the fragment is detached.
     */
    private void drawPath(List<LatLng> path) {
        if (map == null || getActivity() == null) {
            return;
        }
        map.clear();
        LatLng start = path.get(0);
        if (start != null) {
            addMarker(R.drawable.start, start);
        }
        LatLng end = path.get(path.size() - 1);
        if (end != null) {
            addMarker(R.drawable.fifish, end);
        }
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(3);
        polylineOptions.color(activity.getResources().getColor(R.color.path_color));
        polylineOptions.geodesic(true);
        polylineOptions.addAll(path);
        map.addPolyline(polylineOptions);
        updateCamera(path);
    }

    /**
     * Reading track points hits the database, so it runs on a new thread. When the map object is
     * not yet available, the read waits inside the async callback so that the path is drawn onto a
     * configured map.
     */
    private void drawPreview() {
        if (map == null) {
            // The map is still being delivered, so the points are read once setupMap has run.
            mapView.getMapAsync(googleMap -> {
                setupMap(googleMap);
                new Thread(() -> readPreviewPoints()).start();
            });
            return;
        }
        new Thread(() -> readPreviewPoints()).start();
    }

    /**
     * Renders the drawable into a square bitmap of the small path icon size, so both markers share
     * one size whatever the drawable's own dimensions.
     */
    private Bitmap getBitmapMarker(int resource) {
        int size = (int) (activity.getResources().getDimension(R.dimen.path_icon_size_small));
        Bitmap mutableBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        Drawable img = activity.getResources().getDrawable(resource);
        img.setBounds(0, 0, mutableBitmap.getWidth(), mutableBitmap.getHeight());
        img.draw(canvas);
        return mutableBitmap;
    }

    /**
     * Stores the three values under the keys that initArgs reads back.
     */
    public static TrackFragment getInstance(Track training, User user, boolean canEdit) {
        TrackFragment fragment = new TrackFragment();
        Bundle args = new Bundle();
        args.putSerializable("training", training);
        args.putSerializable("user", user);
        args.putBoolean("canEdit", canEdit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds "location, date", for example "Lakeside, <training date>". The location and its comma
     * are left out when the track has no location.
     */
    private String getPreviewText() {
        StringBuilder text = new StringBuilder();
        if (track.getLocation() != null) {
            text.append(track.getLocation());
            text.append(", ");
        }
        text.append(DateFormat.getTrainingDate(track.getEndTime()));
        return text.toString();
    }

    /**
     * For distance "12.5 km" and duration "1:05", the text is "12.5 km in 1:05" (15 chars). Chars
     * 0 to 7 are enlarged and set in sans-serif, and chars 11 to 15 are enlarged; the joining " in
     * " keeps normal size.
     */
    private SpannableString getSpannableHeader(String distance, String duration) {
        String headerString = TextUtils.join(" in ", new String[]{distance, duration});
        SpannableString spannableString = new SpannableString(headerString);
        spannableString.setSpan(new RelativeSizeSpan(FONT_INCREASE_SIZE), 0, distance.length(), 0);
        spannableString.setSpan(new TypefaceSpan("sans-serif"), 0, distance.length(), 0);
        spannableString.setSpan(new RelativeSizeSpan(FONT_INCREASE_SIZE), spannableString.length() - duration.length(), spannableString.length(), 0);
        return spannableString;
    }

    /**
     * Appends the public or private glyph string after a space. The span runs from the title's
     * end, so the space and the glyph are drawn with the icon font at 80 percent size.
     */
    private SpannableString getTitle(String title, boolean public_) {
        SpannableString titleString;
        if (public_) {
            titleString = new SpannableString(title + " " + activity.getString(R.string.font_public));
        } else {
            titleString = new SpannableString(title + " " + activity.getString(R.string.font_private));
        }
        titleString.setSpan(new CustomTypefaceSpan(RetinaIconsFont.getInstance()), title.length(), titleString.length(), 0);
        titleString.setSpan(new RelativeSizeSpan(0.8f), title.length(), titleString.length(), 0);
        return titleString;
    }

    /**
     * Slides the menu 200 px down. The animator is built once and reused until onPause drops it.
     */
    private void hideMenu() {
        if (showMenu) {
            showMenu = false;
            if (hide == null) {
                hide = ObjectAnimator.ofFloat(menuBlock, "translationY", 0, 200);
            }
            hide.setDuration(200);
            hide.start();
        }
    }

    /**
     * Keys that are missing leave the current field values as they are, so track stays null if no
     * track was passed, and onActivityCreated then stops early.
     */
    private void initArgs() {
        Bundle args = getArguments();
        if (args.containsKey("training")) {
            track = (Track) args.getSerializable("training");
        }
        if (args.containsKey("user")) {
            user = (User) args.getSerializable("user");
        }
        if (args.containsKey("canEdit")) {
            canEdit = args.getBoolean("canEdit");
        }
    }

    /**
     * The maps SDK is initialised before the MapView is used. Passing null to onCreate means the
     * map does not restore state from a saved bundle; the map object itself arrives later through
     * setupMap.
     */
    private void initMap() {
        Log.d("Map", "start initmap");
        MapsInitializer.initialize(getActivity());
        mapView.onCreate(null);
        mapView.getMapAsync(this::setupMap);
    }

    /**
     * Runs on the main thread through handler. A track with no stored points gets no preview area
     * at all instead of an empty map.
     */
    void handlePreviewPath(List<TrackPoint> allPoints, List<LatLng> points) {
        if (!allPoints.isEmpty()) {
            drawPath(points);
        } else {
            previewBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the background thread started by drawPreview. The points are converted there too,
     * and only the map drawing is posted back, since map calls must happen on the UI thread.
     */
    void readPreviewPoints() {
        List<TrackPoint> allPoints = TrackPointRepo.getInstance().getAll(track.getTrackID());
        List<LatLng> points = TrackPointConverter.convert(allPoints);
        handler.post(() -> handlePreviewPath(allPoints, points));
    }

    /**
     * Configures a static preview: no location dot, no zoom buttons and no gestures. A null map is
     * stored as well, which leaves drawPath returning early.
     */
    void setupMap(GoogleMap googleMap) {
        this.map = googleMap;
        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            this.map.setMyLocationEnabled(false);
            this.map.getUiSettings().setZoomControlsEnabled(false);
            this.map.getUiSettings().setAllGesturesEnabled(false);
        }
    }

    private void handlePreviewClick(View v) {
        openMaps();
    }

    private void handleShowAllStatsClick(View v) {
        showAllStats();
    }

    /**
     * The button is toggled before the request so the tap shows at once. The request receives the
     * negation of the new state, which is the state before the tap. For example, a track not yet
     * liked turns selected and the request gets false. onRequestComplete flips the button back if
     * the request fails.
     */
    private void handleLikeClick(View v) {
        Tracker tracker = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(App.getContext().getString(R.string.ga_cat_track))
                    .setAction(App.getContext().getString(R.string.ga_action_like))
                    .build());
        }
        // The selected state is the single source the request flag is derived from on the next
        // line, so these two lines must stay in this order.
        btnLike.setSelected(!btnLike.isSelected());
        LikePostRequest req = new LikePostRequest(String.valueOf(user.getUserId()), track, !btnLike.isSelected());
        new AsyncRequestExecutor<>(this, req).start();
    }

    private void handleCommentsClick(View v) {
        // Passes the shared comments list, so the comment screen starts with whatever
        // onRequestComplete last loaded.
        FragmentResolver.changeFragment(TrackCommentFragment.getInstance(track, user, comments), true, activity);
    }

    private void handleImagesClick(View v) {
        FragmentResolver.changeFragment(TrackImagesFragment.getInstance(images, track), true, getActivity());
    }

    private void handleDescriptionClick(View v) {
        FragmentResolver.changeFragment(TrackDescriptionFragment.getInstance(track), true, getActivity());
    }

    private void handleSettingsClick(View v) {
        FragmentResolver.changeFragment(TrackSettingsFragment.getInstance(track), true, getActivity());
    }

    private void handleShareClick(View v) {
        FragmentResolver.changeFragment(TrackShareFragment.getInstance(track,user), true, getActivity());
    }

    private void handleSaveClick(View v) {
        saveToFile();
    }

    private void handleUserClick(View v) {
        startActivity(UserActivity.getStartIntent(getActivity(), UserFragment.getBundle(user)));
    }

    private void handleMapClick(View v) {
        openMaps();
    }

    private void handleRatingClick(View v) {
        showLikesScreen();
    }

    private void handleLikesButtonClick(View v) {
        showLikesScreen();
    }

    /**
     * Each photo slot opens the gallery at its own index, matching the order of the sorted images
     * list.
     */
    private void handlePhoto1Click(View v) {
        openGalleryActivity(0);
    }

    private void handlePhoto2Click(View v) {
        openGalleryActivity(1);
    }

    private void handlePhoto3Click(View v) {
        openGalleryActivity(2);
    }

    /**
     * Flips between MAX_LINES and no limit; the flag starts false, so the first tap expands.
     */
    private void handleDescriptionToggle(View v) {
        if (showAllDescription) {
            txtDescription.setMaxLines(MAX_LINES);
            showAllDescription = false;
        } else {
            txtDescription.setMaxLines(Integer.MAX_VALUE);
            showAllDescription = true;
        }
    }

    private void handleShowAllCommentsClick(View v) {
        showAllComments();
    }

    /**
     * Called by the swipe gesture. The swipe spinner is switched off later by updateOffline or
     * updateTraining when their data arrives, not here.
     */
    public void handleRefreshAction() {
        startRefreshAnimation();
        updateComments();
        update();
    }

    /**
     * Shows the "view all stats" link only when there are more than two stats and the table is not
     * already expanded. For example, five stats collapsed show the link, and two stats hide it.
     */
    void fillStatsTable() {
        statsHelper.fillTable();
        if (statsList.size() > 2 && !statsAdapter.isShowAll()) {
            txtViewAllStats.setText(R.string.view_all_stats);
            txtViewAllStats.setVisibility(View.VISIBLE);
        } else {
            txtViewAllStats.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the whole image list and the tapped index to the gallery.
     */
    private void openGalleryActivity(int position) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("Images", images);
        intent.putExtra("currentPage", position);
        startActivity(intent);
    }

    private void openMaps() {
        FragmentResolver.changeFragment(TrackPathFragment.getInstance(user, track, images), true, activity);
    }

    /**
     * Fades the overlay from fully opaque to transparent with an accelerating curve, then removes
     * it from layout when the fade ends. The first fade on an overlay is forced to 500 ms; later
     * fades keep the animator's default duration.
     */
    private void playFadeAnimation(final View view, boolean played) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        animator.setInterpolator(new AccelerateInterpolator());
        if (!played) {
            animator.setDuration(500);
        }
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.clearAnimation();
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * With a preview image URL, the overlay waits until the image view has a drawable or a failure
     * tag; both missing means the load is still running. Without a URL the live map is used, so
     * the overlay fades straight away. It is called from the loading listener and from
     * updateCamera, and whichever call passes first fades it.
     */
    private void resolveMapBlock() {
        Log.d("MapDebug", "resolveMapBlock");
        if (!TextUtils.isEmpty(track.getPreviewImage())) {
            Drawable d = imgMapPreview.getDrawable();
            Boolean failed = (Boolean) imgMapPreview.getTag();
            if (d == null && failed == null) {
                Log.d("TrainingImage", "Animation preview not played");
                return;
            }
        }
        playFadeAnimation(blockProgressMap, mapAnimationPlayed);
        mapAnimationPlayed = true;
    }

    /**
     * A slot counts as done when its view has a drawable or a failure tag. Which slots must be
     * done depends on the image count: one, the first two, or the first three. For example, with
     * two images where photo 2 still has neither, it returns and the overlay stays. A null or
     * empty list passes straight to the fade.
     */
    private void resolveMediaBlock() {
        Drawable d1 = imgPhoto1.getDrawable();
        Boolean f1 = (Boolean) imgPhoto1.getTag();
        Drawable d2 = imgPhoto2.getDrawable();
        Boolean f2 = (Boolean) imgPhoto2.getTag();
        Drawable d3 = imgPhoto3.getDrawable();
        Boolean f3 = (Boolean) imgPhoto3.getTag();
        if (images != null) {
            if (images.size() == 1 && d1 == null && f1 == null) {
                Log.d("TrainingImage", "Animation photo 1 not played");
                return;
            }
            if (images.size() == 2 && ((d1 == null && f1 == null) || (d2 == null && f2 == null))) {
                return;
            }
            if (images.size() >= 3 && ((d1 == null && f1 == null) || (d2 == null && f2 == null) || (d3 == null && f3 == null))) {
                return;
            }
        }
        Log.d("TrainingImage", "Animation played");
        playFadeAnimation(blockProgressMedia, mediaAnimationPlayed);
        mediaAnimationPlayed = true;
    }

    /**
     * Only asks where to save; the writing happens in onActivityResult after the picker returns.
     * The suggested name joins the first stored point's time and the current time, as
     * "Tracklog_<first point>_saved_<now>.igc", so the track needs at least one stored point.
     */
    private void saveToFile() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String filename = "Tracklog_" + simpleDateFormat.format(TrackPointRepo.getInstance().getAll(track.getTrackID()).get(0).getTime());

        // Ask the system's document picker where to create the file.
        Date d = new Date(System.currentTimeMillis());
        SimpleDateFormat extensionFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.UK);
        String newExtension = extensionFormat.format(d);

        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/igc");
        intent.putExtra(Intent.EXTRA_TITLE, filename+"_saved_"+newExtension+".igc");
        startActivityForResult(intent, CREATE_FILE);
    }

    /**
     * Rebuilds the list from the track in TrackImage's natural order and lays it out. With no
     * images the media overlay is resolved at once, because no loading callback will ever arrive
     * to do it.
     */
    private void setImageBlock() {
        images.clear();
        images.addAll(track.getAllImages());
        Collections.sort(images);
        Log.d("TrainingImage", "size=" + images.size());
        updateImagesBlock();
        if (images.isEmpty()) {
            resolveMediaBlock();
            imgPhotoBlock.setVisibility(View.GONE);
            imagesWrap.setVisibility(View.GONE);
        }
    }

    /**
     * The three setters assume the list holds at least one, two or three images; updateImagesBlock
     * calls each only for counts that meet this.
     */
    private void setPhoto1() {
        ImageLoader.getInstance().displayImage(images.get(0).getLoadingUri(), imgPhoto1, imageLoadingListener);
    }

    private void setPhoto2() {
        imgPhoto2.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(images.get(1).getLoadingUri(), imgPhoto2, imageLoadingListener);
    }

    private void setPhoto3() {
        imgPhoto3.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(images.get(2).getLoadingUri(), imgPhoto3, imageLoadingListener);
    }

    /**
     * Hides the link, switches the adapter to show every comment and rebuilds the rows.
     */
    private void showAllComments() {
        txtViewAllComments.setVisibility(View.GONE);
        commentsAdapter.setShowAll(true);
        commentsHelper.fillList();
    }

    /**
     * Hides the link, switches the adapter to show every stat and rebuilds the table.
     */
    private void showAllStats() {
        txtViewAllStats.setVisibility(View.GONE);
        statsAdapter.setShowAll(true);
        statsHelper.fillTable();
    }

    /**
     * The likes screen is keyed by the training ID, not the track ID used for local point lookups.
     */
    private void showLikesScreen() {
        FragmentResolver.changeFragment(TrackUserLikesFragment.getInstance(user, String.valueOf(track.getTrainingID())), true, activity);
    }

    /**
     * Slides the menu back from 200 px to its resting place, undoing hideMenu.
     */
    private void showMenu() {
        if (!showMenu) {
            showMenu = true;
            if (show == null) {
                show = ObjectAnimator.ofFloat(menuBlock, "translationY", 200, 0);
            }
            show.setDuration(200);
            show.start();
        }
    }

    /**
     * Does nothing until onPrepareOptionsMenu has found the refresh icon. A running rotation is
     * told to stop before a fresh infinite one starts on the same view.
     */
    private void startRefreshAnimation() {
        if (btnRefresh != null) {
            stopRefreshAnimation();
            refreshAnimation = ObjectAnimator.ofFloat(btnRefresh, "rotation", 0, 360);
            refreshAnimation.setInterpolator(new LinearInterpolator());
            refreshAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            refreshAnimation.setDuration(ROTATE_TIME);
            refreshAnimation.start();
        }
    }

    /**
     * Setting the repeat count to zero lets the current turn finish instead of snapping back
     * mid-rotation.
     */
    private void stopRefreshAnimation() {
        if (btnRefresh != null && refreshAnimation != null && refreshAnimation.isRunning()) {
            refreshAnimation.setRepeatCount(0);
        }
    }

    /**
     * When a stored offline copy exists, updateOffline(true) merges it, and for an online track
     * still asks the server. Otherwise the server is asked directly. The screen is then drawn from
     * the data at hand, and the server reply redraws it again when it arrives.
     */
    private void update() {
        if (TrainingRepo.getInstance().isOfflineExist(track.getTrackID())) {
            updateOffline(true);
        } else {
            updateTraining();
        }
        updateTrainingInfo();
        setImageBlock();
    }

    /**
     * The bounds take in every point, and the explicit width and height let the camera be set
     * before the map view has been laid out. The width is the display width and the height is the
     * map view's layout height. Showing the live map hides the flag image. Any exception here
     * removes the whole preview area.
     */
    private void updateCamera(List<LatLng> path) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : path) {
            builder.include(point);
        }
        LatLngBounds bounds = builder.build();
        float padding = activity.getResources().getDimension(R.dimen.track_preview_map_padding);

        try {
            mapView.setVisibility(View.VISIBLE);
            imgFlagPic.setVisibility(View.GONE);
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = mapView.getLayoutParams().height;
            Log.d("Map", "width=" + width + ",height=" + height);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) padding);
            map.moveCamera(cameraUpdate);
            resolveMapBlock();
            // The preview map consumes all touches so it stays static.
            mapView.setOnTouchListener((v, event) -> true);
        } catch (final Exception e) {
            e.printStackTrace();
            previewBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a user, since the request is made on that user's behalf; the result is handled in
     * onRequestComplete.
     */
    private void updateComments() {
        if (user != null) {
            TrainingCommentsRequest req = new TrainingCommentsRequest(String.valueOf(user.getUserId()), String.valueOf(track.getTrainingID()));
            new AsyncRequestExecutor<>(this, req).start();
        }
    }

    /**
     * The map preview is half of the screen width minus the list padding. For example, a 1080 px
     * wide screen with 40 px padding gives 520 px. The progress overlay gets the same height so it
     * covers the image exactly.
     */
    private void updateHeight() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int height = (point.x - (int) activity.getResources().getDimension(R.dimen.list_padding)) / 2;
        imgMapPreview.getLayoutParams().height = height;
        imgMapPreview.requestLayout();
        blockProgressMap.getLayoutParams().height = height;
        blockProgressMap.requestLayout();
    }

    /**
     * Divides the usable width by k. For 1040 px usable width, k 1.5 gives 693 px for a single
     * photo, 3.1 gives 335 px for two, and 2.3 gives 452 px for three or more.
     */
    private void updateImagesHeight(double k) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int height = (int) ((point.x - (int) activity.getResources().getDimension(R.dimen.list_padding)) / k);
        imgPhotoBlock.getLayoutParams().height = height;
        blockProgressMedia.getLayoutParams().height = height;
    }

    /**
     * One image fills the row and the right column is hidden. Two images split the row evenly with
     * weights 1.5 and 1.5. Three or more give the left photo weight 1 and the right column weight
     * 2. Only the first three images are ever shown.
     */
    public void updateImagesBlock() {
        if (images == null || images.isEmpty()) {
            imgPhotoBlock.setVisibility(View.GONE);
            imagesWrap.setVisibility(View.GONE);
            return;
        }
        if (images.size() == 1) {
            updateImagesHeight(1.5);
            setPhoto1();
            rightBlock.setVisibility(View.GONE);
            imgPhoto2.setVisibility(View.GONE);
            imgPhoto3.setVisibility(View.GONE);
        } else if (images.size() == 2) {
            rightBlock.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) imgPhoto1.getLayoutParams();
            lp1.weight = 1.5f;
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) rightBlock.getLayoutParams();
            lp2.weight = 1.5f;
            updateImagesHeight(3.1);
            setPhoto1();
            setPhoto2();
            imgPhoto3.setVisibility(View.GONE);
        } else if (images.size() >= 3) {
            rightBlock.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) imgPhoto1.getLayoutParams();
            lp1.weight = 1f;
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) rightBlock.getLayoutParams();
            lp2.weight = 2f;
            updateImagesHeight(2.3);
            setPhoto1();
            setPhoto2();
            setPhoto3();
        }
        imagesWrap.setVisibility(View.VISIBLE);
        imgPhotoBlock.setVisibility(View.VISIBLE);
    }

    /**
     * When the current track is itself offline, it is replaced by the stored copy and the refresh
     * ends. Otherwise the stored data is copied into the online track. Then fetch true goes on to
     * the server, and false, used after a server reply, ends the refresh. Without a stored copy
     * nothing happens, so the spinner is left to the caller.
     */
    private void updateOffline(boolean fetch) {
        OfflineTrack offline = TrainingRepo.getInstance().getOffline(track.getTrackID());
        if (offline != null) {
            if (track instanceof OfflineTrack) {
                track = offline;
                mSwipe.setRefreshing(false);
                stopRefreshAnimation();
            } else {
                offline.copyTo(track);
                if (fetch) {
                    updateTraining();
                } else {
                    mSwipe.setRefreshing(false);
                    stopRefreshAnimation();
                }
            }
        }
    }

    /**
     * On success the server copy replaces the track, and updateOffline(false) copies any stored
     * offline data back over it. The UI is redrawn only while the fragment is visible. On failure
     * the refresh indicators stop and the old data stays on screen.
     */
    private void updateTraining() {
        ApiRequest.getService().getTraining(String.valueOf(user.getUserId()), String.valueOf(track.getTrainingID()), new Callback<OnlineTrack>() {
            @Override
            public void success(OnlineTrack onlineTrack, Response response) {
                track = onlineTrack;
                updateOffline(false);
                mSwipe.setRefreshing(false);
                stopRefreshAnimation();
                if (isVisible()) {
                    setImageBlock();
                    updateTrainingInfo();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mSwipe.setRefreshing(false);
                stopRefreshAnimation();
            }
        });
    }

    /**
     * Redraws everything that depends on the track, so it is called again after each server reply
     * and like result.
     */
    private void updateTrainingInfo() {
        Stat stat = track.getStats();
        if (!TextUtils.isEmpty(track.getDescription())) {
            txtDescription.setText(Html.fromHtml(track.getDescription()));
            txtDescription.setVisibility(View.VISIBLE);
        } else {
            txtDescription.setVisibility(View.GONE);
        }
        if (stat != null) {
            String duration = null;
            String distance = null;
            // Sports in group 0 use the Xc duration and distance when both are present, and fall
            // back to the plain values otherwise; every other group always uses the plain values.
            if (sport.getGroup() == 0) {
                if (stat.getXcDuration() != null && stat.getXcDistance() != null) {
                    duration = stat.getXcDurationSpannable().toString();
                    distance = stat.getXcDistanceSpannable().toString();
                } else {
                    duration = stat.getDurationStr();
                    distance = stat.getDistanceSpannableHeader().toString();
                }
            } else {
                duration = stat.getDurationStr();
                distance = stat.getDistanceSpannableHeader().toString();
            }
            if (distance != null && duration != null) {
                SpannableString spannableString = getSpannableHeader(distance, duration);
                txtTitle.setText(spannableString);
            }
        }
        Country country = track.getCountry();
        String previewImage = track.getPreviewImage();
        // Only editable tracks show the public or private marker after the sport title.
        if (canEdit) {
            activity.setTitle(getTitle(sport.getTitle(), !track.getPrivateMode()));
        } else {
            activity.setTitle(sport.getTitle());
        }
        // A server-made preview image is preferred and the live map is hidden. Without one, the
        // route is drawn on the live map from stored points.
        if (!TextUtils.isEmpty(previewImage)) {
            imgMapPreview.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(UrlResolver.getImageUrl(previewImage), imgMapPreview, mapPreviewLoadingListener);
        } else {
            imgMapPreview.setVisibility(View.GONE);
            drawPreview();
            mSwipe.invalidate();
        }
        if (country != null) {
            if (country.getCode() != null) {
                String code = country.getCode();
                ImageLoader.getInstance().displayImage(UrlResolver.getFlagPicUrl(code), imgFlagPic);
            }
        }
        if (track.getRating() > 0) {
            txtLike.setVisibility(View.VISIBLE);
            imgLike.setVisibility(View.VISIBLE);
            txtLike.setText(track.getRatingStr());
        } else {
            txtLike.setVisibility(View.GONE);
            imgLike.setVisibility(View.GONE);
        }
        if (track.getNumComments() > 0) {
            txtComments.setVisibility(View.VISIBLE);
            imgComments.setVisibility(View.VISIBLE);
            txtComments.setText(track.getNumCommentsStr());
        } else {
            imgComments.setVisibility(View.GONE);
            txtComments.setVisibility(View.GONE);
        }
        if (track.getStats() != null) {
            statsList.clear();
            List<StatsViewHelper> helpersList = StatsViewHelper.getHelpersList(track, sport);
            statsList.addAll(helpersList);
        }
        // The table is filled half a second later on the main thread, after the other views above
        // have been updated.
        handler.postDelayed(() -> fillStatsTable(), 500);
    }

    /**
     * Returns without wiring anything when no track was passed. Adapters, helpers and handler must
     * exist before update runs, since update reaches fillStatsTable, drawPreview and the delayed
     * stats fill, which all use them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initArgs();
        if (track == null) {
            return;
        }
        activity = (BaseActivity) getActivity();
        sport = SportManager.getInstance().getSport(track.getSport());
        if (sport != null) {
            IconsHelper.setSportIcon(sport, imgSportIcon);
        }
        handler = new Handler();
        commentsAdapter = new TrainingCommentsAdapter(comments, activity);
        commentsHelper = new NonScrollableListHelper(commentsBlock, commentsAdapter);
        txtPreviewText.setText(getPreviewText());
        previewBlock.setOnClickListener(this::handlePreviewClick);
        mapHolder.setOnClickListener(this::handleMapClick);
        statsAdapter = new StatsAdapter(activity, statsList);
        statsHelper = new TableLayoutViewer(statsGrid, statsAdapter);
        txtLike.setOnClickListener(this::handleRatingClick);
        imgLike.setTypeface(RetinaIconsFont.getInstance());
        imgLike.setOnClickListener(this::handleLikesButtonClick);
        imgComments.setTypeface(RetinaIconsFont.getInstance());
        imgPhoto1.setOnClickListener(this::handlePhoto1Click);
        imgPhoto2.setOnClickListener(this::handlePhoto2Click);
        imgPhoto3.setOnClickListener(this::handlePhoto3Click);
        txtDescription.setOnClickListener(this::handleDescriptionToggle);
        txtViewAllComments.setOnClickListener(this::handleShowAllCommentsClick);
        txtViewAllStats.setOnClickListener(this::handleShowAllStatsClick);
        btnLike.setTypeface(RetinaIconsFont.getInstance());
        btnLike.setOnClickListener(this::handleLikeClick);
        btnComment.setOnClickListener(this::handleCommentsClick);
        btnPhoto.setOnClickListener(this::handleImagesClick);
        btnText.setOnClickListener(this::handleDescriptionClick);
        btnSettings.setOnClickListener(this::handleSettingsClick);
        btnShare.setOnClickListener(this::handleShareClick);
        btnSave.setOnClickListener(this::handleSaveClick);
        // Restores the like button's selected state from the track before any tap can toggle it.
        if (track.isLikedByMe()) {
            btnLike.setSelected(true);
        }
        updateComments();
        updateHeight();
        // When viewing another person's track, the owner's name and photo are shown and open their
        // profile, and the editing buttons are hidden.
        if (!canEdit) {
            blockUser.setVisibility(View.VISIBLE);
            blockUser.setOnClickListener(this::handleUserClick);
            txtUser.setText(MessageFormat.format("{0} {1}", user.getFirstName(), user.getLastName()));
            ImageLoader.getInstance().displayImage(UrlResolver.getImageUrl(user.getPhoto()), imgUser);
            btnSettings.setVisibility(View.GONE);
            btnPhoto.setVisibility(View.GONE);
            btnText.setVisibility(View.GONE);
        }
        // Offline tracks lose the server-backed actions and gain the file export button instead.
        if (track instanceof OfflineTrack) {
            btnSettings.setVisibility(View.GONE);
            btnLike.setVisibility(View.GONE);
            btnComment.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
            btnSave.setVisibility(View.VISIBLE);
        }
        txtDate.setText(DateFormat.getTimeLeft(track.getEndTime()));
        initMap();
        update();
    }

    /**
     * Writes an IGC-style file to the picked location: an A line, an HFDTE line with the first
     * point's day in UTC, then one B line per stored point. Any error, including a missing point
     * list or an unopenable stream, is only logged, and no toast is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == CREATE_FILE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                try {
                    OutputStream mOutputStream = getActivity().getContentResolver().openOutputStream(uri);
                    PrintStream s = new PrintStream(mOutputStream);
                    List<TrackPoint> entries = TrackPointRepo.getInstance().getAll(track.getTrackID());
                    SimpleDateFormat format = new SimpleDateFormat("HHmmss", Locale.UK);
                    SimpleDateFormat dayFormat = new SimpleDateFormat("ddMMyy", Locale.UK);
                    dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String date = dayFormat.format(entries.get(0).getTime());
                    PackageManager packageManager = activity.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
                    s.println("A" + "XXXXXX" + " " + "Skytrack Android" + " " + packageInfo.packageName);
                    s.println("HFDTE" + date);

                    // B times are UTC.
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    for (TrackPoint entry : entries) {
                        // Unsigned, in thousandths of a minute.
                        long lat = Math.round(Math.abs(entry.getLatitude()) * 60000);
                        long longt = Math.round(Math.abs(entry.getLongitude()) * 60000);
                        StringBuilder sb = new StringBuilder();
                        // A B record is "B", then the time, latitude degrees as two digits plus
                        // five minute digits (thousandths of a minute) and N/S, then longitude
                        // degrees as three digits plus five minute digits and E/W. Degrees and
                        // minutes are unsigned; the letter gives the hemisphere. It ends with "A"
                        // and the floored altitude written twice, each padded to five digits,
                        // e.g. 812.7 m becomes "0081200812".
                        sb.append("B").append(format.format(entry.getTime()));
                        sb.append(String.format(Locale.UK, "%02d", lat / 60000))
                                .append(String.format(Locale.UK, "%05d", lat % 60000))
                                .append(entry.getLatitude() > 0 ? "N" : "S");
                        sb.append(String.format(Locale.UK, "%03d", longt / 60000))
                                .append(String.format(Locale.UK, "%05d", longt % 60000))
                                .append(entry.getLongitude() > 0 ? "E" : "W");
                        sb.append("A").append(String.format(Locale.UK, "%05d", (int) Math.floor(entry.getAltitude())))
                                .append(String.format(Locale.UK, "%05d", (int) Math.floor(entry.getAltitude())));
                        s.println(sb.toString());
                    }
                    s.flush();
                    s.close();
                    Toast.makeText(getContext(), "File saved to " + uri.toString(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Log.e("OFFLINE_TRACK", "Exception writing to " + uri.toString(), e);
                }
            }
        }
    }

    /**
     * Registers for the options menu so the refresh item is inflated, and initialises the
     * time-zone data used by the date helpers.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setHasOptionsMenu(true);
        JodaTimeAndroid.init(getContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh_content, menu);
    }

    /**
     * Only inflates and binds views. Listeners are attached in onActivityCreated because they need
     * the activity and the track from the arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.fr_training_nav, container, false);
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        mSwipe.setOnRefreshListener(() -> handleRefreshAction());
        ResponsiveScrollView scroll = (ResponsiveScrollView) view.findViewById(R.id.scrollView);
        scroll.setmScrollListener(this);
        blockUser = view.findViewById(R.id.block_user_name);
        txtUser = (TextView) view.findViewById(R.id.txt_user);
        imgUser = (ImageView) view.findViewById(R.id.img_user);
        imgSportIcon = (TextView) view.findViewById(R.id.img_sport_icon);
        statsGrid = (LinearLayout) view.findViewById(R.id.stats_grid);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        imgFlagPic = (ImageView) view.findViewById(R.id.img_country_flag);
        txtPreviewText = (TextView) view.findViewById(R.id.txt_preview_text);
        LinearLayout imgBlock = (LinearLayout) view.findViewById(R.id.block_media);
        blockProgressMap = view.findViewById(R.id.block_progress_map);
        blockProgressMedia = view.findViewById(R.id.block_progress_media);
        commentsBlock = (LinearLayout) view.findViewById(R.id.comments_block);
        txtDate = (TextView) view.findViewById(R.id.txt_date);
        mapHolder = view.findViewById(R.id.mapHolder);
        imgMapPreview = (ImageView) view.findViewById(R.id.img_map_preview);
        commentDivider = view.findViewById(R.id.comments_divider);
        txtLike = ((TextView) view.findViewById(R.id.txt_like));
        txtComments = ((TextView) view.findViewById(R.id.txt_comments));
        imgLike = ((TextView) view.findViewById(R.id.img_like));
        imgComments = ((TextView) view.findViewById(R.id.img_comments));
        menuBlock = view.findViewById(R.id.menu_block);
        previewBlock = view.findViewById(R.id.preview_block);
        imagesWrap = view.findViewById(R.id.images_block_wrap);
        imgPhotoBlock = view.findViewById(R.id.images_block);
        imgPhoto1 = (ImageView) view.findViewById(R.id.img_photo1);
        imgPhoto2 = (ImageView) view.findViewById(R.id.img_photo2);
        imgPhoto3 = (ImageView) view.findViewById(R.id.img_photo3);
        rightBlock = view.findViewById(R.id.right_block);
        btnLike = (TextView) view.findViewById(R.id.btn_like);
        txtDescription = ((TextView) view.findViewById(R.id.txt_desc));
        txtViewAllComments = ((TextView) view.findViewById(R.id.txt_view_all_comments));
        txtViewAllStats = ((TextView) view.findViewById(R.id.txt_view_all_stats));
        btnComment = (TextView) view.findViewById(R.id.btn_comment);
        btnPhoto = (TextView) view.findViewById(R.id.btn_photo);
        btnText = (TextView) view.findViewById(R.id.btn_desc);
        btnSettings = (TextView) view.findViewById(R.id.btn_settings);
        btnShare = (TextView) view.findViewById(R.id.btn_share);
        btnSave = (TextView) view.findViewById(R.id.btn_save);
        mapView = (MapView) view.findViewById(R.id.mapview);
        return view;
    }

    /**
     * MapView lifecycle calls are forwarded only after a map has been delivered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (map != null) {
            mapView.onDestroy();
        }
    }

    /**
     * Clears the menu stored in the activity by onPrepareOptionsMenu before the view goes away.
     */
    @Override
    public void onDestroyView() {
        activity.clearMenu();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (map != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * The menu refresh asks the server directly and skips the offline check done by update; the
     * swipe refresh goes through update instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            startRefreshAnimation();
            updateComments();
            updateTraining();
            return true;
        }
        return false;
    }

    /**
     * Dropping the cached slide animators makes showMenu and hideMenu build fresh ones after the
     * fragment resumes.
     */
    @Override
    public void onPause() {
        hide = null;
        show = null;
        if (map != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    /**
     * Hands the menu to the activity and keeps the refresh action's icon view so the rotation
     * animation has a target.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        activity.setMenu(menu);
        MenuItem refresh = menu.findItem(R.id.action_refresh);
        View layout = refresh.getActionView();
        btnRefresh = (TextView) layout.findViewById(R.id.btn_action);
    }

    /**
     * Results that arrive after the fragment has left its activity are ignored.
     */
    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        if (getActivity() != null) {
            if (request instanceof LikePostRequest) {
                // The like's result lands on the track the request was given; the screen may show
                // a newer copy by now.
                track.setLikedThis(((LikePostRequest) request).track.getLikedThis());
                updateTrainingInfo();
                if (result.getResultCode() != ServerRequest.SUCCESS) {
                    btnLike.setSelected(!btnLike.isSelected());
                }
            }
            if (request instanceof TrainingCommentsRequest) {
                if (result.getResultCode() == ServerRequest.SUCCESS) {
                    comments.clear();
                    comments.addAll((List<TrainingComment>) result.getResult());
                    // The "view all" link appears only when there are more comments than the
                    // adapter shows collapsed, and the adapter is not already expanded; its text
                    // includes the full count.
                    if (comments.size() > commentsAdapter.getMinCount() && !commentsAdapter.isShowAll()) {
                        String text = String.format(activity.getString(R.string.view_all_comments), comments.size());
                        txtViewAllComments.setText(text);
                        txtViewAllComments.setVisibility(View.VISIBLE);
                    } else {
                        txtViewAllComments.setVisibility(View.GONE);
                    }
                    commentsHelper.fillList();
                    // The divider is hidden when there are no comments, so an empty comment area
                    // leaves no stray line.
                    if (comments.isEmpty()) {
                        commentDivider.setVisibility(View.GONE);
                    } else {
                        commentDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        if (map != null) {
            mapView.onSaveInstanceState(savedState);
        }
    }

    /**
     * The menu comes back whenever scrolling stops or reaches the top, and hides only when the
     * bottom is reached.
     */
    @Override
    public void onScrollEnded() {
        showMenu();
    }

    @Override
    public void onScrollToBegin() {
        showMenu();
    }

    @Override
    public void onScrollToEnd() {
        hideMenu();
    }

    /**
     * Reports whether the user opened their own track or someone else's, then records the screen
     * view. It relies on activity, which onActivityCreated sets before onStart runs.
     */
    @Override
    public void onStart() {
        super.onStart();
        int pageHitID = (canEdit) ? R.string.ga_action_look_own_track : R.string.ga_action_look_other_person_track;
        Tracker tracker = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(App.getContext().getString(R.string.ga_cat_track))
                    .setAction(App.getContext().getString(pageHitID)).build());
            tracker.setScreenName(ScreenNames.getName(TrackFragment.class));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
