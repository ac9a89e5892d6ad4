/*
 * Stand-in for Twitter Kit's TwitterLoginButton: a "Log in with Twitter" button that, clicked,
 * authorises through the stand-in TwitterAuthClient with its activity and the callback set on it.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

    private final TwitterAuthClient authClient = new TwitterAuthClient();
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getText() == null || getText().length() == 0) {
            setText("Log in with Twitter");
        }
        // With setOnClickListener not overridden, an app's later listener replaces this one;
        // Twitter Kit's button keeps its own and calls the app's too.
        super.setOnClickListener(v -> {
            if (callback == null) {
                throw new IllegalStateException("Callback must not be null, did you call setCallback?");
            }
            authClient.authorize(activity(getContext()), callback);
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }
        this.callback = callback;
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("TwitterLoginButton requires an activity.");
        }
        return (Activity) context;
    }
}
