/*
 * Base for full-page screens: inflates the page content frame, calls the App tracker getter for
 * APP_TRACKER, and sets up the action bar so its back button acts like the system back. Subclasses
 * place their content after super.onCreate.
 */
package com.dorrador.tracknblog.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;

public abstract class PageActivity extends BaseActivity {
    void handleBackClick(View view) {
        onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App application = (App) getApplication();
        application.getTracker(App.TrackerName.APP_TRACKER);
        View layout = LayoutInflater.from(this).inflate(R.layout.a_page_content_frame, null);
        setContentView(layout);
        // Calls the override below, which relies on btnLeft and btnBack prepared by BaseActivity's
        // setActionBar.
        setActionBar();
    }

    @Override
    public void setActionBar() {
        super.setActionBar();
        btnLeft.setText(R.string.font_menu_prev);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackClick(v);
            }
        });
    }

}
