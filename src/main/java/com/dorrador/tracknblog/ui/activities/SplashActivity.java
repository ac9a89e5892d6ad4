/*
 * Starts Widget.fillDB on a background thread, and after a 1500 ms delay on the main thread
 * chooses the next screen. MainActivity is opened only when a stored user and a tracker preference
 * both exist; otherwise LoginActivity is opened. It also applies the saved "locale" preference to
 * the application resources.
 */
package com.dorrador.tracknblog.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Tracker;
import com.dorrador.tracknblog.widget.Widget;

import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Display splash screen with logo and its version, fill the widget DB and open the next screen
 */
public class SplashActivity extends Activity {
    private static void fillDatabase() {
        Widget.fillDB();
    }


    /**
     * A missing user or a missing tracker preference sends the user to login; finish removes the
     * splash so back does not return to it.
     */
    private void openNextScreen() {

        User user = UserRepo.getInstance().getUser(User.loadUserID());
        Intent intent;
        Tracker tracker = Tracker.getTrackerPref();
        if (user == null || tracker == null) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try {
            PackageInfo manager = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            TextView txtVersion = (TextView) findViewById(R.id.txt_version);
            // The version text is formatted with the current year first and then versionName from
            // the package info.
            txtVersion.setText(String.format(getString(R.string.app_version), DateTime.now().getYear(), manager.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The fill runs on its own thread and is not joined, so the next screen may open before it
        // completes.
        new Thread(new Runnable() {

            @Override
            public void run() {
                fillDatabase();
            }
        }).start();

        // new Handler() binds to the looper of the calling thread, here the main thread, so
        // openNextScreen runs on the UI thread after 1500 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                openNextScreen();
            }
        }, 1500);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication().getBaseContext());
        // With no saved "locale" key, the fallback string is passed as the language to the Locale
        // constructor.
        String lang = prefs.getString("locale", "undefined");
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = getApplication().getBaseContext().getResources();
        Configuration config = new Configuration(res.getConfiguration());
        // setLocale exists from API 17; older versions set the public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // Runs during onCreate, before the delayed callback opens the next screen, so that screen
        // is created with this configuration.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }


}
