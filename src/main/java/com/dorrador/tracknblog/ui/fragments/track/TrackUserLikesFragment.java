/*
 * Lists, page by page, the users who liked one training, on top of the shared user-list screen.
 * The training ID and the user arrive through the fragment arguments and are restored before the
 * base setup runs. Each page requested through onLoadNeeds is fetched by a UserLikesLoader run on
 * an AsyncRequestExecutor.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.os.Bundle;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.UserLikesLoader;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.ui.fragments.user.UserListFragment;
import com.dorrador.tracknblog.utils.TempSaver;
import com.google.android.gms.analytics.Tracker;

public class TrackUserLikesFragment extends UserListFragment {

    private String trainingID;

    public static TrackUserLikesFragment getInstance(User user, String trainingID) {

        TrackUserLikesFragment fragment = new TrackUserLikesFragment();
        // The user is stored as a JSON string from TempSaver, and initArgs turns it back into a
        // User.
        Bundle args = BundleUtils.withString("trainingID", trainingID);
        args.putString("user", TempSaver.getJson(user));
        fragment.setArguments(args);

        return fragment;
    }

    private void initArgs() {
        Bundle args = getArguments();
        if (args.containsKey("trainingID")) {
            trainingID = args.getString("trainingID");
        }
        if (args.containsKey("user")) {
            user = TempSaver.getObject(args.getString("user"), User.class);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs before super, so user and trainingID are already set when the base class's setup
        // runs. The title and the empty-list text are set after it.
        initArgs();
        super.onActivityCreated(savedInstanceState);
        activity.setTitle(R.string.likes);
        txtMessage.setText(R.string.no_likes);
    }

    @Override
    public AsyncRequestExecutor onLoadNeeds(int pageNumber) {
        // Fetches the given page of likers for this training. The executor reports back to this
        // fragment and is returned already started.
        UserLikesLoader ex = new UserLikesLoader(user, trainingID, pageNumber);
        AsyncRequestExecutor async = new AsyncRequestExecutor<>(this, ex);
        async.start();
        return async;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            ScreenViewTracker.sendScreenView(TrackUserLikesFragment.class, tracker);
        }

    }

}
