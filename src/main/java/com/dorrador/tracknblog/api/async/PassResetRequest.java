/*
 * Asks the server to reset the password for an email address. The address is wrapped in a
 * UserRegister body with only the email set; nothing is returned and no local state changes.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.UserRegister;

public class PassResetRequest extends ServerRequest<Void> {
    public String email;

    public PassResetRequest(String email) {
        this.email = email;
    }

    @Override
    public Void execute() {
        UserRegister userRegister = new UserRegister();
        userRegister.setEmail(email);
        ApiRequest.getService().resetPassword(userRegister);
        return null;
    }
}
