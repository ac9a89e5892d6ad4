package com.dorrador.tracknblog.ui.fragments.login;

import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.db.models.User;

/**
 * Carries the `User` and email captured when the request was made through to the result handler,
 * because the request callback does not supply them.
 */
public final class SocialLoginRequestListener implements AsyncRequestExecutor.RequestListener {
    public final String email;

    public final SocialLoginFragment fragment;

    // Selects which result handler runs when the request completes
    public final int mode;

    public final User user;

    public SocialLoginRequestListener(final SocialLoginFragment fragment, final User user, final String email, final int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.user = user;
        this.email = email;
    }

    @Override
    public final void onRequestComplete(final ServerRequest request, final ServerRequest.RequestResult result) {
        // Mode 0 handles the Google OAuth2 profile result. Every other mode handles the Google Plus
        // profile result.
        switch (this.mode) {
            case 0: {
                this.fragment.getGoogleOauth2Profile(this.email);
                return;
            }
            default: {
                this.fragment.getGooglePlusProfile(this.email);
                return;
            }
        }
    }
}
