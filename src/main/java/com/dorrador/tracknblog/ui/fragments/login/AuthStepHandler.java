/*
 * Wraps a boolean callback from SocialLoginFragment so that each result is posted to the
 * fragment's handler as a DeferredTask. The task carries the flag together with the two strings
 * and the User captured when this object was built.
 */
package com.dorrador.tracknblog.ui.fragments.login;

import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.activities.DeferredTask;


/** Forwards login and task callbacks to their source handler; kind selects the failure target. */
public final class AuthStepHandler implements SocialLoginFragment.SocialCallback {
    public final Object sourceHandler;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    /**
     * The only constructor sets this to 0.
     */
    public final int kind;

    public AuthStepHandler(SocialLoginFragment sourceHandler, String firstArg, String secondArg, User thirdArg) {
        this.kind = 0;
        this.sourceHandler = sourceHandler;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Nothing runs on the caller's stack here. A new DeferredTask is built for each call and
     * handed to the fragment's handler with post.
     */
    @Override
    public void call(boolean flag) {
        ((SocialLoginFragment) sourceHandler).handler.post(new DeferredTask((SocialLoginFragment) sourceHandler, flag, (String) firstArg, (String) secondArg, (User) thirdArg));
    }
}
