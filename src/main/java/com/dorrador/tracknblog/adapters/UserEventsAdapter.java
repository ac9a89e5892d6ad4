/*
 * Shows a user's contest entries as list rows with title, place, period, confirmation status, days
 * remaining and alternating row shading. Each getView reads the UserEvents at that position and
 * its contest, fills a freshly inflated row, and colours the status by its confirmation value. The
 * list is held by reference in a public field, so callers may change it and then call
 * notifyDataSetChanged.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.models.ConfirmationStatus;
import com.dorrador.tracknblog.api.models.UserEvents;
import com.dorrador.tracknblog.utils.RetinaIconsFont;

import java.util.List;

public class UserEventsAdapter extends BaseAdapter {

	public Context context;
	public List<UserEvents> contests;

	public UserEventsAdapter(Context context, List<UserEvents> contests) {
		this.context = context;
		this.contests = contests;
	}

	/**
	 * Ids are simply positions.
	 */
	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		if (contests != null)
			return contests.size();
		else
			return 0;
	}

	public Object getItem(int position) {
		return contests.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		UserEvents currentEvent = (UserEvents) getItem(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		final View itemLayout = inflater.inflate(R.layout.item_user_event_list, parent, false);
		TextView calendarIco = (TextView) itemLayout.findViewById(R.id.ico_calendar);
		calendarIco.setTypeface(RetinaIconsFont.getInstance());
		TextView locationIco = (TextView) itemLayout.findViewById(R.id.ico_location);
		locationIco.setTypeface(RetinaIconsFont.getInstance());
		TextView contestName = (TextView) itemLayout.findViewById(R.id.contest_name);
		TextView contestPlace = (TextView) itemLayout.findViewById(R.id.contest_place);
		TextView contestDate = (TextView) itemLayout.findViewById(R.id.contest_date);
		TextView contestStatus = (TextView) itemLayout.findViewById(R.id.contest_status);
		TextView contestTimeLeft = (TextView) itemLayout.findViewById(R.id.contest_time_left);
		LinearLayout mainContestLayout = (LinearLayout) itemLayout
				.findViewById(R.id.user_event_main_layout);
		contestName.setText(currentEvent.getContest().getTitle());
		contestPlace.setText(currentEvent.getContest().getFullPlace());
		contestDate.setText(currentEvent.getContest().getPeriod());
		// The status label is the enum's string with underscores turned into spaces, so a value
		// printed as TEAM_PILOT reads TEAM PILOT.
		contestStatus.setText(currentEvent.getConfirmationStatus().toString().replace("_", " "));
		// Confirmed, wildcard and team-pilot entries are shown green and cancelled ones red. Any
		// other status keeps the text colour from the layout.
		if (currentEvent.getConfirmationStatus().equals(ConfirmationStatus.CONFIRMED)
				|| currentEvent.getConfirmationStatus().equals(ConfirmationStatus.WILDCARD)
				|| currentEvent.getConfirmationStatus().equals(ConfirmationStatus.TEAM_PILOT))
			contestStatus.setTextColor(App.getContext().getResources().getColor(R.color.green));
		else if (currentEvent.getConfirmationStatus().equals(ConfirmationStatus.CANCELLED))
			contestStatus.setTextColor(App.getContext().getResources()
					.getColor(R.color.marker_red));
		// The resource string is wrapped in parentheses and used as a format pattern for the day
		// count. When the count is zero or less, nothing is set and the view keeps its layout
		// text.
		if (currentEvent.getContest().getDayLeft() > 0)
			contestTimeLeft.setText(String.format(
					"("
							+ App.getContext().getResources().getString(R.string.days_left)
									.concat(")"), (int) currentEvent.getContest().getDayLeft()));
		// Even positions get the light background and odd ones the dark, so row 0 is light and row
		// 1 dark, giving stripes that follow the list order.
		if (position % 2 == 0) {

			mainContestLayout.setBackgroundColor(App.getContext().getResources()
					.getColor(R.color.contest_item_bg));
		} else {
			mainContestLayout.setBackgroundColor(App.getContext().getResources()
					.getColor(R.color.contest_item_dark_bg));
		}
		return itemLayout;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
