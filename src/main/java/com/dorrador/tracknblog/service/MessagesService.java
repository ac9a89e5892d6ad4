package com.dorrador.tracknblog.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Message;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RetrofitError;

/**
 * Polls the chatroom of the contest's current day, keeps its messages in the database and tells
 * the bound screen, on the main thread, each time they were read again.
 */
public class MessagesService extends Service {
    public static final int CHECK_MESSAGES_INTERVAL = 30000;

    public interface MessagesListener {
        void onMessagesChanged();
    }

    public Contest contest;
    public MessagesListener listener;
    public Timer updateTimer;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return new MessageBinder();
    }

    @Override
    public void onDestroy() {
        stopUpdate();
        super.onDestroy();
    }

    /**
     * A new contest starts polling at once.
     */
    public void setContest(Contest contest) {
        boolean changed = this.contest == null || contest == null
                || !this.contest.getContestId().equals(contest.getContestId());
        this.contest = contest;
        if (changed || updateTimer == null) {
            startUpdateMessages();
        }
    }

    public void setListener(MessagesListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

    /**
     * Messages of the current chatroom, system messages left out, oldest first.
     */
    public List<Message> getMessages() {
        return ContestRepo.getInstance().getMyMessages(getRoomID());
    }

    public int getUnreadCount() {
        return ContestRepo.getInstance().getUnread(getRoomID()).size();
    }

    public void markAllUsRead() {
        for (Message message : ContestRepo.getInstance().getUnread(getRoomID())) {
            message.setRead(Message.READ);
            ContestRepo.getInstance().saveMessage(message);
        }
    }

    /**
     * Reads the chatroom now and then every CHECK_MESSAGES_INTERVAL.
     */
    public void startUpdateMessages() {
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        updateTimer = new Timer();
        updateTimer.scheduleAtFixedRate(new CheckMessagesTask(), 100, CHECK_MESSAGES_INTERVAL);
    }

    public void stopUpdate() {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    /**
     * Messages are kept per chatroom: the contest and its current day.
     */
    private String getRoomID() {
        if (contest == null) {
            return null;
        }
        return contest.getContestId() + "/" + contest.getContestRealTime();
    }

    public class MessageBinder extends Binder {
        public MessagesService getService() {
            return MessagesService.this;
        }
    }

    /**
     * Runs on the Timer thread, so the blocking request is off the main thread.
     */
    public class CheckMessagesTask extends TimerTask {
        @Override
        public void run() {
            Contest current = contest;
            if (current == null) {
                return;
            }
            try {
                String day = current.getContestRealTime();
                List<Message> messages = ApiRequest.getService().getMessages(String.valueOf(current.getContestId()), day);
                ContestRepo.getInstance().saveMessages(messages, current.getContestId() + "/" + day);
                handler.post(() -> {
                    if (listener != null) {
                        listener.onMessagesChanged();
                    }
                });
            } catch (RetrofitError e) {
                Log.d("MessagesService", "messages not loaded: " + e.getMessage());
            }
        }
    }
}
