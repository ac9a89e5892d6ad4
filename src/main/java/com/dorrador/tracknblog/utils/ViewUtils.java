/*
 * Builds and shows alert dialogs, progress dialogs and dialog fragments. DialogButton describes a
 * button as a listener, a string resource id and a role, and showAlert and getProgressDialog turn
 * those roles into dialog buttons. Alerts and fragment dialogs are posted to the main looper, so
 * the caller does not have to be on the UI thread. Fragment dialogs use the tag "dialog", and any
 * fragment already under that tag is removed first, so only one is shown at a time.
 */
package com.dorrador.tracknblog.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;

public class ViewUtils {

    /**
     * The text field is a string resource id. The type field is POSITIVE, NEGATIVE or NEUTRAL;
     * getProgressDialog also accepts a raw DialogInterface button constant.
     */
    public static class DialogButton {
        public static final int POSITIVE = 1;
        public static final int NEGATIVE = 2;
        public static final int NEUTRAL = 3;
        public OnClickListener listener;
        public int text;
        public int type;

        public DialogButton(OnClickListener listener, int text, int type) {
            this.listener = listener;
            this.text = text;
            this.type = type;
        }
    }

    /**
     * A title of -1 means no title. The dialog cannot be cancelled, so only its buttons close it.
     */
    public static void showAlert(Context context, int title, String message, DialogButton... buttons) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != -1) {
            builder.setTitle(title);
        }
        builder.setMessage(message).setCancelable(false);
        builder.setCancelable(false);

        if (buttons.length > 0) {
            for (DialogButton button : buttons) {
                // Types other than the three roles are ignored. A second button with the same role
                // replaces the first.
                switch (button.type) {
                    case DialogButton.POSITIVE:
                        builder.setPositiveButton(button.text, button.listener);
                        break;
                    case DialogButton.NEGATIVE:
                        builder.setNegativeButton(button.text, button.listener);
                        break;
                    case DialogButton.NEUTRAL:
                        builder.setNeutralButton(button.text, button.listener);
                        break;
                }
            }
        } else { //ok is default
            builder.setPositiveButton(R.string.ok, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // Exceptions from create or show are printed and swallowed, so in that case no dialog
        // appears and the caller is not told.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A title only appears when it is positive. The message is a string resource resolved through
     * the application context.
     */
    public static ProgressDialog getProgressDialog(FragmentActivity context, int title, int message, final OnCancelListener cancelListener,
                                                   DialogButton... buttons) {
        ProgressDialog dialog = new ProgressDialog(context);
        if (title > 0) {
            dialog.setTitle(title);
        }
        dialog.setMessage(App.getContext().getString(message));
        // With a listener the dialog is cancelable, and the listener runs on cancel and again on
        // every dismiss; a cancel also dismisses, so it can run twice.
        if (cancelListener != null) {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelListener.onCancel(dialog);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    cancelListener.onCancel(dialogInterface);
                }
            });
        } else {
            dialog.setCancelable(false);
        }
        if (buttons != null && buttons.length > 0) {
            for (DialogButton button : buttons) {
                int which;
                switch (button.type) {
                    case DialogButton.POSITIVE:
                        which = DialogInterface.BUTTON_POSITIVE;
                        break;
                    case DialogButton.NEGATIVE:
                        which = DialogInterface.BUTTON_NEGATIVE;
                        break;
                    case DialogButton.NEUTRAL:
                        which = DialogInterface.BUTTON_NEUTRAL;
                        break;
                    default:
                        // Any other type is passed straight through as the DialogInterface button
                        // constant.
                        which = button.type;
                        break;
                }
                dialog.setButton(which, App.getContext().getString(button.text), button.listener);
            }
        }
        return dialog;
    }

    /**
     * Cancelable only when cancelListener is non-null, and has no buttons.
     */
    public static ProgressDialog showCancelableProgressDialog(FragmentActivity context, int title, int message, OnCancelListener cancelListener) {
        ProgressDialog dialog = getProgressDialog(context, title, message, cancelListener);
        dialog.show();
        return dialog;
    }

    public static void showDialog(final FragmentActivity context, final DialogFragment fragment) {
        // A missing or finishing activity makes this a silent no-op.
        if (context == null || context.isFinishing()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
                Fragment prev = context.getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                try {
                    // Executing pending transactions applies the removal before the new dialog is
                    // added under the same tag. An IllegalStateException is swallowed, leaving the
                    // dialog unshown.
                    ft.commitAllowingStateLoss();
                    // apply the removal before showing the new dialog
                    context.getSupportFragmentManager().executePendingTransactions();
                    ft = context.getSupportFragmentManager().beginTransaction();
                    fragment.show(ft, "dialog");
                } catch (IllegalStateException e) {
                }
            }
        });
    }

    public static ProgressDialog showProgressDialog(FragmentActivity context, int message) {
        // No title, not cancelable and no buttons, so the caller must dismiss the returned dialog.
        return showCancelableProgressDialog(context, -1, message, null);
    }

    /**
     * Not cancelable; the given buttons are the only way for the user to act.
     */
    public static ProgressDialog showProgressDialog(FragmentActivity context, int title, int message, DialogButton... buttons) {
        ProgressDialog dialog = getProgressDialog(context, title, message, null, buttons);
        dialog.show();
        return dialog;
    }
}
