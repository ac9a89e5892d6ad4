/*
 * Draws each contest of a list into a recycled item_contest row and checks, for every row, whether
 * the check-in held by ContestRepo names that contest.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Contest;

import java.util.List;

/**
 * The pilot's current contests: title, place, period, and a "checked in" mark on the contest the
 * stored check-in belongs to. The list is read at each call, so changes to it show after
 * notifyDataSetChanged.
 */
public class ContestAdapter extends BaseAdapter {

    public List<Contest> contests;
    public Context context;

    public ContestAdapter(Context context, List<Contest> contests) {
        this.context = context;
        this.contests = contests;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is ever asked for.
        return contests != null ? contests.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return contests != null ? contests.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View item, ViewGroup parent) {
        if (item == null) {
            item = LayoutInflater.from(context).inflate(R.layout.item_contest, parent, false);
        }
        Contest contest = contests.get(position);
        ((TextView) item.findViewById(R.id.contest_name)).setText(contest.getTitle());
        ((TextView) item.findViewById(R.id.contest_place)).setText(contest.getFullPlace());
        ((TextView) item.findViewById(R.id.contest_date)).setText(contest.getPeriod());

        // The check-in is fetched for every row drawn, so a new check-in shows at the next redraw
        // even if the list itself is unchanged.
        CheckIn checkIn = ContestRepo.getInstance().getCheckIn();
        // Example: a check-in for contest 7 marks only the row whose contest id equals 7. With no
        // check-in, no row is marked.
        boolean checkedIn = checkIn != null && contest.getContestId().equals(checkIn.getContestId());
        // GONE is set explicitly because a recycled row may still show the mark of another
        // contest.
        item.findViewById(R.id.contest_status).setVisibility(checkedIn ? View.VISIBLE : View.GONE);
        return item;
    }
}
