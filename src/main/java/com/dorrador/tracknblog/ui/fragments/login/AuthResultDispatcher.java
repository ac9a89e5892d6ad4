/*
 * Serves as either a social login callback or a preference change listener, keeping two objects
 * whose meaning depends on mode. Modes 0 and 1 carry a login fragment plus either a profile JSON
 * object or a token string, and call(z) uses z to choose between a login step and a profile step.
 * Mode 2 carries shared preferences and an activity and is used through onPreferenceChange. That
 * method hands both objects, along with the changed preference and its new value, to the
 * preferences screen's locale switch handler.
 */
package com.dorrador.tracknblog.ui.fragments.login;

import android.content.SharedPreferences;

import androidx.preference.Preference;

import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.fragments.main.PreferencesFragment;
import com.facebook.AccessToken;

import org.json.JSONObject;

public final class AuthResultDispatcher implements SocialLoginFragment.SocialCallback, Preference.OnPreferenceChangeListener {

    public final Object primary;
    public final Object secondary;
    // Selects which target method handles the callback
    public final int mode;

    public AuthResultDispatcher(SocialLoginFragment socialLoginFragment, JSONObject jSONObject) {
        mode = 0;
        this.primary = socialLoginFragment;
        this.secondary = jSONObject;
    }

    public AuthResultDispatcher(SocialLoginFragment socialLoginFragment, String str) {
        mode = 1;
        this.primary = socialLoginFragment;
        this.secondary = str;
    }

    public AuthResultDispatcher(SharedPreferences sharedPreferences, BaseActivity baseActivity) {
        this.mode = 2;
        this.primary = sharedPreferences;
        this.secondary = baseActivity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returns the handler's result, which tells the preference framework whether to store
        // newValue.
        return PreferencesFragment.handleLocaleSwitch((SharedPreferences) primary, (BaseActivity) secondary, preference, newValue);
    }

    @Override
    public void call(boolean z) {
        switch (this.mode) {
            case 0:
                // Reads the current Facebook token from the SDK when the callback fires; z true
                // logs in with it, and z false opens the user's profile from the stored JSON with
                // the same token.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (z) ((SocialLoginFragment) this.primary).facebookLogin(accessToken.getToken());
                else ((SocialLoginFragment) this.primary).openUserFacebook((JSONObject) this.secondary, accessToken.getToken());
                return;
            default:
                SocialLoginFragment fragment = (SocialLoginFragment) this.primary;
                String token = (String) this.secondary;
                // The profile display step runs before the null check, so it receives the token
                // even when it is null; the login or profile fetch after it runs only for a
                // non-null token.
                fragment.showGoogleOauth2Profile(token);
                if (token != null) {
                    if (!z) fragment.getGoogleOauth2Profile(token);
                    else fragment.googleLoginWithToken(token);
                }
        }
    }
}
