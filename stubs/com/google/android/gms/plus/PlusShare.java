/*
 * Stand-in for the (retired) Google+ share builder: its intent is a plain ACTION_SEND of the
 * content URL with the given type, which any sharing app can take.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

    private PlusShare() {
    }

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public Builder(Activity launchingActivity) {
            intent.setType("text/plain");
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            intent.putExtra(Intent.EXTRA_TEXT, uri == null ? null : uri.toString());
            return this;
        }

        public Intent getIntent() {
            return new Intent(intent);
        }
    }
}
