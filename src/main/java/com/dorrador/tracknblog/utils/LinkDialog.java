/*
 * Shows a one-line editor prefilled with the user's optional URL. OK sends a ChangeProfileRequest
 * through AsyncRequestExecutor with this fragment as its listener. onRequestComplete closes the
 * dialog on success or shows the error in a toast and leaves it open. Every dismissal is also
 * reported to the listener set with setListener.
 */
package com.dorrador.tracknblog.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ChangeProfileRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.db.models.User;

/**
 * Edits the user's personal link (the name in the public tracking address). OK saves it on the
 * server, which also stores the updated user locally; the dialog closes when that is done.
 */
public class LinkDialog extends DialogFragment implements AsyncRequestExecutor.RequestListener {

    /**
     * Only set by newInstance, not saved in the arguments, so after the fragment is rebuilt it is
     * null and OK just closes the dialog.
     */
    private User user;
    private DialogInterface.OnDismissListener listener;
    private EditText editLink;

    public static LinkDialog newInstance(User user) {
        LinkDialog dialog = new LinkDialog();
        dialog.user = user;
        return dialog;
    }

    public void setListener(DialogInterface.OnDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        editLink = new EditText(getActivity());
        editLink.setSingleLine(true);
        editLink.setHint(R.string.your_link);
        if (user != null && user.getOptionalUrl() != null) {
            editLink.setText(user.getOptionalUrl());
        }
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.your_link)
                .setView(editLink)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (d, which) -> d.dismiss())
                .create();
        // The OK button is wired after show, so the dialog stays open until the server answers.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> saveLink()));
        return dialog;
    }

    private void saveLink() {
        if (user == null) {
            dismiss();
            return;
        }
        UserRegister register = new UserRegister();
        // Surrounding spaces are dropped; an empty field is still sent as an empty URL.
        register.setUrl(editLink.getText().toString().trim());
        // The request's completion comes back to onRequestComplete.
        new AsyncRequestExecutor<>(this, new ChangeProfileRequest(register, String.valueOf(user.getUserId()), null)).start();
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // The answer can arrive after the fragment has left its activity; the toast and getString
        // need one, so the result is dropped then.
        if (getActivity() == null) {
            return;
        }
        if (result.getResultCode() == ServerRequest.SUCCESS) {
            dismiss();
        } else {
            // The error object's message wins; the result's string resource is used when there is
            // no error object or it yields no message.
            String message = result.getError() != null ? AsyncRequestExecutor.getMessage(result.getError()) : null;
            Toast.makeText(getActivity(), message != null ? message : getString(result.getErrorText()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Forwarded for every dismissal: a successful save, Cancel, or a close from outside the
        // dialog.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }
}
