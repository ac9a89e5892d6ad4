/*
 * Shows a feed of FeedTrack items in a pull-to-refresh list with a progress footer, and leaves
 * subclasses to build the server request for a given page. A load starts in one of four ways:
 * opening with an empty list, a delayed timer when the list already has items, the swipe gesture
 * or refresh menu item, or scrolling to the last row. Each load sets loadNow and stores its
 * request in currentRequest. onRequestComplete accepts only that request and then clears the
 * spinner, footer, animation and flag, so no new load starts while one is pending. The refresh
 * icon's rotation follows loadNow even when the menu is rebuilt.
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
import com.dorrador.tracknblog.adapters.UserFeedAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.db.models.FeedTrack;
import com.dorrador.tracknblog.service.NetworkStatus;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.fragments.track.TrackShareFragment;
import com.dorrador.tracknblog.ui.helper.ListListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class UserLineFragment extends Fragment
    implements AsyncRequestExecutor.RequestListener {

	/** Time interval for update */
	private static final int UPDATE_DELAY = 1000;

	/** Refresh animation duration */
	private static final int ROTATE_TIME = 700;

	/** Block that shows warnings */
	public View blockMessage;

	/** Error message holder */
	public TextView txtWarning;

	/** List of trainings to be displayed */
	public List<FeedTrack> trainings = new ArrayList<FeedTrack>();

	/** Trainings adapter */
	public UserFeedAdapter adapter;

	/** Network holder instance */
	public NetworkStatus status;

	/** Swipe-to-refresh */
	public SwipeRefreshLayout mSwipe;

	/** List of posts */
	public ListView listView;

	/** Current page */
	public int page;

	/** Currently loading something */
	public boolean loadNow;

	/** Next page exists */
	public boolean nextExist;

	/** Needed for footer progress bar */
	public View progressView;

	/** Main activity */
	public MainActivity activity;

	/** Delayed update timer */
	public Timer updateTimer;

	/** Refresh button */
	public TextView btnRefresh;

	/** Main thread handler */
	public Handler handler;

	/** Refresh animation */
	public ObjectAnimator refreshAnimation;
	/**
	 * Request whose reply is still awaited; it is null when nothing is pending or once the view is
	 * destroyed, so a late reply fails the identity check in onRequestComplete.
	 */
	private ServerRequest currentRequest;

	/**
	 * Show "no internet" warning
	 */
	public void showNetworkError() {
		blockMessage.setVisibility(View.VISIBLE);
		txtWarning.setText(R.string.no_internet_conn);
	}

	/**
	 * Hide warning
	 */
	public void hideNetworkError() {
		blockMessage.setVisibility(View.GONE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The cast requires the host to be MainActivity, since the menu handling and content
		// switching below go through it.
		activity = (MainActivity) getActivity();
		// Created here on the main thread so that UpdateTask, which runs on the Timer's own
		// thread, can post view work back to it.
		handler = new Handler();

		// The adapter outlives view recreation and is rebuilt only after onDestroy has nulled it,
		// reusing the same trainings list.
		if (adapter == null) {
			adapter = new UserFeedAdapter(activity, trainings, this);
		}

		// The footer is added before setAdapter and stays hidden until a load shows it; passing
		// false makes it non-selectable.
		listView.addFooterView(progressView, null, false);
		progressView.setVisibility(View.GONE);
		listView.setAdapter(new HeaderViewListAdapter(null, null, adapter));
		adapter.notifyDataSetChanged();

		status = NetworkStatus.getInstance();
		status.hardUpdateStatus();

		listView.setOnScrollListener(new ListListener(mSwipe) {

			@Override
			public void onScroll(final AbsListView view,
			                     final int firstVisibleItem,
			                     final int visibleItemCount,
			                     final int totalItemCount) {

				if (status.isConnected()) {
					// The bottom is reached when the last visible row is the last row, e.g. first
					// 10 + visible 5 == total 15; the totalItemCount > 0 check stops an empty
					// list, where 0 + 0 == 0, from starting a load.
					if (firstVisibleItem + visibleItemCount == totalItemCount
					    && totalItemCount > 0) {

						// A load needs nextExist to be true and nothing pending, and it asks for
						// page + 1.
						if (nextExist && !loadNow) {
							loadNow = true;
							progressView.setVisibility(View.VISIBLE);
							// onRequestComplete hides this footer when the page finishes.
							ServerRequest loadRequest = getLoadRequest(page + 1);
							currentRequest = loadRequest;
							AsyncRequestExecutor<List<FeedTrack>> executor =
								new AsyncRequestExecutor<List<FeedTrack>>(UserLineFragment.this, loadRequest);
							executor.start();
						}
					}
				} else {
					// When offline, each scroll callback shows the warning instead of loading.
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

		// If items are already shown, the refresh waits UPDATE_DELAY (1000 ms) on a daemon timer
		// instead of running at once.
		if (trainings.isEmpty()) {
			updateTrainings();
		} else {
			updateTimer = new Timer(true);
			updateTimer.schedule(new UpdateTask(), UPDATE_DELAY);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The position comes from the intent attached in onCreateContextMenu, and 0 is used if the
		// extra is absent.
		int pos = item.getIntent().getIntExtra("pos", 0);
		FeedTrack postModel = trainings.get(pos);
		switch (item.getItemId()) {

			case R.id.btn_share:
				final TrackShareFragment instance = TrackShareFragment.getInstance(postModel,
						postModel.getUser());
				activity.switchContent(instance, false, true);
				break;

			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu,
	                                final View v,
	                                final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		activity.getMenuInflater().inflate(R.menu.menu_training, menu);
		MenuItem shareItem = menu.findItem(R.id.btn_share);

		Intent intent = new Intent();
		// The clicked row's tag must hold its Integer position; it travels with the share item so
		// onContextItemSelected can find the FeedTrack.
		intent.putExtra("pos", (Integer) v.getTag());

		shareItem.setIntent(intent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateOptionsMenu(final Menu menu,
	                                final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.refresh_content, menu);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
	                         final ViewGroup container,
	                         final Bundle savedInstanceState) {
		progressView = inflater.inflate(R.layout.progress_bar, null, false);

		View view = inflater.inflate(R.layout.fr_user_feed, container, false);
		blockMessage = view.findViewById(R.id.block_message);
		txtWarning = (TextView) view.findViewById(R.id.txt_warning);
		mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
		listView = (ListView) view.findViewById(R.id.list);

		return view;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (adapter != null) {
			adapter.clearHolders();
		}

		// While adapter is null, onRequestComplete ignores replies, and onActivityCreated builds a
		// new adapter.
		adapter = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroyView() {
		activity.clearMenu();
		if (null != refreshAnimation) {
			refreshAnimation.cancel();
		}

		if (null != updateTimer) {
			updateTimer.cancel();
		}

		// Clearing currentRequest and loadNow lets a recreated view start a fresh load, while any
		// reply to the old request is dropped.
		listView.setOnScrollListener(null);
		currentRequest = null;
		loadNow = false;

		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroyView();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();

		adapter.clearHolders();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

			case R.id.action_refresh:
				updateTrainings();
				break;

			default:
				// Returning false lets other handlers process items this fragment does not own.
				result = false;
				break;
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);

		activity.setMenu(menu);

		final MenuItem btnRefreshItem = menu.findItem(R.id.action_refresh);
		btnRefresh = (TextView) btnRefreshItem.getActionView()
			.findViewById(R.id.btn_action);

		// A load can start before the menu exists, when btnRefresh is still null and
		// startRefreshAnimation does nothing; starting it here makes the icon spin once the button
		// appears.
		if (loadNow) {
			startRefreshAnimation();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRequestComplete(final ServerRequest request,
	                              final ServerRequest.RequestResult result) {
		// The reply is dropped if the fragment is detached or destroyed, or if it belongs to a
		// request that is no longer current.
		if (getActivity() == null || adapter == null || request != currentRequest) {
			return;
		}
		currentRequest = null;

		mSwipe.setRefreshing(false);
		progressView.setVisibility(View.GONE);
		stopRefreshAnimation();
		loadNow = false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStop() {
		super.onStop();
		stopRefreshAnimation();
	}

	/**
	 * Update database information
	 */
	private void updateTrainings() {
		// The loadNow guard stops the swipe, menu and timer triggers from starting a second load,
		// and a refresh always asks for page 1.
		if (!loadNow) {
			startRefreshAnimation();
			progressView.setVisibility(View.VISIBLE);
			loadNow = true;
			ServerRequest loadRequest = getLoadRequest(1);
			currentRequest = loadRequest;
			AsyncRequestExecutor<List<FeedTrack>> executor =
				new AsyncRequestExecutor<List<FeedTrack>>(UserLineFragment.this, loadRequest);
			executor.start();
		}
	}

	/**
	 * Start refresh animation
	 */
	public void startRefreshAnimation() {
		if (null != btnRefresh) {
			// Stopping first ends any earlier animation before a new one replaces
			// refreshAnimation.
			stopRefreshAnimation();

			refreshAnimation = ObjectAnimator.ofFloat(btnRefresh,
				"rotation",
				new float[]{0F, 360F});
			refreshAnimation.setInterpolator(new LinearInterpolator());
			refreshAnimation.setRepeatCount(ValueAnimator.INFINITE);
			refreshAnimation.setDuration(ROTATE_TIME);
			refreshAnimation.start();
		}
	}

	/**
	 * Stop refresh animation
	 */
	public void stopRefreshAnimation() {
		if (null != btnRefresh
		    && null != refreshAnimation
		    && refreshAnimation.isRunning()) {
			// Setting the repeat count to 0 lets the current turn finish instead of cutting the
			// rotation off mid-spin.
			refreshAnimation.setRepeatCount(0);
		}
	}

	public abstract void loadFromDB();

	/**
	 * Subclasses return the request for the given page, counted from 1, and its completion is
	 * reported back to this fragment as the RequestListener.
	 */
	public abstract ServerRequest getLoadRequest(Integer pageNumber);

	/**
	 * Delayed update task
	 */
	public class UpdateTask extends TimerTask {

		@Override
		public void run() {
			// Timer tasks run off the main thread, so the load is posted to handler before it
			// touches any views.
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateTrainings();
				}
			});
		}
	}
}
