/*
 * Abstract base for a paged feed list: subclasses choose the request for each page through
 * getLoadRequest, and this class runs the requests and manages the loading UI. updateTrainings
 * asks for page 1 from the refresh item, a swipe or a one-off timer, and reaching the bottom of
 * the list asks for page + 1. currentRequest records the latest request, and onRequestComplete
 * clears the loading state only for that request, so older answers are ignored. Nothing here adds
 * to trainings or sets page and nextExist; those public fields are left to the code that handles
 * results.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.UserActionsAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.db.models.FeedItem;
import com.dorrador.tracknblog.db.models.FeedTrack;
import com.dorrador.tracknblog.service.NetworkStatus;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.fragments.track.TrackShareFragment;
import com.dorrador.tracknblog.ui.helper.ListListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class UserActionsLineFragment extends Fragment implements
        AsyncRequestExecutor.RequestListener, MainActivity.MenuSwitcher {
    /**
     * Runs on the Timer's background thread, so it posts updateTrainings to handler, which
     * onActivityCreated creates on the main thread, before any view is touched.
     */
    public class UpdateTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateTrainings();
                }
            });
        }
    }
    /**
     * Delay in ms before the one-off reload when a view is rebuilt over a list that is already
     * filled. ROTATE_TIME is the ms for one full turn of the refresh icon.
     */
    private static final int UPDATE_DELAY = 1000;
    private static final int ROTATE_TIME = 700;
    /**
     * The list handed to UserActionsAdapter. It outlives view recreation together with the
     * adapter, which only onDestroy drops.
     */
    public List<FeedItem> trainings;
    public MainActivity activity;
    public UserActionsAdapter adapter;
    public Handler handler;
    public boolean nextExist;

    /**
     * page is only read, as page + 1 in onScroll. loadNow blocks a second load while one runs;
     * onScroll and updateTrainings set it, and it is cleared when the current request completes or
     * in onDestroyView.
     */
    public int page;
    public boolean loadNow;
    private View blockMessage;
    private TextView btnRefresh;
    private SwipeRefreshLayout mSwipe;
    private ListView listView;
    private View progressView;
    private TextView txtWarning;
    private NetworkStatus status;
    private Timer updateTimer;
    private ObjectAnimator refreshAnimation;
    private ServerRequest currentRequest;

    public UserActionsLineFragment() {
        trainings = new ArrayList<>();
    }

    public abstract ServerRequest getLoadRequest(final Integer page);

    public void hideNetworkError() {
        blockMessage.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity)getActivity();
        handler = new Handler();
        // The existing adapter is reused when only the view was destroyed, since onDestroyView
        // keeps it and only onDestroy nulls it.
        if (adapter == null) {
            adapter = new UserActionsAdapter(activity, trainings, this);
        }

        progressView.setVisibility(View.GONE);
        listView.setAdapter(new HeaderViewListAdapter(null, null, adapter));
        adapter.notifyDataSetChanged();

        status = NetworkStatus.getInstance();
        status.hardUpdateStatus();

        listView.setOnScrollListener(new ListListener(mSwipe) {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (status.isConnected()) {
                    // Same bottom test as a plain list: for example 8 + 4 == 12 rows, with a next
                    // page and no load running, asks for page + 1. Offline, every scroll callback
                    // shows the network warning instead.
                    if (firstVisibleItem + visibleItemCount == totalItemCount &&
                            totalItemCount > 0 && nextExist && !loadNow) {
                        loadNow = true;
                        progressView.setVisibility(View.VISIBLE);
                        listView.addFooterView(progressView);
                        ServerRequest request = getLoadRequest(page + 1);
                        // Recording the request makes it the only one whose completion resets the
                        // loading state.
                        currentRequest = request;
                        AsyncRequestExecutor requestExecutor = new AsyncRequestExecutor(
                                UserActionsLineFragment.this, request);
                        requestExecutor.start();
                    }
                } else {
                    showNetworkError();
                }
            }
        });

        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateTrainings();
            }
        });
        // An empty list loads page 1 at once. A list still holding items from an earlier view is
        // reloaded after UPDATE_DELAY on a daemon Timer, which onDestroyView cancels.
        if (trainings.isEmpty()) {
            updateTrainings();
        } else {
            updateTimer = new Timer(true);
            updateTimer.schedule(new UpdateTask(), UPDATE_DELAY);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Reads the row position that onCreateContextMenu placed in the item's intent, defaulting
        // to 0. The entry at that position must hold a FeedTrack action, or the cast throws.
        int pos = item.getIntent().getIntExtra("pos", 0);
        FeedItem fItem = trainings.get(pos);
        FeedTrack training = (FeedTrack)fItem.getAction();
        switch (item.getItemId()) {
            case R.id.btn_share:
                final TrackShareFragment instance = TrackShareFragment.getInstance(training,
                        training.getUser());
                activity.switchContent(instance, false, true);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.menu_training, menu);
        final MenuItem share = menu.findItem(R.id.btn_share);
        final Intent intent = new Intent();
        // The row view's tag must be its Integer position in trainings. It travels to
        // onContextItemSelected inside the share item's intent.
        final Integer position = (Integer)v.getTag();
        intent.putExtra("pos", position);
        share.setIntent(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh_content, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        progressView = inflater.inflate(R.layout.progress_bar, null, false);
        View view = inflater.inflate(R.layout.fr_user_feed, container, false);
        blockMessage = view.findViewById(R.id.block_message);
        mSwipe = (SwipeRefreshLayout)view.findViewById(R.id.swipe);
        txtWarning = (TextView)view.findViewById(R.id.txt_warning);

        listView = (ListView)view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clearHolders();
        }
        // With the adapter gone, onRequestComplete ignores any answer that arrives later.
        adapter = null;
    }

    @Override
    public void onDestroyView() {
        activity.clearMenu();
        // Stops the animation and timer and removes the scroll listener. loadNow and
        // currentRequest are then cleared, so a response still in flight is ignored and a new view
        // may start loading again.
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
        }
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        listView.setOnScrollListener(null);
        loadNow = false;
        currentRequest = null;
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        adapter.clearHolders();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Other items return false without reaching the superclass.
        if (item.getItemId() == R.id.action_refresh) {
            updateTrainings();
            return true;
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        activity.setMenu(menu);
        final MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        // btnRefresh is rebound each time the menu is prepared. If a load is already running, the
        // spinning icon restarts on the new view.
        btnRefresh = (TextView)refreshItem.getActionView().findViewById(R.id.btn_action);
        if (loadNow) {
            startRefreshAnimation();
        }
    }

    /**
     * With no refresh view, nothing animates. A previous animator is only told to stop repeating
     * before the new one starts: 360 degrees every 700 ms, repeated until stopRefreshAnimation.
     */
    private void startRefreshAnimation() {
        if (btnRefresh != null) {
            stopRefreshAnimation();
            refreshAnimation = ObjectAnimator.ofFloat(btnRefresh, "rotation", 0.0f, 360f);
            refreshAnimation.setInterpolator(new LinearInterpolator());
            refreshAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            refreshAnimation.setDuration(ROTATE_TIME);
            refreshAnimation.start();
        }
    }

    // Lets the current rotation finish instead of cutting it off
    private void stopRefreshAnimation() {
        if (btnRefresh != null && refreshAnimation != null && refreshAnimation.isRunning()) {
            refreshAnimation.setRepeatCount(0);
        }
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // Late answers are dropped after detach, after onDestroy, or once a newer request has
        // replaced currentRequest. Only the loading state is reset here; no result data is read.
        if (getActivity() == null || adapter == null || request != currentRequest) {
            return;
        }
        currentRequest = null;
        mSwipe.setRefreshing(false);
        listView.removeFooterView(progressView);
        stopRefreshAnimation();
        loadNow = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefreshAnimation();
    }

    public abstract void loadFromDB();

    @Override
    public boolean isShowMenu () { return true; }

    public void showNetworkError() {
        blockMessage.setVisibility(View.VISIBLE);
        txtWarning.setText(R.string.no_internet_conn);
    }

    private void updateTrainings() {
        // Ignored while any load runs, including a page load started by scrolling, so a swipe or
        // refresh tap during it sends nothing.
        if (!loadNow) {
            startRefreshAnimation();
            listView.addFooterView(progressView);
            loadNow = true;
            ServerRequest request = getLoadRequest(1);
            currentRequest = request;
            AsyncRequestExecutor requestExecutor = new AsyncRequestExecutor(this,
                    request);
            requestExecutor.start();
        }
    }
}
