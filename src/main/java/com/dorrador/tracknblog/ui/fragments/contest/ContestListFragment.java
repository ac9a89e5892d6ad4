/*
 * Shows the competitions list inside MainActivity and lets the user pick one or pull to reload it.
 * A pull starts a CompetitionsListRequest on an AsyncRequestExecutor; onRequestComplete stops the
 * spinner and hands the result to MainActivity.onLoadComplete. setContests refreshes the list that
 * the adapter was built over. Picking a contest opens its ContestFragment when the check-in stored
 * in ContestRepo is for that contest, and otherwise the check-in screen that MainActivity
 * supplies. The list survives recreation as JSON in the saved state.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.ContestAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.CompetitionsListRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.utils.TempSaver;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class ContestListFragment extends Fragment implements AsyncRequestExecutor.RequestListener {

    private ContestAdapter adapter;
    private AsyncRequestExecutor executor;
    /**
     * The adapter is built over this list, so once the adapter exists the list must be changed in
     * place, as setContests does; a new list would never reach the adapter.
     */
    private List<Contest> contests = new ArrayList<>();
    private SwipeRefreshLayout mSwipe;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a MainActivity; any other activity makes this cast throw.
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (savedInstanceState != null) {
            // Restoring has to come before the adapter is created below, so that the adapter wraps
            // the restored list; the key matches the one written in onSaveInstanceState.
            contests = TempSaver.getObjects(savedInstanceState.getString("contests"), Contest.class);
        }
        mainActivity.setTab(MainActivity.TAB_COMPETITION);
        adapter = new ContestAdapter(getActivity(), contests);
        mainActivity.setTitle(R.string.competitions);
        getActivity().findViewById(R.id.main).setBackgroundResource(R.color.settings_bg);
        // mSwipe was assigned in onCreateView, which the fragment lifecycle runs before
        // onActivityCreated.
        mSwipe.setOnRefreshListener(this::onSwipeRefresh);
        ListView lv = mainActivity.findViewById(R.id.contest_list);
        lv.setOnItemClickListener(this::onContestItemClick);
        lv.setAdapter(adapter);
    }

    /**
     * The position indexes the adapter; a null item is ignored and nothing opens.
     */
    private void onContestItemClick(AdapterView ignored, View v, int position, long ignored2) {
        Contest contest = (Contest) adapter.getItem(position);
        if (contest != null) {
            selectItem(contest);
        }
    }

    private void onSwipeRefresh() {
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_competitions_list, null);
        mSwipe = v.findViewById(R.id.swipe);
        return v;
    }

    @Override
    public void onDestroy() {
        // The executor is null when no refresh was ever started, hence the check.
        if (executor != null) {
            executor.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        getActivity().findViewById(R.id.main).setBackgroundResource(R.color.white);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        IconsHelper.removeSwipe(mSwipe);
    }

    private void refresh() {
        // At most one request runs at a time. A new executor is built only when none exists or the
        // last one reports it is no longer alive, so a pull during a running request starts
        // nothing, and that request's completion clears the spinner.
        if (executor != null) {
            if (!executor.isAlive()) {
                CompetitionsListRequest request = new CompetitionsListRequest();
                executor = new AsyncRequestExecutor<>(this, request);
                executor.start();
            }
        } else {
            CompetitionsListRequest request = new CompetitionsListRequest();
            executor = new AsyncRequestExecutor<>(this, request);
            executor.start();
        }
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        mSwipe.setRefreshing(false);
        MainActivity main = (MainActivity) getActivity();
        // The spinner above stops even after detaching, but getActivity returns null once the
        // fragment is detached, so a late result is dropped. The result is cast to a list of
        // contests without a check, and the middle argument is always null.
        if (main != null) {
            main.onLoadComplete((List<Contest>) result.getResult(), null, result.getResultCode());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // TempSaver writes the list as a JSON string under the key that onActivityCreated reads
        // back.
        outState.putString("contests", TempSaver.getJson(contests));
    }

    @Override
    public void onStart() {
        super.onStart();

        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            ScreenViewTracker.sendScreenView(ContestListFragment.class, tracker);
        }
    }

    /**
     * The contents are replaced in place, so an adapter already built over the list shows the new
     * contests. Before onActivityCreated the adapter is null and is then built over this list.
     */
    public void setContests(List<Contest> contests) {
        // A null argument throws at addAll after the list has been cleared; passing this
        // fragment's own list clears it first and leaves it empty.
        this.contests.clear();
        this.contests.addAll(contests);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void selectItem(Contest contest) {
        MainActivity ma = (MainActivity) getActivity();
        // The check-in comes from the ContestRepo singleton and is matched to the chosen contest
        // by contest id, compared with equals.
        CheckIn checkin = ContestRepo.getInstance().getCheckIn();
        if (checkin != null && checkin.getContestId().equals(contest.getContestId())) {
            ContestFragment fr = new ContestFragment();
            fr.setCheckIn(checkin);
            fr.setContest(contest);
            ma.switchContent(fr, false, false);
        } else {
            // MainActivity builds the check-in screen from the current fragment and the contest; a
            // null result leaves the current screen in place.
            Fragment fr = ma.switchToCheckInFragment(ma.getCurrentFragment(), contest);
            if (fr != null) {
                ma.switchContent(fr, false, false);
            }
        }
    }

    // Static entry points used by the shared listener classes.
    public static void onContestItemClick(ContestListFragment fragment, AdapterView view, View itemView, int position, long id) {
        fragment.onContestItemClick(view, itemView, position, id);
    }

    public static void onSwipeRefresh(ContestListFragment fragment) {
        // Runs refresh, so the one-request-at-a-time rule applies to swipes routed through here.
        fragment.onSwipeRefresh();
    }
}
