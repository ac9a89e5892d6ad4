/*
 * Keeps one list of contests that is either replaced by a fresh first page or extended by later
 * pages. loadEvents reads both filter flags, empties the list and requests page 1. Scrolling to
 * the bottom calls loadMore with the next page and reuses those flags. onRequestComplete replaces
 * or appends rows according to the page number the server returns, then refreshes the adapter. A
 * swipe, the filter dialog's OK button and the sync listener all lead back to loadEvents.
 * onActivityCreated relies on the views found in onCreateView, and the sync listener is registered
 * there and removed in onDestroyView.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.content.Context;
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
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.UpcomingEventsRequest;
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
 * Lists upcoming contests page by page, filtered by two type flags kept in shared preferences, and
 * reloads when an offline sync pass ends.
 */
public class UpcomingEventsFragment extends Fragment implements AsyncRequestExecutor.RequestListener,
        MainActivity.MenuSwitcher, OfflineSyncExecutor.SyncListener {
    /**
     * Both filter keys live in the private preferences file named by PREF. A missing key reads as
     * true, so every type is shown until a box is unchecked.
     */
    private static final String PARAGLIDING_PREF = "paragliding_filter";
    private static final String HANGGLIDING_PREF = "hanggliding_filter";
    private static final String PREF = "MyPreferences";

    /**
     * Last page number reported by the server; onScroll asks for page + 1.
     */
    private int page = 1;
    private TextView emptyView;

    private TextView btnFilter;
    private Snackbar snackbar;

    private MainActivity activity;
    private EventsAdapter adapter;
    private AsyncRequestExecutor networkExecutor;

    /**
     * True while the last successful response carried a next link; paging by scroll stops once it
     * is false.
     */
    private boolean nextExist;
    private View progressView;
    private NetworkStatus status;
    private SwipeRefreshLayout mSwipe;
    private ListView listView;
    /**
     * Set by loadMore and cleared when any UpcomingEventsRequest completes or the view is
     * destroyed; onScroll starts no further page while it is true. loadEvents leaves it untouched.
     */
    private boolean loadNow;
    private View blockMessages;

    /**
     * Snapshot of the stored flags, taken by loadEvents. loadMore reuses it, so later pages follow
     * the same filter as page 1 even if the preferences changed in between.
     */
    private boolean showParagliding;
    private boolean showHanggliding;

    /**
     * Filled from responses and given to EventsAdapter at construction; every change made here is
     * followed by notifyDataSetChanged.
     */
    private final List<Contest> events = new ArrayList<>();

    // Filter type 0 is paragliding, 2 is hanggliding; any other type is always shown
    private static boolean getEventFilter(int type) {
        SharedPreferences prefs = App.getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
        switch (type) {
            case 0:
                return prefs.getBoolean(PARAGLIDING_PREF, true);
            case 2:
                return prefs.getBoolean(HANGGLIDING_PREF, true);
            default:
                return true;
        }
    }

    /**
     * Only types 0 and 2 are stored; any other type leaves the editor empty, though apply is still
     * called. getEventFilter reads the same named preferences, so it sees the new value at once
     * even though apply writes to disk later.
     */
    private static void putEventFilter(int type, boolean value) {
        SharedPreferences prefs = App.getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        switch (type) {
            case 0:
                editor.putBoolean(PARAGLIDING_PREF, value);
                break;
            case 2:
                editor.putBoolean(HANGGLIDING_PREF, value);
                break;
        }
        editor.apply();
    }

    /**
     * Dropping the snackbar reference lets the next failure show a fresh message even while an
     * older one is still on screen.
     */
    void resetSnackbarAndRefresh() {
        snackbar = null;
        refresh();
    }

    public void handleItemClick(AdapterView adapter, View view, int position, long arg) {
        // The contest is looked up with the row id arg cast to int, not with position.
        final Contest contest = (Contest) this.adapter.getItem((int) arg);
        String url = contest.getExternalUrl();
        if (url == null || url.isEmpty()) {
            // With no external link, the contest's details screen opens.
            startActivity(EventDetailsActivity.getStartIntent(getActivity(), contest));
            return;
        }
        // A non-empty external URL is handed to whatever app handles ACTION_VIEW for it.
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(webIntent);
    }

    private void refreshOnRetry() {
        refresh();
    }

    /**
     * Starts over from page 1. The list is emptied at once, so stale rows vanish while the spinner
     * runs. nextExist is cleared so scrolling cannot ask for page 2 before page 1 arrives. Any
     * running executor is interrupted before the new one starts.
     */
    private void loadEvents() {
        showParagliding = getEventFilter(0);
        showHanggliding = getEventFilter(2);
        mSwipe.setRefreshing(true);
        events.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        nextExist = false;
        if (networkExecutor != null) {
            networkExecutor.interrupt();
        }
        final UpcomingEventsRequest request = new UpcomingEventsRequest(1, showParagliding, showHanggliding);
        networkExecutor = new AsyncRequestExecutor(this, request);
        networkExecutor.start();
    }

    /**
     * Page 1 always goes through and interrupts whatever is running. Any other page is sent only
     * when no paged load is marked in progress, so repeated scroll callbacks at the bottom send
     * one request. Example: with loadNow true, loadMore(3) does nothing while loadMore(1)
     * restarts.
     */
    private void loadMore(int page) {
        if (!loadNow || page == 1) {
            if (page == 1) {
                mSwipe.setRefreshing(true);
            }
            Log.d("UpcomingEvents", "sendTrainingsRequest start");
            loadNow = true;

            if (networkExecutor != null) {
                networkExecutor.interrupt();
            }

            final UpcomingEventsRequest request = new UpcomingEventsRequest(page, showParagliding, showHanggliding);
            networkExecutor = new AsyncRequestExecutor(this, request);
            networkExecutor.start();
        }
    }

    /**
     * Each checkbox writes its preference as soon as it is toggled, so closing the dialog without
     * OK still keeps the new choice. Only OK reloads, and loadEvents then reads the stored values.
     */
    public void btnFilterClick() {
        final View layout = View.inflate(activity, R.layout.dialog_events_filter, null);
        final CheckBox checkBoxParagliding = (CheckBox) layout.findViewById(R.id.checkbox_paragliding);
        checkBoxParagliding.setChecked(UpcomingEventsFragment.getEventFilter(0));
        checkBoxParagliding.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        UpcomingEventsFragment.putEventFilter(0, isChecked);
                    }
                });
        final CheckBox checkBoxHanggliding = (CheckBox) layout.findViewById(R.id.checkbox_hangglading);
        checkBoxHanggliding.setChecked(UpcomingEventsFragment.getEventFilter(2));
        checkBoxHanggliding.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        UpcomingEventsFragment.putEventFilter(2, isChecked);
                    }
                });

        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        ad.setMessage(R.string.choose);
        ad.setView(layout);
        ad.setCancelable(true);

        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadEvents();
                dialog.cancel();
            }
        });
        ad.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must be a MainActivity, or this cast fails.
        activity = (MainActivity) getActivity();
        status = NetworkStatus.getInstance();

        mSwipe.setRefreshing(false);

        adapter = new EventsAdapter(getActivity(), events, EventType.UPCOMING);
        // The progress footer is added as not selectable and then hidden. onScroll shows it while
        // a page loads, and onRequestComplete removes it.
        listView.addFooterView(progressView, null, false);
        progressView.setVisibility(View.GONE);

        listView.setAdapter(new HeaderViewListAdapter(null, null, adapter));

        mSwipe.setOnRefreshListener(this::resetSnackbarAndRefresh);

        listView.setOnScrollListener(new ListListener(mSwipe) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (status.isConnected()) {
                    // Fires when the last row is on screen, for example firstVisibleItem 10 plus
                    // visibleItemCount 5 equals totalItemCount 15. An empty list, a last page
                    // without a next link or a load already in progress skips it. When offline,
                    // nothing is requested.
                    if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0 && nextExist && !loadNow) {
                        progressView.setVisibility(View.VISIBLE);
                        listView.addFooterView(progressView);
                        loadMore(page + 1);
                    }
                }
            }
        });
        listView.setOnItemClickListener(this::handleItemClick);

        // The empty view is attached on the first data change, so the empty text cannot appear
        // before a load has cleared or filled the list.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                listView.setEmptyView(emptyView);
            }
        });

        // SwipeRefreshLayout keeps a single listener, so this replaces the resetSnackbarAndRefresh
        // listener set above. A swipe runs refreshOnRetry, which keeps the current snackbar
        // reference.
        mSwipe.setOnRefreshListener(this::refreshOnRetry);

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        progressView = inflater.inflate(R.layout.progress_bar, null, false);

        View view = inflater.inflate(R.layout.fr_events_list, container, false);
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        listView = (ListView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty);
        blockMessages = view.findViewById(R.id.block_messages);

        OfflineSyncExecutor.getInstance().addListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops sync callbacks from reaching a fragment without views. The
        // executor reference is then dropped and loadNow reset, so a new view starts with paging
        // allowed.
        OfflineSyncExecutor.getInstance().removeListener(this);
        activity.clearMenu();
        Log.d("Animation", "onDestroyView");
        networkExecutor = null;
        loadNow = false;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                btnFilterClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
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
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // Results that arrive before the adapter exists or while the fragment is detached are
        // dropped.
        if (adapter == null || getActivity() == null) {
            return;
        }
        mSwipe.setRefreshing(false);
        if (request instanceof UpcomingEventsRequest) {
            loadNow = false;
            listView.removeFooterView(progressView);
            // A page-1 response replaces the list and any other page is appended. Example: a
            // page-3 answer with a next link sets nextExist true and page to 3 and appends its
            // rows, so the next scroll asks for page 4.
            if (result.getResultCode() == ServerRequest.SUCCESS) {
                Log.d("UpcomingEvents", "onRequestComplete TrainingsListLoader success");
                Events ret = (Events) result.getResult();
                nextExist = ret.getNext() != null;
                page = ret.getPage();
                if (page == 1) {
                    events.clear();
                    final List<Contest> list = ret.getEvents();

                    events.addAll(list);
                } else {
                    events.addAll(ret.getEvents());
                }
                adapter.notifyDataSetChanged();
            } else {
                // loadEvents and loadMore interrupt the previous executor, and a failure whose
                // cause is InterruptedIOException shows no message. Otherwise a snackbar appears
                // only if none is on screen, so repeated failures do not stack.
                if (result.getError() != null && result.getError().getCause() instanceof InterruptedIOException) {
                    return;
                }
                if (snackbar == null || !snackbar.isShown()) {
                    snackbar = Snackbar.make(blockMessages, result.getErrorText(), Snackbar.LENGTH_LONG);
                    snackbar.show();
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
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the event tab in MainActivity and, when the application provides a tracker,
        // reports this screen view.
        activity.setTab(MainActivity.TAB_EVENT);
        final Tracker tracker = ((App) getActivity().getApplication()).getTracker(
                App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            ScreenViewTracker.sendScreenView(UpcomingEventsFragment.class, tracker);
        }
    }

    @Override
    public boolean isShowMenu () { return true; }

    @Override
    public void onStatusChanged(Status status, Status prev) {
        // Reloads only when sync moves from in progress back to waiting.
        if (prev == Status.IN_PROGRESS && status == Status.WAITING) {
            loadEvents();
            // loadEvents always turns the spinner on; it is switched off here unless a paged load
            // is marked in progress.
            if (!loadNow) {
                mSwipe.setRefreshing(false);
            }
        }
    }

    /**
     * Does nothing while the fragment has no activity; otherwise it restarts from page 1 with the
     * stored filters.
     */
    public void refresh() {
        if (getActivity() == null) {
            return;
        }

        Log.d("UpcomingEvents", "refresh");
        loadEvents();
    }
}
