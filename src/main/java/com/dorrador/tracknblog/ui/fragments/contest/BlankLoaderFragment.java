/*
 * Fetches the competitions list once the fragment is attached and gives it to the host
 * MainActivity. onActivityCreated stores the host, marks the competition tab and starts a
 * background request. onRequestComplete passes the result and its code to onLoadComplete, and
 * onDestroy interrupts the worker. Through startLoadContests, a new executor starts only when none
 * exists or the last one is no longer alive, so repeat calls add no request.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.CompetitionsListRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.ui.activities.MainActivity;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Shows a progress view while the competitions list is loaded
 * and passes the result to {@link MainActivity}.
 */
public class BlankLoaderFragment extends Fragment implements
        AsyncRequestExecutor.RequestListener,
        MainActivity.MenuSwitcher {
    /**
     * Set in onActivityCreated. While it is null, request results are dropped.
     */
    public MainActivity activity;
    public AsyncRequestExecutor<List<Contest>> executor;

    public BlankLoaderFragment() {
        // Required empty public constructor
    }

    /**
     * Calling this again while a request is still alive does nothing.
     */
    private void startLoadContests() {
        if (executor == null) {
            final CompetitionsListRequest request = new CompetitionsListRequest();
            executor = new AsyncRequestExecutor<>(this, request);
            executor.start();
        } else {
            if (!executor.isAlive()) {
                final CompetitionsListRequest request = new CompetitionsListRequest();
                executor = new AsyncRequestExecutor<>(this, request);
                executor.start();
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the fragment to be hosted by MainActivity.
        activity = (MainActivity) getActivity();
        activity.setTab(MainActivity.TAB_COMPETITION);
        startLoadContests();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fr_progress, container, false);
    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            // interrupt only signals the worker thread. The request stops only if its code
            // responds to that signal.
            executor.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestComplete(final ServerRequest request, final ServerRequest.RequestResult result) {
        //noinspection unchecked
        if (activity != null) {
            // The unchecked cast relies on the competitions request returning a list of Contest.
            // The result code is passed on unchanged as the third argument.
            activity.onLoadComplete((List<Contest>) result.getResult(), null, result.getResultCode());
        }
    }

    @Override
    public boolean isShowMenu() {
        return true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Workaround for bug #19917: keeps the saved state bundle non-empty
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
