/*
 * Turns a list of User records into search-result rows, each showing an avatar and the user's full
 * name. getView inflates a row and attaches a SearchHolder to it as the row's tag. The holder's
 * build call fills that row. It resolves the user's photo into a URL through UrlResolver, hands it
 * to the shared ImageLoader for display and sets the name text.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.models.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list as given, so later changes to it appear once
     * notifyDataSetChanged is called.
     */
    public List<User> users;
    public LayoutInflater inflater;
    public ImageLoader loader;


    public SearchAdapter(List<User> users, Context context) {
        this.users = users;
        inflater = LayoutInflater.from(context);
        loader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return users.size();
    }


    @Override
    public Object getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated for every non-null user, and the recycled view is passed back
        // unchanged only when the item at this position is null.
        View v=view;
        User user=(User)getItem(i);
        if(user!=null) {
            v= inflater.inflate(R.layout.search_user_item, viewGroup, false);
            SearchHolder holder=new SearchHolder(v);
            v.setTag(holder);
            holder.build(user);
        }

        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public class SearchHolder {
        private ImageView imgAvatar;
        private TextView txtUsername;

        private SearchHolder(View v) {
            imgAvatar = (ImageView) v.findViewById(R.id.img_avatar);
            txtUsername = (TextView) v.findViewById(R.id.txt_user_name);
        }

        public void build(final User u) {
            String url = UrlResolver.getImageUrl(u.getPhoto());
            loader.displayImage(url, imgAvatar);
            // First and last name are joined with one space, so "Ann" and "Lee" become "Ann Lee".
            txtUsername.setText(u.getFirstName() + " " + u.getLastName());
        }

    }
}
