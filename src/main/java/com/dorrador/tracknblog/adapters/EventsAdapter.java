/*
 * Renders contests as rows showing title, country, period, sport image and FAI category, restyling
 * each row from the contest's status and the adapter's event type. A null list is shown as empty.
 * Each row is inflated fresh, so conditional styling such as the green date or the struck-through
 * title never carries over to another row.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.models.EventType;
import com.dorrador.tracknblog.api.models.SportType;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.FaiCategory;

import java.util.List;

public class EventsAdapter extends BaseAdapter {

    public List<Contest> events;
    public Context context;
    public EventType eventType;

    public EventsAdapter(Context context, List<Contest> events, EventType eventType) {
        this.context = context;
        this.events = events;
        this.eventType = eventType;
    }

    @Override
    public int getCount() {
        // A null events list yields zero rows.
        return events != null ? events.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return events != null ? events.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View item, ViewGroup parent) {
        final Contest contest = (Contest) getItem(position);
        item = LayoutInflater.from(context).inflate(R.layout.item_event_list, parent, false);

        TextView txtIco = (TextView) item.findViewById(R.id.ico_calendar);
        // The view returned here replaces txtIco and is then passed on to locate the contest name.
        txtIco = (TextView) FontViewFinder.findViewWithFont(txtIco, item, R.id.ico_location);

        TextView txtContestName = (TextView) FontViewFinder.findViewWithFont(txtIco, item, R.id.contest_name);
        TextView txtContestPlace = (TextView) item.findViewById(R.id.contest_place);
        TextView txtContestDate = (TextView) item.findViewById(R.id.contest_date);
        TextView txtContestStatus = (TextView) item.findViewById(R.id.event_external_notice);
        ImageView imageSportType = (ImageView) item.findViewById(R.id.event_sport_type_image);
        LinearLayout eventMainLayout = (LinearLayout) item.findViewById(R.id.event_main_layout);
        TextView tvFaiCategory = (TextView) item.findViewById(R.id.contest_fai_category);

        txtContestName.setText(contest.getTitle());
        // The contest must have a country, or this line throws.
        txtContestPlace.setText(contest.getCountry().getName());
        txtContestDate.setText(contest.getPeriod());

        // Only CURRENT events get a green date; other types keep the layout's colour.
        if (eventType == EventType.CURRENT) {
            txtContestDate.setTextColor(App.getContext().getResources().getColor(R.color.green));
        }

        // The notice is shown only for ADVERT status.
        if (contest.getStatus() == SportType.ADVERT) {
            txtContestStatus.setVisibility(View.VISIBLE);
        } else {
            txtContestStatus.setVisibility(View.GONE);
        }

        // CANCELLED contests get a struck-through, grey title; the strike flag is OR-ed onto the
        // existing paint flags.
        if (contest.getStatus() == SportType.CANCELLED) {
            txtContestName.setPaintFlags(txtContestName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            txtContestName.setTextColor(App.getContext().getResources().getColor(R.color.icon_gray));
        }

        // Sport 0 and 2 pick the paragliding and hang-gliding images; any other value keeps the
        // layout's default image.
        if (contest.getSport() == 0) {
            imageSportType.setImageResource(R.drawable.img_paragliding);
        } else if (contest.getSport() == 2) {
            imageSportType.setImageResource(R.drawable.img_hanggliding);
        }

        // Rows alternate: positions 0, 2, 4 use the light background and 1, 3, 5 the dark one.
        if (position % 2 == 0) {
            eventMainLayout.setBackgroundColor(App.getContext().getResources().getColor(R.color.contest_item_bg));
        } else {
            eventMainLayout.setBackgroundColor(App.getContext().getResources().getColor(R.color.contest_item_dark_bg));
        }

        // Only FAI_1 and FAI_2 set a label; other categories keep the layout's text.
        if (contest.getFaiCategory() == FaiCategory.FAI_1) {
            tvFaiCategory.setText("FAI 1");
        }

        if (contest.getFaiCategory() == FaiCategory.FAI_2) {
            tvFaiCategory.setText("FAI 2");
        }

        return item;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
