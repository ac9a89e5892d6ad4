/*
 * Stand-in for google-api-client's GoogleIdToken: the verified claims of a Google ID token, as the
 * Google sign-in stand-in issues them for its local account (signin.StubAccount).
 */
package com.google.api.client.googleapis.auth.oauth2;

import java.util.HashMap;

public class GoogleIdToken {
    private final Payload payload;

    GoogleIdToken(Payload payload) {
        this.payload = payload;
    }

    public Payload getPayload() {
        return payload;
    }

    /** The token's claims by their JSON names ("sub", "email", "name", "picture", ...). */
    public static class Payload extends HashMap<String, Object> {
        public String getSubject() {
            return (String) get("sub");
        }

        public String getEmail() {
            return (String) get("email");
        }

        public Boolean getEmailVerified() {
            return (Boolean) get("email_verified");
        }
    }
}
