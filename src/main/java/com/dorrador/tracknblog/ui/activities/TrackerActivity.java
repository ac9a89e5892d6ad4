/*
 * Hosts the live tracking screen for a sport. The sport id comes from the "sportID" extra, or from
 * TrackInfoSender when that is absent, and selects the toolbar and status bar color.
 * restoreFragment reuses a retained TrackerFragment, resumes an offline training for the current
 * track id, or starts a new TrackerFragment and stops both tracking services. Keys go through a
 * replaceable KeyListener, by default BackKey, and the no-connection snackbar stays hidden once
 * dismissed, even across recreation.
 */
package com.dorrador.tracknblog.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.service.ParaglidingService;
import com.dorrador.tracknblog.service.WidgetCalculatorService;
import com.dorrador.tracknblog.ui.fragments.tracker.TrackerFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;
import com.google.android.material.snackbar.Snackbar;

public class TrackerActivity extends BaseActivity {

    public Handler handler;
    /**
     * Once true, showSnackbar(true) shows nothing; saved in onSaveInstanceState and read back in
     * onCreate.
     */
    public boolean dismissed;
    public Snackbar snackbar;
    /**
     * Never null after onCreate, since setKeyListener falls back to BackKey.
     */
    public KeyListener keyListener;

    /**
     * The sport id travels as the "sportID" extra; readers treat a missing extra as -1 and then
     * ask TrackInfoSender.
     */
    public static Intent getStartIntent(Context context, int sportId) {

        Intent intent = new Intent(context, TrackerActivity.class);
        intent.putExtra("sportID", sportId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismissed = savedInstanceState.getBoolean("dismissed", false);
        }
        handler = new Handler();
        setContentView(R.layout.activity_tracker);
        setActionBar();
        restoreFragment();
        // Passing null installs the default BackKey.
        setKeyListener(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("dismissed", dismissed);
    }

    void onSnackbarDismissClick(View view) {
        dismissed = true;
    }

    void onBackButtonClick(View view) {
        onBackPressed();
    }

    private void restoreFragment() {
        // -1 means no sport was given in the intent, so the sport of the current tracking session
        // is used.
        int id = getIntent().getIntExtra("sportID", -1);
        if (id == -1) {
            id = TrackInfoSender.getSportId();
        }
        Sport sport = SportManager.getInstance().getSport(id);

        setToolbarColor(sport.getColor());
        updateBackButton();

        Fragment fragment = FragmentResolver.findFragment(this);
        Fragment retainFragment = FragmentResolver.findRetainFragment(this, TrackerFragment.class);
        // True when either the content frame or the retained lookup finds a fragment; the retained
        // TrackerFragment is then put back.
        if ((fragment == null ? retainFragment : fragment) != null) {
            FragmentResolver.changeFragment(retainFragment, false, this);
        } else {
            String trackID = TrackInfoSender.getTrackId();
            Log.d("Fragment", "fly mode");
            // With a current track id, the offline training for it is resumed; if none matches, no
            // fragment is set.
            if (trackID != null) {
                OfflineTrack offlineTraining = TrainingRepo.getInstance().getOfflineTrainingByTrackID(trackID);
                // The fragment gets the session's sport id from TrackInfoSender, while the title
                // comes from the sport chosen above.
                int sportID = TrackInfoSender.getSportId();
                if(offlineTraining != null) {
                    Log.d("Fragment", "training found");
                    fragment = TrackerFragment.getInstance(sportID, sport.getTitle(), offlineTraining, trackID);
                    FragmentResolver.changeFragment(fragment, false, this);
                }
            } else {
                // No track id means a fresh start: a new TrackerFragment is placed, and both the
                // paragliding and widget calculator services are stopped.
                fragment = TrackerFragment.getInstance(id, sport.getTitle());
                FragmentResolver.changeFragment(fragment, false, this);
                Log.d("Fragment", "training not found");
                stopService(new Intent(App.getContext(), ParaglidingService.class));
                stopService(new Intent(App.getContext(), WidgetCalculatorService.class));
            }

        }
    }

    /**
     * Uses btnLeft and btnBack from BaseActivity, so setActionBar must have run first, as onCreate
     * does.
     */
    public void updateBackButton() {
        btnLeft.setText(R.string.font_menu_prev);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonClick(v);
            }
        });
    }

    /**
     * show=true needs a prior non-dismissed state and a current fragment with a view to attach to;
     * show=false only closes a snackbar that is currently showing.
     */
    public void showSnackbar(boolean show) {
        if (show && !dismissed) {
            final Fragment fragment = getCurrentFragment();
            if (fragment != null && fragment.getView() != null) {
                snackbar = Snackbar.make(fragment.getView(), R.string.no_internet_conn, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.dismiss, new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                onSnackbarDismissClick(view);
                            }

                        });
                snackbar.show();
            }
        }
        if (!show && snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * Besides closing the snackbar, sets dismissed, so later showSnackbar(true) calls show
     * nothing, also after recreation.
     */
    public void dismissSnackbar() {
        dismissed = true;
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    public void setKeyListener(KeyListener keyListener) {
        if (keyListener == null) {
            this.keyListener = new BackKey();
        } else {
            this.keyListener = keyListener;
        }
    }

    /**
     * id is a color resource id, resolved through getResources().getColor(); the status bar color
     * needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on Lollipop and later.
     */
    public void setToolbarColor(int id) {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(id)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(id));
        }
    }

    /**
     * Same sport lookup as restoreFragment: the "sportID" extra first, TrackInfoSender when it is
     * -1.
     */
    public void updateToolbarColor() {
        int id = getIntent().getIntExtra("sportID", -1);
        if (id == -1) {
            id = TrackInfoSender.getSportId();
        }
        Sport sport = SportManager.getInstance().getSport(id);
        int resId = sport.getColor();
        setToolbarColor(resId);
    }

    /**
     * The listener sees every key release first; only keys it does not handle go on to the default
     * handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!keyListener.onKeyPressed(keyCode, event)) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    /**
     * Back is consumed on key down so the default back handling never runs; the back action
     * happens on key up through keyListener.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getCurrentFragment();
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Return true when the key was handled; onKeyUp then skips the default handling.
     */
    public interface KeyListener {

        boolean onKeyPressed(int keyCode, KeyEvent event);
    }

    public class BackKey implements KeyListener {

        /**
         * Private constructor: only TrackerActivity, through setKeyListener, creates the default
         * listener.
         */
        private BackKey() {
        }

        @Override
        public boolean onKeyPressed(int keyCode, KeyEvent event) {
            boolean handled = false;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                handled = true;
            }
            return handled;
        }
    }
}
