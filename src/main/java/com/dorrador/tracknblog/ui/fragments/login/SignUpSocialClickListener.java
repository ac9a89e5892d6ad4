/*
 * Routes clicks on the sign up screen's buttons to one of three static entry points on the
 * fragment, chosen by mode: 0 is the first, 1 is the second and any other value is the third. The
 * clicked view is forwarded in each case.
 */
package com.dorrador.tracknblog.ui.fragments.login;

import android.view.View;

public final class SignUpSocialClickListener  implements View.OnClickListener {
    public final SignUpSocialFragment fragment;
    // Selects which button action runs on click
    public final int mode;


    /**
     * The fragment and mode are fixed at construction, so each button needs its own instance.
     */
    public SignUpSocialClickListener(SignUpSocialFragment signUpSocialFragment, int mode) {
        this.mode = mode;
        this.fragment = signUpSocialFragment;
    }
    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                SignUpSocialFragment.onFirstButtonClick(this.fragment, view);
                return;
            case 1:
                SignUpSocialFragment.onSecondButtonClick(this.fragment, view);
                return;

            default:
                SignUpSocialFragment.onThirdButtonClick(this.fragment, view);
                return;
        }
    }


}
