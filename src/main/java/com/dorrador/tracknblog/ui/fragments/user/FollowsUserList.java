/*
 * Shows a paged list of users linked to one user by following, where type 1 lists followers and
 * type 2 lists followings. getInstance stores the user as JSON and the type in the arguments.
 * onActivityCreated reads them back and sets the title and empty-list text, and onLoadNeeds passes
 * the same user and type to a UserListLoader for each page.
 */
package com.dorrador.tracknblog.ui.fragments.user;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.UserListLoader;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.utils.TempSaver;
import com.google.android.gms.analytics.Tracker;

public class FollowsUserList extends UserListFragment {
    public int type;

    /**
     * A fragment made with the bare constructor has no arguments, so getArguments returns null and
     * initArgs would throw.
     */
    public static FollowsUserList getInstance(User user, int type) {
        FollowsUserList listFr = new FollowsUserList();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("user", TempSaver.getJson(user));
        listFr.setArguments(args);

        return listFr;
    }

    private void initArgs() {
        Bundle args = getArguments();

        if (args.containsKey("type")) {
            type = args.getInt("type");
        }
        if (args.containsKey("user")) {
            user = TempSaver.getObject(args.getString("user"), User.class);
        }
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs before the superclass call so type and user are already set from the arguments when
        // that call runs.
        initArgs();
        super.onActivityCreated(savedInstanceState);

        User me = UserRepo.getInstance().getUser(User.loadUserID());
        // True when the listed user is the signed-in one, which picks the generic text, such as
        // no_followers instead of no_followers_user filled with the first name.
        boolean myList = user.getUserId().equals(me.getUserId());

        initArgs();

        String message;

        // Any type other than 1 or 2 leaves the title and empty-list text unchanged.
        switch (type) {
            case 1:
                activity.setTitle(R.string.followers);
                if (myList) {
                    txtMessage.setText(R.string.no_followers);
                } else {
                    message = String.format(activity.getString(R.string.no_followers_user), user.getFirstName());
                    txtMessage.setText(message);
                }
                break;
            case 2:
                activity.setTitle(R.string.followings);
                if (myList) {
                    txtMessage.setText(R.string.no_follows);
                } else {
                    message = String.format(activity.getString(R.string.no_follows_user), user.getFirstName());
                    txtMessage.setText(message);
                }
                break;
        }
    }

    @Override
    public AsyncRequestExecutor onLoadNeeds(int page) {
        // Each page gets its own loader and executor with this fragment as listener, and the
        // started executor is returned to the caller.
        UserListLoader userList = new UserListLoader(user, page, type);
        AsyncRequestExecutor executor = new AsyncRequestExecutor<>(this, userList);
        executor.start();
        return executor;
    }

    @Override
    public void onStart() {
        super.onStart();
        App application = (App) getActivity().getApplication();
        Tracker tracker = application.getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            ScreenViewTracker.sendScreenView(FollowsUserList.class, tracker);
        }
    }
}
