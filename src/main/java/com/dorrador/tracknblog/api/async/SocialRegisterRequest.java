/*
 * Signs in or registers through a social backend. The backend name picks which token endpoint
 * receives the registration body. The same sequence as password registration follows: save the
 * token, fetch the profile, store the user id and record.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.SocialUserRegister;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;

public class SocialRegisterRequest extends ServerRequest<User> {
    private SocialUserRegister userRegister;
    private String backend;

    public SocialRegisterRequest(SocialUserRegister userRegister, String backend) {
        this.userRegister = userRegister;
        this.backend = backend;
    }

    public String getBackend() {
        return backend;
    }

    @Override
    public User execute() {
        Token token = null;
        // Only the four listed names post anything; any other name leaves the token null, so
        // execute returns null without a server call. Because the switch is on a String, a null
        // backend throws NullPointerException.
        switch (backend){
            case "facebook":
                token = ApiRequest.getService().postFacebookToken(userRegister);
                break;
            case "google-plus":
                token = ApiRequest.getService().postGoogleToken(userRegister);
                break;
            case "twitter":
                token = ApiRequest.getService().postTwitterToken(userRegister);
                break;
            case "google-oauth2":
                token = ApiRequest.getService().postGoogle2Token(userRegister);
                break;
        }

        // Null from the profile call also yields null, even though the token was already saved.
        if (token!=null){
            token.saveInPref();
            User user = ApiRequest.getService().getMyProfile();
            if (user!=null){
                User.saveUserID(user.getUserId());
                UserRepo.getInstance().save(user);
                return user;
            }
        }
        return null;
    }
}
