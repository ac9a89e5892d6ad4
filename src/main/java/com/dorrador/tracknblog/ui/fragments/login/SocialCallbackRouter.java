/*
 * Routes three kinds of callback to one owner object: a boolean result, a Play Services task
 * completion and a Facebook Graph JSON response. The constructor chosen decides the owner's type.
 * call and onComplete cast it to SocialLoginFragment, and onCompleted casts it to
 * ProfileRequestCallback, so a router built for one owner throws ClassCastException if used for
 * the other kind of callback.
 */
package com.dorrador.tracknblog.ui.fragments.login;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

/** Forwards social login, task and Graph API callbacks to their owner. */
public final class SocialCallbackRouter implements SocialLoginFragment.SocialCallback,
        OnCompleteListener,
        GraphRequest.GraphJSONObjectCallback
{
    public final Object owner;

    public SocialCallbackRouter(ProfileRequestCallback owner) {
        this.owner = owner;
    }

    /**
     * The int is not stored; it only selects this overload.
     */
    public SocialCallbackRouter(SocialLoginFragment owner, @SuppressWarnings("unused") int discriminator) {
        this.owner = owner;
    }

    @Override
    public void call(boolean flag) {
        ((SocialLoginFragment) owner).googleCallback.call(flag);
    }

    /**
     * The task's success or failure is not checked. Every completion updates the UI with the same
     * sign-out text.
     */
    @Override
    public void onComplete(Task task) {
        ((SocialLoginFragment) owner).updateUI("Sign out");
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        // The owner is passed as the first argument because onGraphResponse is static.
        ProfileRequestCallback.onGraphResponse((ProfileRequestCallback) owner, object, response);
    }
}
