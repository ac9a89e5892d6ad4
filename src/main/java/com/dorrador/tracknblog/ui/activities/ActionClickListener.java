package com.dorrador.tracknblog.ui.activities;

import android.view.MenuItem;
import android.view.View;

import com.firebase.ui.auth.ui.email.EmailLinkFragment;
import com.firebase.ui.auth.ui.idp.WelcomeBackIdpPrompt;

/**
 * One listener class for three targets. The constructor used fixes kind, so the casts in onClick
 * always match the types that constructor accepted.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ActionClickListener(BaseActivity target, MenuItem argument) {
        this.kind = 0;
        this.target = target;
        this.argument = argument;
    }

    public ActionClickListener(EmailLinkFragment target, String argument) {
        this.kind = 1;
        this.target = target;
        this.argument = argument;
    }

    public ActionClickListener(WelcomeBackIdpPrompt target, String argument) {
        this.kind = 2;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(final View p0) {
        // Kind 2 is reached only through default. A new kind without its own case would land there
        // and fail the WelcomeBackIdpPrompt cast.
        switch (kind) {
            case 0:
                BaseActivity.onMenuActionViewClick((BaseActivity) this.target, (MenuItem) this.argument, p0);
                break;
            case 1:
                EmailLinkFragment.b((EmailLinkFragment) this.target, (String) this.argument, p0);
                break;
            default:
                WelcomeBackIdpPrompt.a((WelcomeBackIdpPrompt) this.target, (String) this.argument, p0);
                break;
        }
    }
}
