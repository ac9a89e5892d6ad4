/*
 * Shows an AlertDialog holding one EditText; OK passes the typed text to the ResultListener, while
 * Cancel only closes the dialog.
 */
package com.dorrador.tracknblog.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorrador.tracknblog.R;

/**
 * Asks for a line of text (a photo's caption) and hands it to the listener on OK.
 */
public class EditorDialog extends DialogFragment {

    public interface ResultListener {
        void onFinished(String text);
    }

    /**
     * Set only by newInstance and not kept in the fragment's arguments, so a dialog rebuilt by the
     * framework has none and OK then just closes it.
     */
    private ResultListener listener;

    public static EditorDialog newInstance(ResultListener listener) {
        EditorDialog dialog = new EditorDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText editText = new EditText(getActivity());
        editText.setHint(R.string.photo_description);
        return new AlertDialog.Builder(getActivity())
                .setView(editText)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onFinished(editText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create();
    }
}
