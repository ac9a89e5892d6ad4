/*
 * Shows a paged, pull-to-refresh list of current events, filtered by paragliding and hang-gliding
 * switches kept in shared preferences. loadEvents and loadMore each interrupt any running
 * AsyncRequestExecutor and start a new CurrentEventsRequest. The result comes back through
 * onRequestComplete, which replaces the list for page 1 and appends to it for later pages. The
 * loadNow, page and nextExist fields are shared by these paths and by the scroll listener, which
 * asks for the next page when the last row is visible. Sync status changes can also trigger a
 * reload.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.ui.activities.EventDetailsActivity;
import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.EventsAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.CurrentEventsRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.models.EventType;
import com.dorrador.tracknblog.api.models.Events;
import com.dorrador.tracknblog.api.synchronize.OfflineSyncExecutor;
import com.dorrador.tracknblog.api.synchronize.Status;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.service.NetworkStatus;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ContestItemClickListener;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.ui.helper.ListListener;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

public class CurrentEventsFragment extends Fragment implements AsyncRequestExecutor.RequestListener, MainActivity.MenuSwitcher, OfflineSyncExecutor.SyncListener {
    private static final String HANGGLIDING_PREF = "hanggliding_filter";
    private static final String PARAGLIDING_PREF = "paragliding_filter";
    private static final String PREF = "MyPreferences";
    private MainActivity activity;
    private EventsAdapter adapter;
    private View blockMessages;
    private TextView emptyView;
    private ListView listView;
    /**
     * True while a request is running. It blocks the scroll trigger and loadMore for pages other
     * than 1, and is cleared by onRequestComplete and onDestroyView.
     */
    private boolean loadNow;
    private SwipeRefreshLayout mSwipe;
    private AsyncRequestExecutor networkExecutor;
    /**
     * Set from the response; true when the server reports a next page.
     */
    private boolean nextExist;
    /**
     * Overwritten with the page number returned by each successful response, so the next scroll
     * asks for that value plus one.
     */
    private int page = 1;
    private View progressView;
    private boolean showHanggliding;
    private boolean showParagliding;
    private Snackbar snackbar;
    private NetworkStatus status;
    /**
     * The list given to the adapter. Each change to it is followed by notifyDataSetChanged.
     */
    private final List<Contest> events = new ArrayList();

    /**
     * Type 0 reads the paragliding switch and type 2 the hang-gliding switch; both default to
     * true, so a fresh install shows both. Any other type is always true.
     */
    private static boolean getEventFilter(int type) {
        SharedPreferences mPrefs = App.getContext().getSharedPreferences("MyPreferences", 0);
        switch (type) {
            case 0:
                return mPrefs.getBoolean(PARAGLIDING_PREF, true);
            case 2:
                return mPrefs.getBoolean(HANGGLIDING_PREF, true);
            default:
                return true;
        }
    }

    private void clearSnackbarAndRefresh() {
        this.snackbar = null;
        refresh();
    }

    /**
     * The event is looked up by the row id cast to int, not by position.
     */
    private void openEventItem(AdapterView parent, View view, int position, long id) {
        Contest event = (Contest) this.adapter.getItem((int) id);
        String eventUrl = event.getExternalUrl();
        // A null or empty external URL opens the event's details screen.
        if (eventUrl == null || eventUrl.isEmpty()) {
            startActivity(EventDetailsActivity.getStartIntent(getActivity(), event));
            return;
        }
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(eventUrl)));
    }

    /**
     * For a type other than 0 or 2, nothing is put and apply commits an empty edit.
     */
    private static void putEventFilter(int type, boolean filter) {
        SharedPreferences.Editor editor = App.getContext().getSharedPreferences("MyPreferences", 0).edit();
        switch (type) {
            case 0:
                editor.putBoolean(PARAGLIDING_PREF, filter);
                break;
            case 2:
                editor.putBoolean(HANGGLIDING_PREF, filter);
                break;
        }
        editor.apply();
    }

    private void triggerRefresh() {
        refresh();
    }

    /**
     * Always restarts from page 1. The filters are re-read first, so changes saved by the filter
     * dialog take effect here. Clearing and notifying empties the list at once, before the
     * response arrives.
     */
    private void loadEvents() {
        this.showParagliding = getEventFilter(0);
        this.showHanggliding = getEventFilter(2);
        this.mSwipe.setRefreshing(true);
        this.events.clear();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        this.loadNow = true;
        if (this.networkExecutor != null) {
            this.networkExecutor.interrupt();
        }
        // The page field is not reset here; onRequestComplete sets it from the response.
        this.networkExecutor = new AsyncRequestExecutor(this, new CurrentEventsRequest(1, this.showParagliding, this.showHanggliding));
        this.networkExecutor.start();
    }

    private void loadMore(int page) {
        // A request for page 1 always goes through and interrupts any running one. Other pages are
        // dropped while loading: with loadNow true, loadMore(3) does nothing, while loadMore(1)
        // restarts.
        if (!this.loadNow || page == 1) {
            if (page == 1) {
                this.mSwipe.setRefreshing(true);
            }
            Log.d("CurrentEvents", "sendTrainingsRequest start");
            this.loadNow = true;
            if (this.networkExecutor != null) {
                this.networkExecutor.interrupt();
            }
            this.networkExecutor = new AsyncRequestExecutor(this, new CurrentEventsRequest(page, this.showParagliding, this.showHanggliding));
            this.networkExecutor.start();
        }
    }

    /**
     * Each checkbox writes its preference as soon as it is toggled, not when OK is pressed.
     * Cancelling the dialog keeps the new values but does not reload until the next loadEvents.
     */
    public void btnFilterClick() {
        final View dialogView = View.inflate(this.activity, R.layout.dialog_events_filter, null);
        CheckBox cb = (CheckBox) dialogView.findViewById(R.id.checkbox_paragliding);
        cb.setChecked(getEventFilter(0));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CurrentEventsFragment.putEventFilter(0, isChecked);
            }
        });
        cb = (CheckBox) dialogView.findViewById(R.id.checkbox_hangglading);
        cb.setChecked(getEventFilter(2));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CurrentEventsFragment.putEventFilter(2, isChecked);
            }
        });
        new AlertDialog.Builder(this.activity).setMessage(R.string.choose).setView(dialogView).setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                CurrentEventsFragment.this.loadEvents();
                dialog.cancel();
            }
        }).show();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = (MainActivity) getActivity();
        this.status = NetworkStatus.getInstance();
        this.mSwipe.setRefreshing(false);
        this.adapter = new EventsAdapter(getActivity(), this.events, EventType.CURRENT);
        // The progress footer is added before the adapter is set and then hidden. The adapter is
        // wrapped in a HeaderViewListAdapter with no headers or footers of its own.
        this.listView.addFooterView(this.progressView, null, false);
        this.progressView.setVisibility(View.GONE);
        this.listView.setAdapter(new HeaderViewListAdapter(null, null, this.adapter));
        // This listener is replaced when setOnRefreshListener is called again below, so the one
        // built with 1 is the one that stays.
        this.mSwipe.setOnRefreshListener(new CurrentEventsRefreshListener(this, 0));
        this.listView.setOnScrollListener(new ListListener(this.mSwipe) {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with firstVisibleItem 15, visibleItemCount 5 and totalItemCount 20, the
                // last row is on screen. If the device is connected, a next page exists and
                // nothing is loading, page + 1 is requested.
                if (CurrentEventsFragment.this.status.isConnected() && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && CurrentEventsFragment.this.nextExist && !CurrentEventsFragment.this.loadNow) {
                    CurrentEventsFragment.this.progressView.setVisibility(View.VISIBLE);
                    // The footer is added again here because onRequestComplete removes it after
                    // every response.
                    CurrentEventsFragment.this.listView.addFooterView(CurrentEventsFragment.this.progressView);
                    CurrentEventsFragment.this.loadMore(CurrentEventsFragment.this.page + 1);
                }
            }
        });
        this.listView.setOnItemClickListener(new ContestItemClickListener(this));
        this.adapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                super.onChanged();
                // The empty view is attached only on the first data change, which loadEvents
                // causes by clearing the list. This keeps it from showing before any load has
                // started.
                CurrentEventsFragment.this.listView.setEmptyView(CurrentEventsFragment.this.emptyView);
            }
        });
        this.mSwipe.setOnRefreshListener(new CurrentEventsRefreshListener(this, 1));
        // Starts the first load as soon as the list is wired up.
        refresh();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflator) {
        super.onCreateOptionsMenu(menu, menuInflator);
        menuInflator.inflate(R.menu.event_content, menu);
    }

    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceLayer) {
        // Inflated without a parent so it can be added to the list as a footer.
        this.progressView = inflator.inflate(R.layout.progress_bar, null, false);
        View mainView = inflator.inflate(R.layout.fr_events_list, container, false);
        this.mSwipe = (SwipeRefreshLayout) mainView.findViewById(R.id.swipe);
        this.listView = (ListView) mainView.findViewById(R.id.list);
        this.emptyView = (TextView) mainView.findViewById(R.id.empty);
        this.blockMessages = mainView.findViewById(R.id.block_messages);
        // Paired with removeListener in onDestroyView, so sync callbacks reach this fragment only
        // while it has a view.
        OfflineSyncExecutor.getInstance().addListener(this);
        return mainView;
    }

    public void onDestroyView() {
        OfflineSyncExecutor.getInstance().removeListener(this);
        this.activity.clearMenu();
        Log.d("Animation", "onDestroyView");
        // The running request is interrupted and loadNow is reset, so a recreated view is not
        // blocked by the loadMore guard.
        if (this.networkExecutor != null) {
            this.networkExecutor.interrupt();
        }
        this.networkExecutor = null;
        this.loadNow = false;
        super.onDestroyView();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                btnFilterClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onPause() {
        super.onPause();
        IconsHelper.removeSwipe(this.mSwipe);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        this.activity.setMenu(menu);
    }

    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // Results that arrive after the fragment has lost its activity, or before the adapter
        // exists, are dropped.
        if (this.adapter != null && getActivity() != null) {
            this.mSwipe.setRefreshing(false);
            if (request instanceof CurrentEventsRequest) {
                // Runs on success and failure alike, so a failed page can be requested again by
                // scrolling.
                this.loadNow = false;
                this.listView.removeFooterView(this.progressView);
                if (result.getResultCode() == ServerRequest.SUCCESS) {
                    Log.d("CurrentEvents", "onRequestComplete TrainingsListLoader success");
                    Events events = (Events) result.getResult();
                    this.nextExist = events.getNext() != null;
                    this.page = events.getPage();
                    // A page 1 response replaces the list, for example after a pull-to-refresh,
                    // while page 2 and later are appended to the rows already shown.
                    if (this.page == 1) {
                        this.events.clear();
                        List<Contest> c = events.getEvents();
                        this.events.addAll(c);
                    } else {
                        this.events.addAll(events.getEvents());
                    }
                    this.adapter.notifyDataSetChanged();
                } else if (result.getError() == null || !(result.getError().getCause() instanceof InterruptedIOException)) {
                    // Only one snackbar is shown at a time. A new one is made only when none
                    // exists or the last one has gone.
                    if (this.snackbar == null || !this.snackbar.isShown()) {
                        this.snackbar = Snackbar.make(this.blockMessages, result.getErrorText(), Snackbar.LENGTH_LONG);
                        this.snackbar.show();
                    }
                }
            }
        }
    }

    public void onResume() {
        super.onResume();
        // Forces a fresh network status, which the scroll listener checks before asking for more
        // pages.
        this.status.hardUpdateStatus();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    public void onStart() {
        super.onStart();
        this.activity.setTab(MainActivity.TAB_EVENT);
        Tracker t = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (t != null) {
            ScreenViewTracker.sendScreenView(CurrentEventsFragment.class, t);
        }
    }

    @Override
    public void onStatusChanged(Status to, Status from) {
        // Reloads only on the IN_PROGRESS to WAITING transition; other status changes are ignored.
        if (from == Status.IN_PROGRESS && to == Status.WAITING) {
            loadEvents();
            if (!this.loadNow) {
                this.mSwipe.setRefreshing(false);
            }
        }
    }

    public void refresh() {
        // Skips loading when the fragment is not attached to an activity.
        if (getActivity() != null) {
            Log.d("CurrentEvents", "refresh");
            loadEvents();
        }
    }

    // Entry points used by the refresh and item click listener classes.
    public static void runTriggerRefresh(CurrentEventsFragment fragment) {
        fragment.triggerRefresh();
    }

    public static void runClearSnackbarAndRefresh(CurrentEventsFragment fragment) {
        fragment.clearSnackbarAndRefresh();
    }

    public static void runOpenEventItem(CurrentEventsFragment fragment, AdapterView parent, View view, int position, long id) {
        fragment.openEventItem(parent, view, position, id);
    }

    /**
     * Always true, so the main activity keeps its menu shown for this tab.
     */
    public boolean isShowMenu() {
        return true;
    }
}
