/*
 * Binds each TrainingComment of a list to a recycled comment_item row and loads the author's photo
 * through the shared image loader. The list is held and read at every call. The listener is read
 * at tap time, so it may be set after the adapter is attached.
 */
package com.dorrador.tracknblog.adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.models.TrainingComment;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.utils.DateFormat;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The full comment list of a training: author picture and name, text and time. A tap on the
 * author's name goes to the listener (a reply to that author).
 */
public class CommentAdapter extends BaseAdapter {

    public interface CommentClickListener {
        void onClick(TrainingComment comment);
    }

    public List<TrainingComment> comments;
    public LayoutInflater inflater;
    public ImageLoader loader;
    public CommentClickListener listener;

    public CommentAdapter(List<TrainingComment> comments, BaseActivity activity) {
        this.comments = comments;
        this.inflater = LayoutInflater.from(activity);
        this.loader = ImageLoader.getInstance();
    }

    public void setListener(CommentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not stay with a comment when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A passed-in view is reused, so every field below is set again on each call.
        if (view == null)
            view = inflater.inflate(R.layout.comment_item, parent, false);

        final TrainingComment comment = (TrainingComment) getItem(position);
        ImageView imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
        TextView txtName = (TextView) view.findViewById(R.id.txt_user_name);
        TextView txtComment = (TextView) view.findViewById(R.id.txt_comment);
        TextView txtDate = (TextView) view.findViewById(R.id.txt_date);

        loader.displayImage(UrlResolver.getImageUrl(comment.getUser().getPhoto()), imgAvatar);
        txtName.setText(comment.getUser().getFullName());
        // Parsing as HTML and then taking toString keeps only the text: tags are dropped and
        // entities decoded.
        txtComment.setText(Html.fromHtml(comment.getText()).toString());
        // A comment with no time gets an empty field instead of keeping a recycled row's old date.
        txtDate.setText(comment.getDateTime() != null ? DateFormat.getTimeLeft(comment.getDateTime()) : "");

        // A new listener is set on each bind, so a tap on a recycled row reaches the comment it
        // shows now, not an earlier one.
        txtName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(comment);
            }
        });

        return view;
    }
}
