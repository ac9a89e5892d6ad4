/*
 * Shows the news feed through the base UserActionsLineFragment, which supplies the shared
 * trainings list, adapter, handler, page and loading flags. Pages come from the server through
 * FeedNewsLoader. A failed request while page is below 1 falls back to the feed cached in
 * TrainingRepo. That feed is read on a background thread and applied through handler.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.os.Bundle;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.FeedNewsLoader;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.models.ActionResults;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.FeedItem;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class NewsFeedFragment extends UserActionsLineFragment {

	public static NewsFeedFragment newInstance() {

		Bundle args = new Bundle();

		NewsFeedFragment fragment = new NewsFeedFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so coming back to this fragment restores the line tab and the news
		// feed title.
		activity.setTab(MainActivity.TAB_LINE);
		activity.setTitle(R.string.news_feed);
		Tracker mTracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
		// No screen view is sent when the application returns no tracker.
		if (mTracker != null) {
			ScreenViewTracker.sendScreenView(NewsFeedFragment.class, mTracker);
		}
	}

	@Override
	public void loadFromDB() {
		// Set before the thread starts, so loadNow reads true until applyLoadedFeed clears it.
		loadNow = true;
		Thread loadThread = new Thread(() -> loadFeedFromDb());

		// As a daemon thread, this database read does not keep the process alive.
		loadThread.setDaemon(true);
		loadThread.start();

	}

	private void loadFeedFromDb() {
		List<FeedItem> news = TrainingRepo.getInstance().getFeed();
		// List and adapter changes are posted through handler, not made on the loader thread.
		handler.post(() -> applyLoadedFeed(news));
	}

	private void applyLoadedFeed(List<FeedItem> news) {
		// Replaces rather than appends, so the cached feed overwrites whatever the list held.
		trainings.clear();
		trainings.addAll(news);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		loadNow = false;
	}

	@Override
	public ServerRequest getLoadRequest(Integer page) {
		return new FeedNewsLoader(page);
	}

	@Override
	public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
		super.onRequestComplete(request, result);
		if (result.getResultCode() == ServerRequest.SUCCESS) {
			if (result.getResult() != null) {
				ActionResults results = (ActionResults) result.getResult();
				hideNetworkError();
				// A non-null next link means another page can be requested.
				nextExist = results.getNext() != null;
				page = results.getPage();
				// Page 1 replaces the list and later pages append. For example, pages 1 then 2
				// give page-1 items followed by page-2 items, while a fresh page 1 after that
				// discards both.
				if (page == 1) {
					trainings.clear();
					trainings.addAll(results.getResults());
				} else
					trainings.addAll(results.getResults());
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else {
			// The cache is read only while page is below 1; otherwise a failure just shows the
			// network error and keeps the items already loaded.
			if (page < 1) {
				loadFromDB();
			}

			showNetworkError();
		}

	}
}
