/*
 * Shared dialog click handlers, with one instance built ahead of time for each kind from 0 to 19,
 * so callers can reuse a constant instead of building a listener. Fifteen kinds only dismiss the
 * dialog. Kind 1 exits the app through the current MainActivity. Kinds 6, 17 and 18, and the
 * default, pass dialog and which to a static method on a screen class.
 */
package com.dorrador.tracknblog.ui.activities;

import android.content.DialogInterface;

import com.dorrador.tracknblog.ui.fragments.contest.ChatFragment;
import com.dorrador.tracknblog.ui.fragments.contest.CheckInFragment;
import com.dorrador.tracknblog.ui.fragments.contest.ContestFragment;
import com.dorrador.tracknblog.ui.fragments.user.PasswordEditFragment;
import com.dorrador.tracknblog.ui.fragments.user.ProfileEditFragment;
import com.dorrador.tracknblog.ui.map.MapDialogUtils;

/**
 * Instances hold only an immutable kind, so one constant can serve any number of dialogs.
 */
public final class DialogOptionListener implements DialogInterface.OnClickListener {
    /**
     * Each OPTION_n passes n as kind. The dismiss-only ones (0, 2 to 5, 7 to 16) behave the same
     * and are interchangeable.
     */
    public static final DialogOptionListener OPTION_0 = new DialogOptionListener(0);
    public static final DialogOptionListener OPTION_1 = new DialogOptionListener(1);
    public static final DialogOptionListener OPTION_2 = new DialogOptionListener(2);
    public static final DialogOptionListener OPTION_3 = new DialogOptionListener(3);
    public static final DialogOptionListener OPTION_4 = new DialogOptionListener(4);
    public static final DialogOptionListener OPTION_5 = new DialogOptionListener(5);
    public static final DialogOptionListener OPTION_6 = new DialogOptionListener(6);
    public static final DialogOptionListener OPTION_7 = new DialogOptionListener(7);
    public static final DialogOptionListener OPTION_8 = new DialogOptionListener(8);
    public static final DialogOptionListener OPTION_9 = new DialogOptionListener(9);
    public static final DialogOptionListener OPTION_10 = new DialogOptionListener(10);
    public static final DialogOptionListener OPTION_11 = new DialogOptionListener(11);
    public static final DialogOptionListener OPTION_12 = new DialogOptionListener(12);
    public static final DialogOptionListener OPTION_13 = new DialogOptionListener(13);
    public static final DialogOptionListener OPTION_14 = new DialogOptionListener(14);
    public static final DialogOptionListener OPTION_15 = new DialogOptionListener(15);
    public static final DialogOptionListener OPTION_16 = new DialogOptionListener(16);
    public static final DialogOptionListener OPTION_17 = new DialogOptionListener(17);
    public static final DialogOptionListener OPTION_18 = new DialogOptionListener(18);
    /**
     * OPTION_19 has no case of its own and falls to default, the map negative-button handler.
     */
    public static final DialogOptionListener OPTION_19 = new DialogOptionListener(19);
    public final int kind;

    /**
     * Any int is accepted. Values outside 0 to 18 behave like 19.
     */
    public DialogOptionListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Check the case, not the constant's name, before reusing a constant.
        switch (kind) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                // Exits through the activity returned by MainActivity.getActivity(), not through
                // the dialog. which is ignored.
                ExitActivity.exitApplication(MainActivity.getActivity());
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                dialog.dismiss();
                break;
            case 4:
                dialog.dismiss();
                break;
            case 5:
                dialog.dismiss();
                break;
            case 6:
                // Unlike the dismiss-only kinds, this case and the later delegating ones hand both
                // dialog and which to a static method.
                ContestFragment.doCancelDialog(dialog, which);
                break;
            case 7:
                dialog.dismiss();
                break;
            case 8:
                dialog.dismiss();
                break;
            case 9:
                dialog.dismiss();
                break;
            case 10:
                dialog.dismiss();
                break;
            case 11:
                dialog.dismiss();
                break;
            case 12:
                dialog.dismiss();
                break;
            case 13:
                dialog.dismiss();
                break;
            case 14:
                dialog.dismiss();
                break;
            case 15:
                dialog.dismiss();
                break;
            case 16:
                dialog.dismiss();
                break;
            case 17:
                PasswordEditFragment.onDismissClick(dialog, which);
                break;
            case 18:
                ProfileEditFragment.dismissDialog(dialog, which);
                break;
            default:
                // Reached by kind 19 and by any value with no case, negative ones included.
                MapDialogUtils.onNegativeButtonClick(dialog, which);
                break;
        }
    }
}
