/*
 * Adapts a list of tracks into list rows, each showing a sport icon, distance, flag, location,
 * date, visibility badge, like and comment counts and an offline marker. The constructor takes a
 * snapshot of the known sports into a map keyed by sport id, which getView uses to choose the icon
 * and the distance format. The adapter keeps the caller's list itself, not a copy, and each
 * notifyDataSetChanged first re-sorts that list in place so rows follow end time. The offline id
 * list may be passed in or loaded lazily on the first row drawn.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.ui.view.AutoCutTextView;
import com.dorrador.tracknblog.utils.DateFormat;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TrainingsAdapter extends BaseAdapter {

	public Context context;
	public LayoutInflater inflater;
	private List<Track> tracks;
	/**
	 * Filled once in the constructor, so sports added to SportManager later get no icon or
	 * distance until a new adapter is built.
	 */
	private Map<Integer, Sport> sports = new HashMap<Integer, Sport>();
	/**
	 * Defaults to true, so the badge is shown unless setShowMode(false) is called before rows are
	 * drawn.
	 */
	private boolean showMode = true;
	/**
	 * When null it is fetched from TrainingRepo in getView and kept here, so the repository is
	 * queried once rather than per row.
	 */
	private List<String> offlineTracksIds;

	public TrainingsAdapter(List<Track> tracks, List<String> offlineTracksIds, Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		ArrayList<Sport> sportList = new ArrayList<Sport>(SportManager.getInstance().getSports());
		Handler handler = new Handler();
		// If two sports share an id, the later one in the list replaces the earlier in the map.
		for (Sport sport : sportList) {
			this.sports.put(sport.getSportId(), sport);
		}
		this.tracks = tracks;
		this.offlineTracksIds = offlineTracksIds;
	}

	private void showAlert(Context context, int msgId) {
		ViewUtils.showAlert(context, -1, context.getString(msgId));
	}

	/**
	 * Tracks with equal end times keep their existing relative order.
	 */
	public void assemleObjects() {
		// Most recently finished tracks first
		Collections.sort(tracks, (left, right) -> left.getEndTime().isBefore(right.getEndTime()) ? 1
				: (right.getEndTime().isBefore(left.getEndTime()) ? -1 : 0));
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id names a different track once the list is re-sorted.
		return position;
	}

	@Override
	public int getCount() {
		if (tracks != null)
			return tracks.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return tracks.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View trainingItem = inflater.inflate(R.layout.training_item, parent,
				false);

		Track track = (Track) getItem(position);

		if (track != null) {
			int sportId = track.getSport();
			Stat stats = track.getStats();
			TextView imgSportIcon = (TextView) trainingItem.findViewById(R.id.img_sport_icon);
			TextView txtDistance = (TextView) trainingItem.findViewById(R.id.txt_training_distance);
			ImageView imgFlag = (ImageView) trainingItem.findViewById(R.id.img_country_flag);
			AutoCutTextView txtlocation = (AutoCutTextView) trainingItem
					.findViewById(R.id.txt_country_name);
			TextView txtTrackDate = (TextView) trainingItem.findViewById(R.id.txt_training_date);
			TextView imgPublic = (TextView) trainingItem.findViewById(R.id.img_public);
			TextView txtLike = (TextView) trainingItem.findViewById(R.id.txtLike);
			TextView txtComments = (TextView) trainingItem.findViewById(R.id.txt_comments);
			TextView imgLike = (TextView) trainingItem.findViewById(R.id.img_like);
			TextView imgComments = (TextView) trainingItem.findViewById(R.id.img_comments);

			Sport s = sports.get(sportId);

			// An unknown sport id leaves the icon blank and also skips the distance block below.
			if (s != null)
				IconsHelper.setSportIcon(s, imgSportIcon);

			if (stats != null && s != null) {
				// Group 0 prefers the XC distance string and falls back to the plain distance.
				// Other groups always use the distance header, and with neither value the field
				// stays empty.
				if (s.getGroup() == 0) {
					if (stats.getXcDistance() != null) {
						txtDistance.setText(stats.getXcDistanceStr());
					} else if (stats.getDistance() != null) {
						txtDistance.setText(stats.getDistanceSpannableHeader().toString());
					}
				} else {
					txtDistance.setText(stats.getDistanceSpannableHeader().toString());
				}
			}

			if (track.getCountry() != null) {
				String flagUrl = track.getCountry().getCode();
				// A flag is requested only for a non-empty country code, which UrlResolver turns
				// into the image URL loaded asynchronously into imgFlag.
				if (!TextUtils.isEmpty(flagUrl)) {
					flagUrl = UrlResolver.getFlagPicUrl(flagUrl);
					ImageLoader.getInstance().displayImage(flagUrl, imgFlag);
				}
			}

			txtTrackDate.setText(DateFormat.getTrainingDate(track.getEndTime()));
			Locale.setDefault(Locale.ENGLISH);
			// The literal "Not defined" is treated like a missing location, leaving the text view
			// empty.
			if (track.getLocation() != null && !track.getLocation().equals("Not defined"))
				txtlocation.setText(track.getLocation());

			if (showMode) {
				// Private and public tracks get different background colours and different
				// HTML-entity glyphs in the same view.
				if (track.getPrivateMode()) {
					IconsHelper.setRoundBackground(R.color.private_background, imgPublic);
					imgPublic.setText(Html.fromHtml("&#58881;"));
				} else {
					IconsHelper.setRoundBackground(R.color.public_background, imgPublic);
					imgPublic.setText(Html.fromHtml("&#58880;"));
				}
			} else {
				imgPublic.setVisibility(View.GONE);
			}

			// A rating of zero or less hides both the count and its icon rather than showing 0.
			// Comments follow the same rule below.
			if (track.getRating() > 0) {
				imgLike.setTypeface(RetinaIconsFont.getInstance());
				txtLike.setText(String.valueOf(track.getRatingStr()));
			} else {
				txtLike.setVisibility(View.GONE);
				imgLike.setVisibility(View.GONE);
			}

			if (track.getNumComments() > 0) {
				imgComments.setTypeface(RetinaIconsFont.getInstance());
				txtComments.setText(String.valueOf(track.getNumCommentsStr()));
			} else {
				txtComments.setVisibility(View.GONE);
				imgComments.setVisibility(View.GONE);
			}
		}

		if(offlineTracksIds == null) offlineTracksIds = TrainingRepo.getInstance().getOfflineTrackIDs();
		// A row is marked offline either because the object is an OfflineTrack or because its id
		// appears in the offline id list.
		if (track instanceof OfflineTrack || offlineTracksIds.contains(track.getTrackID())) {
			TextView imgOffline= (TextView) trainingItem
					.findViewById(R.id.img_offline);
			imgOffline.setTypeface(RetinaIconsFont.getInstance());
			imgOffline.setVisibility(View.VISIBLE);
		}
		return trainingItem;
	}

	/**
	 * Sorting before the base notification means observers redraw from the newly ordered list.
	 */
	public void notifyDataSetChanged() {
		assemleObjects();
		super.notifyDataSetChanged();
	}

	/**
	 * Affects only rows built after the call, so call notifyDataSetChanged to refresh rows already
	 * on screen.
	 */
	public void setShowMode(boolean showMode) {
		this.showMode = showMode;
	}
}
