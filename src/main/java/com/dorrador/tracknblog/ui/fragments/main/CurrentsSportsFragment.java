/*
 * Shows the user's sport choices as a paged grid, with a block of recent tracks above it when any
 * exist. onCreateView binds the views and onActivityCreated fills them, so it must run first.
 * updateLastTrainingInfo loads tracks on a worker thread, then on the main thread fills the track
 * block and rebuilds the shared sports list that WizardPagerAdapter slices into pages of nine. A
 * successful TrainingsRequest reruns that load. Tapping a sport starts TrackerActivity for a
 * result through the hosting MainActivity.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.CurrentSportsAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.TrainingsRequest;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.ui.helper.StatsViewHelper;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.widget.AvgSpeedWidget;
import com.dorrador.tracknblog.widget.DistanceOtherWidget;
import com.dorrador.tracknblog.widget.DurationWidget;
import com.dorrador.tracknblog.widget.Widget;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class CurrentsSportsFragment extends Fragment implements AsyncRequestExecutor.RequestListener
{
	/**
	 * Page sizes for the sport pager; both are 9, so the mode does not change how many sports a
	 * page holds.
	 */
	private static final int LAST_TRAINING_MODE = 9;
	private static final int FULL_MODE = 9;
	public MainActivity activity;
	public static final int MAX_SPORTS_COUNT = 9;
	/**
	 * Shared by the pager adapter and updateLastTrainingInfo, which clears and refills it on the
	 * main thread before replacing the adapter.
	 */
	private List<Sport> sports = new ArrayList<>();
	private LinearLayout blockLastTracks;
	private View lastTrainingBlock;
	private TextView lastTrainingExpired;
	private ViewPager pager;
	/**
	 * True while the recent-tracks block is shown; comparing it with its old value decides whether
	 * another layout pass is awaited.
	 */
	private boolean showLastTraining;
	private CircleIndicator indicator;
	private User user;
	private TextView txtHeaderTitle;
	private List<Track> tracks;
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		activity.setTab(MainActivity.TAB_FREE_FLY);
		activity.setTitle(R.string.personal_tracking);
		// The user is read once and kept, and the trainings request below is only sent when a user
		// was found.
		if(user==null){
			user = UserRepo.getInstance().getUser(User.loadUserID());
		}
		pager.setAdapter(new WizardPagerAdapter());
		updateLastTrainingInfo();

		if(user!=null){
			TrainingsRequest request= new TrainingsRequest(String.valueOf(User.loadUserID()),1);
			AsyncRequestExecutor executor = new AsyncRequestExecutor(this,request);
			executor.start();
		}
		// Runs after the adapter is set so the indicator reads the current page count.
		indicator.setViewPager(pager);
	}

	/**
	 * Ceiling division of the sports count by the page size: 20 sports give ceil(20/9) = 3 pages,
	 * and an empty list gives 0.
	 */
	private int getPagesCount(){
		return showLastTraining==true?(int)Math.ceil((double)sports.size()/LAST_TRAINING_MODE):(int)Math.ceil((double)sports.size()/FULL_MODE);
	}

	/**
	 * Returns the slice [position*9, min((position+1)*9, size)); with 20 sports, page 2 gets
	 * indices 18 and 19. It is copied so later clears of the shared list leave built pages intact.
	 */
	private List<Sport> getSports(int position){
		int endposition;
		int count = LAST_TRAINING_MODE;
		endposition = (position+1)*count;
		if(sports.size()<=endposition){
			endposition = sports.size();
		}
		List<Sport> sportsList = new ArrayList<>(sports.subList(position*count,endposition));
		return sportsList;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Every view bound here is used by onActivityCreated and the main-thread update, which
		// both need this to have run first.
		View viewRoot = inflater.inflate(R.layout.fr_current_sports_2, container, false);
		lastTrainingBlock = viewRoot.findViewById(R.id.last_training);
		pager = (ViewPager) viewRoot.findViewById(R.id.pager);
		lastTrainingExpired = (TextView) viewRoot.findViewById(R.id.last_training_expired);
		txtHeaderTitle = (TextView) viewRoot.findViewById(R.id.txt_header_title);
		indicator = (CircleIndicator) viewRoot.findViewById(R.id.indicator);
		blockLastTracks = (LinearLayout) viewRoot.findViewById(R.id.block_last_tracks);
		return viewRoot;
	}

	@Override
	public void onDestroy()
	{
		if (activity != null)
		{
			// Detaches this screen's key listener from the activity so the activity does not keep
			// calling into a destroyed fragment.
			activity.setKeyListener(null);
		}
		super.onDestroy();

	}

	/**
	 * Each page is a grid view inflated on demand, and that view also serves as the page's key
	 * object, hence the identity check in isViewFromObject.
	 */
	public class WizardPagerAdapter extends PagerAdapter{
		@Override
		public int getCount()
		{
			return getPagesCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			LayoutInflater inflater = LayoutInflater.from(
					getActivity());

			View mainLayout = inflater.inflate(R.layout.item_sport_page, container, false);
			final List<Sport> sports = getSports(position);
			final GridView sportsGrid = (GridView) mainLayout.findViewById(R.id.grid);
			// position1 indexes the page-local list captured above, not the whole sports list, so
			// a tap on page 1 item 0 starts the tenth sport.
			sportsGrid.setOnItemClickListener((parent, view, position1, id) -> {
                Sport sport = sports.get(position1);
                Intent i = TrackerActivity
                        .getStartIntent(getActivity(), sport.getSportId());
                // Started through the activity so MainActivity receives the result under
                // REQUEST_TRACKER_ACTIVITY.
                getActivity().startActivityForResult(i, MainActivity.REQUEST_TRACKER_ACTIVITY);
            });

			// fill the grid view with the sports of this page
			CurrentSportsAdapter adapter = new CurrentSportsAdapter(getActivity(), sports);
			sportsGrid.setAdapter(adapter);

			container.addView(mainLayout, 0);
			return mainLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
	}

	private void updateLastTrainingInfo() {

		// The repository read runs off the main thread. Its result is posted to the main looper,
		// because views may only be touched there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Track> loadedTracks = TrainingRepo.getInstance().getAllTracks(5L);
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The result is stored even when the fragment is already detached, but no
						// views are touched in that case.
						tracks = loadedTracks;
						if (getActivity()==null){
							return;
						}
						boolean oldShowLastTraining = showLastTraining;
						if (tracks!=null&&!tracks.isEmpty()){
							lastTrainingBlock.setVisibility(View.VISIBLE);
							txtHeaderTitle.setText(R.string.select_your_sport);
							showLastTraining = true;
							// Before the first layout the block has no height, so measure(0,0)
							// gives an unconstrained estimate to size the list from.
							if (blockLastTracks.getMeasuredHeight()==0){
								lastTrainingBlock.measure(0,0);
								blockLastTracks.measure(0,0);
							}
							int blockSize = blockLastTracks.getMeasuredHeight();
							try{
								View trackView = inflateLastTrack(tracks.get(0));
								Track track = tracks.get(0);
								String idLbl;
								DateTime startTime = track.getStartTime();
								// Today and yesterday are judged by the start time, checked in
								// that order because isYesterday also holds for today; older
								// tracks show the number of whole days from their end time to now.
								if (isToday(startTime)){
									idLbl = activity.getString(R.string.last_training_exactly)+" "+activity.getString(R.string.today);
								}else if (isYesterday(startTime)){
									idLbl = activity.getString(R.string.last_training_exactly)+" "+activity.getString(R.string.yesterday);
								}else {
									int id = Days.daysBetween(track.getEndTime(),DateTime.now()).getDays();
									idLbl = String.format(activity.getString(R.string.last_training),id);
								}
								lastTrainingExpired.setText(idLbl);
								trackView.measure(0,0);
								int itemSize = trackView.getMeasuredHeight();
								Log.d("Height",blockSize+" "+itemSize);
								// Number of track rows that fit: a 300px block and 96px rows give
								// 3, i.e. the first track plus tracks 1 and 2 if present. A zero
								// row height throws here, and the outer catch then leaves the old
								// rows in place.
								int cnt = blockSize/itemSize;
								blockLastTracks.removeAllViews();
								blockLastTracks.addView(trackView);
								if (cnt>1){
									for (int i=1;i<cnt&&i<tracks.size();i++){
										try {
											View lastTrackView = inflateLastTrack(tracks.get(i));
											blockLastTracks.addView(lastTrackView);
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}
							}catch (Exception e){
								e.printStackTrace();
							}
							// With recent tracks shown the pager offers the popular sports;
							// otherwise the second branch offers the full sport list.
							sports.clear();
							sports.addAll(SportManager.getInstance().getPopularSports());
						}else{
							txtHeaderTitle.setText(R.string.select_your_sport);
							showLastTraining = false;
							lastTrainingBlock.setVisibility(View.GONE);
							sports.clear();
							sports.addAll(SportManager.getInstance().getSports());
						}
						// After a mode switch, or on the first fill, the block's size changes, so
						// the update reruns once after the next layout to recount rows from real
						// heights. On that rerun the mode is unchanged and an adapter exists, so
						// no further listener is added.
						if (oldShowLastTraining!=showLastTraining||pager.getAdapter()==null){
							lastTrainingBlock.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									Log.d("BlockSize","ViewTree");
									// Removed first so the listener fires only once per
									// registration.
									lastTrainingBlock.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									if (getActivity()!=null){
										updateLastTrainingInfo();
									}
								}
							});
						}
						// A new adapter is set each time because the page count may have changed,
						// and the indicator is rebound to it.
						pager.setAdapter(new WizardPagerAdapter());
						indicator.setViewPager(pager);
					}
				});
			}
		}).start();
	}

	/**
	 * True for any time after local midnight today, future times included.
	 */
	private boolean isToday(DateTime dateTime){
		DateTime today = DateTime.now();
		return dateTime.isAfter(today.toLocalDate().toDateTimeAtStartOfDay(today.getZone()));
	}

	/**
	 * True for any time after local midnight yesterday, so it also holds for today.
	 */
	private boolean isYesterday(DateTime dateTime){
		DateTime today = DateTime.now();
		return dateTime.isAfter(today.toLocalDate().minusDays(1).toDateTimeAtStartOfDay(today.getZone()));
	}

	/**
	 * Fills one recent-track row with a sport icon and three stats. With no known sport only the
	 * icon fonts are set, and a track without stats keeps the layout's default texts.
	 */
	private View inflateLastTrack(Track track){
		View trackView= LayoutInflater.from(getActivity()).inflate(R.layout.item_last_track,blockLastTracks,false);
		TextView imgSport = (TextView) trackView.findViewById(R.id.img_stat_sport);
		TextView stat1 = (TextView) trackView.findViewById(R.id.stat1);
		TextView stat2 = (TextView) trackView.findViewById(R.id.stat2);
		TextView stat3 = (TextView) trackView.findViewById(R.id.stat3);
		TextView istat1 = (TextView) trackView.findViewById(R.id.istat1);
		TextView istat2 = (TextView) trackView.findViewById(R.id.istat2);
		TextView istat3 = (TextView) trackView.findViewById(R.id.istat3);
		istat1.setTypeface(RetinaIconsFont.getInstance());
		istat2.setTypeface(RetinaIconsFont.getInstance());
		istat3.setTypeface(RetinaIconsFont.getInstance());
		Stat stats = track.getStats();
		DateTime trackTime = track.getEndTime();
		Sport sport = SportManager.getInstance().getSport(track.getSport());
		if (sport!=null) {

				IconsHelper.setSportIcon(sport,imgSport);
			if (sport.getGroup()!=0) {
				// non-flying sports: distance, duration, average speed
				Widget.setWidgetIcon(activity,new DistanceOtherWidget(),istat2);
				Widget.setWidgetIcon(activity,new DurationWidget(),istat1);
				Widget.setWidgetIcon(activity,new AvgSpeedWidget(),istat3);
				if (stats!=null) {
					stat2.setText(stats.getDistanceSpannableHeader().toString());
					stat1.setText(stats.getDurationSpannable().toString());
					stat3.setText(stats.getAvgSpeedSystem());
				}
			} else if (stats!=null) {
				if (stats.getXcDistance() != null && stats.getXcDistance().doubleValue() != 0.0) {
					Widget.setWidgetIcon(activity,StatsViewHelper.getXCTypeIcon(stats),R.color.widget_xc_distance,istat1);
					stat1.setText(stats.getXcDistanceStr());
				}else if (stats.getDistance()!=null){
					Widget.setWidgetIcon(activity,new DistanceOtherWidget(),istat1);
					stat1.setText(stats.getDistaceSpannable().toString());
				}
				if (stats.getXcDistance()!=null && stats.getXcDistance().doubleValue() != 0.0){
					Widget.setWidgetIcon(activity,"&#58911;",R.color.widget_xc_duration,istat2);
					stat2.setText(stats.getXcDurationSpannable().toString());
				}else {
					Widget.setWidgetIcon(activity,new DurationWidget(),istat2);
					stat2.setText(stats.getDurationSpannable().toString());
				}
				if (stats.getAvgXCSpeed()!=null && stats.getAvgXCSpeed().doubleValue() != 0.0){
					Widget.setWidgetIcon(activity,new AvgSpeedWidget(),istat3);
					stat3.setText(stats.getXcAverageSpeedSpannable().toString());
				}else {
					Widget.setWidgetIcon(activity,"&#58904;",R.color.widget_max_vario,istat3);
					stat3.setText(stats.getMaxVarioSpannable().toString());
				}
			}
		}
		return trackView;
	}

	@Override
	public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result)
	{
		// Other requests and failed results are ignored. On success the local load reruns, so the
		// block and pager show whatever the repository now holds.
		if (request instanceof TrainingsRequest && result.getResultCode() == ServerRequest.SUCCESS){
			if (getActivity()==null){
				return;
			}
			updateLastTrainingInfo();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Puts a fixed key and value into the state bundle before the superclass adds its own, so
		// the bundle always holds at least this entry.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		App application = (App) getActivity().getApplication();
		Tracker t = application.getTracker(App.TrackerName.APP_TRACKER);
		// A screen view is sent only when the application supplies a tracker.
		if (t != null) {
			ScreenViewTracker.sendScreenView(CurrentsSportsFragment.class,t);
		}
	}
}
