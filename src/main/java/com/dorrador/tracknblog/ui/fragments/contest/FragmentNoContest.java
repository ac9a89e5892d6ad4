/*
 * Shows a single message in place of a contest view, by default the note that the competition list
 * is being checked, and lets the user pull to fetch the list again. A pull starts a
 * CompetitionsListRequest on an AsyncRequestExecutor. onRequestComplete stops the spinner and
 * passes the result to MainActivity.onLoadComplete. The message id is applied to the view in
 * onActivityCreated, so setMessageID shows its text only if it is called before then.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.CompetitionsListRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class FragmentNoContest extends Fragment implements AsyncRequestExecutor.RequestListener,
    MainActivity.MenuSwitcher {
    private int messageID = R.string.checking_your_comp_list;
    private TextView messageView;
    private AsyncRequestExecutor executor;
    private SwipeRefreshLayout mSwipe;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setTitle(R.string.competitions);
        // Applies whichever id was set before this point; messageView exists because onCreateView
        // ran first.
        messageView.setText(messageID);
        mSwipe.setOnRefreshListener(this::onSwipeRefresh);
    }

    private void onSwipeRefresh() {
        refreshContest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_competitions_no_contest, container, false);
        messageView = v.findViewById(R.id.message);
        mSwipe = v.findViewById(R.id.swipe);
        return v;
    }

    @Override
    public boolean isShowMenu() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        IconsHelper.removeSwipe(mSwipe);
    }

    private void refreshContest() {
        // The same single-request rule as the competitions list: a new executor starts only when
        // none exists or the previous one is no longer alive, so a pull during a running request
        // starts nothing.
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
    public void onStart() {
        super.onStart();

        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            ScreenViewTracker.sendScreenView(FragmentNoContest.class, tracker);
        }
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // The spinner stops even when the fragment has been detached.
        mSwipe.setRefreshing(false);
        MainActivity main = (MainActivity) getActivity();
        // A null activity means the fragment is detached, and the result is dropped; otherwise the
        // result goes on as a raw List with null as the middle argument.
        if (main != null) {
            main.onLoadComplete((List) result.getResult(), null, result.getResultCode());
        }
    }

    public void setMessageID(int id) {
        messageID = id;
    }

    public int getMessageID() {
        return messageID;
    }

    // Static entry point used by the shared listener classes.
    public static void onSwipeRefresh(FragmentNoContest fragment) {
        fragment.onSwipeRefresh();
    }
}
