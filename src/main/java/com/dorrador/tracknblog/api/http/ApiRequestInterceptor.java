/*
 * Adds the stored token to each request the API client builds, as an Authorization header of the
 * form Token followed by the value; with no stored token the request goes out without the header.
 */
package com.dorrador.tracknblog.api.http;

import com.dorrador.tracknblog.api.models.Token;

import retrofit.RequestInterceptor;

public class ApiRequestInterceptor implements RequestInterceptor {
    @Override
    public void intercept(RequestFacade request) {
        String token = getTokenStr();
        if (token != null) {
            request.addHeader("Authorization", token);
        }
    }

    private static String getTokenStr() {
        String token = Token.getTokenPref();
        if (token == null) {
            return null;
        }
        return "Token " + token;
    }
}
