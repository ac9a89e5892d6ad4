/*
 * Stand-in for google-api-client's GoogleIdTokenVerifier. The real one checks a token's signature
 * with Google's keys fetched over the network; this one accepts only the ID token that the Google
 * sign-in stand-in issues for its local account and gives that account's claims. No network.
 */
package com.google.api.client.googleapis.auth.oauth2;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collection;

import signin.StubAccount;

public class GoogleIdTokenVerifier {
    /** The token's claims, or null when the token is not one the sign-in stand-in issued. */
    public GoogleIdToken verify(String idToken) throws GeneralSecurityException, IOException {
        if (idToken == null || !idToken.equals(StubAccount.token("google"))) {
            return null;
        }
        GoogleIdToken.Payload payload = new GoogleIdToken.Payload();
        payload.put("sub", StubAccount.email());
        payload.put("email", StubAccount.email());
        payload.put("email_verified", Boolean.TRUE);
        payload.put("name", StubAccount.displayName());
        payload.put("given_name", StubAccount.givenName());
        payload.put("family_name", StubAccount.familyName());
        return new GoogleIdToken(payload);
    }

    public static class Builder {
        public Builder(NetHttpTransport transport, JacksonFactory jsonFactory) {
        }

        public Builder setAudience(Collection<String> audience) {
            return this;
        }

        public GoogleIdTokenVerifier build() {
            return new GoogleIdTokenVerifier();
        }
    }
}
