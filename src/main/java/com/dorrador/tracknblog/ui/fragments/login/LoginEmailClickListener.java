/*
 * Maps a mode number to one of four login screen buttons so one listener class serves them all: 0
 * is login, 1 is sign up, 2 is Facebook and any other value is password restore. Each is
 * forwarded, with the clicked view, to a static entry point on the fragment.
 */
package com.dorrador.tracknblog.ui.fragments.login;

import android.view.View;

public final class LoginEmailClickListener implements View.OnClickListener {
    public final LoginEmailFragment fragment;
    // Selects which button action runs on click
    public final int mode;


    public LoginEmailClickListener(LoginEmailFragment loginEmailFragment, int mode) {
        this.mode = mode;
        this.fragment = loginEmailFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                LoginEmailFragment.onLoginClick(this.fragment, view);
                return;
            case 1:
                LoginEmailFragment.onSignUpClick(this.fragment, view);
                return;
            case 2:
                LoginEmailFragment.onFacebookClick(this.fragment, view);
                return;
            default:
                LoginEmailFragment.onRestoreClick(this.fragment, view);
                return;
        }
    }
}
