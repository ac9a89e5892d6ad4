/*
 * Carries an email and a password for the login request. Gson writes them under the keys "email"
 * and "password".
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Email login request body.
 */
public class Credentials {

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("password")
    public String password;

    public Credentials(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
