/*
 * Routes clicks on the social login screen's buttons by a mode fixed at construction. Mode 0
 * starts Facebook login, 1 and 2 start the two Google login paths, and 3 and 4 start Twitter
 * login. Mode 5 opens the email login screen, and any other value opens the email sign up screen.
 */
package com.dorrador.tracknblog.ui.fragments.login;

import android.view.View;

import com.dorrador.tracknblog.ui.activities.LoginActivity;

public final class SocialLoginClickListener implements View.OnClickListener {

    public final SocialLoginFragment fragment;

    // Selects which button action runs on click
    public final int mode;

    public SocialLoginClickListener(final SocialLoginFragment socialLoginFragment, final int mode) {
        // The switch has only a default branch, so every mode simply stores the fragment.
        switch (this.mode = mode) {
            default: {
                this.fragment = socialLoginFragment;
            }
        }
    }

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            case 0: {
                this.fragment.facebookLogIn();
                return;
            }
            case 1: {
                this.fragment.googleLogin();
                return;
            }
            case 2: {
                this.fragment.google2Login();
                return;
            }
            case 3: {
                this.fragment.twitterLogin();
                return;
            }
            case 4: {
                this.fragment.twitterLogin();
                return;
            }
            case 5: {
                // Screen switches go through the fragment's activity field, so that field must be
                // set before a click arrives.
                this.fragment.activity.openFragment(LoginActivity.EMAIL_LOGIN);
                return;
            }
            default: {
                this.fragment.activity.openFragment(LoginActivity.EMAIL_SIGNUP);
                return;
            }
        }
    }
}
