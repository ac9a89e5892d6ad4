/*
 * Lists training comments as single text rows, each starting with the author's name in the author
 * colour, followed by the comment text with HTML removed. The author name and the first @mention
 * (when the comment is addressed to a user) are made clickable. A click opens the user screen for
 * the author or for the addressee. getCount shows at most minCount comments until showAll is set.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.TrainingComment;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.activities.UserActivity;
import com.dorrador.tracknblog.ui.fragments.user.UserFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrainingCommentsAdapter extends BaseAdapter {

    /**
     * The empty list is replaced by the constructor argument.
     */
    public List<TrainingComment> comments = new ArrayList<>();
    public boolean showAll;
    public User dbUser;
    /**
     * This is the collapsed row limit; setMinCount changes it, and the new limit shows after
     * notifyDataSetChanged.
     */
    public int minCount = 3;
    public LayoutInflater inflater;
    public FragmentActivity activity;

    public TrainingCommentsAdapter(List<TrainingComment> comments, FragmentActivity aty) {
        this.comments = comments;
        inflater = LayoutInflater.from(aty);
        dbUser = UserRepo.getInstance().getUser(User.loadUserID());
        activity = aty;
    }

    /**
     * Builds the user screen intent from the ID and display name, then starts it from the hosting
     * activity.
     */
    private void openUserFragment(Long uid, String name) {
        Intent intent = UserActivity.getStartIntent(activity, UserFragment.getBundle(uid, name));
        activity.startActivity(intent);
    }

    @Override
    public int getCount() {
        // With minCount 3, five comments show as 3 rows when collapsed and as 5 rows when showAll
        // is set.
        if (showAll)
            return comments.size();
        else {
            if (comments.size() > minCount)
                return minCount;
            else
                return comments.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    public int getMinCount() {
        return minCount;
    }

    /**
     * Only the name is coloured; names "Ann" and text "hi" give "Ann hi" with the colour span over
     * 0 to 3.
     */
    public SpannableString getSpannable(String names, String text) {
        SpannableString result = new SpannableString(names + " " + text);
        result.setSpan(new ForegroundColorSpan(App.getContext().getResources().getColor(R.color.comment_author)),
                0, names.length(), 0);
        return result;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView txtComment = (TextView) inflater.inflate(R.layout.comment_txt, viewGroup, false);

        final TrainingComment item = (TrainingComment) getItem(i);

        // The stripped text must match the text the mention offsets are taken from, so both places
        // use stripHtml.
        SpannableString spannableString = getSpannable(item.getUser().getFullName(), stripHtml(item.getText()));

        // The link targets getToUserID whatever the mention spells, and only the first mention is
        // linked.
        if (item.getToUserID() != null) {
            Pattern p = Pattern.compile("@[a-zA-Z0-9_]*");
            Matcher m = p.matcher(stripHtml(item.getText()));
            if (m.find()) {
                // offsets are shifted by the author name and the following space
                int start = m.start() + item.getUser().getFullName().length() + 1;
                // For author "Ann Lee" and text "hi @bob_smith", the match covers 3 to 13, which
                // becomes 11 to 21 in the combined string.
                int end = m.end() + item.getUser().getFullName().length() + 1;
                // The displayed name drops the @ and turns underscores into spaces, so
                // "@bob_smith" becomes "bob smith".
                final String result = m.group().replace("@", "").replace("_", " ");
                spannableString.setSpan(new TrainingCommentsAdapter.MyClickableSpan(R.color.comment_to) {
                    @Override
                    public void onClick(View widget) {
                        openUserFragment(item.getToUserID(), result);
                    }
                }, start, end, 0);
            }
        }

        // This makes the author name clickable, covering the same range as the colour span set in
        // getSpannable.
        spannableString.setSpan(new TrainingCommentsAdapter.MyClickableSpan(R.color.comment_author) {
            @Override
            public void onClick(View widget) {
                openUserFragment(item.getUser().getUserId(), item.getUser().getFullName());
            }
        }, 0, item.getUser().getFullName().length(), 0);

        txtComment.setText(spannableString);
        // Without LinkMovementMethod, taps on the ClickableSpan ranges would not reach their
        // onClick handlers.
        txtComment.setMovementMethod(LinkMovementMethod.getInstance());

        return txtComment;
    }

    public boolean isShowAll() {
        return showAll;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /**
     * Html.fromHtml parses the markup and toString drops the styling, leaving plain text.
     */
    public String stripHtml(String text) {
        return Html.fromHtml(text).toString();
    }

    public abstract class MyClickableSpan extends ClickableSpan {
        public int color;

        public MyClickableSpan(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The colour is a resource ID resolved through the activity, and the underline is
            // removed so links look like plain coloured text.
            ds.setColor(activity.getResources().getColor(color));
            ds.setUnderlineText(false);
        }
    }
}
