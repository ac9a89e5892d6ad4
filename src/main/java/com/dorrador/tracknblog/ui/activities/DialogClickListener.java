/*
 * Routes a dialog click to one of six handlers, chosen by the constructor that built the listener.
 * Each constructor pairs a target type with an argument type and fixes kind at 0 to 5. onClick
 * casts both back and calls the handler, passing dialog and which on in every kind except 0 and 2.
 * Only kind 2 dismisses the dialog here.
 */
package com.dorrador.tracknblog.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorrador.tracknblog.ui.fragments.contest.ContestFragment;
import com.dorrador.tracknblog.ui.fragments.login.SocialLoginFragment;
import com.dorrador.tracknblog.ui.fragments.main.SendCoordinatesFragment;
import com.dorrador.tracknblog.ui.fragments.tracker.TrackerFragment;
import com.dorrador.tracknblog.ui.map.MapDialogUtils;

/**
 * Dialog listener pairing a target with one extra argument. `which` is the DialogInterface index,
 * passed through unchanged: a list position for item dialogs, or a negative button constant for
 * buttons.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Kind 5 is handled by the default branch, so any kind outside 0 to 4 also reaches the
     * map-type handler. Here the adapter is the target, not the argument.
     */
    public DialogClickListener(ArrayAdapter target, MapDialogUtils.MapDialogListener argument) {
        this.kind = 5;
        this.target = target;
        this.argument = argument;
    }

    public DialogClickListener(MainActivity target, String argument) {
        this.kind = 0;
        this.target = target;
        this.argument = argument;
    }

    public DialogClickListener(ContestFragment target, ArrayAdapter argument) {
        this.kind = 1;
        this.target = target;
        this.argument = argument;
    }

    public DialogClickListener(SocialLoginFragment target, SocialLoginFragment.SocialCallback argument) {
        this.kind = 2;
        this.target = target;
        this.argument = argument;
    }

    public DialogClickListener(SendCoordinatesFragment target, EditText argument) {
        this.kind = 3;
        this.target = target;
        this.argument = argument;
    }

    public DialogClickListener(TrackerFragment target, CheckBox argument) {
        this.kind = 4;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (kind) {
            case 0:
                ((MainActivity) this.target).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.argument)));
                break;
            case 1:
                ((ContestFragment) this.target).doOnChatTemplateSelected((ArrayAdapter) this.argument, dialog, which);
                break;
            case 2:
                // The current dialog is dismissed before showPrivacyDialog opens the next one.
                dialog.dismiss();
                ((SocialLoginFragment) this.target).showPrivacyDialog((SocialLoginFragment.SocialCallback) this.argument);
                break;
            case 3:
                // A static handler that takes the fragment as its first parameter instead of an
                // instance call.
                SendCoordinatesFragment.onSendConfirm((SendCoordinatesFragment) this.target, (EditText) this.argument, dialog, which);
                break;
            case 4:
                ((TrackerFragment) this.target).confirmAssMessage((CheckBox) this.argument, dialog, which);
                break;
            default:
                MapDialogUtils.onMapTypeItemClick((ArrayAdapter) this.target, (MapDialogUtils.MapDialogListener) this.argument, dialog, which);
                break;
        }
    }
}
