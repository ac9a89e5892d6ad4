/*
 * Lists users with avatar, full name and a follow toggle; the signed-in user, loaded once at
 * construction, gets no toggle. A click flips the button at once, logs an analytics event and
 * calls the follow endpoint. On success the user model is updated; on failure the button flips
 * back and a toast shows the error. The button's selected state stands for being followed by the
 * signed-in user, both before and during the request.
 */
package com.dorrador.tracknblog.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.api.models.Delete;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Follower;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FollowsAdapter extends BaseAdapter {

    public List<User> users;
    public LayoutInflater inflater;
    public ImageLoader loader;
    /**
     * The signed-in user, read once in the constructor; it must exist, since build compares
     * against its id on every row.
     */
    public User dbUser;
    /**
     * Weak so the adapter does not keep the activity alive; the click handler dereferences it to
     * reach the analytics tracker.
     */
    public WeakReference<Activity> activity;

    public FollowsAdapter(List<User> users, Activity activity) {
        this.users = users;
        this.inflater = LayoutInflater.from(activity);
        this.loader = ImageLoader.getInstance();
        final UserRepo sr = UserRepo.getInstance();
        this.dbUser = sr.getUser(User.loadUserID());
        this.activity = new WeakReference<Activity>(activity);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class SearchHolder {

        private ImageView imgAvatar;

        private TextView txtUsername;

        private View btnFollow;

        private SearchHolder(View view) {
            imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
            txtUsername = (TextView) view.findViewById(R.id.txt_user_name);
            btnFollow = view.findViewById(R.id.btn_follow);
        }

        public void build(final User user) {
            final String photoUrl = UrlResolver.getImageUrl(user.getPhoto());
            loader.displayImage(photoUrl, imgAvatar);
            txtUsername.setText(user.getFirstName() + " " + user.getLastName());

            // The user's own row gets no toggle.
            if (user.getUserId().equals(dbUser.getUserId())) {
                btnFollow.setVisibility(View.GONE);
            } else {
                btnFollow.setSelected(user.isFollowedByMe());
                btnFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isFollow is the state the click is about to set: an unselected button
                        // means the click follows.
                        boolean isFollow = !btnFollow.isSelected();
                        final Tracker tracker = ((App) activity.get().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
                        // Analytics are skipped when no tracker is available; the follow request
                        // still goes out.
                        if (tracker != null) {
                            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                                    .setCategory(App.getContext().getString(R.string.ga_cat_user));
                            if (isFollow) {
                                builder.setAction(App.getContext().getString(R.string.ga_action_follow));
                            } else {
                                builder.setAction(App.getContext().getString(R.string.ga_action_unfollow));
                            }
                            final Map<String, String> map = builder.build();
                            tracker.send(map);
                        }

                        // The button flips before the request so the change shows at once;
                        // setFollow receives the new state.
                        btnFollow.setSelected(!btnFollow.isSelected());
                        setFollow(btnFollow.isSelected(), user, btnFollow);
                    }
                });
            }
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final User user = (User) getItem(position);
        SearchHolder holder = null;
        // A null user gets no inflation, and the incoming view is returned as is.
        if (user != null) {
            view = inflater.inflate(R.layout.follow_user_item, parent, false);
            holder = new SearchHolder(view);
            view.setTag(holder);
            holder.build(user);
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setFollow(final boolean follow, final User user, final View btnFollow) {
        // Delete carries !follow, so an unfollow sends true and a follow sends false.
        ApiRequest.getService().postFollowUser(String.valueOf(user.getUserId()), new Delete(!follow),
                new Callback<Follower>() {
                    @Override
                    public void success(Follower follower, Response response) {
                        // Only a successful response updates the model, including the follower
                        // count the server returns.
                        user.setFollowedByMe(follow);
                        user.setFollowsCount(follower.getFollowerCount());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        int errorCode = ApiRequest.resolveError(error);
                        final Toast toast = Toast.makeText(btnFollow.getContext(), App.getContext().getString(errorCode), Toast.LENGTH_SHORT);
                        toast.show();
                        // Reverts the flip made in the click handler, so the button again matches
                        // user.isFollowedByMe.
                        btnFollow.setSelected(!btnFollow.isSelected());
                    }
                });
    }
}
