/*
 * Shows the user's paged activity feed, loaded page by page through a FeedListLoader into the list
 * held by the parent fragment. A successful response replaces the list on page 1 and appends on
 * later pages. When a request fails before any page has loaded, it falls back to the feed cached
 * in TrainingRepo. That read runs on a daemon thread, and the list is then handed to the parent's
 * handler to update the shared list and adapter. loadNow is set when the cache load starts and
 * cleared once the cached items are shown.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.annotation.Nullable;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.FeedListLoader;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.models.ActionResults;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.FeedItem;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class UserFeedFragment extends UserActionsLineFragment {


    public UserFeedFragment() {
    }
    /**
     * The latest menu and inflater passed to onCreateOptionsMenu are kept here for other code to
     * use.
     */
    public Menu currentMenu;
    public MenuInflater currentMenuInflater;

    private void showCachedTrainings(List<FeedItem> list) {
        trainings.clear();
        trainings.addAll(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Clears the flag loadFromDB set, once the cached items are in the adapter.
        loadNow = false;
    }

    private void queryFeedFromDb(){
        // Runs on the worker thread started by loadFromDB.
        List<FeedItem> list = TrainingRepo.getInstance().getFeed();
        // The list is handed to the handler so the shared list and adapter are changed on its
        // thread, not on the worker thread.
        handler.post(()->{showCachedTrainings(list);});
    }

    public static UserFeedFragment newInstance() {
        Bundle args = new Bundle();
        UserFeedFragment fragment = new UserFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public ServerRequest getLoadRequest(Integer page) {
        return new FeedListLoader(page);
    }

    @Override
    public void loadFromDB() {
        loadNow = true;
        Thread t = new Thread(this::queryFeedFromDb);
        // As a daemon, the thread does not keep the JVM running if it is still reading when other
        // threads end.
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        currentMenu = menu;
        currentMenuInflater = inflater;
        // The search items are inflated before the parent adds its own entries.
        inflater.inflate(R.menu.search_content, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        super.onRequestComplete(request, result);
        if (result.getResultCode() == ServerRequest.SUCCESS) {
            // A successful response with no result leaves the list and the error view unchanged.
            if(result.getResult() != null){
                ActionResults actionResults = (ActionResults) result.getResult();
                hideNetworkError();
                nextExist = actionResults.getNext()!=null;
                page = actionResults.getPage();
                // Page 1 replaces the list, so a refresh drops older items; later pages append.
                if (page == 1) {
                    trainings.clear();
                    trainings.addAll(actionResults.getResults());
                } else {
                    trainings.addAll(actionResults.getResults());
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            // The cache is read only when no page has loaded yet; the network error is shown
            // either way.
            if (page < 1) {
                loadFromDB();
            }
            showNetworkError();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setTab(MainActivity.TAB_MY_TRAININGS);
        activity.setTitle(R.string.trainings_feed);
        Tracker mTracker = ((App)getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (mTracker != null) {
            ScreenViewTracker.sendScreenView(UserFeedFragment.class, mTracker);
        }
    }

}
