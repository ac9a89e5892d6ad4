/*
 * Lists the user's events and reloads them on demand from a swipe, the menu refresh button or the
 * action bar item. Each refresh rotates the refresh button and runs a UserEventsRequest on a new
 * AsyncRequestExecutor, with this fragment as the listener. When the request completes,
 * onRequestComplete stops the spinner and rotation, builds a new adapter from the result and wires
 * up item clicks. onCreateView must bind the swipe layout and list before onActivityCreated starts
 * the first refresh. The refresh button exists only after onPrepareOptionsMenu; until then
 * refreshes run without the rotation.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.ui.activities.EventDetailsActivity;
import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.UserEventsAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.UserEventsRequest;
import com.dorrador.tracknblog.api.models.UserEvents;
import com.dorrador.tracknblog.service.NetworkStatus;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.ui.helper.ListListener;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

public class UserEventsFragment extends Fragment
        implements AsyncRequestExecutor.RequestListener, MainActivity.MenuSwitcher {
    public UserEventsFragment() {
    }

    private void onSwipeRefresh() {
        refresh();
    }

    private void onRefreshMenuAction() {
        refresh();
    }

    /**
     * The item is looked up by id, not position. The adapter is wrapped with no headers or
     * footers. Without an external URL the contest's details screen opens, or apiUrl when there
     * is no contest.
     */
    public void onEventItemClick(AdapterView l, View v, int position, long id) {
        UserEvents event = (UserEvents) adapter.getItem((int) id);
        // With no contest the URL is null, and null and empty URLs are treated alike below.
        String url = event.getContest() != null ? event.getContest().getExternalUrl() : null;
        if (url == null || url.isEmpty()) {
            if (event.getContest() != null) {
                startActivity(EventDetailsActivity.getStartIntent(getActivity(), event.getContest().toContest()));
                return;
            } else {
                url = RunConfiguration.apiUrl;
            }
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    /**
     * Set from the hosting activity in onActivityCreated; the lifecycle methods below use it for
     * tabs and menus.
     */
    public MainActivity activity;
    private NetworkStatus status;
    private AsyncRequestExecutor networkExecutor;
    public UserEventsAdapter adapter;
    private SwipeRefreshLayout mSwipe;
    private ListView listView;
    private View progressView;
    private TextView btnRefresh;
    /**
     * Duration in milliseconds of one full turn of the refresh button.
     */
    private static final int ROTATE_TIME = 700;
    private ObjectAnimator refreshAnimation = null;

    private void stopRefreshAnimation() {
        if (btnRefresh != null) {
            if(refreshAnimation !=null && refreshAnimation.isRunning()) {
                Log.d("Animation", "stop animation");
                // Setting the repeat count to zero lets the current turn finish instead of
                // snapping the button back mid-rotation.
                refreshAnimation.setRepeatCount(0);
            }
        }
    }

    private void updateEvents() {
        startRefreshAnimation();
        if (networkExecutor != null) {
            // The previous executor is interrupted before it is replaced, so only the newest
            // request's executor is kept in the field.
            networkExecutor.interrupt();
        }
        UserEventsRequest r = new UserEventsRequest();
        networkExecutor = new AsyncRequestExecutor(this, r);
        networkExecutor.start();
    }

    public void btnRefreshClick() {
        refresh();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();
        status = NetworkStatus.getInstance();
        // The swipe layout is bound in onCreateView, so this runs only after the view exists.
        mSwipe.setOnRefreshListener(this::onSwipeRefresh);
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh_content, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; it is only hidden when a request completes.
        progressView = inflater.inflate(R.layout.progress_bar, null, false);
        View view = inflater.inflate(R.layout.fr_events_list, container, false);
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        listView = (ListView) view.findViewById(R.id.list);
        return view;

    }

    @Override
    public void onDestroyView() {
        activity.clearMenu();
        if (refreshAnimation != null) {
            this.refreshAnimation.cancel();
        }
        // Drops the executor reference when the view goes away. A later completion is ignored by
        // the activity check in onRequestComplete.
        networkExecutor = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_refresh) {
            btnRefreshClick();
            return true;
        }
        // Returning false leaves other menu items to other handlers.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        IconsHelper.removeSwipe(mSwipe);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        activity.setMenu(menu);
        // The rotating button is the btn_action view inside the refresh item's custom action view,
        // not the menu item itself.
        btnRefresh = (TextView) menu.findItem(R.id.action_refresh).getActionView().findViewById(
                R.id.btn_action);
    }

    @Override
    public boolean isShowMenu() {
        // The activity shows the menu for this screen.
        return true;
    }


    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // A result that arrives after the fragment is detached is dropped before any view is
        // touched.
        if (getActivity() == null) {
            return;
        }
        progressView.setVisibility(View.GONE);
        stopRefreshAnimation();
        mSwipe.setRefreshing(false);
        // A new adapter is built on every completion from the result cast to a list of events; the
        // result code is not checked.
        adapter = new UserEventsAdapter(getActivity(), (List<UserEvents>) result.getResult());
        // Wrapped with null header and footer lists, so adapter positions equal list positions, as
        // the item click lookup needs.
        listView.setAdapter(new HeaderViewListAdapter(null, null, adapter));
        // The first-load swipe listener is replaced here; both paths end in refresh, so the
        // behavior is the same.
        mSwipe.setOnRefreshListener(this::onRefreshMenuAction);
        // The empty onScroll override replaces the base listener's scroll handling.
        listView.setOnScrollListener(new ListListener(mSwipe) {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(this::onEventItemClick);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces a fresh network status check each time the screen returns; status is set in
        // onActivityCreated.
        status.hardUpdateStatus();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // A fixed entry ensures the saved bundle always holds at least one key, before the
        // superclass adds its own state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setTab(MainActivity.TAB_EVENT);
        Tracker mTracker = ((App)getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (mTracker != null) {
            ScreenViewTracker.sendScreenView(UserEventsFragment.class, mTracker);
        }
    }

    public void refresh() {
        if (getActivity() == null) {
            return;
        }
        Log.d("UserEvents", "refresh");
        updateEvents();
    }

    public void startRefreshAnimation() {
        if (getActivity() == null) {
            return;
        }
        if (btnRefresh != null) {
            Log.d("Animation", "start animation");
            // Any earlier animator is told to finish its current turn before a new one takes its
            // place on the same button.
            stopRefreshAnimation();
            refreshAnimation = ObjectAnimator.ofFloat(btnRefresh, "rotation", 0f, 360f);
            // Linear timing keeps a constant speed, so the repeated 0–360° turns join with no
            // visible pause.
            refreshAnimation.setInterpolator(new LinearInterpolator());
            refreshAnimation.setRepeatCount(ValueAnimator.INFINITE);
            refreshAnimation.setDuration(ROTATE_TIME);
            refreshAnimation.start();
        }
    }
}
