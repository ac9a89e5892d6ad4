/*
 * Updates the user's profile. If a picture is given, it is compressed to JPEG and uploaded first;
 * then the profile fields are sent. The user returned by the server is recorded as the current
 * user and saved locally, and the method returns null when the server returns no user.
 */
package com.dorrador.tracknblog.api.async;

import android.graphics.Bitmap;
import android.util.Log;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.http.ImageWrapper;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;

import java.io.ByteArrayOutputStream;

public class ChangeProfileRequest extends ServerRequest<User> {
    public UserRegister userRegister;
    public String userID;
    public Bitmap userpic;

    public ChangeProfileRequest(UserRegister userRegister, String userID, Bitmap userpic) {
        this.userRegister = userRegister;
        this.userID = userID;
        this.userpic = userpic;

    }

    @Override
    public User execute() {

        if (userpic != null){
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 80 of 100 keeps the upload smaller; because this upload runs before
            // changeProfile, a failing upload throws and the profile fields are never sent.
            userpic.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            byte[] byteArray = stream.toByteArray();
            ImageWrapper image = new ImageWrapper("image/JPEG", byteArray);
            ApiRequest.getService().uploadProfileImage(userID, image);
        }

        User user = ApiRequest.getService().changeProfile(userID, userRegister);
        Log.d("User", "user="+user);
        if (user != null){
            User.saveUserID(user.getUserId());
            UserRepo.getInstance().save(user);
            return user;
        }
        return null;
    }
}
