/*
 * Builds a new Bundle that holds one string value under the given key.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.os.Bundle;

public final class BundleUtils {
   public static Bundle withString(String key, String value) {
      Bundle bundle = new Bundle();
      bundle.putString(key, value);
      return bundle;
   }
}
