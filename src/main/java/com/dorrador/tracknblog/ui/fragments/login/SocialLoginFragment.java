/*
 * Runs the social login screen for Facebook, two Google flows (Sign-In client and Plus API
 * client), Twitter and links to email login or sign-up. Each provider flow first obtains a
 * provider token, then calls findUser, which sends a FindUserRequest carrying a SocialCallback.
 * onRequestComplete passes the answer back to that callback: true leads to a SocialRegisterRequest
 * login, and false, reached only after the privacy policy is accepted, leads to a profile fetch
 * and SignUpSocialFragment. A successful registration sends an analytics event and hands the User
 * to the host activity. The flows share the progress dialog, the main-thread handler and the host
 * activity. onCreateView must run before onActivityCreated, which builds the clients those flows
 * need.
 */
package com.dorrador.tracknblog.ui.fragments.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.FontViewFinder;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.FindUserRequest;
import com.dorrador.tracknblog.api.async.GoogleIdTokenRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.SocialRegisterRequest;
import com.dorrador.tracknblog.api.models.SocialUserRegister;
import com.dorrador.tracknblog.db.models.Country;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.activities.LoginActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.utils.DateFormat;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.services.AccountService;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives the Plus client's connection events and, as RequestListener, the completion of every
 * FindUserRequest and SocialRegisterRequest started with this fragment as listener.
 */
public class SocialLoginFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        AsyncRequestExecutor.RequestListener {
    /**
     * Space-separated scope list. createNewGoogleTokenTask prefixes it with "oauth2:" to form the
     * scope string for GoogleAuthUtil.getToken.
     */
    public static final String SCOPES = "https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile";

    /**
     * Request code for a Google Play services connection resolution. Its result makes
     * onActivityResult reconnect the Plus client or run onConnected.
     */
    private final static int REQUEST_CODE_RESOLVE_ERR = 1;
    /**
     * Request code of the GoogleSignInClient intent. onActivityResult turns its result into a
     * GoogleSignInAccount.
     */
    private static final int REQUEST_CODE_GOOGLE = 9001;
    private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;

    /**
     * Plus API client for the google-plus flow. Its connection callbacks (onConnected,
     * onConnectionFailed, onConnectionSuspended) drive that flow.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Google Sign-In client for the google-oauth2 flow. google2Login launches its intent and
     * signOut signs it out.
     */
    private GoogleSignInClient mSignInClient;

    private MapView mapView;
    /**
     * Holds at most one wait dialog. showProgressDialog dismisses any previous one before
     * replacing it, and closeProgressDialog dismisses and nulls it through the handler.
     */
    private ProgressDialog progressDialog;
    /**
     * Receives every activity result not matched by the Twitter, resolution or Google Sign-In
     * codes, so the Facebook SDK can finish its login and call ProfileRequestCallback.
     */
    private CallbackManager callbackManager;
    /**
     * Created in onActivityCreated, so it posts to the main thread's looper. Background work such
     * as the Twitter profile thread and the token task posts UI changes through it.
     */
    Handler handler;

    /**
     * Host activity, set in onActivityCreated. The click handlers, analytics calls and request
     * callbacks all use it, so they rely on that method having run.
     */
    LoginActivity activity;

    /**
     * Finishes setup after onCreateView: starts the MapView lifecycle, creates the handler, the
     * Facebook callback manager and both Google clients, then requests a Google sign-out.
     * Everything later in the class reads these fields.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mapView is assigned in onCreateView, which runs before this method. The calls in
        // onResume, onPause, onLowMemory and onDestroy forward the rest of the fragment lifecycle
        // to it.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
            }
        });

        activity = (LoginActivity) getActivity();


        handler = new Handler();

        // Create a new Facebook Callback manager
        callbackManager = CallbackManager.Factory.create();

        // Used for each Facebook login started from this screen. On success it fetches the Graph
        // profile and calls back into findFacebook.
        final ProfileRequestCallback profileRequestCallback = new ProfileRequestCallback(this);

        // Register a Facebook callback on button clicks
        LoginManager.getInstance().registerCallback(callbackManager, profileRequestCallback);

        // Asks for an ID token plus profile and email scopes. googleLoginWithAccount later reads
        // that ID token and the account email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_CLIENT_ID.apps.googleusercontent.com")
                .requestScopes(new Scope(Scopes.PROFILE), new Scope(Scopes.EMAIL))
                .build();
        Log.d("GSO", "Options created");

        // Build a GoogleSignInClient with the options specified by gso.
        mSignInClient = GoogleSignIn.getClient(activity, gso);
        Log.d("GSO", "GSO client instantiated");


        // Built but not connected here. The connection starts in googleLogin or after a resolution
        // result, and connection events come back to this fragment.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Must follow the two client builds above, because signOut uses both mSignInClient and
        // mGoogleApiClient.
        signOut();
    }

    /**
     * Dismissal is posted to the handler, so this can be called from background threads such as
     * the token task. Because the null check runs inside the post, a second call finds nothing to
     * dismiss.
     */
    public void closeProgressDialog() {
        handler.post(() -> {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        });
    }

    /**
     * Dispatches by request code: the Twitter auth client first, then Play services resolution,
     * then Google Sign-In, and anything else to the Facebook callback manager.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Twitter code comes from the SDK rather than from a constant here, so it is compared
        // before the fixed codes.
        if (requestCode == mTwitterAuthClient.getRequestCode()) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
            // After a successful resolution, an idle client is reconnected. An already connected
            // client gets onConnected called directly, because no new connection event will
            // arrive. A cancelled resolution only hides the wait dialog.
            if (resultCode == Activity.RESULT_OK && !mGoogleApiClient.isConnected() && !mGoogleApiClient
                    .isConnecting()) {
                mGoogleApiClient.connect();
            } else if (resultCode == Activity.RESULT_OK && mGoogleApiClient
                    .isConnected()) {
                onConnected(null);
            } else {
                this.closeProgressDialog();
            }
        } else if (requestCode == REQUEST_CODE_GOOGLE) {
            Log.d("GSO", "onActivityResult");
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // On failure getResult throws ApiException, and the catch ends with the "Login
                // failed" toast from updateUI(null).
                GoogleSignInAccount account = task.getResult(ApiException.class);
                googleLoginWithAccount(account);
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                Log.w("GSO", "signInResult:failed code=" + e.getStatusCode());
                updateUI(null);
            }
        } else {
            // Completes Facebook's logInWithReadPermissions, which then invokes
            // ProfileRequestCallback.
            callbackManager.onActivityResult(requestCode, resultCode, data);

        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Runs once the Plus client connects. The account name is used as both id and email for the
     * google-plus lookup, and googleCallback then fetches an OAuth token for the next step.
     */
    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        showProgressDialog();
        final String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);

        findUser("google-plus", accountName, accountName, googleCallback);
    }

    /**
     * With a resolution, starts the Play services UI under REQUEST_CODE_RESOLVE_ERR so
     * onActivityResult can continue, and retries connect if the intent cannot be sent. Without
     * one, it closes the wait dialog and runs the onWidgetUpdate hook.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                if (getActivity() != null)
                    connectionResult.startResolutionForResult(getActivity(), REQUEST_CODE_RESOLVE_ERR);
            } catch (IntentSender.SendIntentException e) {
                mGoogleApiClient.connect();
            }
        } else {
            this.closeProgressDialog();
            onWidgetUpdate();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        onWidgetUpdate();
    }

    /**
     * Called by system when creating fragment view
     *
     * @param inflater           the LayoutInflater
     * @param container          the view group
     * @param savedInstanceState the Bundle
     * @return the inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialises the Maps SDK before inflating the layout that contains the MapView.
        MapsInitializer.initialize(getContext());

        View _view = inflater.inflate(R.layout.fr_social_login, container, false);

        SignInButton signInButton = (SignInButton) FontViewFinder.findViewWithFont((TextView) _view.findViewById(R.id.btnLoginFacebook), _view,
                R.id.btnLoginGoogle);
        TextView btnLoginTwitter = (TextView) _view.findViewById(R.id.btnLoginTwitter);
        TextView twitterLogin = (TextView) _view.findViewById(R.id.twitterLogin);
        TwitterLoginButton loginButton = (TwitterLoginButton) FontViewFinder.findViewWithFont(btnLoginTwitter, _view, R.id.tw_login_button);

        /*
         * Twitter linking callback
         */
        loginButton.setCallback(new Callback<TwitterSession>() {
            // Reads token and secret from the active session and name and id from the result, then
            // continues in onTwitterLogin, the same steps as twitterLogin's authorize callback.
            // The failure method below does nothing.
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
                TwitterAuthToken authToken = twitterSession.getAuthToken();

                String token = authToken.token;
                String secret = authToken.secret;
                String userName = result.data.getUserName();
                String userId = String.valueOf(result.data.getUserId());
                onTwitterLogin(token, secret, userName, userId);
            }

            @Override
            public void failure(TwitterException exception) {
            }
        });

        // Must be assigned here, since onActivityCreated and the lifecycle forwarding methods call
        // into it.
        mapView = (MapView) _view.findViewById(R.id.mapview);

        // Add button event handlers
        _view.findViewById(R.id.btnLoginFacebook).setOnClickListener(v -> facebookLogIn());
        // The two Google buttons start different flows: googleLogin uses the Plus client
        // (google-plus) and google2Login uses the Sign-In client (google-oauth2).
        _view.findViewById(R.id.btnLoginGoogle).setOnClickListener(v -> googleLogin());
        _view.findViewById(R.id.btnLoginGoogle2).setOnClickListener(v -> google2Login());
        // Both Twitter views start the same authorize flow. The email buttons only ask the host
        // activity to switch fragments.
        _view.findViewById(R.id.btnLoginTwitter).setOnClickListener(v -> twitterLogin());
        _view.findViewById(R.id.twitterLogin).setOnClickListener(v -> twitterLogin());
        _view.findViewById(R.id.btnLoginEmail).setOnClickListener(v -> activity.openFragment(LoginActivity.EMAIL_LOGIN));
        _view.findViewById(R.id.btnSignUp).setOnClickListener(v -> activity.openFragment(LoginActivity.EMAIL_SIGNUP));
        return _view;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Called when the Fragment is no longer resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Shared listener for FindUserRequest and SocialRegisterRequest runs. The GoogleIdTokenRequest
     * runs in this class pass their own lambdas instead of this.
     */
    @Override
    public void onRequestComplete(final ServerRequest serverRequest, final ServerRequest.RequestResult result) {
        if (result.getResultCode() == ServerRequest.SUCCESS) {
            // A successful registration with a null user only closes the dialog. Otherwise the
            // success event is sent for the request's backend and the user is handed to the
            // activity.
            if (serverRequest instanceof SocialRegisterRequest) {
                final SocialRegisterRequest request = (SocialRegisterRequest) serverRequest;
                final User user = (User) result.getResult();

                if (user == null) {
                    closeProgressDialog();
                } else {
                    sendSocialLoginSuccessEvent(request);
                    activity.onUserLoaded(user);
                }
            }

            if (serverRequest instanceof FindUserRequest) {
                final FindUserRequest findUserRequest = (FindUserRequest) serverRequest;
                // callback is the SocialCallback given to findUser, so each provider decides its
                // own next step from this one answer.
                final Boolean exists = (Boolean) result.getResult();
                final SocialCallback callback = findUserRequest.getCallback();


                // Unknown user on Twitter: the wait dialog is closed and a create-account
                // confirmation comes before the privacy policy. Other backends go straight to the
                // policy. A known user calls the callback with true at once.
                if (!exists) {
                    if (findUserRequest.getBackend().equals("twitter")) {
                        closeProgressDialog();
                        showNewUserDialog((dialog, which) -> {
                                    dialog.dismiss();
                                    showPrivacyDialog(callback);
                                },
                                (dialog, which) -> dialog.dismiss());
                    } else {
                        showPrivacyDialog(callback);
                    }
                } else {
                    callback.call(true);
                }
            }
        } else {
            // Every non-success result hides the dialog. A server error on a google-plus
            // registration also toasts "Server error". Then either a validation alert with the
            // parsed error message or the result's own toast follows, so that case shows two
            // messages.
            closeProgressDialog();

            if (result.getResultCode() == ServerRequest.SERVER_ERROR) {
                if (serverRequest instanceof SocialRegisterRequest) {
                    final SocialRegisterRequest request = (SocialRegisterRequest) serverRequest;
                    if (request.getBackend().equals("google-plus")) {
                        updateUI("Server error");
                    }
                }
            }

            if (result.getResultCode() == ServerRequest.VALIDATION_ERROR) {
                final String msg = AsyncRequestExecutor.getMessage(result.getError());
                ViewUtils.showAlert(activity, -1, msg);
            } else {
                result.resolveToast(activity);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Sends a screen view when a tracker exists, and toasts the display name if Google Sign-In
     * still holds an account from an earlier session.
     */
    @Override
    public void onStart() {
        super.onStart();
        final Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            ScreenViewTracker.sendScreenView(SocialLoginFragment.class, tracker);
        }

        // Check existing session
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (null != account) {
            updateUI(account.getDisplayName());
        }

        Log.d("GSO", "already signed on");
    }

    /**
     * Replaces rather than stacks dialogs. Any exception while dismissing the old one is printed
     * and ignored, so a new dialog can still be shown, but only while an activity is attached.
     * Unlike closeProgressDialog it acts directly rather than through the handler.
     */
    public void showProgressDialog() {
        try {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        if (getActivity() != null)
            this.progressDialog = ViewUtils.showProgressDialog(getActivity(), R.string.please_wait);
    }

    /**
     * Builds the google-plus token task that googleCallback runs. In the background it asks
     * GoogleAuthUtil for an OAuth token for the Plus account. On the main thread, a token leads to
     * a profile fetch for a new user (exists false) or straight registration for a known one
     * (exists true).
     */
    private AsyncTask<Void, Void, String> createNewGoogleTokenTask(final boolean exists) {
        return new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        String token = null;

                        try {
                            token =
                                    GoogleAuthUtil.getToken(
                                            getActivity(),
                                            Plus.AccountApi.getAccountName(mGoogleApiClient),
                                            "oauth2:" + SCOPES);
                        } catch (UserRecoverableAuthException e) {
                            // Account is in the Android device but authorization hasn't been
                            // given by the user
                            Intent i = e.getIntent();
                            // The literal 1 equals REQUEST_CODE_RESOLVE_ERR, so the consent result
                            // lands in the reconnect branch of onActivityResult. Meanwhile the
                            // token stays null and onPostExecute does nothing.
                            startActivityForResult(i, 1);
                        } catch (Exception ignored) {
                            // doInBackground runs off the main thread, so the "Login failed" toast
                            // is posted to the handler. The dialog close already posts itself.
                            closeProgressDialog();
                            handler.post(() -> updateUI(null));
                        }

                        return token;
                    }

                    @Override
                    protected void onPostExecute(final String token) {
                        // A null token ends the flow here; the failure paths above have already
                        // handled the UI.
                        if (token != null) {
                            // We have a token so send it
                            if (!exists) {
                                getGooglePlusProfile(token);
                            } else {
                                googleLogin(token);
                            }
                        }
                    }
                };
    }

    /**
     * Records a login attempt, then starts the Facebook login with these read permissions. The
     * result returns through onActivityResult to callbackManager and from there to
     * ProfileRequestCallback.
     */
    @SuppressWarnings("deprecation")
    void facebookLogIn() {
        final Tracker tracker = ((App) activity.getApplication()).getTracker(
                App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.send(new HitBuilders.SocialBuilder()
                    .setNetwork(
                            App.getContext().getString(R.string.ga_network_facebook))
                    .setAction(
                            App.getContext().getString(R.string.ga_network_action_login_attempt))
                    .build());
        }

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(
                "email",
                "public_profile",
                "user_birthday",
                "user_location"));
    }

    /**
     * Path for a known Facebook user: registers with the access token and no profile. The reply is
     * handled in onRequestComplete.
     */
    void facebookLogin(String token) {
        showProgressDialog();

        final SocialUserRegister socialUserRegister = new SocialUserRegister(token, null);
        final SocialRegisterRequest socialRegisterRequest = new SocialRegisterRequest(socialUserRegister, "facebook");
        new AsyncRequestExecutor<>(this, socialRegisterRequest).start();
    }

    /**
     * Called with the Graph profile; looks up the user by Facebook id and email. The callback then
     * logs a known user in, or builds a profile from the JSON for a new one. If email or id is
     * missing, getString throws and the flow stops after printing the trace.
     */
    final void findFacebook(JSONObject object) {
        try {
            final String email = object.getString("email");
            final String id = object.getString("id");
            findUser("facebook", id, email, exists -> {
                // The token is read when the lookup answers, from the SDK's current access token
                // rather than from the LoginResult.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (exists) {
                    facebookLogin(accessToken.getToken());
                } else {
                    openUserFacebook(object, accessToken.getToken());
                }
            });

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Single entry point for existence checks. The callback travels inside FindUserRequest, and
     * onRequestComplete gets it back with getCallback.
     */
    private void findUser(String vendor, String id, String email, final SocialCallback callback) {
        Log.d("GSO", "finduser backend:" + vendor + " id: " + id + " email: " + email);

        final FindUserRequest findUserRequest = new FindUserRequest(vendor, id, email, callback);
        new AsyncRequestExecutor<>(this, findUserRequest).start();
    }

    /**
     * New-user google-oauth2 path. It checks the ID token through GoogleIdTokenRequest, copies
     * whichever of given name, family name, email and picture are present into a User, and opens
     * social sign-up. A null token result does nothing, and a failed request toasts an error.
     */
    void getGoogleOauth2Profile(final String token) {

        Log.d("GSO", "getGoogleOauth2Profile");

        final User user = new User();
        final GoogleIdTokenRequest googleIdTokenRequest = new GoogleIdTokenRequest(token);
        new AsyncRequestExecutor<>((serverRequest, result) -> {
            if (result.getResultCode() == ServerRequest.SUCCESS) {
                if (serverRequest instanceof GoogleIdTokenRequest) {
                    GoogleIdToken googleIdToken = (GoogleIdToken) result.getResult();
                    if (googleIdToken != null) {
                        GoogleIdToken.Payload payload = googleIdToken.getPayload();
                        Log.d("GSO", "User ID: " + payload.getSubject());

                        String email = payload.getEmail();
                        String pictureUrl = (String) payload.get("picture");
                        String familyName = (String) payload.get("family_name");
                        String givenName = (String) payload.get("given_name");

                        if (pictureUrl != null) {
                            // The picture claim gets "0" appended before it is stored as the
                            // avatar URL.
                            user.setAvatarUrl(pictureUrl + "0");
                        }
                        if (givenName != null) {
                            user.setFirstName(givenName);
                        }
                        if (familyName != null) {
                            user.setLastName(familyName);
                        }
                        if (email != null) {
                            user.setEmail(email);
                        }

                        // Dismisses without nulling the field. openSignUpFragment then calls
                        // closeProgressDialog, which dismisses the same dialog again and clears
                        // the field.
                        if (null != progressDialog) {
                            progressDialog.dismiss();
                        }

                        openSignUpFragment(new SocialUserRegister(token, user), "google-oauth2");
                    }
                }
            } else {
                updateUI("Error, please try again");
            }
        }, googleIdTokenRequest).start();

    }

    /**
     * New-user google-plus path, reached from the token task with an OAuth token. It follows the
     * same steps as getGoogleOauth2Profile but tags the sign-up with the google-plus backend.
     */
    void getGooglePlusProfile(final String token) {
        final User user = new User();

        final GoogleIdTokenRequest googleIdTokenRequest = new GoogleIdTokenRequest(token);
        new AsyncRequestExecutor<>((serverRequest, result) -> {
            if (result.getResultCode() == ServerRequest.SUCCESS) {
                if (serverRequest instanceof GoogleIdTokenRequest) {
                    GoogleIdToken googleIdToken = (GoogleIdToken) result.getResult();
                    if (googleIdToken != null) {
                        GoogleIdToken.Payload payload = googleIdToken.getPayload();

                        String userId = payload.getSubject();
                        System.out.println("User ID: " + userId);

                        String email = payload.getEmail();
                        boolean emailVerified = payload.getEmailVerified();
                        String name = (String) payload.get("name");
                        String pictureUrl = (String) payload.get("picture");
                        String locale = (String) payload.get("locale");
                        String familyName = (String) payload.get("family_name");
                        String givenName = (String) payload.get("given_name");

                        if (pictureUrl != null) {
                            user.setAvatarUrl(pictureUrl + "0");
                        }
                        if (givenName != null) {
                            user.setFirstName(givenName);
                        }
                        if (familyName != null) {
                            user.setLastName(familyName);
                        }
                        if (email != null) {
                            user.setEmail(email);
                        }

                        if (null != progressDialog) {
                            progressDialog.dismiss();
                        }

                        openSignUpFragment(new SocialUserRegister(token, user), "google-plus");
                    }
                }
            } else {
                updateUI("Error, please try again");
            }
        }, googleIdTokenRequest).start();
    }

    /*
     * Originate login with Google
     */
    @SuppressWarnings("deprecation")
    void google2Login() {
        // Records the attempt, then reuses a cached Sign-In account if there is one. Otherwise it
        // launches the sign-in intent, whose result returns under REQUEST_CODE_GOOGLE to
        // googleLoginWithAccount.
        final Tracker tracker = ((App) activity.getApplication()).getTracker(
                App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.send(new HitBuilders.SocialBuilder()
                    .setNetwork(
                            App.getContext().getString(R.string.ga_network_google_sign_on))
                    .setAction(
                            App.getContext().getString(R.string.ga_network_action_login_attempt))
                    .build());
        }

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (null != account) {
            googleLoginWithAccount(account);
            updateUI("Hello " + account.getDisplayName());
        } else {
            // Create and start a login Intent
            Intent signInIntent = mSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE);
        }
    }

    /*
     * Originate login with Google Plus
     */
    @SuppressWarnings("deprecation")
    void googleLogin() {
        // Records the attempt, then checks the account permission. checkSelfPermission returns 0
        // only when granted, so on API 23 and later any other value requests the permission under
        // code 123 and returns without connecting. Otherwise connecting leads to onConnected or
        // onConnectionFailed.
        final Tracker tracker = ((App) activity.getApplication()).getTracker(
                App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.send(new HitBuilders.SocialBuilder()
                    .setNetwork(
                            App.getContext().getString(R.string.ga_network_google_plus))
                    .setAction(
                            App.getContext().getString(R.string.ga_network_action_login_attempt))
                    .build());
        }

        // Ask for the accounts permission on Android 6.0 and later
        if (Build.VERSION.SDK_INT >= 23
                && getActivity().checkSelfPermission("android.permission.GET_ACCOUNTS") != 0) {
            requestPermissions(new String[]{"android.permission.GET_ACCOUNTS"}, 123);
            return;
        }

        mGoogleApiClient.registerConnectionCallbacks(this);
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        } else {
            Plus.AccountApi.getAccountName(mGoogleApiClient);
        }
    }

    /**
     * Known google-plus user: registers with the OAuth token only. This private overload is
     * reached from the token task's onPostExecute.
     */
    private void googleLogin(String token) {
        final SocialUserRegister socialUserRegister =
                new SocialUserRegister(token, null);
        final SocialRegisterRequest socialRegisterRequest =
                new SocialRegisterRequest(socialUserRegister,
                        "google-plus");

        new AsyncRequestExecutor<>(this, socialRegisterRequest)
                .start();
    }

    /**
     * Runs after sign-in, or from google2Login with a cached account. It looks up the user under
     * google-oauth2 with the email as both id and email. In the callback the ID token check from
     * showGoogleOauth2Profile starts first. Then, if there is an ID token, a known user logs in
     * with it and a new user gets a profile fetch.
     */
    private void googleLoginWithAccount(GoogleSignInAccount account) {
        String token = account.getIdToken();
        Log.d("GSO", "Token received");
        String id = account.getEmail();
        Log.d("GSO", "Id " + id);

        findUser("google-oauth2",
                id, id, exists -> {
                    showGoogleOauth2Profile(token);
                    if (token != null) {
                        Log.d("GSO", "Token received");
                        if (!exists) {
                            Log.d("GSO", "None found.");
                            getGoogleOauth2Profile(token);
                        } else {
                            googleLoginWithToken(token);
                        }
                    }
                });
    }

    /**
     * Known google-oauth2 user: registers with the ID token only. The reply goes to
     * onRequestComplete.
     */
    void googleLoginWithToken(String token) {
        final SocialUserRegister socialUserRegister =
                new SocialUserRegister(token, null);
        final SocialRegisterRequest socialRegisterRequest =
                new SocialRegisterRequest(
                        socialUserRegister, "google-oauth2");

        new AsyncRequestExecutor<>(this, socialRegisterRequest).start();
    }

    /**
     * Known Twitter user: registers with token and secret. Twitter is the only backend here whose
     * SocialUserRegister carries a secret.
     */
    public void loginTwitter(String token, String secret) {
        final SocialUserRegister socialUserRegister =
                new SocialUserRegister(token, secret, null);
        final SocialRegisterRequest socialRegisterRequest =
                new SocialRegisterRequest(socialUserRegister, "twitter");

        new AsyncRequestExecutor<>(this, socialRegisterRequest).start();
    }

    /**
     * Shows the wait dialog, then on a worker thread fetches the account for its avatar, splits
     * the name and looks up the user by Twitter id without an email. Results return through the
     * handler, and any exception prints and closes the dialog.
     */
    private void onTwitterLogin(final String token, final String secret,
                                final String name, final String id) {
        showProgressDialog();
        /*
         * Get the user's profile
         */
        Thread cameraThread;
        cameraThread = new Thread(() -> {
            try {
                TwitterSession activeSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
                TwitterApiClient twitterApiClient = new TwitterApiClient(activeSession);
                AccountService accountService = twitterApiClient.getAccountService();
                Call<com.twitter.sdk.android.core.models.User> userCall = accountService.verifyCredentials(true, false, false);
                // Retrofit's execute blocks until the response arrives, which is why this runs on
                // its own thread.
                Response<com.twitter.sdk.android.core.models.User> userResponse = userCall.execute();

                com.twitter.sdk.android.core.models.User userObj = userResponse.body();
                User tnbUser = new User();
                String bURL = userObj.profileImageUrl;
                tnbUser.setAvatarUrl(bURL);

                if (name != null) {
                    // Only the first two words are used: "Ana Maria Lopez" gives first name "Ana"
                    // and last name "Maria", and a single word sets only the first name.
                    final String[] arr = name.split(" ");
                    tnbUser.setFirstName(arr[0]);
                    if (arr.length > 1) {
                        tnbUser.setLastName(arr[1]);
                    }
                }
                // The lookup callback is posted to the handler, so the login request or fragment
                // switch happens on the main thread.
                findUser("twitter", id,
                        null, exists -> handler.post(() -> {
                            if (exists) {
                                loginTwitter(token, secret);
                            } else {
                                closeProgressDialog();
                                openSignUpFragment(new SocialUserRegister(token, secret, tnbUser), "twitter");
                            }
                        }));

            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> closeProgressDialog());
            }
        });
        cameraThread.start();
    }

    /**
     * Open Fragment for signup providing default data
     */
    public void openSignUpFragment(SocialUserRegister socialUserRegister,
                                    String vendor) {
        // Each provider's new-user path can end here. Because the dialog is closed first, the
        // sign-up screen appears without a wait dialog over it.
        closeProgressDialog();
        final SignUpSocialFragment f = SignUpSocialFragment.getInstance(socialUserRegister, vendor);
        activity.setFragment(f, true);
    }

    /**
     * Builds a User from the Graph profile for an unknown Facebook user. If isValid accepts it,
     * the user is registered directly with that profile; otherwise sign-up opens prefilled with
     * it. A missing first_name, last_name, birthday, email or id aborts the whole step with a
     * printed trace, while location and gender failures are caught locally.
     */
    void openUserFacebook(final JSONObject meObject,
                                  final String token) {
        try {
            final User user = new User();
            SocialUserRegister socialUserRegister = new SocialUserRegister(
                    token, user);

            user.setFirstName(meObject.getString("first_name"));
            user.setLastName(meObject.getString("last_name"));

            if (meObject.has("location")) {
                // Geocodes the location name to at most one match and keeps only its country code.
                // A geocoder error or no match leaves the country unset.
                String address = meObject.getJSONObject("location").getString(
                        "name");
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                try {
                    List<Address> listAddresses = geocoder
                            .getFromLocationName(address, 1);
                    if (!listAddresses.isEmpty()) {
                        Address add = listAddresses.get(0);
                        String country = add.getCountryCode();
                        if (country != null) {
                            Country fbCountry = new Country();
                            fbCountry.setCode(country);
                            user.setCountry(fbCountry);
                        }
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }

            final String fbConvertedBirthDate = DateFormat
                    .convertFacebookDate(meObject
                            .getString("birthday"));
            user.setBirthdate(fbConvertedBirthDate);

            try {
                // Any gender value other than "male" is stored as "F". A missing gender field
                // throws into the catch and leaves gender unset.
                if (meObject.getString("gender").equals("male")) {
                    user.setGender("M");
                } else {
                    user.setGender("F");
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            user.setEmail(meObject.getString("email"));
            // The Facebook id fills the %s, so id 42 yields a large-picture URL for user 42.
            user.setAvatarUrl(String.format(
                    "https://graph.facebook.com/%s/picture?type=large",
                    meObject.getString("id")));

            if (user.isValid()) {
                // Login
                showProgressDialog();

                final SocialRegisterRequest socialRegisterRequest = new SocialRegisterRequest(
                        socialUserRegister,
                        "facebook");
                new AsyncRequestExecutor<>(
                        this, socialRegisterRequest)
                        .start();
            } else {
                // Sign up
                openSignUpFragment(socialUserRegister,
                        "facebook");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the request's backend to its analytics network label. An unlisted backend leaves
     * network null, and the success event is still sent whenever a tracker exists.
     */
    private void sendSocialLoginSuccessEvent(final SocialRegisterRequest request) {

        String network = null;
        switch (request.getBackend()) {
            case "facebook":
                network = App
                        .getContext()
                        .getString(
                                R.string.ga_network_facebook);
                break;
            case "google-plus":
                network = App
                        .getContext()
                        .getString(
                                R.string.ga_network_google_plus);
                break;
            case "twitter":
                network = App
                        .getContext()
                        .getString(
                                R.string.ga_network_twitter);
                break;
            case "google-oauth2":
                network = App
                        .getContext()
                        .getString(
                                R.string.ga_network_google_sign_on);
                break;

        }

        final Tracker tracker = ((App) activity.getApplication()).getTracker(
                App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.send(new HitBuilders.SocialBuilder()
                    .setNetwork(network)
                    .setAction(
                            App.getContext().getString(R.string.ga_network_action_login_success))
                    .build());
        }
    }

    /* Checks the ID token and logs the profile data it carries
     */
    void showGoogleOauth2Profile(final String token) {

        // Starts its own request, so it runs alongside the login or profile fetch that
        // googleLoginWithAccount starts next. On success it only logs claims and dismisses the
        // dialog; on failure it toasts an error.
        Log.d("GSO", "getGoogleOauth2Profile");

        final GoogleIdTokenRequest googleIdTokenRequest = new GoogleIdTokenRequest(token);
        Log.d("GSO", "checking token");
        new AsyncRequestExecutor<>((serverRequest, result) -> {
            if (result.getResultCode() == ServerRequest.SUCCESS) {
                if (serverRequest instanceof GoogleIdTokenRequest) {
                    GoogleIdToken googleIdToken = (GoogleIdToken) result.getResult();
                    if (googleIdToken != null) {
                        GoogleIdToken.Payload payload = googleIdToken.getPayload();

                        // Print user identifier
                        String userId = payload.getSubject();
                        Log.d("GSO", "User ID: " + userId);

                        // Get profile information from payload
                        String email = payload.getEmail();
                        String pictureUrl = (String) payload.get("picture");
                        String givenName = (String) payload.get("given_name");

                        if (pictureUrl != null) {
                            Log.d("GSO", "Picture" + pictureUrl);
                        }

                        if (givenName != null) {
                            Log.d("GSO", "Give name" + givenName);
                        }

                        if (email != null) {
                            Log.d("GSO", "Email" + email);
                        }

                        // If progressDialog is not-null then dismiss the dialog
                        if (null != progressDialog) {
                            (progressDialog).dismiss();
                        }
                    }
                }

            } else {
                updateUI("Error, please try again");
            }
        }, googleIdTokenRequest).start();


    }

    /**
     * Confirm/cancel dialog for creating an account. The caller supplies both click actions.
     */
    private void showNewUserDialog(final DialogInterface.OnClickListener dialogInterfaceOK,
                                   final DialogInterface.OnClickListener dialogInterfaceCancel) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.create_user_message);
        builder.setPositiveButton(R.string.btn_create_new_user, dialogInterfaceOK);
        builder.setNegativeButton(R.string.cancel, dialogInterfaceCancel);
        builder.create().show();
    }

    /**
     * Accepting the host activity's policy dialog is the only place that calls a SocialCallback
     * with false, which continues the new-user path. Declining only closes the dialog, and the
     * flow stops there.
     */
    public void showPrivacyDialog(final SocialCallback callback) {
        activity.showPolicyDialog((dialog, which) -> {
                    dialog.dismiss();
                    callback.call(false);
                },
                (dialog, which) -> dialog.dismiss());
    }

    /**
     * Signs the Sign-In client out asynchronously and toasts "Sign out" when done. If the Plus
     * client is connected, it also signs out, clears the default account, disconnects and connects
     * again.
     */
    private void signOut() {
        mSignInClient.signOut()
                .addOnCompleteListener(getActivity(), task -> updateUI("Sign out"));

        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        }
    }

    /*
     * Originate login with Twitter
     */
    @SuppressWarnings("deprecation")
    void twitterLogin() {
        // Records the attempt and runs the Twitter auth client. Its activity result reaches the
        // client through the first branch of onActivityResult, and success continues in
        // onTwitterLogin just as the login button's callback does.
        final Tracker tracker = ((App) activity.getApplication()).getTracker(
                App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.send(new HitBuilders.SocialBuilder()
                    .setNetwork(
                            App.getContext().getString(R.string.ga_network_twitter))
                    .setAction(
                            App.getContext().getString(R.string.ga_network_action_login_attempt))
                    .build());
        }

        mTwitterAuthClient.authorize(getActivity(), new Callback<TwitterSession>() {

            @Override
            public void failure(TwitterException exception) {
                exception.printStackTrace();
            }

            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
                TwitterAuthToken authToken = twitterSession.getAuthToken();

                String token = authToken.token;
                String secret = authToken.secret;
                String userName = result.data.getUserName();
                String userId = String.valueOf(result.data.getUserId());

                onTwitterLogin(token, secret, userName, userId);
            }
        });
    }

    /**
     * Only shows a short toast: the given text, or "Login failed" when it is null.
     */
    void updateUI(@Nullable String name) {
        if (name != null) {
            Toast.makeText(getActivity(), name, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "Login failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Continuation passed through findUser. exists is true for a known account, and false once a
     * new user has accepted the privacy policy.
     */
    public interface SocialCallback {
        void call(boolean exists);
    }

    /* Twitter configuration */
    private TwitterAuthClient mTwitterAuthClient = new TwitterAuthClient();

    /**
     * Continuation for the google-plus lookup started in onConnected. Each call builds and
     * executes a fresh AsyncTask, since one AsyncTask instance can execute only once.
     */
    public SocialCallback googleCallback = exists -> createNewGoogleTokenTask(exists).execute();

    public void onWidgetUpdate() {
        // Hook called when the Google API client connection fails or is suspended.
    }
}
