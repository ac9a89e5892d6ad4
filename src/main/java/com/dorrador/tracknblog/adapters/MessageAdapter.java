/*
 * Shows chat messages, choosing one of two bubble layouts per message and filling in its text and
 * formatted date. The signed-in user's id is loaded once at construction, so a user record must
 * exist by then.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.Message;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.utils.DateFormat;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    public List<Message> messages;
    public LayoutInflater inflater;
    public Long userID;

    public MessageAdapter(Context context, List<Message> messages) {
        this.messages = messages;
        this.inflater = LayoutInflater.from(context);

        final UserRepo sr = UserRepo.getInstance();
        final User user = sr.getUser(User.loadUserID());
        this.userID = user.getUserId();
    }


    private boolean isAdminMessage(Message message) {
        return userID.equals(message.getToID());
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        // Positions past the end give null rather than an exception.
        return messages.size() > i ? messages.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View item, ViewGroup parent) {
        final Message message = (Message) getItem(position);

        // A message with a recipient id uses the admin layout; one without uses the own layout.
        // Each call inflates a new view.
        if (message.getToID() != null) {
            item = inflater.inflate(R.layout.chat_message_admin, parent, false);
        } else {
            item = inflater.inflate(R.layout.chat_message_own, parent, false);
        }

        TextView txtChat = (TextView) item.findViewById(R.id.message_text);
        TextView date = (TextView) item.findViewById(R.id.date);

        // DateFormat.getMessageDate turns the message's date into the displayed text.
        date.setText(DateFormat.getMessageDate(message.getDate()));
        txtChat.setText(message.getBody());

        return item;
    }

}
