/*
 * Shows a static about page, loaded from an HTML file bundled in the app's assets, inside a
 * WebView. It sets the activity title and enables an options menu for this fragment, and clears
 * that menu again when its view is destroyed. Each time it starts, it reports a screen view if an
 * app tracker is available.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.google.android.gms.analytics.Tracker;

public class AboutFragment extends Fragment {
    public BaseActivity activity;

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The activity is kept here because onDestroyView calls clearMenu on it, and that fails if
        // this method has not run first.
        this.activity = (BaseActivity) getActivity();
        this.activity.setTitle(R.string.about_dorrador);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_about, container, false);
        WebView mAboutDevelopers = (WebView) v.findViewById(R.id.developers_list);
        mAboutDevelopers.loadUrl("file:///android_asset/about_dorrador.html");
        return v;
    }

    public void onDestroyView() {
        super.onDestroyView();
        this.activity.clearMenu();
    }

    public void onStart() {
        super.onStart();
        Tracker t = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        // getTracker can return null here; in that case no screen view is sent.
        if (t != null) {
            ScreenViewTracker.sendScreenView(AboutFragment.class, t);
        }
    }
}
