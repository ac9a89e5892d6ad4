/*
 * Lets the signed-in user change their password using fields for the current password, the new one
 * and its repeat. changePass checks the fields locally, then sends email, current and new password
 * as a ChangePassRequest on an AsyncRequestExecutor while a progress dialog shows.
 * onRequestComplete closes that dialog and shows an alert whose OK button either only dismisses
 * or, after success, also finishes the hosting activity.
 */
package com.dorrador.tracknblog.ui.fragments.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ChangePassRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.models.ChangePass;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;

public class PasswordEditFragment extends Fragment implements AsyncRequestExecutor.RequestListener {
    /**
     * Button handlers are held as fields so each alert can pick plain dismissal or dismissal plus
     * leaving the screen; the second one captures this fragment.
     */
    private DialogInterface.OnClickListener dismissDialog = PasswordEditFragment::onDismissClick;
    private DialogInterface.OnClickListener dismissAndExitDialog = (dialog, which) -> dismissAndExit(this, dialog, which);

    private ProgressDialog prDialog;

    private TextInputEditText etCurrPass;
    private TextInputEditText etNewPass;
    private TextInputEditText etReNewPass;

    /**
     * Kept so onRequestComplete can read the request's message for result code 3.
     */
    private AsyncRequestExecutor executor;

    public static void onDismissClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void dismissAndExit(PasswordEditFragment fr, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Used only after result code 2, so the user leaves the screen once the change is
        // confirmed.
        fr.getActivity().finish();
    }

    public static PasswordEditFragment newInstance() {
        Bundle args = new Bundle();

        PasswordEditFragment fragment = new PasswordEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Alerts built from a resource id always get the plain dismiss button.
     */
    private void showAlertDialog(int message) {
        showAlertDialog(getString(message), dismissDialog);
    }

    private void showAlertDialog(String message, DialogInterface.OnClickListener listener) {
        ViewUtils.DialogButton button = new ViewUtils.DialogButton(
                listener, R.string.dialog_ok, ViewUtils.DialogButton.POSITIVE);

        ViewUtils.showAlert(getActivity(), -1, message, button);
    }

    public void changePass() {
        UserRepo userRepo = UserRepo.getInstance();
        User user = userRepo.getUser(User.loadUserID());

        String email = user.getEmail();
        String currPass = etCurrPass.getText().toString();
        String newPass = etNewPass.getText().toString();
        String reNewPass = etReNewPass.getText().toString();

        // Every check runs even after one fails, so all problem fields show their errors at once.
        boolean cancel = false;

        if (currPass.isEmpty()) {
            etCurrPass.setError(getString(R.string.curr_pass_empty));
            cancel = true;
        }
        if (newPass.isEmpty()) {
            etNewPass.setError(getString(R.string.new_password_required));
            cancel = true;
        }
        if (reNewPass.isEmpty()) {
            etReNewPass.setError(getString(R.string.please_repeat_new_password));
            cancel = true;
        }

        // Runs after the empty checks and can replace the repeat field's error: new "abc" with an
        // empty repeat first gets the repeat-required error, then the mismatch one. Two empty
        // fields are equal, so only their empty errors show.
        if (!newPass.equals(reNewPass)) {
            etReNewPass.setError(getString(R.string.passwords_not_equals));
            cancel = true;
        }

        if (!cancel) {
            ChangePass changePass = new ChangePass();
            changePass.email = email;
            changePass.currPass = currPass;
            changePass.pass = newPass;

            // Shown before the request starts, so prDialog is already set when onRequestComplete
            // dismisses it.
            showProgressDialog(R.string.please_wait);

            ChangePassRequest changePassRequest = new ChangePassRequest(changePass);
            executor = new AsyncRequestExecutor<>(this, changePassRequest);
            executor.start();
        }
    }

    public void dismissProgressDialog() {
        // Clearing the field makes a second call do nothing.
        if (prDialog != null) {
            prDialog.dismiss();
            prDialog = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.password_edit);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fr_pass_edit, container, false);

        etCurrPass = root.findViewById(R.id.etCurPass);
        etNewPass = root.findViewById(R.id.etNewPass);
        etReNewPass = root.findViewById(R.id.etReNewPass);

        return root;
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        Activity activity = getActivity();

        // Skips all UI work when the fragment has no activity, since the dialogs need one.
        if (activity != null) {
            dismissProgressDialog();

            // Code 2 shows the success text and leaves on OK, code 3 shows the executor's message,
            // and any other code shows the result's error text; in the last two cases the form
            // stays open for another try.
            switch (result.getResultCode()) {
                case 2:
                    showAlertDialog(getString(R.string.pass_success_changed), dismissAndExitDialog);
                    break;
                case 3:
                    showAlertDialog(executor.getMessage(), dismissDialog);
                    break;
                default:
                    showAlertDialog(result.getErrorText());
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        App application = (App) getActivity().getApplication();
        Tracker tracker = application.getTracker(App.TrackerName.APP_TRACKER);
        // Screen views are sent only when the application returns a tracker.
        if (tracker != null) {
            ScreenViewTracker.sendScreenView(PasswordEditFragment.class, tracker);
        }
    }

    public void showProgressDialog(int title) {
        // Stored so dismissProgressDialog can close it when the request completes.
        prDialog = ViewUtils.showProgressDialog(getActivity(), title);
    }
}
