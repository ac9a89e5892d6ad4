/*
 * Shows a frameless, full-width dialog that hosts a TrackerSocialFragment child inside the
 * content_frame view of its own layout. The OK button asks the child to save its widget state,
 * dismisses the dialog and reports RESULT_OK to the target fragment. Cancelling or dismissing
 * calls sendUpdate, which refreshes the social widgets and posts a SocialWidgetEvent on the event
 * bus. Activity results delivered to this dialog are passed on to the child.
 */
package com.dorrador.tracknblog.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.SocialWidgetEvent;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.ui.fragments.tracker.TrackerSocialFragment;

public class SocialDialog extends DialogFragment {

    /**
     * The hosted child, assigned in onCreateDialog; it stays null until then, so every use checks
     * it first.
     */
    public TrackerSocialFragment fr;

    public static SocialDialog newInstance() {
        SocialDialog f = new SocialDialog();
        return f;
    }

    /**
     * Refreshes the widgets through SocialWidgetManager and then tells bus subscribers with an
     * event carrying null.
     */
    private void sendUpdate() {
        SocialWidgetManager.update();
        EventBus.getBus().post(new SocialWidgetEvent(null));
    }

    @Override
    public void dismiss() {
        // If the normal dismiss throws, for example after the activity saved its state, the
        // fragment tagged "dialog" is removed with a state-loss commit instead. That tag is the
        // one ViewUtils.showDialog uses.
        try {
            super.dismiss();
        } catch (Exception e) {
            if (getActivity() != null) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results can arrive before onCreateDialog has assigned the child, so they are dropped in
        // that case.
        if( fr != null )
            fr.onActivityResult(requestCode, resultCode, data);
        Log.d("Result", "onActivityResult");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("SocialDialog", "onCancel");
        sendUpdate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, and the app's main theme instead of the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MainTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity()) {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // Runs once the window exists, so the dialog fills the screen width and is only as
                // tall as its content.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(lp);
            };
        };

        // The child goes into content_frame from the layout returned by onCreateView. A child
        // restored after recreation is reused; otherwise a fresh instance is added.
        fr = (TrackerSocialFragment) getChildFragmentManager().findFragmentByTag("CustomTag");
        if (fr == null) {
            fr = TrackerSocialFragment.getInstance(false);

            // The commit is asynchronous; the child attaches to content_frame once the view from
            // onCreateView is in place.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, fr, "CustomTag");
            ft.commit();
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide btn_ok and content_frame.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_social_message, container, false);

        Button btnOk = (Button) root.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child saves its state before dismiss so the update sent on dismiss sees it.
                // A target fragment must have been set, because it receives RESULT_OK with the
                // target request code.
                if(fr != null) fr.saveWidgetState();
                dismiss();
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            }
        });

        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal, whether from OK or otherwise, refreshes widgets and posts the event.
        sendUpdate();
    }
}
