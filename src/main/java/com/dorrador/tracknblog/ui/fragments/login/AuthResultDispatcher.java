package com.dorrador.tracknblog.ui.fragments.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;

import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.fragments.main.PreferencesFragment;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.KickoffActivity;
import com.firebase.ui.auth.data.remote.GenericIdpSignInHandler;
import com.firebase.ui.auth.data.remote.SignInKickstarter;
import com.firebase.ui.auth.ui.email.CheckEmailHandler;
import com.firebase.ui.auth.util.data.EmailLinkPersistenceManager;
import com.firebase.ui.auth.viewmodel.email.EmailLinkSignInHandler;
import com.firebase.ui.auth.viewmodel.email.EmailProviderResponseHandler;
import com.firebase.ui.auth.viewmodel.email.RecoverPasswordHandler;
import com.firebase.ui.auth.viewmodel.email.WelcomeBackPasswordHandler;
import com.firebase.ui.auth.viewmodel.idp.LinkingSocialProviderResponseHandler;
import com.firebase.ui.auth.viewmodel.phone.PhoneProviderResponseHandler;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A single object implements many callback interfaces. Each constructor overload fixes `mode` and
 * the types of `primary` and `secondary`. Each callback method switches only among the modes that
 * belong to it and sends everything else to its default branch, so an instance must be registered
 * only for the callback its constructor was made for.
 */
public final class AuthResultDispatcher implements SocialLoginFragment.SocialCallback, Preference.OnPreferenceChangeListener, Continuation, OnSuccessListener, OnFailureListener, OnCompleteListener, SynchronizationGuard.CriticalSection, TransportScheduleCallback {

    public final Object primary;
    public final Object secondary;
    // Selects which target method handles the callback
    public final int mode;

    /**
     * Modes 0 and 1 serve `call(boolean)`. The overload is picked by the second argument's
     * declared type.
     */
    public AuthResultDispatcher(SocialLoginFragment socialLoginFragment, JSONObject jSONObject) {
        mode = 0;
        this.primary = socialLoginFragment;
        this.secondary = jSONObject;
    }

    public AuthResultDispatcher(SocialLoginFragment socialLoginFragment, String str) {
        mode = 1;
        this.primary = socialLoginFragment;
        this.secondary = str;
    }

    /**
     * Mode 2 is for `onPreferenceChange`, which ignores `mode` altogether.
     */
    public AuthResultDispatcher(SharedPreferences sharedPreferences, BaseActivity baseActivity) {
        this.mode = 2;
        this.primary = sharedPreferences;
        this.secondary = baseActivity;
    }

    public AuthResultDispatcher(Context context, List list) {
        this.mode = 3;
        this.primary = context;
        this.secondary = list;
    }

    /**
     * This delegates with no mode check, so any instance used here must come from the
     * `SharedPreferences`/`BaseActivity` constructor.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return PreferencesFragment.onLocaleSelected((SharedPreferences) primary, (BaseActivity) secondary, preference, newValue);
    }

    public AuthResultDispatcher(KickoffActivity kickoffActivity, Bundle bundle) {
        mode = 4;
        this.primary = kickoffActivity;
        this.secondary = bundle;
    }

    public AuthResultDispatcher(GenericIdpSignInHandler genericIdpSignInHandler, OAuthProvider oAuthProvider) {
        this.mode = 5;
        this.primary = genericIdpSignInHandler;
        this.secondary = oAuthProvider;
    }

    /**
     * The same `SignInKickstarter` gets mode 6 with an `IdpResponse` (used in `onSuccess`) or mode
     * 7 with a `Credential` (used in `onFailure`'s default).
     */
    public AuthResultDispatcher(SignInKickstarter signInKickstarter, IdpResponse idpResponse) {
        this.mode = 6;
        this.primary = signInKickstarter;
        this.secondary = idpResponse;
    }

    public AuthResultDispatcher(SignInKickstarter signInKickstarter, Credential credential) {
        this.mode = 7;
        this.primary = signInKickstarter;
        this.secondary = credential;
    }

    public AuthResultDispatcher(CheckEmailHandler checkEmailHandler, String str) {
        this.mode = 8;
        this.primary = checkEmailHandler;
        this.secondary = str;
    }

    public AuthResultDispatcher(EmailLinkSignInHandler emailLinkSignInHandler, String str) {
        this.mode = 9;
        this.primary = emailLinkSignInHandler;
        this.secondary = str;
    }

    public AuthResultDispatcher(EmailLinkSignInHandler emailLinkSignInHandler, EmailLinkPersistenceManager emailLinkPersistenceManager) {
        this.mode = 10;
        this.primary = emailLinkSignInHandler;
        this.secondary = emailLinkPersistenceManager;
    }

    public AuthResultDispatcher(EmailProviderResponseHandler emailProviderResponseHandler, IdpResponse idpResponse) {
        this.mode = 11;
        this.primary = emailProviderResponseHandler;
        this.secondary = idpResponse;
    }

    public AuthResultDispatcher(RecoverPasswordHandler recoverPasswordHandler, String str) {
        this.mode = 12;
        this.primary = recoverPasswordHandler;
        this.secondary = str;
    }

    /**
     * Here `primary` is the credential, not a handler. Mode 13 is reached only through the default
     * branch of `then`.
     */
    public AuthResultDispatcher(AuthCredential firebaseAuthCredential, IdpResponse idpResponse) {
        this.mode = 13;
        this.primary = firebaseAuthCredential;
        this.secondary = idpResponse;
    }

    public AuthResultDispatcher(WelcomeBackPasswordHandler welcomeBackPasswordHandler, IdpResponse idpResponse) {
        this.mode = 14;
        this.primary = welcomeBackPasswordHandler;
        this.secondary = idpResponse;
    }

    public AuthResultDispatcher(LinkingSocialProviderResponseHandler linkingSocialProviderResponseHandler, AuthCredential firebaseAuthCredential) {
        this.mode = 15;
        this.primary = linkingSocialProviderResponseHandler;
        this.secondary = firebaseAuthCredential;
    }

    public AuthResultDispatcher(PhoneProviderResponseHandler phoneProviderResponseHandler, IdpResponse idpResponse) {
        this.mode = 16;
        this.primary = phoneProviderResponseHandler;
        this.secondary = idpResponse;
    }

    public AuthResultDispatcher(Uploader uploader, Iterable iterable) {
        this.mode = 17;
        this.primary = uploader;
        this.secondary = iterable;
    }

    public AuthResultDispatcher(Uploader uploader, Map map) {
        this.mode = 18;
        this.primary = uploader;
        this.secondary = map;
    }

    public AuthResultDispatcher(TaskCompletionSource taskCompletionSource, CrashlyticsReportWithSessionId crashlyticsReportWithSessionId) {
        this.mode = 19;
        this.primary = taskCompletionSource;
        this.secondary = crashlyticsReportWithSessionId;
    }

    @Override
    public void call(boolean z) {
        switch (this.mode) {
            case 0:
                SocialLoginFragment.onFacebookTokenChecked((SocialLoginFragment) this.primary, (JSONObject) this.secondary, z);
                return;
            // Any mode other than 0 casts to `String`, so only mode 1 instances belong here.
            default:
                SocialLoginFragment.onGoogleAccountChecked((SocialLoginFragment) this.primary, (String) this.secondary, z);
        }
    }

    @Override
    public Object then(Task task) {
        switch (this.mode) {
            case 3:
                return AuthUI.e((Context) this.primary, (List) this.secondary, task);
            // The default branch serves mode 13. Any other non-3 mode would fail the casts.
            default:
                return WelcomeBackPasswordHandler.e((AuthCredential) this.primary, (IdpResponse) this.secondary, task);
        }
    }

    @Override
    public void onSuccess(Object obj) {
        switch (this.mode) {
            case 4:
                // Mode 4 expects a `Void` success value, so the task result is only a completion
                // signal.
                KickoffActivity.d((KickoffActivity) this.primary, (Bundle) this.secondary, (Void) obj);
                return;
            case 6:
                SignInKickstarter.e((SignInKickstarter) this.primary, (IdpResponse) this.secondary, (AuthResult) obj);
                return;
            case 10:
                EmailLinkSignInHandler.g((EmailLinkSignInHandler) this.primary, (EmailLinkPersistenceManager) this.secondary, (AuthResult) obj);
                return;
            case 11:
                EmailProviderResponseHandler.a((EmailProviderResponseHandler) this.primary, (IdpResponse) this.secondary, (AuthResult) obj);
                return;
            case 14:
                WelcomeBackPasswordHandler.a((WelcomeBackPasswordHandler) this.primary, (IdpResponse) this.secondary, (AuthResult) obj);
                return;
            case 15:
                LinkingSocialProviderResponseHandler.a((LinkingSocialProviderResponseHandler) this.primary, (AuthCredential) this.secondary, (AuthResult) obj);
                return;
            // The default branch is mode 16, the phone provider.
            default:
                PhoneProviderResponseHandler.a((PhoneProviderResponseHandler) this.primary, (IdpResponse) this.secondary, (AuthResult) obj);
        }
    }

    @Override
    public void onFailure(Exception exc) {
        switch (this.mode) {
            case 5:
                GenericIdpSignInHandler.e((GenericIdpSignInHandler) this.primary, (OAuthProvider) this.secondary, exc);
                return;
            // The default branch serves mode 7, the `Credential` overload.
            default:
                SignInKickstarter.d((SignInKickstarter) this.primary, (Credential) this.secondary, exc);
        }
    }

    @Override
    public void onComplete(Task task) {
        switch (this.mode) {
            case 8:
                CheckEmailHandler.a((CheckEmailHandler) this.primary, (String) this.secondary, task);
                return;
            case 9:
                EmailLinkSignInHandler.a((EmailLinkSignInHandler) this.primary, (String) this.secondary, task);
                return;
            // The default branch serves mode 12, password recovery.
            default:
                RecoverPasswordHandler.a((RecoverPasswordHandler) this.primary, (String) this.secondary, task);
        }
    }

    @Override
    public Object execute() {
        switch (this.mode) {
            case 17:
                return Uploader.f((Uploader) this.primary, (Iterable) this.secondary);
            // Mode 18, the `Map` overload, arrives through the default branch.
            default:
                return Uploader.h((Uploader) this.primary, (Map) this.secondary);
        }
    }

    /**
     * There is no mode check, so only mode 19 instances can be scheduled here.
     */
    @Override
    public void onSchedule(Exception exc) {
        DataTransportCrashlyticsReportSender.b((TaskCompletionSource) this.primary, (CrashlyticsReportWithSessionId) this.secondary, exc);
    }
}
