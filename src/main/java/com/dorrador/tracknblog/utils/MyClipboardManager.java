/*
 * Copies a string to the system clipboard as plain text, returning false when the clipboard
 * service can't be obtained.
 */
package com.dorrador.tracknblog.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts plain text on the system clipboard.
 */
public class MyClipboardManager {

    public boolean copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        // The text is used as both the clip's label and its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        return true;
    }
}
