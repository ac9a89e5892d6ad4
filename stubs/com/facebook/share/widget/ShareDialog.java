/*
 * Stand-in for the Facebook SDK's ShareDialog: with no Facebook app or web dialog here, the link
 * goes out as a plain ACTION_SEND text that any sharing app can take (nothing happens when none
 * can).
 */
package com.facebook.share.widget;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.share.model.ShareContent;

public final class ShareDialog {

    private ShareDialog() {
    }

    public static void show(Fragment fragment, ShareContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.getContentUrl() == null ? "" : content.getContentUrl().toString());
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
