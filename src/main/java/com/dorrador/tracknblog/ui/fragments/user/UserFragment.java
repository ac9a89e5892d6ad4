/*
 * Shows a user's profile screen: a header with avatar, name, profile link, follow counts, follow
 * or edit button and per-sport training tiles, above a paged list of that user's trainings. The
 * profile comes from the arguments, from the server by id, or from the own-profile endpoint; each
 * successful load redraws the header through setUserView and then fetches the first page of
 * trainings and the per-sport summary. Training pages arrive through onRequestComplete, which
 * fills the shared tracks list behind the adapter. The selectedSport, loadNow, nextExist and page
 * fields tie the sport tiles, the scroll paging and swipe refresh together.
 */
package com.dorrador.tracknblog.ui.fragments.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.TrainingsAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.TrainingsListLoader;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.api.json.JsonParser;
import com.dorrador.tracknblog.api.models.Delete;
import com.dorrador.tracknblog.api.models.TrainingResults;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Follower;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.ui.activities.ProfileEditActivity;
import com.dorrador.tracknblog.ui.activities.TrainingActivity;
import com.dorrador.tracknblog.ui.activities.UserActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;
import com.dorrador.tracknblog.ui.helper.ListListener;
import com.dorrador.tracknblog.utils.MyClipboardManager;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserFragment extends Fragment implements AsyncRequestExecutor.RequestListener {
	/**
	 * Marks "no sport filter" in selectedSport and is also passed to ViewUtils.showAlert where no
	 * title resource is given.
	 */
	private static final int UNDEFINED = -1;
	private UserActivity activity;
	private View userView;
	private View selectedView;
	private View progressView;
	private View progressScreen;
	private View contentScreen;
	private View errorScreen;
	private View btnFollow;
	private View btnEditProfile;
	private View blockTrainings;
	private View blockFollows;
	private View blockFollowers;
	private ListView listView;
	private TextView txtFollowersCount;
	private TextView txtFollowsCount;
	private TextView txtTrainingsCount;
	private TextView txtUserName;
	private TextView txtButtonFollow;
	private ImageView imgUserAvatar;
	private LinearLayout blockLinks;
	private LinearLayout trainingsCountBlock;
	private SwipeRefreshLayout mSwipe;
	private Handler handler;
	private String userName;
	/**
	 * The logged-in user as kept in the local UserRepo; it is read in onActivityCreated, so it
	 * must be there before any callback uses it.
	 */
	private User dbUser;
	/**
	 * The profile being shown; it stays null until the arguments or a server callback supply it,
	 * and most loaders are skipped or guarded while it is null.
	 */
	private User user;
	private Long userID;
	/**
	 * Set while a training page request is in flight, so scroll paging and loadTrainings never
	 * start a second request before onRequestComplete clears it.
	 */
	private boolean loadNow;
	private boolean nextExist;
	/**
	 * Last page number the server reported; scroll paging asks for page + 1.
	 */
	private int page = 1;
	private int selectedSport = UNDEFINED;
	private TrainingsAdapter adapter;
	/**
	 * Backing list shared with the adapter; onRequestComplete edits it in place, then notifies the
	 * adapter.
	 */
	private List<Track> tracks = new ArrayList<>();

	public Callback<User> userCallback = new Callback<User>() {
		@Override public void success(User user, Response response) {
			mSwipe.setRefreshing(false);
			// The check reads the previous profile before it is overwritten below, so only a
			// refresh of the logged-in user's own profile is written to the local store.
			if (UserFragment.this.user != null && UserFragment.this.user.getUserId().equals(User.loadUserID())) {
				UserRepo.getInstance().save(user);
			}
			UserFragment.this.user = user;
			errorScreen.setVisibility(View.INVISIBLE);
			setUserView();
		}

		@Override public void failure(RetrofitError retrofitError) {
			mSwipe.setRefreshing(false);
			int error = ApiRequest.resolveError(retrofitError);
			Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
			// Here user is the fragment's field, because failure has no parameter of that name.
			// With no profile to show, the error screen replaces both the progress and content
			// screens.
			if (user == null) {
				errorScreen.setVisibility(View.VISIBLE);
				progressScreen.setVisibility(View.GONE);
				contentScreen.setVisibility(View.GONE);
			} else if (UserFragment.this.user != null) {
				setUserView();
			}
		}
	};

	private void addTextLink(final String text) {
		TextView txtView = (TextView) LayoutInflater.from(activity).inflate(R.layout.txt_user_link, null);
		txtView.setText(text.replaceFirst("http.*://(www\\.)*", ""));
		txtView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				openLink(text);
			}
		});
		blockLinks.addView(txtView);
	}

	/**
	 * Shows an alert with no title and a single OK button that runs the given listener.
	 */
	public void buildAlertDialog(String text, DialogInterface.OnClickListener listener) {
		ViewUtils.DialogButton firstButton = new ViewUtils.DialogButton(listener, R.string.dialog_ok, ViewUtils.DialogButton.POSITIVE);
		ViewUtils.showAlert(activity, UNDEFINED, text, firstButton);
	}

	/**
	 * Used after a failed follow request: the button was flipped before the request, so pressing
	 * OK flips it back to match the server.
	 */
	public DialogInterface.OnClickListener returnCheckedListener = new DialogInterface.OnClickListener() {
		@Override public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			toggleFollowBtn(!btnFollow.isSelected());
		}
	};
	public DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		@Override public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * The tile block fades out, and after 200 ms its old children are removed. A background thread
	 * then inflates one tile per sport with a positive count, largest count first. Each tile is
	 * posted back to the handler, which was created on the main thread, and so is the fade-in.
	 * Posts run in order, so the block becomes visible only after every tile is added.
	 */
	private void fillTrainingsSportCount(final Map<Integer, Integer> sportIDCountMap) {
		hideView(trainingsCountBlock);
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				trainingsCountBlock.removeAllViews();
				new Thread(new Runnable() {
					@Override public void run() {
						LayoutInflater inflater = LayoutInflater.from(activity);
						for (final Map.Entry<Integer, Integer> entry : sortByComparator(sportIDCountMap).entrySet()) {
							final Sport sport = SportManager.getInstance().getSport(entry.getKey());
							// Sports unknown to SportManager and zero counts get no tile.
							if (sport != null && entry.getValue() > 0) {
								final View view = inflater.inflate(R.layout.training_sport_count, null);
								view.setOnClickListener(new View.OnClickListener() {
									@Override public void onClick(View v) {
										// Clicking the selected tile clears the filter. Clicking
										// another tile makes it the only selected one. Either way
										// page 1 is reloaded with the new filter.
										if (v.isSelected()) {
											selectedSport = UNDEFINED;
											selectedView = null;
											v.setSelected(false);
										} else {
											selectedSport = sport.getSportId();
											if (selectedView != null) {
												selectedView.setSelected(false);
											}
											selectedView = v;
											v.setSelected(true);
										}
										loadTrainings();
									}
								});
								TextView txtSportIcon = (TextView) view.findViewById(R.id.img_sport_icon);
								TextView txtCount = (TextView) view.findViewById(R.id.txt_count);
								txtSportIcon.setText(Html.fromHtml(sport.getIcon()));
								txtSportIcon.setTypeface(RetinaIconsFont.getInstance());
								txtCount.setText(String.valueOf(entry.getValue()));
								handler.post(new Runnable() {
									@Override public void run() {
										trainingsCountBlock.addView(view);
									}
								});
							}
						}
						handler.post(new Runnable() {
							@Override public void run() {
								showView(trainingsCountBlock);
							}
						});
					}
				}).start();
			}
		}, 200);
	}

	/**
	 * userID must not be null, since Bundle.putLong takes a primitive and unboxing null throws.
	 */
	public static Bundle getBundle(Long userID, String userName) {
		Bundle bundle = new Bundle();
		bundle.putLong("userID", userID);
		bundle.putString("userName", userName);
		return bundle;
	}

	public static UserFragment getInstance(Bundle bundle) {
		UserFragment instance = new UserFragment();
		instance.setArguments(bundle);
		return instance;
	}

	/**
	 * Reads only the keys that are present; "user" is set only by getBundle(User), so a bundle
	 * from getBundle(Long, String) leaves the profile null and it is fetched by id.
	 */
	private void initArgs() {
		Bundle args = getArguments();
		if (args.containsKey("userID")) {
			userID = args.getLong("userID");
		}
		if (args.containsKey("userName")) {
			userName = args.getString("userName");
		}
		if (args.containsKey("user")) {
			user = (User) args.getSerializable("user");
		}
	}

	/**
	 * Decides whether the shown profile is the logged-in user's, using the passed profile's id
	 * when there is one and the userID argument otherwise; dbUser must not be null.
	 */
	private boolean isUserEquals() {
		return user == null ? dbUser.getUserId().equals(userID) : dbUser.getUserId().equals(user.getUserId());
	}

	private void loadSelfUser() {
		ApiRequest.getService().getMyProfile(userCallback);
	}

	/**
	 * Always asks for page 1 with the current sport filter, so onRequestComplete replaces the
	 * list. The footer is removed before being added so it is never attached twice.
	 */
	private void loadTrainings() {
		if (!loadNow && user != null) {
			loadNow = true;
			progressView.setVisibility(View.VISIBLE);
			listView.removeFooterView(progressView);
			listView.addFooterView(progressView);
			TrainingsListLoader loader = new TrainingsListLoader(user, 1, selectedSport, false);
			new AsyncRequestExecutor<>(this, loader).start();
		}
	}

	private void loadTrainingsSummary() {
		// The JSON object is turned into a sport-id to count map for the tiles; a failed request
		// leaves the tiles as they were.
		ApiRequest.getService().getTrainingSummary(String.valueOf(user.getUserId()), new Callback<JsonObject>() {
			@Override public void success(JsonObject jsonObject, Response response) {
				Map<Integer, Integer> sportIDCountMap = JsonParser.getMap(jsonObject.toString());
				fillTrainingsSportCount(sportIDCountMap);
			}

			@Override public void failure(RetrofitError retrofitError) {

			}
		});
	}

	private void loadUser() {
		ApiRequest.getService().getProfile(String.valueOf(userID), userCallback);
	}

	private void openLink(String text) {
		final String url = text.startsWith("htt") ? text : "http://" + text;
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
		final ArrayAdapter<String>
				arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_item);
		arrayAdapter.add("Copy");
		arrayAdapter.add("Open in browser");
		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				// The cases match the order of the two items added above: 0 copies the URL, 1
				// opens it in an external viewer.
				switch (which) {
					case 0:
						new MyClipboardManager().copyToClipboard(getActivity(), url);
						Toast.makeText(getActivity(), R.string.copied, Toast.LENGTH_LONG).show();
						break;
					case 1:
						Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(openLinkIntent);
						break;
				}
			}
		});
		builderSingle.setNegativeButton(R.string.cancel, null);
		builderSingle.create().show();
	}

	/**
	 * A Delete flag of true (follow is false) asks the server to unfollow. On success the shown
	 * profile takes the follow state and the count from the response. The stored follower count of
	 * the logged-in user goes up or down by one and is saved before the header is redrawn.
	 */
	private void setFollow(final boolean follow) {
		ApiRequest.getService().postFollowUser(String.valueOf(user.getUserId()), new Delete(!follow), new Callback<Follower>() {
			@Override public void success(Follower follower, Response response) {
				UserFragment.this.user.setFollowedByMe(follow);
				UserFragment.this.user.setFollowsCount(follower.getFollowerCount());
				int followers = dbUser.getFollowerCount();
				if (follow) {
					dbUser.setFollowerCount(++followers);
				} else {
					dbUser.setFollowerCount(--followers);
				}
				UserRepo.getInstance().save(dbUser);
				updateUserInfo();
			}

			@Override public void failure(RetrofitError retrofitError) {
				int error = ApiRequest.resolveError(retrofitError);
				String message = activity.getString(error);
				buildAlertDialog(message, returnCheckedListener);
			}
		});
	}

	/**
	 * The profile link is the base URL plus the user's optional URL name when set, and the numeric
	 * user id otherwise.
	 */
	private void setLinks() {
		blockLinks.removeAllViews();
		if (user.getOptionalUrl() != null) {
			addTextLink(RunConfiguration.protoUrl + "/" + user.getOptionalUrl());
		} else {
			addTextLink(RunConfiguration.protoUrl + "/" + user.getUserId());
		}
	}

	/**
	 * Needs user to be set. The header is redrawn first, then page 1 of trainings and the sport
	 * summary are requested.
	 */
	private void setUserView() {
		progressScreen.setVisibility(View.GONE);
		contentScreen.setVisibility(View.VISIBLE);
		updateUserInfo();
		loadTrainings();
		loadTrainingsSummary();
	}

	/**
	 * Orders entries by count, largest first, and keeps that order in a LinkedHashMap; {1=3, 2=7,
	 * 5=1} becomes {2=7, 1=3, 5=1}. Collections.sort is stable, so equal counts keep the input
	 * map's order.
	 */
	private static Map<Integer, Integer> sortByComparator(Map<Integer, Integer> unsortMap) {

		// Convert Map to List
		List<Map.Entry<Integer, Integer>> list =
				new LinkedList<>(unsortMap.entrySet());

		// Sort list with comparator, to compare the Map values
		Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
			public int compare(Map.Entry<Integer, Integer> o1,
							   Map.Entry<Integer, Integer> o2) {
				return (o2.getValue()).compareTo(o1.getValue());
			}
		});

		// Convert sorted map back to a Map
		Map<Integer, Integer> sortedMap = new LinkedHashMap<>();
		for (Map.Entry<Integer, Integer> entry : list) {
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return sortedMap;
	}

	/**
	 * Sets the selection and the label together, so the label always matches the selected state.
	 */
	private void toggleFollowBtn(boolean b) {
		btnFollow.setSelected(b);
		if (btnFollow.isSelected()) {
			txtButtonFollow.setText(R.string.following);
		} else {
			txtButtonFollow.setText(R.string.follow);
		}
	}

	/**
	 * Used by swipe refresh and after returning from another activity. It clears the sport filter,
	 * then reloads the own profile through getMyProfile when it is the logged-in user's, and
	 * otherwise by the userID argument.
	 */
	private void updateUser() {
		selectedSport = UNDEFINED;
		selectedView = null;
		if (user != null && user.getUserId().equals(User.loadUserID())) {
			loadSelfUser();
		} else {
			loadUser();
		}
	}

	private void updateUserInfo() {
		// Needs user and its country to be non-null; the name reads as "First Last (CODE)".
		String urlPhoto = UrlResolver.getImageUrl(user.getPhoto());
		ImageLoader.getInstance().displayImage(urlPhoto, imgUserAvatar);
		txtUserName.setText(String.format("%s %s (%s)", user.getFirstName(), user.getLastName(), user.getCountry()
				.getCode()));
		setLinks();
		toggleFollowBtn(user.isFollowedByMe());
		txtFollowersCount.setText(String.valueOf(user.getFollowsCount()));
		txtFollowsCount.setText(String.valueOf(user.getFollowerCount()));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only the alpha changes over 400 ms, so the view keeps its place in the layout while hidden.
	 */
	public void hideView(View v) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
		anim.setDuration(400);
		anim.start();
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (UserActivity) getActivity();
		initArgs();
		activity.setTitle(userName);
		// dbUser has to be loaded before isUserEquals, which reads it.
		dbUser = UserRepo.getInstance().getUser(User.loadUserID());
		boolean userEquals = isUserEquals();
		// Created on the main thread, so runnables posted from the tile worker thread run on the
		// UI thread.
		handler = new Handler();
		// The header is added before setAdapter, as ListView requires on older platform versions;
		// passing false makes it unselectable.
		listView.addHeaderView(userView, null, false);
		mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				updateUser();
			}
		});
		adapter = new TrainingsAdapter(tracks, TrainingRepo.getInstance().getOfflineTrackIDs(), activity);
		adapter.setShowMode(false);
		// The progress footer is attached before setAdapter and hidden until a load starts.
		listView.addFooterView(progressView, null, false);
		progressView.setVisibility(View.GONE);
		listView.setAdapter(new HeaderViewListAdapter(null, null, adapter));
		listView.setOnScrollListener(new ListListener(mSwipe) {
			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
					totalItemCount) {
				// Fires when the last row is visible, more pages exist and nothing is loading,
				// then asks for the next page with the current sport filter.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && nextExist &&
						!loadNow) {
					listView.addFooterView(progressView, null, false);
					loadNow = true;
					TrainingsListLoader loader = new TrainingsListLoader(user, page + 1, selectedSport, false);
					new AsyncRequestExecutor<>(UserFragment.this, loader).start();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The track is looked up by row id rather than by position, which also counts the
				// header row.
				Track track = (Track) adapter.getItem((int) id);
				boolean myProfile = dbUser.getUserId().equals(user.getUserId());
				Intent intent = TrainingActivity.getStartIntent(getActivity(), track, user, myProfile);
				startActivity(intent);
			}
		});
		blockTrainings.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				selectedSport = UNDEFINED;
				if (selectedView != null) {
					selectedView.setSelected(false);
				}
				selectedView = null;
				loadTrainings();
			}
		});
		blockFollows.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				FragmentResolver.changeFragment(FollowsUserList.getInstance(user, 2), true, activity);
			}
		});
		blockFollowers.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				FragmentResolver.changeFragment(FollowsUserList.getInstance(user, 1), true, activity);
			}
		});
		btnFollow.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The analytics action is chosen from the state before the flip. The button is
				// then flipped at once and the request sent; a failure flips it back through
				// returnCheckedListener.
				boolean follow = !btnFollow.isSelected();
				Tracker tracker = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
				if (tracker != null) {
					tracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.ga_cat_user))
							.setAction(follow
									? getString(R.string.ga_action_follow)
									: getString(R.string.ga_action_unfollow))
							.build());
				}
				btnFollow.setSelected(!btnFollow.isSelected());
				toggleFollowBtn(btnFollow.isSelected());
				setFollow(btnFollow.isSelected());
			}
		});
		// Profile editing is offered only when the shown profile is the logged-in user's, which
		// offers no follow.
		if (userEquals) {
			btnFollow.setVisibility(View.GONE);
			btnEditProfile.setVisibility(View.VISIBLE);
			btnEditProfile.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent intent = ProfileEditActivity.getStartIntent(getActivity());
					startActivityForResult(intent, 1);
				}
			});
		}
		// A passed profile can be drawn at once. Without one, the content is hidden so only the
		// progress screen shows until the fetch returns.
		if (user != null) {
			progressScreen.setVisibility(View.GONE);
		} else {
			contentScreen.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
		selectedSport = UNDEFINED;
		selectedView = null;
		// The logged-in user's own profile is still refreshed from the server, other passed
		// profiles are drawn as given, and with only an id the profile is fetched.
		if (user != null && user.getUserId().equals(User.loadUserID())) {
			loadSelfUser();
		} else if (user != null) {
			setUserView();
		} else {
			loadUser();
		}
	}

	/**
	 * Any returning activity, including the profile editor started with request code 1, triggers a
	 * full profile reload whatever the result code.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		updateUser();
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The progress footer and header are inflated with no parent, because onActivityCreated
		// attaches them to the list as footer and header.
		progressView = inflater.inflate(R.layout.progress_bar, null, false);
		userView = inflater.inflate(R.layout.user_header, null, false);
		View fragment = inflater.inflate(R.layout.fr_user, container, false);
		progressScreen = fragment.findViewById(R.id.progress_screen);
		contentScreen = fragment.findViewById(R.id.content_block);
		mSwipe = (SwipeRefreshLayout) fragment.findViewById(R.id.swipe);
		errorScreen = fragment.findViewById(R.id.error_screen);
		listView = (ListView) fragment.findViewById(R.id.list);
		//////////////////USER////////////////////
		imgUserAvatar = (ImageView) userView.findViewById(R.id.img_user_avatar);
		txtUserName = (TextView) userView.findViewById(R.id.txt_user_name);
		trainingsCountBlock = (LinearLayout) userView.findViewById(R.id.trainings_count_block);
		txtFollowsCount = (TextView) userView.findViewById(R.id.txt_follows_count);
		blockTrainings = userView.findViewById(R.id.block_trainings);
		blockFollows = userView.findViewById(R.id.block_following);
		txtFollowersCount = (TextView) userView.findViewById(R.id.txt_followers_count);
		blockFollowers = userView.findViewById(R.id.block_followers);
		txtTrainingsCount = (TextView) userView.findViewById(R.id.txt_trainings_count);
		btnFollow = userView.findViewById(R.id.btn_follow);
		txtButtonFollow = (TextView) userView.findViewById(R.id.txt_btn_follow);
		blockLinks = (LinearLayout) userView.findViewById(R.id.block_links);
		btnEditProfile = userView.findViewById(R.id.btn_edit_profile);
		return fragment;
	}

	@Override public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult requestResult) {
		// Refresh and loading state are reset before the result is checked, so a failed page still
		// allows a new request and leaves the list as it was.
		mSwipe.setRefreshing(false);
		listView.removeFooterView(progressView);
		loadNow = false;
		if (requestResult.getResultCode() == ServerRequest.SUCCESS) {
			TrainingResults listResult = (TrainingResults) requestResult.getResult();
			// The total training count is only updated for unfiltered results, so picking a sport
			// does not overwrite the overall count.
			if (selectedSport == UNDEFINED) {
				txtTrainingsCount.setText(String.valueOf(listResult.getCount()));
			}
			nextExist = listResult.getNext() != null;
			page = listResult.getPage();
			// Page 1 replaces the list, which happens after a refresh or a filter change; later
			// pages are appended. For example, after page 1 with 20 tracks, page 2 with 20 more
			// leaves 40.
			if (page == 1) {
				tracks.clear();
				tracks.addAll(listResult.getResults());
			} else {
				tracks.addAll(listResult.getResults());
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override public void onStart() {
		super.onStart();
		// A screen view is sent each time the fragment starts, but only when the app has an
		// analytics tracker.
		Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
		if (tracker != null) {
			ScreenViewTracker.sendScreenView(UserFragment.class, tracker);
		}
	}

	public void showView(View v) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
		anim.setDuration(400);
		anim.start();
	}

	/**
	 * Also stores the whole serialized profile, so the fragment can draw it at once instead of
	 * waiting for a fetch by id.
	 */
	public static Bundle getBundle(User user) {
		Bundle bundle = new Bundle();
		bundle.putLong("userID", user.getUserId());
		bundle.putString("userName", user.getFirstName() + " " + user.getLastName());
		bundle.putSerializable("user", user);
		return bundle;
	}
}
