/*
 * Stand-in for the Facebook SDK's GraphRequest: only the /me request. It answers from the local
 * stand-in account (id, first_name, last_name, name, email, birthday, gender, keeping only the
 * "fields" asked for), posted on the main looper as the real SDK answers, or with an error when
 * the access token is not the stand-in account's. No network.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import signin.StubAccount;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = execute();
            if (callback != null) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null || !StubAccount.token("facebook").equals(accessToken.getToken())) {
            return new GraphResponse(null, new FacebookException("Invalid OAuth access token."));
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", String.valueOf(StubAccount.numericId()));
            me.put("first_name", StubAccount.givenName());
            me.put("last_name", StubAccount.familyName());
            me.put("name", StubAccount.displayName());
            me.put("email", StubAccount.email());
            me.put("birthday", StubAccount.birthday());
            me.put("gender", StubAccount.gender());
            String fields = parameters == null ? null : parameters.getString("fields");
            if (fields != null) {
                List<String> wanted = Arrays.asList(fields.split("\\s*,\\s*"));
                for (Iterator<String> keys = me.keys(); keys.hasNext(); ) {
                    if (!wanted.contains(keys.next())) {
                        keys.remove();
                    }
                }
            }
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
    }
}
