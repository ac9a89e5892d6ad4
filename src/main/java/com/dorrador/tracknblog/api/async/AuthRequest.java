/*
 * Logs in by posting the credentials for a token and saving that token in preferences. It then
 * fetches the user's profile, records the user ID and saves the user in the local repository.
 * Returns null when either call yields nothing.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Credentials;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;

public class AuthRequest extends ServerRequest<User> {
    public Credentials credentials;

    public AuthRequest(Credentials credentials) {
        super();
        this.credentials = credentials;
    }

    @Override
    public User execute() {
        Token token = ApiRequest.getService().postCredentials(credentials);
        if (token != null){
            // Stored before getMyProfile is called, so the token is already saved when the profile
            // request runs.
            token.saveInPref();
            User user = ApiRequest.getService().getMyProfile();
            if (user != null){
                User.saveUserID(user.getUserId());
                UserRepo.getInstance().save(user);
                return user;
            }
        }
        return null;
    }
}
