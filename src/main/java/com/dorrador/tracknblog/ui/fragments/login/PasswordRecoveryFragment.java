/*
 * Shows the password recovery screen, sends a reset request for the typed email and reports the
 * server's answer. The form is wired in onActivityCreated: the restore button starts
 * sendPassRecovery, and the other three buttons ask the login activity to open the Facebook, sign
 * up or email login screen. A non-empty email builds a reset request, shows a wait dialog and
 * starts an async executor with this fragment as its listener. onRequestComplete then closes the
 * dialog and either shows a success message and returns to email login, or shows an error.
 */
package com.dorrador.tracknblog.ui.fragments.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.PassResetRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.ui.activities.LoginActivity;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.google.android.gms.analytics.Tracker;

public class PasswordRecoveryFragment extends Fragment implements AsyncRequestExecutor.RequestListener{

	public EditText txtEmail;
    public TextView btnSignUpEmail;
    public TextView btnLoginEmail;
    public TextView btnFBLogin;
    public AsyncRequestExecutor executor;
    /**
     * Set in onActivityCreated; the click handlers and the dialog helpers all use it, so they
     * depend on that step having run.
     */
    public LoginActivity activity;
    public ProgressDialog prDialog;
    public TextView btnRestore;
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (LoginActivity) getActivity();
        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordRecoveryFragment.this.sendPassRecovery();
            }
        });
        btnFBLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openFragment(LoginActivity.FACEBOOK_LOGIN);
            }
        });
        btnSignUpEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openFragment(LoginActivity.EMAIL_SIGNUP);
            }
        });
        btnLoginEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openFragment(LoginActivity.EMAIL_LOGIN);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_pass_recovery, container, false);
        txtEmail = view.findViewById(R.id.etUsername);
        btnSignUpEmail = view.findViewById(R.id.btnSignUp);
        btnLoginEmail = view.findViewById(R.id.btnLoginEmail);
        btnFBLogin = view.findViewById(R.id.btnFBLogin);
        btnRestore = view.findViewById(R.id.btnRestore);
        return view;
    }
    
    /**
     * Keeps the dialog in prDialog so that dismissProgressDialog can close it later.
     */
    public void showProgressDialog(int res) {
        prDialog = ViewUtils.showProgressDialog(activity, res);
    }

    /**
     * Clearing the field makes a second call do nothing, so closing more than once is harmless.
     */
    public void dismissProgressDialog() {
      if(prDialog != null){
    	  prDialog.dismiss();
    	  prDialog = null;
      }
    }
	
	private void sendPassRecovery() {
		String email = txtEmail.getText().toString();
		// Only emptiness is checked here; any other text is sent to the server, whose reply may
		// come back as a validation error.
		if (TextUtils.isEmpty(email)) {
			txtEmail.setError(activity.getString(R.string.email_incorrect));
		} else {
			PassResetRequest request = new PassResetRequest(email);
			showProgressDialog(R.string.please_wait);
			// The executor is kept in a field because the validation error branch of
			// onRequestComplete reads its message.
			executor = new AsyncRequestExecutor<>(this, request);
			executor.start();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Tracker tracker = ((App)getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
		if(tracker != null){
			ScreenViewTracker.sendScreenView(PasswordRecoveryFragment.class, tracker);
		}
	}

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        dismissProgressDialog();
        // There are three outcomes: success shows an alert and then opens the email login screen,
        // a validation error shows the executor's message, and any other code shows the string
        // resource whose id getErrorText returns.
        if (result.getResultCode() == ServerRequest.SUCCESS) {
            showAlertDialog(getString(R.string.success_pass_reset));
            activity.openFragment(LoginActivity.EMAIL_LOGIN);
        } else {
            if (result.getResultCode() == ServerRequest.VALIDATION_ERROR) {
            	showAlertDialog(executor.getMessage());
            } else {
                int errCode = result.getErrorText();
                showAlertDialog(activity.getString(errCode));

            }
        }
    }
    private void showAlertDialog(String message) {
        ViewUtils.showAlert(activity, -1, message);
    }
	
}
