/*
 * Handles MainActivity's navigation buttons. Kinds 0 to 5 clear the fragment back stack and then
 * show a top-level screen. Kind 7 goes back, and kind 6 or any other value opens the menu. The
 * contests case reuses the list held by ContestRepo when it has entries. Otherwise it shows
 * BlankLoaderFragment, which fetches the list and passes it to MainActivity.onLoadComplete.
 */
package com.dorrador.tracknblog.ui.activities;

import android.view.View;

import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.ui.fragments.contest.BlankLoaderFragment;
import com.dorrador.tracknblog.ui.fragments.main.EventPagerFragment;
import com.dorrador.tracknblog.ui.fragments.main.FeedPagerFragment;
import com.dorrador.tracknblog.ui.fragments.main.NewsFeedFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;

import java.util.List;

/**
 * One listener per MainActivity button, with kind choosing the handler. Meaningful kinds are 0 to
 * 8. Any other value, negative included, behaves like 8 and shows the menu.
 */
public final class MainClickListener implements View.OnClickListener {
    public final int kind;

    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View p0) {
        switch (kind) {
            case 0:
                // Every tab kind clears the back stack before switching content. Kinds 6 to 8
                // leave it alone.
                FragmentResolver.clearBackStack(activity);
                activity.switchContent(NewsFeedFragment.newInstance(), false, false);
                break;
            case 1:
                FragmentResolver.clearBackStack(activity);
                // Kinds 1 and 5 act the same: both show a new FeedPagerFragment.
                activity.switchContent(FeedPagerFragment.newInstance(), false, false);
                break;
            case 2:
                FragmentResolver.clearBackStack(activity);
                activity.setSportsFragment();
                break;
            case 3:
                FragmentResolver.clearBackStack(activity);
                List<Contest> contests = ContestRepo.getInstance().getContests();
                if (contests != null && !contests.isEmpty()) {
                    // Hands the cached list straight to onLoadComplete. This is the same call
                    // BlankLoaderFragment makes after loading, where the third argument is the
                    // request's result code.
                    activity.onLoadComplete(contests, null, -1);
                } else {
                    // A null or empty cache shows the loader, which fetches contests and calls
                    // onLoadComplete itself.
                    activity.switchContent(new BlankLoaderFragment(), false, false);
                }
                break;
            case 4:
                FragmentResolver.clearBackStack(activity);
                activity.switchContent(EventPagerFragment.newInstance(), false, false);
                break;
            case 5:
                FragmentResolver.clearBackStack(activity);
                activity.switchContent(FeedPagerFragment.newInstance(), false, false);
                break;
            case 6:
                // Kinds 6 and 8 both call showMenu.
                activity.showMenu();
                break;
            case 7:
                activity.onBackPressed();
                break;
            default:
                activity.showMenu();
                break;
        }
    }
}
