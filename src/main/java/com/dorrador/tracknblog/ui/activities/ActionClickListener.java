package com.dorrador.tracknblog.ui.activities;

import android.view.MenuItem;
import android.view.View;

/**
 * One listener class for its target. The constructor used fixes kind, so the casts in onClick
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

    @Override
    public final void onClick(final View p0) {
        switch (kind) {
            case 0:
                ((BaseActivity) this.target).onActionButtonClick((MenuItem) this.argument, p0);
                break;
        }
    }
}
