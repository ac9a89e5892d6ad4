/*
 * Stand-in for the Facebook SDK's CallbackManager: the app hands it its activity results, and it
 * passes those with a request code it knows to the callbacks registered for that code.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
