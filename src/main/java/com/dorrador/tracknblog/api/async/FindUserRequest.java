/*
 * Checks whether an account already exists for a social login. It looks first by email, when one
 * is given, and then by backend name and social ID. The google-oauth2 backend is looked up under
 * google-plus. The backend and callback are exposed through getters for the listener that receives
 * this request.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.ui.fragments.login.SocialLoginFragment;

public class FindUserRequest extends ServerRequest<Boolean> {
    private String backend;
    private String id;
    private String email;
    private SocialLoginFragment.SocialCallback callback;

    public FindUserRequest(String backend, String id, String email, SocialLoginFragment.SocialCallback callback) {
        this.backend = backend;
        this.id = id;
        this.email = email;
        this.callback = callback;
    }

    public String getBackend(){
        return backend;
    }

    public SocialLoginFragment.SocialCallback getCallback(){
        return callback;
    }

    @Override
    public Boolean execute() {
        if (email != null){
            if (ApiRequest.getService().findUser(email).getCount() != 0){
                return true;
            }
        }
        String back = backend;
        // For example, backend google-oauth2 with id 123 queries findUser("google-plus", "123");
        // any other backend name is passed through unchanged.
        if (backend.equals("google-oauth2")){
            back = "google-plus";
        }
        if (ApiRequest.getService().findUser(back, id).getCount() != 0){
            return true;
        }
        return false;
    }
}
