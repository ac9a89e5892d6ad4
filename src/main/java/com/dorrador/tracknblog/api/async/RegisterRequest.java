/*
 * Registers a new account, then signs in with the returned token. The token is saved to
 * preferences before the profile is fetched, and the profile's id and record are then stored
 * locally before the user is returned.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;

public class RegisterRequest extends ServerRequest<User> {
    public UserRegister userRegister;

    public RegisterRequest(UserRegister userRegister) {
        this.userRegister = userRegister;
    }



    @Override
    public User execute() {
        Token token = ApiRequest.getService().register(userRegister);
        // Null from either the register call or the profile call makes execute return null. In the
        // second case the token has already been saved.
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
