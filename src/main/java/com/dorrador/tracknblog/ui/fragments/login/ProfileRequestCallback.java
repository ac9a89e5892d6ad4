/*
 * Turns a successful Facebook login into an asynchronous Graph "me" request and passes the
 * returned profile JSON to the owning SocialLoginFragment's findFacebook; when that JSON is null,
 * or the login is cancelled or fails, nothing further happens.
 */
package com.dorrador.tracknblog.ui.fragments.login;

import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

class ProfileRequestCallback implements FacebookCallback<LoginResult> {
    private final SocialLoginFragment fragment;

    ProfileRequestCallback(SocialLoginFragment fragment) {
        this.fragment = fragment;
    }

    static void onGraphResponse(ProfileRequestCallback o, JSONObject object, GraphResponse response) {
        if (object != null) {
            o.fragment.findFacebook(object);
        }
    }

    @Override
    public void onSuccess(final LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                (object, response) -> onGraphResponse(this, object, response));
        Bundle parameters = new Bundle();
        // Limits the reply to these fields. findFacebook reads email and id, and openUserFacebook
        // later reads the name, location, birthday and gender fields.
        parameters.putString("fields", "id,first_name,last_name,email,location,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();

    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException exception) {
    }
}
