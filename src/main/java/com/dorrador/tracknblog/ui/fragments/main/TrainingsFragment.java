/*
 * Shows the user's training tracks in a paged, pull-to-refresh list built from two sources:
 * offline tracks from TrainingRepo, and online tracks from the repo or from server pages fetched
 * by TrainingsListLoader. Database and merge work runs on new threads through TrainingsRunnable,
 * while the merged result is handed to the adapter on the main thread. The two source lists and
 * the offline-ID list are synchronized lists guarded by their own monitors; where locks nest,
 * onlineTracks is taken before offlineTracks. A refresh uploads pending offline data with
 * TrainingsSenderRequest and reloads page 1. The end of an OfflineSyncExecutor pass reloads
 * offline tracks and page 1 again.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.TrainingsAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.TrainingsListLoader;
import com.dorrador.tracknblog.api.async.TrainingsSenderRequest;
import com.dorrador.tracknblog.api.models.TrainingResults;
import com.dorrador.tracknblog.api.synchronize.OfflineSyncExecutor;
import com.dorrador.tracknblog.api.synchronize.Status;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrackDelete;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.service.NetworkStatus;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrainingActivity;
import com.dorrador.tracknblog.ui.fragments.contest.CallbackDispatcher;
import com.dorrador.tracknblog.ui.fragments.contest.ContestItemClickListener;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.ui.helper.ListListener;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class TrainingsFragment extends Fragment implements AsyncRequestExecutor.RequestListener, MainActivity.MenuSwitcher, OfflineSyncExecutor.SyncListener {

	private static final int ROTATE_TIME = 700;
	private static final int UPDATE_DELAY = 1000;

	/**
	 * This is the adapter's backing list. It is only changed in showTracks, which buildTrackList
	 * posts to the main thread.
	 */
	private final List<Track> tracks = new ArrayList<Track>();
	private final List<OfflineTrack> offlineTracks = Collections.synchronizedList(new ArrayList<OfflineTrack>());
	private final List<Track> onlineTracks = Collections.synchronizedList(new ArrayList<Track>());
	/**
	 * Holds IDs from TrainingRepo.getOfflineTrackIDs. The list is shared with the adapter and used
	 * to find online tracks that also exist offline.
	 */
	private final List<String> offlineTrackIDs = Collections.synchronizedList(new ArrayList<String>());

	private ListView listView;
	private View progressView;
	private View blockMessages;
	private Snackbar snackbar;
	private TextView btnRefresh;
	private SwipeRefreshLayout mSwipe;
	private TrainingsAdapter adapter;
	private Timer updateTimer;
	private Handler handler;
	private AsyncRequestExecutor networkExecutor;
	private AsyncRequestExecutor dbExecutor;
	private NetworkStatus status;

	private MainActivity activity;
	private ObjectAnimator refreshAnimation;

	private User user;
	/**
	 * True while a network page request is running. It blocks scroll-triggered paging but not a
	 * page-1 reload.
	 */
	private boolean loadNow;
	private boolean offlineSync;

	/**
	 * Paging state from the last successful server response: whether a next page exists and which
	 * page was returned.
	 */
	private boolean nextExist;
	private int page = 1;

	private void btnRefreshClick() {
		refresh();
	}

	private boolean isOffline(Track track) {
		// The lock keeps this check from seeing the list half-refilled by updateOfflineIds.
		synchronized (offlineTrackIDs) {
			return offlineTrackIDs.contains(track.getTrackID());
		}
	}

	private void refreshOnLoad() {
		refresh();
	}

	private void loadFromDbInBackground() {
		// Load trainings from DB
		synchronized (onlineTracks) {
		synchronized (offlineTracks) {
			// Both repo lists are replaced under the locks, taken in the same online-then-offline
			// order that buildTrackList nests them in.
			List<OnlineTrack> savedTracks = TrainingRepo.getInstance().getOnlineTracks();

			offlineTracks.clear();
			offlineTracks.addAll(TrainingRepo.getInstance().getOfflineTrainings());

			onlineTracks.clear();
			onlineTracks.addAll(savedTracks);
			updateOfflineIds();
			// uniteTracks starts a separate thread and returns at once, while these locks are
			// still held.
			uniteTracks();
		}
		}

		// Clears the in-flight flag, unless a network load is still running, so scroll paging is
		// not held back after a DB reload.
		handler.post(() -> {
			if (networkExecutor == null || !networkExecutor.isAlive()) {
				loadNow = false;
			}
		});
		// handler was created on the main thread in onActivityCreated, so both posts run there in
		// the order posted.
		handler.post(new TrainingsRunnable(this, 0));
	}

	private void loadOfflineFromDbInBackground() {
		synchronized (offlineTracks) {
			offlineTracks.clear();
			offlineTracks.addAll(TrainingRepo.getInstance().getOfflineTrainings());
			updateOfflineIds();
			uniteTracks();
		}
	}

	private void resetSnackbarAndRefresh() {
		// Clearing the reference lets a failed swipe refresh show a new message even if an old
		// snackbar is still on screen.
		snackbar = null;
		refresh();
	}

	private void openTrainingAt(AdapterView<?> parent, View view, int position, long itemID) {
		// itemID, not position, is cast to int and used as the adapter index.
		Track chosenTrain = (Track) adapter.getItem((int)itemID);
		User user = UserRepo.getInstance().getUser(User.loadUserID());
		// Uses request code 1. onActivityResult reloads from the database for any request and
		// result code.
		startActivityForResult(TrainingActivity.getStartIntent(getActivity(), chosenTrain, user, true), 1);
	}

	private void showTracks(List<Track> tracks){
		// Skipped once the fragment is detached. Otherwise the list is refilled in place, because
		// the adapter was built with this same list instance.
		if (getActivity() != null) {
			this.tracks.clear();
			this.tracks.addAll(tracks);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Merges in a fixed order. Visible offline tracks come first, then all online tracks. Each
	 * offline copy whose ID matches an online track listed in offlineTrackIDs is dropped, and its
	 * stats are copied over if the online track has none. Online tracks named in the repo's delete
	 * list are dropped last. Example: offline X (ID "A") and Y (no ID), online A and B, "A" in
	 * offlineTrackIDs and "B" deleted gives [Y, A], where A takes X's stats if it had none.
	 */
	private void buildTrackList() {
		List<TrackDelete> deletedTracks = TrainingRepo.getInstance().listTrackDelete();

		ArrayList<Track> unitedTracks = new ArrayList<Track>();
		unitedTracks.addAll(offlineTracks);

		synchronized (offlineTracks) {
			for (OfflineTrack offlineTrack: offlineTracks) {
				if (!offlineTrack.isVisible()) {
					unitedTracks.remove(offlineTrack);
				}
			}
		}

		unitedTracks.addAll(onlineTracks);

		synchronized (onlineTracks) {
			for (Track onlineTrack: onlineTracks) {
				if (isOffline(onlineTrack)) {
					synchronized (offlineTracks) {
						for (Track offlineTrack : offlineTracks) {
							if (offlineTrack.getTrackID() != null && offlineTrack.getTrackID().equals(onlineTrack.getTrackID())) {
								if (onlineTrack.getStats() == null) {
									onlineTrack.setStats(offlineTrack.getStats());
								}
								unitedTracks.remove(offlineTrack);
								// Only the first matching offline copy is removed for each online
								// track.
								break;
							}
						}
					}
				}
			}
		}

		synchronized (onlineTracks) {
		for (TrackDelete deletedTrack : deletedTracks) {
			for (Track train : onlineTracks) {
				// Удаление только из трэков онлайн
				if (deletedTrack.getTrackID() != null && train.getTrackID() != null) {
					if (deletedTrack.getTrackID().equals(train.getTrackID())) {
						unitedTracks.remove(train);
					}
				}
			}
		}
		}

		// The list is built off the main thread, so the adapter update is posted to the main
		// looper.
		Handler showTracks = new Handler(Looper.getMainLooper());
		showTracks.post(() -> showTracks(unitedTracks));
	}

	private void loadFromDB() {
		Log.d("Trainings","loadFromDB");
		new Thread(new TrainingsRunnable(this, 3)).start();
	}

	private void loadOfflineFromDB() {
		new Thread(new TrainingsRunnable(this, 1)).start();
	}

	private void refresh() {
		if (getActivity() != null) {

			Log.d("Trainings","refresh");

			// The upload of pending offline data starts before page 1 is requested, and both run
			// at once on separate executors.
			syncOffline();
			updateTrainings();
		}
	}

	private void sendTrainingsRequest(int page) {

        Log.d("Trainings","sendTrainingsRequest call");

		// Page 1 always goes through and interrupts any load in flight; other pages wait until
		// loadNow clears. Example: while page 2 loads, a scroll asking for page 3 is ignored, but
		// a refresh asking for page 1 interrupts page 2 and starts over. The interrupted request's
		// completion is dropped in onRequestComplete when its error is caused by an
		// InterruptedIOException.
		if ((!loadNow) || (page == 1)) {
			if (page == 1) {
				startRefreshAnimation();
			}

            Log.d("Trainings","sendTrainingsRequest start");

			loadNow = true;
			if (networkExecutor != null) {
				networkExecutor.interrupt();
			}
			TrainingsListLoader loader = new TrainingsListLoader(user, page, null, true);
			networkExecutor = new AsyncRequestExecutor<>(this, loader);
			networkExecutor.start();
		}
	}

	private void startRefreshAnimation() {
		if (getActivity() != null && btnRefresh != null) {
			Log.d("Animation","start animation");
			// Any running rotation is stopped first. The new one turns 360 degrees every
			// ROTATE_TIME ms and repeats until stopRefreshAnimation. Nothing happens until
			// onPrepareOptionsMenu has found btnRefresh.
			stopRefreshAnimation();
			refreshAnimation = ObjectAnimator.ofFloat(btnRefresh, "rotation", 0, 360);
			refreshAnimation.setInterpolator(new LinearInterpolator());
			refreshAnimation.setRepeatCount(ObjectAnimator.INFINITE);
			refreshAnimation.setDuration(ROTATE_TIME);
			refreshAnimation.start();
		}
	}

	private void stopRefreshAnimation() {
		if (btnRefresh != null) {
			if (refreshAnimation != null) {
				if (refreshAnimation.isRunning()) {
					Log.d("Animation","stop animation");
					// The repeat count is set to zero instead of calling cancel(), so the rotation
					// finishes its current turn rather than stopping mid-way.
					refreshAnimation.setRepeatCount(0);
				}
			}
		}
	}

	private void syncOffline() {

        Log.d("Trainings","OfflineSyncExecutor running");

		// At most one TrainingsSenderRequest runs at a time. A refresh while one is alive starts
		// no new upload.
		if (dbExecutor != null && dbExecutor.isAlive()) {

            Log.d("Trainings","syncOffline running");

			return;
		}

        Log.d("Trainings","syncOffline start");

		TrainingsSenderRequest sender = new TrainingsSenderRequest();
		dbExecutor = new AsyncRequestExecutor<>(this, sender);
		dbExecutor.start();
	}

	private void uniteTracks() {
		new Thread(new TrainingsRunnable(this, 2)).start();
	}

	private void updateOfflineIds() {
		synchronized (offlineTrackIDs) {
			offlineTrackIDs.clear();
			offlineTrackIDs.addAll(TrainingRepo.getInstance().getOfflineTrackIDs());
		}
	}

	private void updateTrainings() {
		sendTrainingsRequest(1);
	}

	//Слушатели кликов, свайпов и др--------------------------------------------------------------
	//generated
	public static void loadOfflineFromDbTask(TrainingsFragment object) {
		object.loadOfflineFromDbInBackground();
	}

	public static void loadFromDbTask(TrainingsFragment object) {
		object.loadFromDbInBackground();
	}

	//OnItemClickListener
	public static void onTrainingItemClick(TrainingsFragment object, AdapterView<?> parent, View view, int position, long itemID) {
		object.openTrainingAt(parent, view, position, itemID);
	}

	//SwipeRefreshLayout.OnRefreshListener
	public static void onSwipeRefresh(TrainingsFragment object) {
		object.resetSnackbarAndRefresh();
	}

	public static void onLoadedRefresh(TrainingsFragment object) {
		object.refreshOnLoad();
	}

	//Runnable
	public static void showUnitedTracks(TrainingsFragment object, List<Track> tracks) {
		object.showTracks(tracks);
	}

	public static void buildUnitedTracks(TrainingsFragment object) {
		object.buildTrackList();
	}
	//--------------------------------------------------------------------------------------------


	// Fragments paths========================================================================================================

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (MainActivity) getActivity();
		handler = new Handler();

		status = NetworkStatus.getInstance();
		status.hardUpdateStatus();

		// The adapter gets tracks and offlineTrackIDs themselves, so later refills of those lists
		// show after notifyDataSetChanged.
		adapter = new TrainingsAdapter(tracks, offlineTrackIDs, activity);

        // The footer is added before setAdapter and then hidden. The scroll listener makes it
        // visible while a next page loads, and onRequestComplete removes it.
        listView.addFooterView(progressView, null, false);
        progressView.setVisibility(View.GONE);

        HeaderViewListAdapter wrapperAdapter = new HeaderViewListAdapter(null, null, adapter);
        listView.setAdapter(wrapperAdapter);

		mSwipe.setOnRefreshListener(new CallbackDispatcher(this));

		listView.setOnScrollListener(new ListListener(mSwipe){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible, the device is connected, the server reported
				// a next page and no load is running. Example: 15 as first visible plus 5 visible
				// equals 20 total rows, so page + 1 is requested.
				if (status.isConnected() && (firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0 && nextExist && !loadNow) {
					progressView.setVisibility(View.VISIBLE);
					listView.addFooterView(progressView);
					sendTrainingsRequest(page + 1);
				}
			}
        });

		listView.setOnItemClickListener(new ContestItemClickListener(this));

		adapter.notifyDataSetChanged();

		// The user is loaded only the first time; a recreated view keeps the earlier one.
		if (user == null){
			user = UserRepo.getInstance().getUser(User.loadUserID()); //выборка по текущему ИД пользовател
		}
		loadFromDB();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		loadFromDB();
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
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

		progressView = inflater.inflate(R.layout.progress_bar, null,false);
		View view = inflater.inflate(R.layout.fr_trainings_list, container, false);
        mSwipe  = (SwipeRefreshLayout)view.findViewById(R.id.swipe);

        listView = (ListView) view.findViewById(R.id.list);
		blockMessages = view.findViewById(R.id.block_messages);
		// The listener is registered here and removed in onDestroyView, so status changes reach
		// this fragment only while it has a view.
		OfflineSyncExecutor.getInstance().addListener(this);

		return view;
	}

    @Override
	public void onDestroyView() {

        OfflineSyncExecutor.getInstance().removeListener(this);
		activity.clearMenu();

		Log.d("Animation","onDestroyView");
		if (refreshAnimation != null) {
			refreshAnimation.cancel();
		}
		if (updateTimer != null) {
			updateTimer.cancel();
		}

		// Executor references are dropped and flags reset, so a view recreated on this instance
		// can start new loads at once.
		networkExecutor = null;
		dbExecutor = null;

		loadNow = false;
		offlineSync = false;

		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == R.id.action_refresh) {
			btnRefreshClick();
			return true;
		}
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

		MenuItem btnItem;
		btnItem = menu.findItem(R.id.action_refresh);
		// btnRefresh is the refresh item's action view, which the rotation animation turns.
		btnRefresh = (TextView)btnItem.getActionView().findViewById(R.id.btn_action);
	}

	@Override
	public boolean isShowMenu() {
		return true;
	}

	@Override
	public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult requestResult) {
        // Results arriving before the adapter exists or after detaching are ignored.
        if ((adapter == null) || (getActivity() == null)) {
            return;
        }
		if (request instanceof TrainingsSenderRequest) {

			Log.d("Trainings", "onRequestComplete TrainingsSenderRequest, loadnow=" + loadNow);

			offlineSync = true;
		}

		if (request instanceof TrainingsListLoader) {

			Log.d("Trainings","onRequestComplete TrainingsListLoader, offline sync=" + offlineSync);

			// An interrupted load, replaced by a newer page-1 request, is ignored without touching
			// loadNow, the footer or the spinner.
			if ((requestResult.getError() != null) && (requestResult.getError().getCause() instanceof InterruptedIOException)) {
				return;
			}

			loadNow = false;
			// The spinner and swipe indicator stop only while the offline sync executor is
			// waiting, so they keep turning during a sync pass.
			if (OfflineSyncExecutor.getInstance().getCurrentStatus() == Status.WAITING) {
				stopRefreshAnimation();
				mSwipe.setRefreshing(false);
			}
			listView.removeFooterView(progressView);

			if (requestResult.getResultCode() == ServerRequest.SUCCESS) {

				Log.d("Trainings","onRequestComplete TrainingsListLoader success");

				TrainingResults result = (TrainingResults)requestResult.getResult();
				// A non-null next link means more pages exist. The page number comes from the
				// server, so the scroll listener asks for the one after it.
				nextExist = (result.getNext() != null);
				page = result.getPage();
				// Page 1 replaces the online list and later pages append. Example: after pages 1
				// and 2 of 10 rows each, onlineTracks holds 20 rows, and a pull refresh drops back
				// to page 1's 10.
				if (page == 1) {
					onlineTracks.clear();
					List<OnlineTrack> trainings = result.getResults();
					onlineTracks.addAll(trainings);
				}
				else {
					onlineTracks.addAll(result.getResults());
				}
				uniteTracks();
			} else {
				// A new snackbar is made only when none is showing, so repeated failures do not
				// stack messages.
				if ((snackbar == null) || (!snackbar.isShown())) {
					snackbar = Snackbar.make(blockMessages, requestResult.getErrorText(), Snackbar.LENGTH_LONG);
					snackbar.show();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Network status is re-read on resume because the scroll listener checks isConnected
		// before paging.
		status.hardUpdateStatus();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores a fixed key and value so the saved bundle is never empty.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();

		activity.setTab(MainActivity.TAB_MY_TRAININGS);
		activity.setTitle(R.string.my_trainings_header);

		App application = (App) getActivity().getApplication();

		Tracker tracker = application.getTracker(App.TrackerName.APP_TRACKER);

		if (tracker != null) {
			ScreenViewTracker.sendScreenView(TrainingsFragment.class, tracker);
		}
	}
    //Fragments paths.

	@Override
	public void onStatusChanged(Status newStatus, Status oldStatus) {
		// When an offline sync pass ends, offline tracks are reloaded and page 1 is fetched again.
		if (oldStatus == Status.IN_PROGRESS && newStatus == Status.WAITING) {
			loadOfflineFromDB();
			offlineSync = false;
			updateTrainings();
			if (!loadNow) {
				stopRefreshAnimation();
				mSwipe.setRefreshing(false);
			}
		}
	}

}
