/*
 * Shows the email login screen and validates its input before handing the credentials to the
 * hosting login activity. onCreateView inflates the layout and looks up the fields and buttons,
 * and onActivityCreated then stores the activity and attaches one LoginEmailClickListener per
 * button with modes 0 to 3. Those listeners call static entry points, which pass through private
 * handlers either to the credential check or to an activity request that opens the Facebook, sign
 * up or password recovery screen. onStart reports a screen view when the app's tracker exists.
 */
package com.dorrador.tracknblog.ui.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.ui.activities.LoginActivity;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;

public class LoginEmailFragment extends Fragment {

	private TextInputEditText editLogin;
	private TextInputEditText editPassword;
	private Button btnLogin;
	private TextView btnSignUp;
	private TextView btnFBLogin;
	private LoginActivity activity;
	private View btnRestore;
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (LoginActivity) getActivity();
        // Listener setup relies on onCreateView having already filled the button fields, and the
        // mode numbers must match the switch in LoginEmailClickListener.
        btnLogin.setOnClickListener(new LoginEmailClickListener(this, 0));
        btnSignUp.setOnClickListener(new LoginEmailClickListener(this, 1));
        btnFBLogin.setOnClickListener(new LoginEmailClickListener(this, 2));
        btnRestore.setOnClickListener(new LoginEmailClickListener(this, 3));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_login, container, false);
        editLogin = view.findViewById(R.id.etUsername);
        editPassword = view.findViewById(R.id.etPassword);
        btnLogin = view.findViewById(R.id.btnLogin);
        btnSignUp = view.findViewById(R.id.btnSignUp);
        btnFBLogin = view.findViewById(R.id.btnFBLogin);
        btnRestore = view.findViewById(R.id.btnPasswordRecovery);
        return view;
    }
    
	private void clickLogin() {
        // Reads the activity again here instead of using the field, and this local shadows the
        // field for the rest of the method.
        LoginActivity activity = (LoginActivity) getActivity();
		String password = editPassword.getText().toString();
		String login = editLogin.getText().toString();
		// Both fields are checked before deciding, so each empty one gets its own error. For
		// example, an empty email with a typed password marks only the email field and skips the
		// login call.
		boolean errors = false;
		if (login.isEmpty()) {
			editLogin.setError(activity.getString(R.string.email_required));
			errors = true;
		}
		if(password.isEmpty()){
			editPassword.setError(activity.getString(R.string.password_required));
			errors = true;
		}
		if (!errors) {
			activity.login(login, password);
		}
	}
    
	private void clickFBLogin() {
		activity.openFragment(LoginActivity.FACEBOOK_LOGIN);
	}

	private void clickSignUp() {
		activity.openFragment(LoginActivity.EMAIL_SIGNUP);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Tracker tracker = ((App)getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
		if(tracker != null){
			ScreenViewTracker.sendScreenView(LoginEmailFragment.class, tracker);
		}
	}

    private void showAlertDialog(String message) {
        ViewUtils.showAlert(activity, -1, message);
    }

    private void showAlertDialog(int res) {
        this.showAlertDialog(this.getString(res));
    }



    /**
     * The static entry points take the fragment explicitly, which lets the listener reach the
     * private handlers without making them public.
     */
    public static void onRestoreClick(LoginEmailFragment fragment, View view) {
        fragment.handleRestoreClick(view);
    }

    public static void onFacebookClick(LoginEmailFragment fragment, View view) {
        fragment.handleFacebookClick(view);
    }

    private void handleFacebookClick(View view) {
        this.clickFBLogin();
    }

    private void handleRestoreClick(View view) {
        activity.openFragment(LoginActivity.PASSWORD_RECOVERY);
    }

    public static void onLoginClick(LoginEmailFragment fragment, View view) {
        fragment.handleLoginClick(view);
    }

    private void handleLoginClick(View view) {
        this.clickLogin();
    }

    public static void onSignUpClick(LoginEmailFragment fragment, View view) {
        fragment.handleSignUpClick(view);
    }

    private void handleSignUpClick(View view) {
        this.clickSignUp();
    }
	
}
