/*
 * Stand-in for the Facebook SDK's FacebookSdk: nothing to set up without the network.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
