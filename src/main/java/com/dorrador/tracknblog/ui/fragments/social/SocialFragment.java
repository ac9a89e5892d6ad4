/*
 * Links the signed-in user's account with Facebook, Twitter and Google. It runs each SDK's login,
 * sends the resulting token to the server through ApiRequest, then reloads the user profile.
 * onActivityCreated must run before any login method, because it creates the handler, the Facebook
 * callback manager, the Google client and the cached user they all rely on. lastWidget carries the
 * widget being changed from the login call to the server callbacks. onWidgetUpdate, empty here, is
 * the hook subclasses override to redraw after a success, failure or cancel. onActivityResult
 * routes results by request code to the Twitter client, the Google consent flow or the Facebook
 * callback manager.
 */
package com.dorrador.tracknblog.ui.fragments.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.FacebookRequestResult;
import com.dorrador.tracknblog.api.models.OAuthToken;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.social.SocialWidget;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Arrays;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SocialFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final int TWITTER_REQUEST_CODE = 3;
    /**
     * Used both for Google consent screens launched by the token task and for connection
     * resolutions, and onActivityResult treats the two alike.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 1;
    private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;
    /**
     * Space-separated scope list; the token task prefixes it with "oauth2:" when it asks for a
     * token.
     */
    public static final String SCOPES = "https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.email"
            + " https://www.googleapis.com/auth/userinfo.profile";
    private CallbackManager callbackManager;
    /**
     * Created with the fragment; onActivityResult hands results with this client's request code
     * back to it so authorize can complete.
     */
    private TwitterAuthClient mTwitterAuthClient = new TwitterAuthClient();
    private ProgressDialog progressDialog;
    /**
     * Created in onActivityCreated on the main thread. closeProgressDialog and the token task post
     * through it, so they must not run before then.
     */
    private Handler handler;
    /**
     * Set from the repository at start and replaced by updateProfile; isLogged reads it.
     */
    public User user;
    /**
     * Set by disconnect, checkLogged and facebookLogIn, and read later by the server callbacks to
     * mark the row that started the action.
     */
    public SocialWidget lastWidget;
    public GoogleApiClient mGoogleApiClient;

    /**
     * Returns true when a login should go ahead, and remembers the widget as lastWidget in that
     * case. If the service is already linked, it marks the widget selected and returns false, so
     * the caller only redraws. For example, a Twitter row for a user already linked becomes
     * selected and twitterLogin calls onWidgetUpdate.
     */
    private boolean checkLogged(SocialWidget widget) {
        if (isLogged(widget.getWidgetID())) {
            widget.setSelected(true);
            return false;
        } else {
            lastWidget = widget;
        }
        return true;
    }

    /**
     * The current access token is posted only when it grants publish_actions. Without that
     * permission, or with no token at all, a read-permission login starts, and its result arrives
     * at the callback registered in onActivityCreated.
     */
    private void checkPermissions() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            Set<String> permissions = token.getPermissions();
            if (permissions.contains("publish_actions")) {
                postFacebookToken();
            } else {
                LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("email", "public_profile", "user_birthday", "user_location"));
            }
        } else {
            LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("email", "public_profile", "user_birthday", "user_location"));
        }
    }

    /**
     * Exceptions from the background call are printed and yield null. A missing consent starts
     * its screen, whose result returns through REQUEST_CODE_RESOLVE_ERR. onPostExecute posts a
     * non-null value to the server, and otherwise redraws.
     */
    private AsyncTask<Void, Void, String> createNewGoogleTokenTask() {
        return new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                try {
                    // Blocking call, run off the main thread. The account name comes from the
                    // Google client, so the task must only start once the client is connected:
                    // from onConnected, or from googleLogin and onActivityResult after checking
                    // isConnected.
                    return GoogleAuthUtil.getToken(getActivity(),
                            Plus.AccountApi.getAccountName(mGoogleApiClient), "oauth2:" + SCOPES);
                } catch (UserRecoverableAuthException e) {
                    // The consent screen is started on the main thread and only while the fragment
                    // is attached. doInBackground still returns null, so onPostExecute redraws
                    // while the screen is open.
                    handler.post(() -> {
                        if (getActivity() != null) {
                            startActivityForResult(e.getIntent(), REQUEST_CODE_RESOLVE_ERR);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(String s) {
                if (s != null) {
                    postGoogleToken(s);
                } else {
                    onWidgetUpdate();
                }
            }
        };
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a new task on each call, because an AsyncTask instance can execute only once.
     */
    private void onGoogleLogin() {
        AsyncTask<Void, Void, String> task = createNewGoogleTokenTask();
        task.execute();
    }

    private void postFacebookToken() {
        // The access token string is what the server receives, wrapped in Token.
        String userID = AccessToken.getCurrentAccessToken().getToken();
        Token token = new Token(userID);
        showProgressDialog();
        // On success the manager's Facebook widget is marked, and lastWidget too when set. Either
        // way the profile is reloaded, and its callback redraws and closes the dialog again.
        ApiRequest.getService().connectUserFacebook(token, new Callback<FacebookRequestResult>() {
            @Override
            public void success(FacebookRequestResult equipment, retrofit.client.Response response) {
                if (equipment.isSuccess()) {
                    SocialWidgetManager.getWidgetByID(SocialWidgetManager.FACEBOOK_WIDGET).setSelected(true);
                    if (lastWidget != null) {
                        lastWidget.setSelected(true);
                    }
                } else {
                    Toast.makeText(getActivity(), "Facebook connection error", Toast.LENGTH_LONG).show();
                }
                updateProfile();
                closeProgressDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                resolveSocialError(error);
                closeProgressDialog();

                onWidgetUpdate();
            }
        });
    }

    /**
     * Unlike the Facebook and Twitter paths, success here leaves the dialog to be closed by
     * updateProfile's callback. Failure also runs invalidateGoogleToken.
     */
    private void postGoogleToken(String token) {
        showProgressDialog();
        Token gtoken = new Token(token);

        ApiRequest.getService().connectUserGoogle(gtoken, new Callback<FacebookRequestResult>() {
            @Override
            public void success(FacebookRequestResult facebookRequestResult, retrofit.client.Response response) {
                if (facebookRequestResult.isSuccess()) {
                    SocialWidgetManager.getWidgetByID(SocialWidgetManager.GOOGLE_WIDGET).setSelected(true);
                    if (lastWidget != null) {
                        lastWidget.setSelected(true);
                    }
                } else {
                    Toast.makeText(getActivity(), "Google connection error", Toast.LENGTH_LONG).show();
                }
                updateProfile();
            }

            @Override
            public void failure(RetrofitError error) {
                resolveSocialError(error);
                onWidgetUpdate();
                invalidateGoogleToken();
                closeProgressDialog();
            }
        });
    }

    /**
     * Sends the OAuth token and secret pair from the Twitter session. Success and failure follow
     * the same steps as the Facebook path.
     */
    private void postTwitterToken(String token, String secret) {
        showProgressDialog();
        OAuthToken oToken = new OAuthToken(token, secret);

        ApiRequest.getService().connectUserTwitter(oToken, new Callback<FacebookRequestResult>() {
            @Override
            public void success(FacebookRequestResult equipment, retrofit.client.Response response) {
                if (equipment.isSuccess()) {
                    SocialWidgetManager.getWidgetByID(SocialWidgetManager.TWITTER_WIDGET).setSelected(true);
                    if (lastWidget != null) {
                        lastWidget.setSelected(true);
                    }
                } else {
                    Toast.makeText(getActivity(), "Twitter connection error", Toast.LENGTH_LONG).show();
                }
                updateProfile();

                closeProgressDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                resolveSocialError(error);
                onWidgetUpdate();

                closeProgressDialog();
            }
        });
    }

    /**
     * Network errors show a toast with the string ApiRequest maps them to. Other kinds show the
     * server's message in an alert only when there is a response with status below 500. For
     * example, a 401 shows the server message, while a 503 or a missing response shows nothing.
     * Nothing is shown once the fragment is detached.
     */
    private void resolveSocialError(RetrofitError error) {
        if (getActivity() != null) {
            switch (error.getKind()) {
                case NETWORK:
                    int errorStringId = ApiRequest.resolveError(error);
                    Toast.makeText(getActivity(), errorStringId, Toast.LENGTH_LONG).show();
                    break;
                default:
                    if (error.getResponse() != null && error.getResponse().getStatus() < 500) {
                        com.dorrador.tracknblog.api.models.Error serverError = ApiRequest.getServerError(error);
                        ViewUtils.showAlert(getActivity(), -1, serverError.getMsg());
                    }
                    break;
            }
        }
    }

    /**
     * Posting to the handler lets callbacks on any thread close the dialog, and the dismiss runs
     * after work already queued on the main thread.
     */
    public void closeProgressDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    public void facebookLogIn(SocialWidget widget) {
        lastWidget = widget;
        // Passing the fragment routes the login result to this fragment's onActivityResult and on
        // to callbackManager. Unlike the other logins, this one skips checkLogged.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "user_birthday", "user_location"));
    }

    public User getUser() {
        return user;
    }

    /**
     * If the client is not connected, connect leads to onConnected, which fetches the token. If it
     * is already connected, the token task starts at once.
     */
    public void googleLogin(SocialWidget widget) {
        if (checkLogged(widget)) {
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            } else {
                AsyncTask<Void, Void, String> task = createNewGoogleTokenTask();
                task.execute();
            }
        } else {
            onWidgetUpdate();
        }
    }


    public void invalidateGoogleToken() {
        // Starts a background thread whose task does nothing
        Thread t = new Thread(() -> {
        });
        t.start();
    }

    public boolean isLogged(int widgetID) {
        SocialWidget widget = SocialWidgetManager.getWidgetByID(widgetID);

        // Asks the manager's widget for this ID whether the cached user is linked, so the answer
        // depends on the last profile load.
        return widget.isLogged(user);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Created here so it belongs to the main thread's looper.
        handler = new Handler();
        callbackManager = CallbackManager.Factory.create();
        user = UserRepo.getInstance().getUser(User.loadUserID());
        // Login results reach this callback only when onActivityResult passes them to
        // callbackManager. Success posts the token to the server; cancel and error only redraw.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("FB Login", "FB Login success " + loginResult.getAccessToken().getPermissions().toString());
                        AccessToken token = AccessToken.getCurrentAccessToken();
                        postFacebookToken();
                    }

                    @Override
                    public void onCancel() {
                        Log.d("FB Login", "FB Login cancel");
                        onWidgetUpdate();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d("FB Login", "FB Login error");
                        onWidgetUpdate();
                    }
                });

        // Built without connecting: googleLogin or onActivityResult calls connect later, and this
        // fragment receives the connection callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(Plus.API,
                Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN).addScope(Plus.SCOPE_PLUS_PROFILE)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

        // First profile load, so isLogged and the list reflect the server state.
        updateProfile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (getActivity() != null) {
            // Twitter results are matched first, then Google consent and resolution results, and
            // every other code goes to the Facebook callback manager, with its exceptions
            // swallowed.
            if (requestCode == mTwitterAuthClient.getRequestCode()) {
                mTwitterAuthClient.onActivityResult(requestCode, resultCode, intent);
            } else if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
                // After an OK from a consent or resolution screen, an idle client connects
                // (onConnected then fetches the token), and a connected client fetches the token
                // directly. A cancel, or an OK while the client is still connecting, only redraws.
                if (resultCode == Activity.RESULT_OK && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                } else if (resultCode == Activity.RESULT_OK && mGoogleApiClient.isConnected()) {
                    onGoogleLogin();
                } else {
                    onWidgetUpdate();
                }
            } else {
                // The SDK is initialized before the callback manager handles the result.
                FacebookSdk.sdkInitialize(App.getContext());
                try {
                    callbackManager.onActivityResult(requestCode, resultCode, intent);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * The client is built again with the next view, so this one is disconnected and calls this
     * fragment no more.
     */
    @Override
    public void onDestroyView() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroyView();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Every connection, including the reconnect after a resolution, starts a new token fetch.
        AsyncTask<Void, Void, String> task = createNewGoogleTokenTask();
        task.execute();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolvable failure opens the resolution screen under REQUEST_CODE_RESOLVE_ERR. If its
        // intent cannot be sent, the connection is retried. An unresolvable failure only redraws.
        if (connectionResult.hasResolution()) {
            try {
                if (getActivity() != null) {
                    connectionResult.startResolutionForResult(getActivity(), REQUEST_CODE_RESOLVE_ERR);
                }
            } catch (IntentSender.SendIntentException e) {
                mGoogleApiClient.connect();
            }
        } else {
            onWidgetUpdate();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection only redraws; it does not reconnect.
        onWidgetUpdate();
    }

    public void onTwitterLogin(String token, String secret) {
        // Entry point for a Twitter token pair, used by twitterLogin's success callback.
        postTwitterToken(token, secret);
    }

    /**
     * Hook called after each login outcome and profile load; subclasses refresh their views here.
     */
    public void onWidgetUpdate() {

    }

    /**
     * Keeps at most one dialog on screen, and shows none while the fragment is detached.
     */
    public void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        progressDialog = ViewUtils.showProgressDialog(getActivity(), R.string.please_wait);
    }

    public void twitterLogin(final SocialWidget widget) {
        if (checkLogged(widget)) {
            // authorize opens Twitter's login screen. Its result returns through onActivityResult
            // to mTwitterAuthClient before either callback runs.
            mTwitterAuthClient.authorize(getActivity(), new com.twitter.sdk.android.core.Callback<TwitterSession>() {

                @Override
                public void failure(TwitterException exception) {
                    exception.printStackTrace();
                    onWidgetUpdate();
                }

                @Override
                public void success(com.twitter.sdk.android.core.Result<TwitterSession> result) {
                    // The token pair is read from TwitterCore's active session rather than from
                    // result.
                    TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                    TwitterAuthToken authToken = session.getAuthToken();
                    String token = authToken.token;
                    String secret = authToken.secret;
                    onTwitterLogin(token, secret);
                }
            });
        } else {
            onWidgetUpdate();
        }
    }

    /**
     * The profile is saved to the repository and replaces user, so later isLogged calls see the
     * new links. Both outcomes close the dialog and redraw. The failure toast uses the application
     * context, so it can still appear after the fragment detaches.
     */
    public void updateProfile() {
        ApiRequest.getService().getMyProfile(new Callback<User>() {
            @Override
            public void success(User item, retrofit.client.Response response) {
                UserRepo.getInstance().save(item);
                user = item;
                onWidgetUpdate();
                closeProgressDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                int errorStringId = ApiRequest.resolveError(error);
                Toast.makeText(App.getContext(), errorStringId, Toast.LENGTH_SHORT).show();
                closeProgressDialog();
                onWidgetUpdate();
            }
        });
    }
}
