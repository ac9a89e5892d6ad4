/*
 * Stand-in for the Facebook SDK's LoginManager. A login does what the real login activity does
 * without UI: it answers the fragment's or activity's onActivityResult (posted on the main
 * looper) with the request code the real SDK uses, and the app passes that result to its
 * CallbackManager, which makes the current AccessToken of the local stand-in account
 * ("stub-facebook-<e-mail>", with the permissions asked for) and tells the registered callback
 * onSuccess, or onCancel when the setting stub.signin.cancel is true. No network.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

import signin.StubAccount;

public class LoginManager {

    /** The request code of the real SDK's login activity. */
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final String EXTRA_TOKEN = "stub.facebook.token";
    private static final String EXTRA_USER_ID = "stub.facebook.userId";
    private static final String EXTRA_PERMISSIONS = "stub.facebook.permissions";

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final Intent data = loginResult(permissions);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment.isAdded()) {
                fragment.onActivityResult(LOGIN_REQUEST_CODE, resultCode(data), data);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent data = loginResult(permissions);
        StubAccount.postActivityResult(activity, LOGIN_REQUEST_CODE, resultCode(data), data);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static Intent loginResult(Collection<String> permissions) {
        if (StubAccount.cancelled()) {
            return null;
        }
        return new Intent()
                .putExtra(EXTRA_TOKEN, StubAccount.token("facebook"))
                .putExtra(EXTRA_USER_ID, String.valueOf(StubAccount.numericId()))
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
    }

    private static int resultCode(Intent data) {
        return data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
            callback.onError(new FacebookException("Login failed"));
            return true;
        }
        ArrayList<String> permissions = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
        AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                data.getStringExtra(EXTRA_USER_ID),
                new LinkedHashSet<>(permissions == null ? new ArrayList<>() : permissions));
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
        return true;
    }
}
