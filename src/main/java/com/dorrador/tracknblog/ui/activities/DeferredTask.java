/*
 * Runnable that carries the result of earlier work back to a screen. The constructor used sets
 * kind: 0 for a MainActivity track result, 1 for a SocialLoginFragment Twitter step. The fields
 * keep the values captured at construction and are read only in run, where argument and extra are
 * cast back to the types that constructor accepted.
 */
package com.dorrador.tracknblog.ui.activities;

import android.widget.Toast;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.models.SocialUserRegister;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.fragments.login.SocialLoginFragment;
import com.dorrador.tracknblog.ui.fragments.track.TrackFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;

public final class DeferredTask implements Runnable {
    public final int kind;

    public final Object target;
    public final Object argument;
    public final User user;
    public final boolean flag;
    public final Object extra;

    /**
     * For kind 0, argument is the track and user the fetched user. Extra is the user compared with
     * the track owner, and flag makes extra itself that owner instead of user.
     */
    public DeferredTask(MainActivity target, Track argument, User user, boolean flag, User extra) {
        this.kind = 0;
        this.target = target;
        this.argument = argument;
        this.user = user;
        this.flag = flag;
        this.extra = extra;
    }

    /**
     * For kind 1, argument and extra are the two strings given either to loginTwitter or to
     * SocialUserRegister, and flag picks which.
     */
    public DeferredTask(SocialLoginFragment target, boolean flag, String argument, String extra, User user) {
        this.kind = 1;
        this.target = target;
        this.flag = flag;
        this.argument = argument;
        this.extra = extra;
        this.user = user;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MainActivity activity = (MainActivity) this.target;
                // The dialog closes before any check, so it goes away on both the success branch
                // and the error branch.
                activity.closeProgressDialog();
                if (argument != null && user != null) {
                    // With flag true the owner is extra, so the third TrackFragment argument is
                    // always true. With flag false it is true only when extra and user have equal
                    // user ids.
                    User trackOwner = flag ? (User) extra : user;
                    if (!activity.isFinishing()) {
                        activity.drawerLayout.closeDrawers();
                        FragmentResolver.changeFragment(TrackFragment.getInstance((Track) argument, trackOwner,
                                ((User) extra).getUserId().equals(trackOwner.getUserId())), true, activity);
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                SocialLoginFragment fragment = (SocialLoginFragment) this.target;
                // When true, the login goes on with the two strings. When false, the progress ends
                // and sign-up opens, filled from the strings and user, with "twitter" as the
                // source.
                if (flag) {
                    fragment.loginTwitter((String) this.argument, (String) extra);
                } else {
                    fragment.closeProgressDialog();
                    fragment.openSignUpFragment(new SocialUserRegister((String) this.argument, (String) extra, user), "twitter");
                }
                break;
        }
    }
}
