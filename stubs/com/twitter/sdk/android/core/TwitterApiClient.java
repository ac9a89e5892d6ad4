/*
 * Stand-in for Twitter Kit's TwitterApiClient: its AccountService answers verifyCredentials from
 * the local stand-in account for a session carrying that account's token (HTTP 200 with the user;
 * its e-mail only when asked for), and 401 for any other session. No network; the call's request
 * names the endpoint on localhost only to satisfy the Call interface.
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import signin.StubAccount;

public class TwitterApiClient {

    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        // Only includeEmail is used: includeEntities and skipStatus are ignored here, whereas the
        // Twitter API uses them to add entities and to leave out the user's latest status.
        return (includeEntities, skipStatus, includeEmail) ->
                new LocalCall(session, Boolean.TRUE.equals(includeEmail));
    }

    private static final class LocalCall implements Call<User> {
        private final TwitterSession session;
        private final boolean includeEmail;
        private boolean executed;
        private boolean canceled;

        LocalCall(TwitterSession session, boolean includeEmail) {
            this.session = session;
            this.includeEmail = includeEmail;
        }

        @Override
        public synchronized Response<User> execute() throws IOException {
            if (executed) {
                throw new IllegalStateException("Already executed.");
            }
            executed = true;
            if (canceled) {
                throw new IOException("Canceled");
            }
            if (session == null || session.getAuthToken() == null
                    || !StubAccount.token("twitter").equals(session.getAuthToken().token)) {
                return Response.error(401, ResponseBody.create(MediaType.parse("application/json"),
                        "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}"));
            }
            return Response.success(new User(StubAccount.numericId(), StubAccount.displayName(),
                    StubAccount.userName(), includeEmail ? StubAccount.email() : null, null));
        }

        @Override
        public void enqueue(Callback<User> callback) {
            // Unlike Retrofit, which runs an enqueued call on a background thread and answers on
            // Android's main thread, this runs execute and then the callback on the caller's
            // thread before enqueue returns.
            try {
                callback.onResponse(this, execute());
            } catch (IOException e) {
                callback.onFailure(this, e);
            }
        }

        @Override
        public synchronized boolean isExecuted() {
            return executed;
        }

        @Override
        public synchronized void cancel() {
            canceled = true;
        }

        @Override
        public synchronized boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<User> clone() {
            return new LocalCall(session, includeEmail);
        }

        @Override
        public Request request() {
            return new Request.Builder().url("http://localhost/1.1/account/verify_credentials.json").build();
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
