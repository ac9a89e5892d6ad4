/*
 * Runnable that closes the fragment's progress dialog when run.
 */
package com.dorrador.tracknblog.ui.fragments.login;

public final class SocialLoginAction implements Runnable {
    public final int actionId;
    public final SocialLoginFragment fragment;

    public SocialLoginAction(SocialLoginFragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Both branches call closeProgressDialog, so actionId does not change what run does.
        switch (this.actionId) {
            case 0:
                this.fragment.closeProgressDialog();
                return;
            default:
                this.fragment.closeProgressDialog();
                return;
        }
    }
}
