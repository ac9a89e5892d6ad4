/*
 * Hosts the sign-in and sign-up screens in one content frame, switching between email login, email
 * sign-up, social login and password recovery fragments. Fragments call login or register, which
 * show a progress dialog and start an AsyncRequestExecutor with this activity as listener.
 * onRequestComplete hands results to the social fragments, then turns a successful auth or
 * register into a second TrackerSetter request through the same executor field. When that request
 * succeeds and a tracker preference is stored, MainActivity is opened and this activity finishes.
 * On failure the local database is cleared and an alert is shown. onCreate also checks Play
 * Services and asks for the accounts and background location permissions one after the other.
 */
package com.dorrador.tracknblog.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.AuthRequest;
import com.dorrador.tracknblog.api.async.RegisterRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.TrackerSetter;
import com.dorrador.tracknblog.api.models.Credentials;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.db.DatabaseHelper;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Tracker;
import com.dorrador.tracknblog.ui.fragments.login.LoginEmailFragment;
import com.dorrador.tracknblog.ui.fragments.login.PasswordRecoveryFragment;
import com.dorrador.tracknblog.ui.fragments.login.SignUpEmailFragment;
import com.dorrador.tracknblog.ui.fragments.login.SignUpSocialFragment;
import com.dorrador.tracknblog.ui.fragments.login.SocialLoginFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LoginActivity extends AppCompatActivity implements AsyncRequestExecutor.RequestListener {

    /**
     * Screen codes accepted by openFragment; any other value leaves the fragment to set as null.
     */
    public static final int EMAIL_LOGIN = 0;
    public static final int EMAIL_SIGNUP = 1;
    public static final int FACEBOOK_LOGIN = 2;
    public static final int PASSWORD_RECOVERY = 3;
    /**
     * Key under which onSaveInstanceState stores the fragment currently shown in the content
     * frame.
     */
    public static final String CONTENT_TAG = "mContent";
    public final String TAG = LoginActivity.class.getName();
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * At most one progress dialog is tracked here; showProgressDialog dismisses the old one before
     * storing the new one, and dismissProgressDialog resets this to null.
     */
    public ProgressDialog prDialog;
    /**
     * Holds only the latest request; each of login, register and setTrackerForUser replaces it,
     * and onRequestComplete reads its message as error text.
     */
    public AsyncRequestExecutor executor;
    /**
     * Set by openFragment and true only after the email sign-up screen was opened; when a tracker
     * is set, it adds the "register" extra to the MainActivity intent.
     */
    public boolean register;


    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login_content_frame);
        // Only a fresh start opens the social login screen; after recreation the fragment manager
        // brings back the saved fragment.
        if (savedInstanceState == null)
            openFragment(FACEBOOK_LOGIN);

        // When Play Services are missing, checkPlayServices may already have shown a resolution
        // dialog or called finish; this alert is shown in both cases.
        if (!checkPlayServices()) {
            showAlert(R.string.play_services_disabled);
        }
        // Records whether an accounts prompt is pending, so that the background location prompt is
        // not started at the same moment.
        boolean accountsRequested = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android M Permission check
            if (this.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                final String[] PERMISSION_ARRAY = new String[]{Manifest.permission.GET_ACCOUNTS};
                // Request code 123 is matched in onRequestPermissionsResult to chain the
                // background location request after this one is answered.
                this.requestPermissions(PERMISSION_ARRAY, 123);
                accountsRequested = true;
            }
        }

        // Reached only when no accounts prompt is pending, so the two system permission prompts
        // never overlap.
        if (!accountsRequested && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // When a rationale is due, the user is sent to this app's system details page
                // rather than shown a new prompt; cancel closes every activity in the task through
                // finishAffinity.
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Location permissions")
                            .setMessage(R.string.rationale_live_tracking)
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A "package" URI with this app's package name makes the
                                    // settings screen open the details page of this app.
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    finishAffinity();
                                    dialog.dismiss();
                                }
                            })
                            .show();

                } else {
                    // do asking permission
                    requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1234567);
                }

            }
        }

    }

    @Override
    public void onStart() {
        // Any notification posted through Utils is cleared each time the login screen becomes
        // visible.
        Utils.clearNotification();
        super.onStart();
    }

    /**
     * Only the accounts request code starts the follow-up; the grant result is not checked, so
     * background location is asked whether accounts were granted or denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The background location request waits until the accounts request has been answered.
        if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1234567);
        }
    }

    /**
     * Returns whatever fragment sits in content_frame, which may be null before any fragment is
     * attached.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Serves both stages of sign-in: auth or register results start tracker setup, and
     * TrackerSetter results decide between opening MainActivity and reporting an error.
     */
    @Override
    public void onRequestComplete(final ServerRequest request, ServerRequest.RequestResult result) {
        Fragment fragment = getCurrentFragment();
        // The social login and social sign-up fragments get every result before the activity acts
        // on it.
        if (fragment != null
                && fragment instanceof SocialLoginFragment
                || fragment instanceof SignUpSocialFragment) {
            ((AsyncRequestExecutor.RequestListener) fragment).onRequestComplete(request, result);
        }

        if (request instanceof TrackerSetter) {

            // Success alone is not enough: a stored tracker preference must also exist, otherwise
            // the failure branch clears data and alerts.
            if (result.getResultCode() == ServerRequest.SUCCESS && Tracker.getTrackerPref() != null) {
                Intent intent = new Intent(this, MainActivity.class);
                // The register extra is set when Token.isCreated() is true or when the sign-up
                // screen was opened, whichever holds.
                if (Token.isCreated() || register)
                    intent.putExtra("register", true);
                startActivity(intent);
                finish();
            } else {
                new DatabaseHelper(App.getContext()).clearAll();
                // On this failure path the dialog is closed here; on success the activity finishes
                // instead.
                dismissProgressDialog();
                showAlert(R.string.tracker_setting_error);
            }
        } else {
            // A successful auth or register starts the tracker request; the dismissal after this
            // chain runs too, so the dialog closes while that request is still running.
            if (result.getResultCode() == ServerRequest.SUCCESS) {
                setTrackerForUser();
            } else if (result.getResultCode() == ServerRequest.NETWORK_ERROR) {
                showAlert(result.getErrorText());
            } else {
                // For errors other than network ones, the executor's message wins;
                // result.getErrorText() is used only when that message is null.
                String errorText = executor.getMessage();
                if (errorText == null) {
                    showAlert(result.getErrorText());
                } else {
                    showAlert(errorText);
                }
            }
            dismissProgressDialog();
        }

    }

    /**
     * Returns true only when Play Services report SUCCESS; a recoverable error shows Google's
     * resolution dialog under PLAY_SERVICES_RESOLUTION_REQUEST, while any other error logs and
     * finishes the activity, and both return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
                dialog.show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saves the fragment in content_frame under CONTENT_TAG so the fragment manager can
        // restore it after recreation.
        getSupportFragmentManager().putFragment(outState, CONTENT_TAG, getCurrentFragment());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from this screen arrive here and are passed on to the
        // fragment in content_frame, if one exists.
        Fragment fragment = getCurrentFragment();
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the policy dialog with caller-supplied accept and cancel listeners; nothing is shown
     * while the activity is finishing, since a dialog cannot be attached to a closing window.
     */
    public void showPolicyDialog(DialogInterface.OnClickListener onAcceptClickListener, DialogInterface.OnClickListener onCancelClickListener) {
        if (!isFinishing()) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            View policyView = LayoutInflater.from(this).inflate(R.layout.policy_dialog, null);
            TextView txtPrivacyPolicy = policyView.findViewById(R.id.txt_policy);
            // LinkMovementMethod lets the user tap links inside the policy text.
            txtPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            mBuilder.setView(policyView);

            mBuilder.setPositiveButton(R.string.accept, onAcceptClickListener);
            mBuilder.setNegativeButton(R.string.cancel, onCancelClickListener);

            mBuilder.create().show();
        }

    }

    /**
     * Besides choosing the fragment, resets the register flag: true only for EMAIL_SIGNUP. The new
     * fragment is passed with addToBack false.
     */
    public void openFragment(final int fragType) {
        Fragment fragment = null;
        switch (fragType) {
            case EMAIL_LOGIN:
                fragment = new LoginEmailFragment();
                register = false;
                break;
            case EMAIL_SIGNUP:
                fragment = new SignUpEmailFragment();
                register = true;
                break;
            case FACEBOOK_LOGIN:
                fragment = new SocialLoginFragment();
                register = false;
                break;
            case PASSWORD_RECOVERY:
                fragment = new PasswordRecoveryFragment();
                register = false;
                break;
        }
        setFragment(fragment, false);
    }

    public void setFragment(Fragment fragment, boolean addToBack) {
        FragmentResolver.changeFragment(fragment, addToBack, this, false);
    }

    /**
     * Starts the auth stage: shows the wait dialog, wraps email and password in Credentials and
     * runs an AuthRequest; the result arrives in onRequestComplete.
     */
    public void login(final String email, final String password) {
        showProgressDialog(R.string.please_wait);
        final AuthRequest req = new AuthRequest(new Credentials(email, password));
        executor = new AsyncRequestExecutor(this, req);
        executor.start();
    }

    /**
     * Same flow as login, but sends a RegisterRequest built from the given sign-up data.
     */
    public void register(final UserRegister register) {
        showProgressDialog(R.string.please_wait);
        final RegisterRequest req = new RegisterRequest(register);
        executor = new AsyncRequestExecutor(this, req);
        executor.start();
    }

    /**
     * Any dialog still open is dismissed first, so repeated calls never leave two progress dialogs
     * showing.
     */
    public void showProgressDialog(int stringId) {
        dismissProgressDialog();
        prDialog = ViewUtils.showProgressDialog(this, stringId);
    }

    public void dismissProgressDialog() {
        if (prDialog != null) {
            prDialog.dismiss();
            prDialog = null;
        }
    }

    private void showAlert(final int msgId) {
        ViewUtils.showAlert(this, -1, getString(msgId));
    }

    private void showAlert(final String msgId) {
        ViewUtils.showAlert(this, -1, msgId);
    }

    /**
     * Second stage of sign-in, started from onRequestComplete or onUserLoaded; replaces the
     * executor, so a later error message comes from this request.
     */
    private void setTrackerForUser() {
        final TrackerSetter trackerSetter = new TrackerSetter();
        executor = new AsyncRequestExecutor(this, trackerSetter);
        executor.start();
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * A non-null user skips the auth request and goes straight to tracker setup; a null user does
     * nothing.
     */
    public void onUserLoaded(User user) {
        if (user != null) {
            setTrackerForUser();
        }
    }

}
