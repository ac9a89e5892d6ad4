/*
 * Verifies a Google ID token string with the Google API client library, accepting only tokens
 * whose audience is the client ID in R.string.google_oauth2. Returns the parsed token when it
 * verifies. Returns null when verification fails or throws a security or I/O error, which is only
 * printed.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdTokenVerifier;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collections;

public class GoogleIdTokenRequest extends ServerRequest<GoogleIdToken> {
    private String token;

    public GoogleIdTokenRequest(String token){
        super();
        this.token = token;
    }

    @Override
    public GoogleIdToken execute() {
        // A new verifier and HTTP transport are built on every call, so the public keys are
        // fetched again for each verification.
        GoogleIdTokenVerifier verifier = new GoogleIdTokenVerifier.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance())
                .setAudience(Collections.singletonList(App.getContext().getString(R.string.google_oauth2)))
                .build();
        GoogleIdToken refreshIdToken = null;
        try {
            refreshIdToken = verifier.verify(token);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return refreshIdToken;
    }
}
