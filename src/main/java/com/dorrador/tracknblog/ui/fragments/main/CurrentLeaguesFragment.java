/*
 * Shows a paged list of current league events that can be filtered by paragliding and hanggliding,
 * with both filter choices stored in SharedPreferences. Each page is fetched by a
 * CurrentLeaguesRequest on an AsyncRequestExecutor, and the result comes back to
 * onRequestComplete, which either replaces or appends to the shared events list behind the
 * adapter. Swipe-to-refresh, the filter dialog's OK button and the end of an offline sync all
 * reload from page 1, while scrolling to the bottom fetches the next page. The fields page,
 * nextExist and loadNow hold the paging state between these paths. onCreateView must run first
 * because it finds the views that onActivityCreated wires up before it starts the first load.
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
import com.dorrador.tracknblog.api.async.CurrentLeaguesRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.models.EventType;
import com.dorrador.tracknblog.api.models.Events;
import com.dorrador.tracknblog.api.synchronize.OfflineSyncExecutor;
import com.dorrador.tracknblog.api.synchronize.Status;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.service.NetworkStatus;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.ui.helper.ListListener;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own request listener, menu switcher and offline sync listener, so every network
 * result and sync status change arrives back in this fragment.
 */
public class CurrentLeaguesFragment extends Fragment implements
        AsyncRequestExecutor.RequestListener,
        MainActivity.MenuSwitcher,
        OfflineSyncExecutor.SyncListener {

    /**
     * A single preferences file holds both filter flags, opened with mode 0 (private); a flag that
     * was never set reads as true, so both kinds show by default.
     */
    private final static String PREF = "MyPreferences";
    private static final String PARAGLIDING_PREF = "paragliding_filter";
    private static final String HANGGLIDING_PREF = "hanggliding_filter";
    // 0 = paragliding, 2 = hanggliding, anything else is always shown
    private static boolean getEventFilter(int status)  {
        SharedPreferences sp = App.getContext().getSharedPreferences(PREF, 0);

        switch (status)  {
            case 0: return sp.getBoolean(PARAGLIDING_PREF, true);
            case 2: return sp.getBoolean(HANGGLIDING_PREF, true);
            default: return true;
        }
    }
    /**
     * Writes the flag at once with apply(). A status other than 0 or 2 writes nothing, but apply()
     * is still called on the empty editor.
     */
    private static void putEventFilter(int status, boolean show) {
        SharedPreferences.Editor sp = App.getContext().getSharedPreferences(PREF, 0).edit();

        switch (status)  {
            case 0: sp.putBoolean(PARAGLIDING_PREF, show); break;
            case 2: sp.putBoolean(HANGGLIDING_PREF, show); break;
        }
        sp.apply();
    }

    private AsyncRequestExecutor networkExecutor;
    private EventsAdapter adapter;

    private View progressView;
    private ListView listView;
    private TextView emptyView;
    private SwipeRefreshLayout mSwipe;
    private View blockMessages;

    private MainActivity activity;
    private Snackbar snackbar;
    /**
     * Set while a page request made by loadMore is outstanding and cleared in onRequestComplete,
     * so the scroll listener does not start a second request for the same page.
     */
    private boolean loadNow;
    private NetworkStatus status;
    private boolean showParagliding;
    private boolean showHanggliding;

    /**
     * Page number from the last successful response; loadEvents resets it to 1.
     */
    private int page = 1;
    /**
     * True when the last response carried a next link, and the scroll listener checks it before it
     * asks for page + 1.
     */
    private boolean nextExist;

    /**
     * The adapter is built from this list, so each change here is followed by
     * notifyDataSetChanged.
     */
    private final List<Contest> events = new ArrayList<>();

    @Override
    public boolean isShowMenu() {
        return true;
    }

    /**
     * Dropping the reference makes the next error create a new snackbar, because onRequestComplete
     * only skips a new one while a snackbar is held and still shown.
     */
    void clearSnackbarAndRefresh() {
        snackbar = null;
        refresh();
    }

    public void openEventLink(AdapterView parent, View v, int position, long id) {
        Contest event = (Contest) adapter.getItem((int) id);
        String  url = event.getExternalUrl();
        // With no external link, the event's details screen opens.
        if (url == null || url.isEmpty()) {
            startActivity(EventDetailsActivity.getStartIntent(getActivity(), event));
            return;
        }

        // Any external URL is handed to whichever app handles ACTION_VIEW for it.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    private void loadEvents(){
        // The filters are stored in fields so that later pages requested by loadMore use the same
        // filter as page 1 did.
        showParagliding = getEventFilter(0);
        showHanggliding = getEventFilter(2);

        mSwipe.setRefreshing(true);
        // Clearing and notifying before the request empties the visible list at once, and the
        // page-1 branch of onRequestComplete fills it again.
        events.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        page = 1;
        // With nextExist false, the scroll listener cannot ask for more pages until the first
        // response says a next page exists.
        nextExist = false;
        // Interrupting the running request keeps an older, slower response from landing after this
        // reload.
        if (networkExecutor != null) {
            networkExecutor.interrupt();
        }

        CurrentLeaguesRequest eventsRequest= new CurrentLeaguesRequest(1, showParagliding, showHanggliding);
        networkExecutor = new AsyncRequestExecutor(this, eventsRequest);
        networkExecutor.start();

    }

    private void loadMore(int page){
        // A page-1 call always goes through even while a load is running; a later page goes
        // through only when no load is marked.
        if (!loadNow || page == 1) {
            if (page == 1) {
                mSwipe.setRefreshing(true);
            }
            Log.d("CurrentLeagues","sendTrainingsRequest start");
            loadNow = true;
            if (networkExecutor != null) {
                networkExecutor.interrupt();
            }
            CurrentLeaguesRequest eventsRequest= new CurrentLeaguesRequest(page, showParagliding, showHanggliding);
            networkExecutor = new AsyncRequestExecutor(this, eventsRequest);
            networkExecutor.start();
        }
    }

    public void btnFilterClick() {


        // Each checkbox saves its flag to preferences as soon as it is toggled, so closing the
        // dialog without OK still keeps the new choice, but the list is only reloaded when OK is
        // pressed.
        View v = View.inflate(activity, R.layout.dialog_events_filter, null);

        CheckBox box = (CheckBox) v.findViewById(R.id.checkbox_paragliding);
        box.setChecked(getEventFilter(0));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                putEventFilter(0, isChecked);
            }
        });

        box = (CheckBox) v.findViewById(R.id.checkbox_hangglading);
        box.setChecked(getEventFilter(2));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                putEventFilter(2, isChecked);
            }
        });

        new AlertDialog.Builder(activity)
                .setMessage(R.string.choose)
                .setView(v)
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        loadEvents();
                        dialog.cancel();
                    }
                })
                .show();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (MainActivity)getActivity();
        status   = NetworkStatus.getInstance();
        mSwipe.setRefreshing(false);


        adapter = new EventsAdapter(getActivity(), events, EventType.LEAGUE);

        // The footer is added before setAdapter, which older ListView versions require; it is
        // added hidden and shown only while a further page is loading.
        listView.addFooterView(progressView, null, false);
        progressView.setVisibility(View.GONE);
        listView.setAdapter(new HeaderViewListAdapter(null, null, adapter));
        mSwipe.setOnRefreshListener(getOnRefreshLoaderListener());

        listView.setOnScrollListener(new ListListener(mSwipe) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible, e.g. first 10 plus 5 visible equals a total
                // of 15, the list is not empty, the device is connected, another page exists and
                // no page load is marked.
                if (status.isConnected() && firstVisibleItem + visibleItemCount == totalItemCount &&
                        totalItemCount > 0 && nextExist && !loadNow) {
                    progressView.setVisibility(View.VISIBLE);
                    listView.addFooterView(progressView);
                    loadMore(page + 1);
                }
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> openEventLink(parent, view, position, id));

        // The empty view is attached only on the first data change, which happens at once because
        // refresh() calls loadEvents, and loadEvents notifies the adapter.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                listView.setEmptyView(emptyView);
            }
        });

        // A swipe calls refresh, which restarts loading from page 1 with the current filters.
        mSwipe.setOnRefreshListener(getOnRefreshSwipeListener());
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.event_content, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // The footer view is inflated without a parent because ListView attaches it later.
        progressView = inflater.inflate(R.layout.progress_bar, null, false);
        View v = inflater.inflate(R.layout.fr_events_list, container, false);

        mSwipe = (SwipeRefreshLayout)v.findViewById(R.id.swipe);
        listView = (ListView)v.findViewById(R.id.list);
        emptyView = (TextView)v.findViewById(R.id.empty);
        blockMessages = v.findViewById(R.id.block_messages);

        // Registered here and removed in onDestroyView, so sync status callbacks only arrive while
        // the view exists.
        OfflineSyncExecutor.getInstance().addListener(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        OfflineSyncExecutor.getInstance().removeListener(CurrentLeaguesFragment.this);
        activity.clearMenu();
        Log.d("Animation","onDestroyView");
        // Resetting loadNow lets a recreated view start paging again, even if a request was still
        // marked as running.
        networkExecutor = null;
        loadNow = false;
        super.onDestroyView();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            btnFilterClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        IconsHelper.removeSwipe(mSwipe);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The activity keeps this menu until onDestroyView calls clearMenu.
        activity.setMenu(menu);
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // Results that arrive after the fragment has lost its activity, or before the adapter
        // exists, are dropped because the views may no longer be valid.
        if (adapter == null || this.getActivity() == null) {
            return;
        }
        mSwipe.setRefreshing(false);

        if (request instanceof CurrentLeaguesRequest) {
            loadNow = false;

            // The footer comes off after every league result, whether it succeeded or failed, so
            // the spinner never stays at the bottom.
            listView.removeFooterView(progressView);

            // result code 2 means success
            if (result.getResultCode() == ServerRequest.SUCCESS) {
                Log.d("CurrentLeagues","onRequestComplete TrainingsListLoader success");

                Events events = (Events)result.getResult();
                // Example: a response for page 2 with a non-null next sets page to 2 and nextExist
                // to true, so reaching the bottom asks for page 3.
                nextExist = events.getNext() != null;
                page = events.getPage();
                // Page 1 replaces the whole list, and any later page is appended after the rows
                // already shown.
                if (page == 1) {
                    this.events.clear();
                    List<Contest>  server_events = events.getEvents();
                    this.events.addAll(server_events);
                }
                else {
                    this.events.addAll(events.getEvents());
                }
                adapter.notifyDataSetChanged();
            } else {
                // A failure whose cause is an InterruptedIOException shows no message; any other
                // failure, including one with no error object, shows its error text.
                if (result.getError() == null ||
                        !(result.getError().getCause() instanceof InterruptedIOException)) {
                    // A new snackbar is made only when none is held or the held one is no longer
                    // shown, so repeated failures do not stack messages.
                    if (snackbar == null || !snackbar.isShown()) {
                        snackbar = Snackbar.make(blockMessages, result.getErrorText(), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        status.hardUpdateStatus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the saved state bundle non-empty
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the event tab as current each time the fragment becomes visible.
        activity.setTab(MainActivity.TAB_EVENT);

        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        // The screen view is sent only when the application returns a tracker.
        if (tracker != null) {
            ScreenViewTracker.sendScreenView(CurrentLeaguesFragment.class, tracker);
        }

    }

    @Override
    public void onStatusChanged(Status newStatus, Status oldStatus) {
        if (oldStatus == Status.IN_PROGRESS && newStatus == Status.WAITING) {

            // The reload starts when offline sync moves from IN_PROGRESS to WAITING. loadEvents
            // does not set loadNow, so the spinner it turned on is switched off here unless a page
            // load is already marked.
            loadEvents();
            if (!loadNow){
                mSwipe.setRefreshing(false);
            }
        }
    }


    public void refresh() {
        // Calls that come while the fragment is detached are ignored, because loadEvents needs the
        // swipe layout and a live listener.
        if (this.getActivity() == null ) {
            return;
        }

        Log.d("CurrentLeagues", "refresh");
        loadEvents();
    }

    private  SwipeRefreshLayout.OnRefreshListener getOnRefreshSwipeListener(){
        return new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                refresh();
            }
        };
    }

    /**
     * Used only for the first setOnRefreshListener call in onActivityCreated; this one also clears
     * the stored snackbar before reloading.
     */
    private SwipeRefreshLayout.OnRefreshListener getOnRefreshLoaderListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clearSnackbarAndRefresh();
            }
        };
    }
}
