/*
 * Sends a password change and, when the server returns a new token, stores it in preferences
 * before returning it; a null token is returned unchanged.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.ChangePass;
import com.dorrador.tracknblog.api.models.Token;

public class ChangePassRequest extends ServerRequest<Token> {
    public ChangePass changePass;

    public ChangePassRequest(ChangePass changePass) {
        super();
        this.changePass = changePass;
    }

    @Override
    public Token execute() {
        Token token = ApiRequest.getService().changePass(changePass);
        if (token != null){
            token.saveInPref();
        }
        return token;
    }
}
