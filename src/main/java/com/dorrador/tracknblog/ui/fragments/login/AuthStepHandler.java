package com.dorrador.tracknblog.ui.fragments.login;

import com.dorrador.tracknblog.db.models.User;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.FlowParameters;
import com.firebase.ui.auth.data.remote.GenericIdpSignInHandler;
import com.firebase.ui.auth.util.data.AuthOperationManager;
import com.firebase.ui.auth.util.data.EmailLinkPersistenceManager;
import com.firebase.ui.auth.viewmodel.email.EmailLinkSendEmailHandler;
import com.firebase.ui.auth.viewmodel.email.EmailLinkSignInHandler;
import com.firebase.ui.auth.viewmodel.email.EmailProviderResponseHandler;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.OAuthProvider;

import java.util.List;

/** Forwards login and task callbacks to their source handler; kind selects the failure target. */
public final class AuthStepHandler implements SocialLoginFragment.SocialCallback, OnSuccessListener, OnFailureListener, OnCompleteListener, Continuation {
    /**
     * What the three args hold depends on the constructor, recorded in kind. Each callback casts
     * them for one source type only, so invoking a callback that does not match the constructor
     * throws ClassCastException.
     */
    public final Object sourceHandler;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final int kind;

    public AuthStepHandler(SocialLoginFragment sourceHandler, String firstArg, String secondArg, User thirdArg) {
        this.kind = 0;
        this.sourceHandler = sourceHandler;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    public AuthStepHandler(GenericIdpSignInHandler sourceHandler, FirebaseAuth firstArg, FlowParameters secondArg, OAuthProvider thirdArg) {
        this.kind = 2;
        this.sourceHandler = sourceHandler;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    /**
     * This constructor fills the fields in a different order: the String goes to firstArg. This
     * matches the casts in onSuccess.
     */
    public AuthStepHandler(GenericIdpSignInHandler sourceHandler, OAuthProvider secondArg, AuthCredential thirdArg, String firstArg) {
        this.kind = 1;
        this.sourceHandler = sourceHandler;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.firstArg = firstArg;
    }

    public AuthStepHandler(EmailLinkSendEmailHandler sourceHandler, String firstArg, String secondArg, String thirdArg) {
        this.kind = 3;
        this.sourceHandler = sourceHandler;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    public AuthStepHandler(EmailLinkSignInHandler sourceHandler, EmailLinkPersistenceManager firstArg, AuthCredential secondArg, IdpResponse thirdArg) {
        this.kind = 4;
        this.sourceHandler = sourceHandler;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    /**
     * The AuthOperationManager goes in thirdArg and the Strings in firstArg and secondArg,
     * matching the default branch of onFailure.
     */
    public AuthStepHandler(EmailProviderResponseHandler sourceHandler, AuthOperationManager thirdArg, String firstArg, String secondArg) {
        this.kind = 5;
        this.sourceHandler = sourceHandler;
        this.thirdArg = thirdArg;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void call(boolean flag) {
        // Valid only for instances built with the SocialLoginFragment constructor (kind 0).
        SocialLoginFragment.onTwitterUserChecked((SocialLoginFragment) sourceHandler, (String) firstArg, (String) secondArg, (User) thirdArg, flag);
    }

    @Override
    public void onComplete(Task task) {
        // Valid only for the EmailLinkSendEmailHandler constructor (kind 3).
        EmailLinkSendEmailHandler.a((EmailLinkSendEmailHandler) sourceHandler, (String) firstArg, (String) secondArg, (String) thirdArg, task);
    }

    @Override
    public void onFailure(Exception exc) {
        // Only kind 2 has its own failure target. Every other kind falls through to the
        // EmailProviderResponseHandler path, whose casts fit kind 5's fields only.
        switch (this.kind) {
            case 2:
                GenericIdpSignInHandler.d((GenericIdpSignInHandler) sourceHandler, (FirebaseAuth) firstArg, (FlowParameters) secondArg, (OAuthProvider) thirdArg, exc);
                return;
            default:
                EmailProviderResponseHandler.c((EmailProviderResponseHandler) sourceHandler, (AuthOperationManager) thirdArg, (String) firstArg, (String) secondArg, exc);
                return;
        }
    }

    @Override
    public void onSuccess(Object result) {
        // Valid only for kind 1. The task result must be a List.
        GenericIdpSignInHandler.b((GenericIdpSignInHandler) sourceHandler, (OAuthProvider) secondArg, (AuthCredential) thirdArg, (String) firstArg, (List) result);
    }

    @Override
    public Object then(Task task) {
        // Valid only for kind 4. The value returned here becomes the result of the continued task.
        return EmailLinkSignInHandler.b((EmailLinkSignInHandler) sourceHandler, (EmailLinkPersistenceManager) firstArg, (AuthCredential) secondArg, (IdpResponse) thirdArg, task);
    }
}
