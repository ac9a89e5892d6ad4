package com.dorrador.tracknblog.ui.fragments.login;

import android.view.View;

/**
 * Routes clicks from the social login screen's buttons to `SocialLoginFragment`, chosen by `mode`.
 */
public final class SocialLoginClickListener implements View.OnClickListener {

    public final SocialLoginFragment fragment;

    // Selects which button action runs on click
    public final int mode;

    public SocialLoginClickListener(final SocialLoginFragment socialLoginFragment, final int mode) {
        // The switch has only a default branch, so `fragment` is stored whatever `mode` is.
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
                SocialLoginFragment.onFacebookClicked(this.fragment, view);
                return;
            }
            case 1: {
                SocialLoginFragment.onGoogleLoginClicked(this.fragment, view);
                return;
            }
            case 2: {
                SocialLoginFragment.onGoogle2LoginClicked(this.fragment, view);
                return;
            }
            case 3: {
                SocialLoginFragment.onTwitterClicked(this.fragment, view);
                return;
            }
            case 4: {
                SocialLoginFragment.onTwitterLoginButtonClicked(this.fragment, view);
                return;
            }
            case 5: {
                SocialLoginFragment.onEmailLoginClicked(this.fragment, view);
                return;
            }
            // Modes 0–5 have their own handlers. Every other value runs sign-up.
            default: {
                SocialLoginFragment.onSignUpClicked(this.fragment, view);
                return;
            }
        }
    }
}
