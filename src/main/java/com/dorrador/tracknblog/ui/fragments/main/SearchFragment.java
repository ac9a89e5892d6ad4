/*
 * Runs a user search from a text field placed in MainActivity's action bar and lists the matches
 * page by page. Each text change either clears the results or starts a fresh page-1 request on a
 * new AsyncRequestExecutor. Scrolling to the end of the list requests the next page while
 * nextExist is set and no load is running. onRequestComplete accepts only the latest executor's
 * response, skips pages it has already applied and switches among the list, progress and text
 * screens. onCreateView binds the views that onActivityCreated then wires; onDestroyView restores
 * the default action bar and the pan input mode.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.SearchAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.SearchResultsLoader;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.models.SearchResults;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.UserActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.ui.fragments.user.UserFragment;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment implements AsyncRequestExecutor.RequestListener, MainActivity.MenuSwitcher {

	/**
	 * Created with the fragment, so it is tied to the looper of the thread that created the
	 * fragment.
	 */
	public Handler handler = new Handler();
	private View progressView;
	private ListView listResults;
	private View progressScreen;
	private View textScreen;
	private MainActivity activity;
	private SearchAdapter adapter;
	private EditText edSearch;
	/**
	 * Backing list handed to SearchAdapter; it outlives the view, so results are shown again when
	 * the view is recreated.
	 */
	private List<User> results = new ArrayList<>();
	/**
	 * Last query sent; restored into the field in onActivityCreated and reused when loading later
	 * pages.
	 */
	private String query;
	private AsyncRequestExecutor executor;
	private boolean nextExist;
	/**
	 * True while a request runs, which keeps the scroll listener from starting a second next-page
	 * request.
	 */
	private boolean loadNow;
	/**
	 * Last page applied; the scroll listener asks for page + 1.
	 */
	private int page = 1;
	/**
	 * Pages already applied for the current query, cleared by startSearch, so a repeated response
	 * for the same page is ignored.
	 */
	private List<Integer> pages = new ArrayList<>();

	private TextWatcher txtListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty text interrupts any running request and shows the now empty list instead of
			// starting a search.
			if (TextUtils.isEmpty(s)) {
				if (executor != null && executor.isAlive())
					executor.interrupt();
				results.clear();
				adapter.notifyDataSetChanged();
				switchScreens(listResults);
			} else {
				// Every other change starts a new search that interrupts the previous one;
				// onRequestComplete drops responses from older executors.
				startSearch();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void hideKeyboard() {

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isAcceptingText()) { // verify if the soft keyboard is open
			imm.hideSoftInputFromWindow(edSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void onResultClicked(AdapterView<?> parent, View view, int position, long id) {
		User user = (User) adapter.getItem(position);
		startActivity(UserActivity.getStartIntent(getActivity(), UserFragment.getBundle(user)));

	}

	private void setActionBar() {

		activity.setActionBar(R.layout.action_bar_search);

		// The search field lives in the custom action bar view, not in this fragment's layout, so
		// it exists only after setActionBar has run.
		edSearch = (EditText) activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_search);

		TextView searchIcon = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.ico_search);
		// These TextViews draw glyphs from the icon font, so they need that typeface.
		searchIcon.setTypeface(RetinaIconsFont.getInstance());

		TextView shareIcon = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.btn_share);
		shareIcon.setTypeface(RetinaIconsFont.getInstance());

		// Sends the share_text string as plain text through a system chooser.
		shareIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String shareBody = activity.getString(R.string.share_text);
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.share_app_subject));
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.share_app_title)));
			}
		});


	}


	private void startSearch() {
		// Clearing pages lets page 1 of the new query be applied even if page 1 of the previous
		// query was already seen.
		pages.clear();
		switchScreens(progressScreen);

		if (executor != null && executor.isAlive())
			executor.interrupt();
		// Set before the request starts so the scroll listener cannot ask for a next page
		// meanwhile.
		loadNow = true;
		query = edSearch.getText().toString();
		SearchResultsLoader searchResultsLoader = new SearchResultsLoader(query, 1);
		// Replaces the field that onRequestComplete compares against, so earlier responses are
		// dropped.
		executor = new AsyncRequestExecutor(this, searchResultsLoader);
		executor.start();
	}

	//--------------------------- OVERRIDES --------------------------------------------------------

	@Override
	public boolean isShowMenu() {
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Assumes MainActivity, whose setActionBar and getSupportActionBar are used right after.
		activity = (MainActivity) getActivity();
		setActionBar();

		// The layout neither resizes nor pans while the keyboard is open; onDestroyView sets pan
		// again.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		// The text is set before the watcher is added, so restoring the old query does not start a
		// new search.
		edSearch.setText(query);
		edSearch.addTextChangedListener(txtListener);

		// Added as a footer that cannot be selected and hidden until the scroll listener shows it
		// for a next page.
		listResults.addFooterView(progressView, null, false);

		progressView.setVisibility(View.GONE);

		// adapter is null on first creation and after onDestroyView, so each new view gets a fresh
		// adapter over the same results list.
		if (adapter == null) {
			adapter = new SearchAdapter(results, activity);
			listResults.setAdapter(new HeaderViewListAdapter(null, null, adapter));
		}

		// With results kept from an earlier view, the list is shown at once.
		if (!results.isEmpty())
			switchScreens(listResults);

		edSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					hideKeyboard();
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		progressView = inflater.inflate(R.layout.progress_bar, null, false);
		View view = inflater.inflate(R.layout.fr_search, container, false);

		progressScreen = view.findViewById(R.id.progress_screen);
		textScreen = view.findViewById(R.id.text_screen);

		listResults = (ListView) view.findViewById(R.id.list_results);
		listResults.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Loads only when the last row is visible, the list is not empty, the server
				// reported a next page and no load is running. For example, with 20 items, 12 as
				// the first visible row and 8 rows visible, 12 + 8 = 20, so page + 1 is requested.
				if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0 && nextExist && !loadNow) {
					loadNow = true;
					Log.d("SearchLoad", "Load page" + (page + 1));
					progressView.setVisibility(View.VISIBLE);
					// onRequestComplete removes this footer when the current executor's response
					// arrives.
					listResults.addFooterView(progressView);
					SearchResultsLoader searchResultsLoader = new SearchResultsLoader(query, page + 1);
					executor = new AsyncRequestExecutor(SearchFragment.this, searchResultsLoader);
					executor.start();
				}
				// Any scroll away from the top hides the keyboard, on a new thread each time.
				if (firstVisibleItem != 0) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							hideKeyboard();
						}
					}).start();
				}
			}
		});
		listResults.setOnItemClickListener(this::onResultClicked);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the adapter so that onActivityCreated builds a new one; the results list itself is
		// kept.
		listResults.setAdapter(null);
		adapter = null;

		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Restores the default action bar that setActionBar replaced.
		activity.setActionBar(R.layout.action_bar_default);

		hideKeyboard();
	}

	@Override
	public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
		// Drops responses from executors that have been replaced; only the latest request updates
		// the list.
		if (request != executor.request) return;
		// After onDestroyView the adapter is null, so the response is discarded, but loadNow is
		// still cleared so later loads are not blocked.
		if (adapter == null) {
			loadNow = false;
			return;
		}
		listResults.removeFooterView(progressView);
		if (result.getResultCode() == ServerRequest.SUCCESS) {
			SearchResults results = (SearchResults) result.getResult();
			nextExist = results.getNext() != null;
			// A page already recorded in pages is skipped, so the same page is never appended
			// twice.
			if (!pages.contains(results.getPage())) {
				page = results.getPage();
				pages.add(page);
				Log.d("SearchLoad", "page result" + page);
				// Page 1 replaces the list and later pages append.
				if (page == 1) {
					this.results.clear();
					this.results.addAll(results.getResults());
				} else
					this.results.addAll(results.getResults());
				// An empty page switches to the text screen and a non-empty page to the list.
				if (results.getResults().isEmpty()) {
					switchScreens(textScreen);
				} else {
					switchScreens(listResults);
				}
				adapter.notifyDataSetChanged();
			}
		} else {
			// Any failed request shows the text screen.
			switchScreens(textScreen);
		}

		// Cleared on every path past the executor check, so the next scroll can load again.
		loadNow = false;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker mTracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
		if (mTracker != null) {
			ScreenViewTracker.sendScreenView(SearchFragment.class, mTracker);
		}
	}



	// -------------------------------------- HELPERS -----------------------------------------------

	private void switchScreens(View currentScreen) {
		// All three screens are made INVISIBLE, so they keep their layout space, and then the
		// requested one is shown.
		listResults.setVisibility(View.INVISIBLE);
		progressScreen.setVisibility(View.INVISIBLE);
		textScreen.setVisibility(View.INVISIBLE);
		currentScreen.setVisibility(View.VISIBLE);
	}

}
