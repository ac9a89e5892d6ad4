/*
 * Shows a paged list of nearby tracks, loaded through an AroundListLoader for the requested page,
 * and turns each response into list contents or a status message. onRequestComplete sorts
 * responses into four outcomes: a result to show, a successful response with no result (no
 * location providers, plus a link to location settings), a failure caused by a timeout (no
 * location found), and any other failure (no connection). The shared list, adapter, page and
 * message views come from the parent fragment. The settings link is bound in onActivityCreated, so
 * responses must not arrive before that.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AroundListLoader;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.models.FeedResults;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.google.android.gms.analytics.Tracker;

import java.util.concurrent.TimeoutException;

public class UserAroundFragment extends UserLineFragment{


    public UserAroundFragment() {
    }

    /**
     * Link to the system location settings, hidden by showMessage and shown again only by
     * showLink.
     */
    private TextView txtLink;

    private void hideError() {
        blockMessage.setVisibility(View.GONE);
    }

    public void onSettingsLinkClick(View v) {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
    public static UserAroundFragment newInstance() {
        Bundle args = new Bundle();
        UserAroundFragment fragment = new UserAroundFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public ServerRequest getLoadRequest(Integer page) {
        return new AroundListLoader(page);
    }

    @Override
    public void loadFromDB() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        txtLink = (TextView) getView().findViewById(R.id.txt_link);
        txtLink.setOnClickListener(this::onSettingsLinkClick);
    }
    private void showLink() {
        txtLink.setVisibility(View.VISIBLE);
    }

    private void showMessage(int message) {
        blockMessage.setVisibility(View.VISIBLE);
        // Showing any message also hides the settings link, so showLink must come after
        // showMessage.
        txtWarning.setText(message);
        txtLink.setVisibility(View.GONE);
    }


    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        super.onRequestComplete(request, result);
        if (result.getResultCode() == ServerRequest.SUCCESS) {
            if(result.getResult() != null){
                FeedResults feedResults = (FeedResults) result.getResult();
                // The error block is hidden first; an empty result then shows it again with the
                // "no tracks around" text.
                hideError();
                // The absence of a next-page link marks the last page.
                nextExist = feedResults.getNext()!=null;
                page = feedResults.getPage();
                if (feedResults.getCount()  == 0) {
                    showMessage(R.string.no_tracks_around_yet);
                }
                // Page 1 replaces the list, as after a refresh; page 2 or later is appended to
                // what is already shown.
                if (page == 1) {
                    trainings.clear();
                    trainings.addAll(feedResults.getResults());
                } else {
                    trainings.addAll(feedResults.getResults());

                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A success with no result is read as "no location providers", and the settings
                // link is offered.
                showMessage(R.string.no_location_providers);
                showLink();
            }
        } else {
            // A timeout returns early, so the "no location found" text is not overwritten by the
            // connection message below.
            if (result.getError() != null && result.getError().getCause() instanceof TimeoutException) {
                showMessage(R.string.no_location_found);
                return;
            }
            // A page below 1 means nothing has been loaded yet, so the database is tried before
            // the error is shown.
            if (page < 1) {
                loadFromDB();
            }
            showMessage(R.string.no_internet_conn);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setTab(MainActivity.TAB_MY_TRAININGS);
        activity.setTitle(R.string.trainings_feed);
        Tracker mTracker = ((App)getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (mTracker != null) {
            ScreenViewTracker.sendScreenView(UserAroundFragment.class, mTracker);
        }
    }

}
